/*
 * Starts the TorneVio program from its launch activity against the custom server that
 * ProgramRunner sets up, waits for its login screen, and types and taps there as a user would.
 * setUp must reach the login activity before either test types into it, and tearDown stops the
 * runner after each test. The two tests check that a right student password reaches
 * MainActivityV4, and that a wrong one leaves the login screen showing an alert with the server's
 * message.
 */
package com.vallevel.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import com.tornevio.standard.R;
import com.tornevio.standard.activity.TorneVioLaunchActivity_;
import com.tornevio.standard.activity.TorneVioLoginActivity;
import com.tornevio.standard.application.BaseApplication;
import com.vallevel.activity.MainActivityV4;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class TorneVioLoginTest {
    private ProgramRunner runner;
    private Activity login;

    @Before
    public void setUp() throws Exception {
        runner = new ProgramRunner();
        runner.useCustomServer();
        runner.launch(TorneVioLaunchActivity_.class);
        login = runner.runUntil(TorneVioLoginActivity.class, 20000);
        assertTrue(runner.describe(), login instanceof TorneVioLoginActivity);
    }

    @After
    public void tearDown() {
        runner.stop();
    }

    /**
     * Fills both fields of the login activity found in setUp and taps its go button. The tap only
     * starts the login, so callers must run the runner to see how it ends.
     */
    private void logIn(String user, String password) {
        ((EditText) login.findViewById(R.id.usernameText)).setText(user);
        ((EditText) login.findViewById(R.id.passwordText)).setText(password);
        ProgramRunner.tap(login.findViewById(R.id.mBtnGo));
    }

    @Test
    public void studentLogsIn() {
        logIn("student1", "student1pw");
        assertTrue(runner.describe(), runner.runUntil(MainActivityV4.class, 20000) instanceof MainActivityV4);
    }

    @Test
    public void wrongPasswordShowsTheServerMessage() {
        logIn("student1", "wrong");
        // Waiting up to 3000 ms for the main screen gives the refused login time to come back. The
        // wait is expected to end without reaching it, so its result is not checked; only the
        // current activity is.
        runner.runUntil(MainActivityV4.class, 3000);
        assertTrue(runner.current instanceof TorneVioLoginActivity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The user name or password is incorrect.", String.valueOf(Shadows.shadowOf(dialog).getMessage()));
    }
}
