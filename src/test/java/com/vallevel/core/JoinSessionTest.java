package com.vallevel.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.vallevel.activity.LaunchActivity_;
import com.vallevel.activity.LoginBySessionCodeActivity_v3;
import com.vallevel.activity.LoginByUserActivity_v3;
import com.vallevel.activity.SessionContentV3Activity_;
import com.vallevel.standard.activity.sdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class JoinSessionTest {
    private ProgramRunner runner;

    @Before
    public void setUp() throws Exception {
        runner = new ProgramRunner();
    }

    @After
    public void tearDown() {
        runner.stop();
    }

    /** From the app's start: the user login screen, then its session-code button. */
    private LoginBySessionCodeActivity_v3 openCodeScreen() {
        runner.launch(LaunchActivity_.class);
        Activity login = runner.runUntil(LoginByUserActivity_v3.class, 20000);
        login.findViewById(R.id.qrCodeLayout).performClick();
        Activity screen = runner.runUntil(LoginBySessionCodeActivity_v3.class, 5000);
        assertTrue(runner.describe(), screen instanceof LoginBySessionCodeActivity_v3);
        return (LoginBySessionCodeActivity_v3) screen;
    }

    private void go(Activity screen, String code) {
        ((EditText) screen.findViewById(R.id.sessionCodeText)).setText(code);
        screen.findViewById(R.id.mBtnGo).performClick();
    }

    /** Runs the app until `from` starts `target`; the started intent, left unopened. */
    private Intent awaitStart(Activity from, Class<?> target) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            Intent next = Shadows.shadowOf(from).peekNextStartedActivity();
            if (next != null && target.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        throw new AssertionError("not started: " + target + "\n" + runner.describe());
    }

    private static String alertText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? "" : String.valueOf(Shadows.shadowOf(dialog).getMessage());
    }

    @Test
    public void publicSessionCodeLogsInAnonymouslyAndOpensTheSession() {
        runner.useCustomServer();
        Activity screen = openCodeScreen();
        go(screen, "OPEN11");
        Intent started = awaitStart(screen, SessionContentV3Activity_.class);
        assertEquals("d4e8a1b0-0001-4c2f-8a6b-00000000a001", started.getStringExtra("mySessionId"));
        assertEquals("Public", started.getStringExtra("mySessionType"));
        assertEquals(5, started.getIntExtra("sessionContentGoBackType", 0));
        assertTrue(EQLApplication.getInstance().getUserData().getToken().length() > 0);
    }
}
