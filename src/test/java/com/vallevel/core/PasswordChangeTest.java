/*
 * Drives the password change screen under Robolectric against the stub server that ProgramRunner
 * starts and points the app at. Each test opens the screen with the extras the Me menu passes,
 * fills both password fields through submit and compares the alert text that follows. One test
 * relaunches the app to show that only the new password logs in, through both the login screen and
 * the local service's offline login. The others check that local and server refusals leave the
 * screen open and the password unchanged.
 */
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

/** The password change screen, opened as the Me menu opens it, and the new password's login. */
@RunWith(RobolectricTestRunner.class)
public class PasswordChangeTest {
    private static final String SCHOOL = "5c1f0a2e-7b3d-4e51-9a61-0d2b8c4e1a01";
    private ProgramRunner runner;

    @Before
    public void setUp() throws Exception {
        // useCustomServer needs the runner, since it writes the stub server's port into the app's
        // settings before any screen starts.
        runner = new ProgramRunner();
        runner.useCustomServer();
    }

    @After
    public void tearDown() {
        runner.stop();
    }

    /** Opens the change screen over the main screen with the extras the Me menu passes (MeActivity.openChangePassword). */
    private Activity open(MainActivityV4 main, String user, String school, String loginPassword) {
        // startForResult(10) lets the main screen receive the result; loginPassword is the
        // screen's own copy of the current password, which serverRefusesAStaleCurrentPassword sets
        // out of date.
        ChangePasswordActivity_.intent(main).extra("loginUserName", user).extra("loginPassword", loginPassword)
                .extra("loginSchool", school).extra("loginRole", "student").startForResult(10);
        Activity screen = runner.runUntil(ChangePasswordActivity_.class, 5000);
        assertTrue(runner.describe(), screen instanceof ChangePasswordActivity_);
        return screen;
    }

    private String submit(Activity screen, String current, String next) {
        ((EditText) screen.findViewById(R.id.currentPasswordText)).setText(current);
        ((EditText) screen.findViewById(R.id.newPasswordText)).setText(next);
        ProgramRunner.tap(screen.findViewById(R.id.changePasswordBtn));
        // Void has no instances, so this never returns early: it runs the full 3 s, then up to 20
        // s more until the server has been quiet for 500 ms and the looper is idle, so the reply
        // and its alert are handled.
        runner.runUntil(Void.class, 3000);
        return JoinSessionTest.alertText();
    }

    @Test
    public void changedPasswordIsTheOneThatLogsIn() throws Exception {
        // A student who downloaded a session: the local service keeps the login for offline use.
        Activity screen = open(OfflineTest.download(runner), "offstudent1", "c4b8eaf5-1717-4c3d-9e4f-000000000170", "offstudent1&pw");
        assertEquals("Your password has been changed.", submit(screen, "offstudent1&pw", "offstudent1new"));
        ProgramRunner.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        runner.step();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(screen).getResultCode());
        // Started again, the app logs in with the remembered (old) password, which no longer works.
        runner.launch(LaunchActivity_.class);
        Activity login = runner.runUntil(LoginByUserActivity_v3.class, 20000);
        AlertDialog refused = null;
        // Each step advances the main looper 200 ms, so 100 steps give the relaunched login at
        // most 20 s of app time to show its refusal; any other dialog is passed over.
        for (int i = 0; i < 100 && refused == null; i++) {
            runner.step();
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            refused = d != null && d.isShowing() && "The user name or password is incorrect.".equals(String.valueOf(Shadows.shadowOf(d).getMessage())) ? d : null;
        }
        assertTrue(runner.describe(), refused != null);
        refused.dismiss();
        // Lets the dismissal settle before the new password is typed; as Void never matches, it
        // runs at least the full second.
        runner.runUntil(Void.class, 1000);
        ((EditText) login.findViewById(R.id.passwordText)).setText("offstudent1new");
        ProgramRunner.tap(login.findViewById(R.id.mBtnGo));
        assertTrue(runner.describe(), runner.runUntil(MainActivityV4.class, 20000) instanceof MainActivityV4);
        // The local service's offline login (LoginHelper.LoginOffline) takes the new password too, not the old.
        assertEquals(400, OfflineTest.appLogin(ServerConfig.baseUrl, "offstudent1", "offstudent1&pw").getResponseCode());
        assertEquals(200, OfflineTest.appLogin(ServerConfig.baseUrl, "offstudent1", "offstudent1new").getResponseCode());
    }

    @Test
    public void wrongCurrentPasswordAndOtherChecksEndInTheirMessages() {
        Activity screen = open(runner.logInToMain("changer1", "changer1pw"), "changer1", SCHOOL, "changer1pw");
        // The four refusals run in this order on the one open screen: an empty field first, then
        // the current password against the loginPassword extra, then a new password equal to it.
        assertEquals("Please enter your current password", submit(screen, "", "changer1new"));
        assertEquals("Please enter a new password", submit(screen, "changer1pw", ""));
        assertEquals("The current password is incorrect", submit(screen, "wrongpw", "changer1new"));
        assertEquals("The new password must be different from the current one", submit(screen, "changer1pw", "changer1pw"));
        assertTrue(!screen.isFinishing());
    }

    @Test
    public void serverRefusesAStaleCurrentPassword() {
        // The screen's copy of the password is out of date: the local check passes, the server's does not.
        Activity screen = open(runner.logInToMain("changer1", "changer1pw"), "changer1", SCHOOL, "stalepw");
        assertEquals("The current password is incorrect.", submit(screen, "stalepw", "changer1new"));
        // logInToMain throws unless the old password still reaches the main screen, so the refused
        // change left it in place.
        runner.logInToMain("changer1", "changer1pw");
    }
}
