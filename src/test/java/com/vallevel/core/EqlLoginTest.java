/*
 * Drives the login flows end to end under Robolectric, each test starting from the user login
 * screen that setUp reaches through the launcher. Each test gets its own ProgramRunner, pointed at
 * the runner's custom server and stopped in tearDown. A test types credentials, taps buttons and
 * runs the app until an expected screen appears. logIn fills the fields of the screen held in
 * login and taps Go. alertText reads the latest alert's message for the failure cases.
 */
package com.vallevel.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import com.vallevel.activity.LaunchActivity_;
import com.vallevel.activity.LoginActivity_v3_;
import com.vallevel.activity.WebPageActivity;
import com.vallevel.activity.LoginByUserActivity_v3;
import com.vallevel.activity.MainActivityV4;
import com.vallevel.standard.activity.sdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EqlLoginTest {
    /**
     * Created fresh in each setUp, so server state and the screen it tracks as current never carry
     * over between tests.
     */
    private ProgramRunner runner;
    /**
     * The screen whose views logIn fills; a test that reaches another login screen must reassign
     * it first, as the landing-screen test does.
     */
    private Activity login;

    @Before
    public void setUp() throws Exception {
        runner = new ProgramRunner();
        // Must come before launch, so the launcher's first requests already go to the runner's
        // server.
        runner.useCustomServer();
        runner.launch(LaunchActivity_.class);
        // Waits up to 20000 ms; if the login screen never appears, the assertion below fails with
        // the runner's description of where the app ended up.
        login = runner.runUntil(LoginByUserActivity_v3.class, 20000);
        assertTrue(runner.describe(), login instanceof LoginByUserActivity_v3);
    }

    @After
    public void tearDown() {
        runner.stop();
    }

    /**
     * Both fields are set before the tap because Go reads them on click; an empty user name is
     * passed through unchanged, so the screen's own check runs.
     */
    private void logIn(String user, String password) {
        ((EditText) login.findViewById(R.id.usernameText)).setText(user);
        ((EditText) login.findViewById(R.id.passwordText)).setText(password);
        ProgramRunner.tap(login.findViewById(R.id.mBtnGo));
    }

    private String alertText() {
        // Returns "" when no alert was shown, so an expected message fails as a readable mismatch
        // rather than a NullPointerException.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? "" : String.valueOf(org.robolectric.Shadows.shadowOf(dialog).getMessage());
    }

    @Test
    public void studentLogsInAndReachesTheMainScreen() {
        logIn("student1", "student1pw");
        Activity screen = runner.runUntil(MainActivityV4.class, 20000);
        assertTrue(runner.describe(), screen instanceof MainActivityV4);
        // Also checks the application's stored user, so reaching the main screen with another
        // user's data would still fail.
        assertEquals("student1", EQLApplication.getInstance().getUserData().getUserName());
    }

    @Test
    public void rememberedCredentialsLogInAtTheNextStart() {
        ((com.vallevel.activity.view.EQLCheckBoxView) login.findViewById(R.id.rememberMeView)).setChecked(true);
        // The remember-me box is ticked above before this login, so the credentials are saved for
        // the relaunch below.
        logIn("student1", "student1pw");
        assertTrue(runner.describe(), runner.runUntil(MainActivityV4.class, 20000) instanceof MainActivityV4);

        // The next start reads the saved settings again, as a new process would.
        ((EQLApplication) ProgramRunner.app()).loadSettings();
        // Same runner and server; no logIn follows, so the login screen has to pass on to the main
        // screen by itself with the saved credentials.
        runner.launch(LaunchActivity_.class);
        runner.runUntil(LoginByUserActivity_v3.class, 20000);
        Activity screen = runner.runUntil(MainActivityV4.class, 20000);
        assertTrue(runner.describe(), screen instanceof MainActivityV4);
    }

    @Test
    public void landingScreenOpensAboutUsAndLogsInThroughTheUserLogin() {
        // Started directly rather than through the launcher, on top of the user login screen that
        // setUp already reached.
        Activity landing = runner.launch(LoginActivity_v3_.class);
        // Void.class names no screen, so this only lets the landing screen settle for up to 2000
        // ms before its buttons are tapped.
        runner.runUntil(Void.class, 2000);
        ProgramRunner.tap(landing.findViewById(R.id.aboutUSBtn));
        runner.step();
        assertTrue(runner.describe(), runner.current instanceof WebPageActivity);
        assertEquals("https://www.sample-portal.example/about", runner.current.getIntent().getStringExtra("url"));

        // login is reassigned below so that logIn fills the fields of the newly opened user login
        // screen.
        ProgramRunner.tap(landing.findViewById(R.id.mBtnGoByUser));
        login = runner.runUntil(LoginByUserActivity_v3.class, 5000);
        logIn("student1", "student1pw");
        assertTrue(runner.describe(), runner.runUntil(MainActivityV4.class, 20000) instanceof MainActivityV4);
    }

    @Test
    public void aNewerPublishedVersionIsOfferedAndDownloadedByTheUpdater() {
        // Publishes version code 99, named 9.9, whose download URL is on the runner's own port, so
        // the updater's download stays local.
        runner.server.publishProfile("AndroidVersionV2", com.google.gson.JsonParser.parseString(
                "{\"data\":{\"versionCode\":99,\"versionName\":\"9.9\",\"downloadUrl\":\"http://127.0.0.1:" + runner.server.port() + "/files/app.apk\"}}"));
        Activity screen = runner.launch(LaunchActivity_.class);
        runner.runUntil(LoginByUserActivity_v3.class, 20000);
        // Lets the version check finish after the login screen appears, so the offer exists before
        // it is read.
        runner.runUntil(Void.class, 2000);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("9.9", String.valueOf(org.robolectric.Shadows.shadowOf(offer).getMessage()));
        ProgramRunner.tap(offer.getButton(AlertDialog.BUTTON_POSITIVE));
        runner.step();
        AlertDialog updater = ShadowAlertDialog.getLatestAlertDialog();
        // The updater counts as open only if it is a different dialog from the offer and contains
        // a downloadClose view.
        assertTrue(updater != offer && updater.findViewById(R.id.downloadClose) != null);
    }

    @Test
    public void wrongPasswordShowsTheServerMessageAndStaysOnLogin() {
        logIn("student1", "wrong");
        // Waits for a main screen that must not appear; 3000 ms is enough for the server's
        // rejection to arrive.
        runner.runUntil(MainActivityV4.class, 3000);
        assertTrue(runner.current instanceof LoginByUserActivity_v3);
        // The alert shows the server's message text verbatim.
        assertEquals("The user name or password is incorrect.", alertText());
    }

    @Test
    public void emptyUserNameAsksForIt() {
        logIn("", "student1pw");
        // The empty name is rejected on the device before any request, so a 2000 ms wait is
        // enough.
        runner.runUntil(MainActivityV4.class, 2000);
        assertTrue(runner.current instanceof LoginByUserActivity_v3);
        assertEquals(login.getString(R.string.login_error_username_msg), alertText());
    }
}
