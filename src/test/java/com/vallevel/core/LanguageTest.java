/*
 * Checks that the language picked on the login screen sets the login buttons' texts and is kept
 * over a new start made in the system's language. The test launches the app, waits for the login
 * screen through ProgramRunner, and compares each button's text with the string that text()
 * resolves for an expected locale. pick() chooses a language the way a finger would: it touches
 * the spinner, then taps a row of the popup list that opens. The runner is created inside the test
 * and stopped after it in tearDown.
 */
package com.vallevel.core;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.vallevel.activity.LaunchActivity_;
import com.vallevel.activity.LoginByUserActivity_v3;
import com.vallevel.standard.activity.sdk.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {
    private ProgramRunner runner;

    @After
    public void tearDown() {
        runner.stop();
    }

    /** Taps the login screen's language list and picks a row (English, Chinese (Simplified), Chinese (Traditional)), as a user would. */
    private Activity pick(Activity login, int position) {
        // A DOWN then an UP at point (1,1), both with the same timestamp, make a tap on the
        // spinner. The list that opens is read from Robolectric's latest popup window.
        android.view.View spinner = login.findViewById(R.id.languageSpinner);
        long now = SystemClock.uptimeMillis();
        spinner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        spinner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        PopupWindow popup = Shadows.shadowOf(login.getApplication()).getLatestPopupWindow();
        // The popup's content holds a list under the spinner's own id, and its rows are indexed by
        // position: 0 is English and 2 is Chinese (Traditional), as the callers use them.
        ListView rows = (ListView) popup.getContentView().findViewById(R.id.languageSpinner);
        // The runner steps once before the tap and once after it, so the row is read from a shown
        // list and the choice is acted on. The screen returned is the runner's current one, since
        // the login screen may have been rebuilt.
        runner.step();
        ProgramRunner.tap(rows.getChildAt(position));
        runner.step();
        return runner.current;
    }

    /** The string as the resources give it under the locale. */
    private static String text(Locale locale, int id) {
        // Copies the app's configuration and changes only its locale. The string then resolves as
        // the resources give it for that locale, whatever language the app shows right now.
        Configuration config = new Configuration(ProgramRunner.app().getResources().getConfiguration());
        config.setLocale(locale);
        return ProgramRunner.app().createConfigurationContext(config).getString(id);
    }

    private static void assertButtons(Activity login, Locale locale) {
        // Each pair is {view id, string id}. All four buttons must read the locale's text, so one
        // button left in another language fails the check.
        int[][] buttons = {{R.id.mBtnGo, R.string.label_sign_in}, {R.id.forgetPasswordV4Btn, R.string.label_forgot_password},
                {R.id.signUpV4Btn, R.string.label_sign_up}, {R.id.qrCodeLayout, R.string.label_scan_qr_code}};
        for (int[] button : buttons) {
            assertEquals(text(locale, button[1]), ((TextView) login.findViewById(button[0])).getText().toString());
        }
    }

    @Test
    public void chineseTraditionalChosenOnTheLoginScreenShowsItsTextsUntilEnglishIsChosen() throws Exception {
        runner = new ProgramRunner();
        runner.useCustomServer();
        runner.launch(LaunchActivity_.class);
        Activity login = runner.runUntil(LoginByUserActivity_v3.class, 20000);
        assertButtons(login, Locale.ENGLISH);
        // If both locales gave the same sign-in text, the checks after the pick would pass even
        // when nothing changed.
        assertNotEquals(text(Locale.ENGLISH, R.string.label_sign_in), text(Locale.TRADITIONAL_CHINESE, R.string.label_sign_in));

        login = pick(login, 2);
        assertButtons(login, Locale.TRADITIONAL_CHINESE);

        // The next start comes up in the system's language (English) and applies the kept choice.
        Configuration system = new Configuration(ProgramRunner.app().getResources().getConfiguration());
        system.setLocale(Locale.US);
        // Both the resources' configuration and the JVM default locale are set to US. Any
        // Traditional Chinese after the relaunch can then only come from the choice that was kept.
        ProgramRunner.app().getResources().updateConfiguration(system, null);
        Locale.setDefault(Locale.US);
        runner.launch(LaunchActivity_.class);
        login = runner.runUntil(LoginByUserActivity_v3.class, 20000);
        assertButtons(login, Locale.TRADITIONAL_CHINESE);

        // Row 0 switches back to English, which shows the kept choice can be replaced.
        login = pick(login, 0);
        assertButtons(login, Locale.ENGLISH);
    }
}
