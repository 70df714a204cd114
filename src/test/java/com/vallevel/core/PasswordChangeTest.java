package com.vallevel.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.vallevel.activity.ChangePasswordActivity_;
import com.vallevel.activity.LaunchActivity_;
import com.vallevel.activity.LoginByUserActivity_v3;
import com.vallevel.activity.MainActivityV4;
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

/** Issue 12: the password change screen, opened as the Me menu opens it, and the new password's login. */
@RunWith(RobolectricTestRunner.class)
public class PasswordChangeTest {
    private final String localService = ServerConfig.baseUrl;
    private ProgramRunner runner;

    @Before
    public void setUp() throws Exception {
        runner = new ProgramRunner();
        runner.useCustomServer();
    }

    @After
    public void tearDown() {
        ServerConfig.baseUrl = localService;
        runner.stop();
    }

    /** Logs in and opens the change screen with the extras the Me menu passes (MeActivity.openChangePassword). */
    private Activity open(String loginPassword) {
        MainActivityV4 main = runner.logInToMain("changer1", "changer1pw");
        // The local service's address, as its status report at the start sets it (receiveServiceStatus).
        ServerConfig.baseUrl = "http://127.0.0.1:" + runner.server.port() + "/";
        ChangePasswordActivity_.intent(main).extra("loginUserName", "changer1").extra("loginPassword", loginPassword)
                .extra("loginSchool", "5c1f0a2e-7b3d-4e51-9a61-0d2b8c4e1a01").extra("loginRole", "student").startForResult(10);
        Activity screen = runner.runUntil(ChangePasswordActivity_.class, 5000);
        assertTrue(runner.describe(), screen instanceof ChangePasswordActivity_);
        return screen;
    }

    private String submit(Activity screen, String current, String next) {
        ((EditText) screen.findViewById(R.id.currentPasswordText)).setText(current);
        ((EditText) screen.findViewById(R.id.newPasswordText)).setText(next);
        screen.findViewById(R.id.changePasswordBtn).performClick();
        runner.runUntil(Void.class, 3000);
        return String.valueOf(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void changedPasswordIsTheOneThatLogsIn() {
        Activity screen = open("changer1pw");
        assertEquals("Your password has been changed.", submit(screen, "changer1pw", "changer1new"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runner.step();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(screen).getResultCode());
        // Started again, the app logs in with the remembered (old) password, which no longer works.
        runner.launch(LaunchActivity_.class);
        Activity login = runner.runUntil(LoginByUserActivity_v3.class, 20000);
        AlertDialog refused = null;
        for (int i = 0; i < 100 && refused == null; i++) {
            runner.step();
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            refused = d != null && d.isShowing() && "The user name or password is incorrect.".equals(String.valueOf(Shadows.shadowOf(d).getMessage())) ? d : null;
        }
        assertTrue(runner.describe(), refused != null);
        refused.dismiss();
        runner.runUntil(Void.class, 1000);
        ((EditText) login.findViewById(R.id.passwordText)).setText("changer1new");
        login.findViewById(R.id.mBtnGo).performClick();
        assertTrue(runner.describe(), runner.runUntil(MainActivityV4.class, 20000) instanceof MainActivityV4);
    }

    @Test
    public void wrongCurrentPasswordAndOtherChecksEndInTheirMessages() {
        Activity screen = open("changer1pw");
        assertEquals("Please enter your current password", submit(screen, "", "changer1new"));
        assertEquals("Please enter a new password", submit(screen, "changer1pw", ""));
        assertEquals("The current password is incorrect", submit(screen, "wrongpw", "changer1new"));
        assertEquals("The new password must be different from the current one", submit(screen, "changer1pw", "changer1pw"));
        assertTrue(!screen.isFinishing());
    }

    @Test
    public void serverRefusesAStaleCurrentPassword() {
        // The screen's copy of the password is out of date: the local check passes, the server's does not.
        Activity screen = open("stalepw");
        assertEquals("The password could not be changed. Please try again.", submit(screen, "stalepw", "changer1new"));
        runner.logInToMain("changer1", "changer1pw");
    }
}
