/*
 * Drives TorneVio's registration and forgotten-password screens, each opened from the login screen
 * that setUp reaches through the launch activity on the custom server. Registration fills the
 * form, and its submit opens a church picker. The test then steps back through picker, form and
 * login with returnTo, waiting with untilFinished for each screen to close before handing back to
 * the one below. The login screen then moves on to the main screen as the new user. Field checks
 * are read from the latest toast, and the forgotten-password answer from the form's info text.
 */
package com.vallevel.core;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.tornevio.standard.R;
import com.tornevio.standard.activity.TorneVioForgetActivity_;
import com.tornevio.standard.activity.TorneVioLaunchActivity_;
import com.tornevio.standard.activity.TorneVioLoginActivity;
import com.tornevio.standard.activity.TorneVioRegActivity_;
import com.tornevio.standard.activity.TorneVioSelectChurchActivity_;
import com.tornevio.standard.application.BaseApplication;
import com.vallevel.activity.MainActivityV4;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** TorneVio registration with the church pick, and the forgotten password, from its login screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class TorneVioRegistrationTest {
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
     * Steps the runner at most 100 times until the activity is finishing, then fails with the
     * runner's description if it never closed. The step count, not a time limit, bounds the wait.
     */
    private void untilFinished(Activity a) {
        for (int i = 0; i < 100 && !a.isFinishing(); i++) {
            runner.step();
        }
        assertTrue(runner.describe(), a.isFinishing());
    }

    /**
     * Puts the fixed user name, password and names and the given email and church text into the
     * form, then taps submit. The same form can be filled and sent again after a refused check, as
     * fieldChecksEndInTheirMessages does three times.
     */
    private void fill(Activity reg, String email, String church) {
        ((EditText) reg.findViewById(R.id.usernameEdit)).setText("ruth1");
        ((EditText) reg.findViewById(R.id.passEdit)).setText("ruth1pw");
        ((EditText) reg.findViewById(R.id.firstNameEdit)).setText("Ruth");
        ((EditText) reg.findViewById(R.id.lastNameEdit)).setText("Rivers");
        ProgramRunner.tap(reg.findViewById(R.id.female_radio));
        ((EditText) reg.findViewById(R.id.emailEdit)).setText(email);
        ((EditText) reg.findViewById(R.id.churchEdit)).setText(church);
        ProgramRunner.tap(reg.findViewById(R.id.submitBtn));
    }

    @Test
    public void newStudentRegistersWithPickedChurchAndLogsIn() {
        ProgramRunner.tap(login.findViewById(R.id.regBtn));
        Activity reg = runner.runUntil(TorneVioRegActivity_.class, 5000);
        assertTrue(runner.describe(), reg instanceof TorneVioRegActivity_);
        // With a valid email and the church text 92101, the submit passes the form's checks and
        // opens the church picker.
        fill(reg, "ruth1@mail.example", "92101");
        Activity picker = runner.runUntil(TorneVioSelectChurchActivity_.class, 10000);
        assertTrue(runner.describe(), picker instanceof TorneVioSelectChurchActivity_);
        RegistrationTest.pick(picker, "Grace Chapel");
        ProgramRunner.tap(picker.findViewById(R.id.submitBtn));
        untilFinished(picker);
        // The form is handed back to only after the picker has finished; it then finishes on its
        // own once registration succeeds, and the toast is read after that.
        runner.returnTo(reg);
        untilFinished(reg);
        assertEquals("You are registered.", ShadowToast.getTextOfLatestToast());
        runner.returnTo(login);
        assertTrue(runner.describe(), runner.runUntil(MainActivityV4.class, 20000) instanceof MainActivityV4);
        // The user data is read once the login screen has gone on to the main screen, so these are
        // the new account's details.
        assertEquals("ruth1", EQLApplication.getInstance().getUserData().getUserName());
        assertEquals("c4a7e2d1-5b3f-4e8a-9c21-7f0d1e2a3b01", EQLApplication.getInstance().getUserData().getSchoolId());
    }

    @Test
    public void fieldChecksEndInTheirMessages() {
        ProgramRunner.tap(login.findViewById(R.id.regBtn));
        Activity reg = runner.runUntil(TorneVioRegActivity_.class, 5000);
        fill(reg, "ruth1-at-mail", "92101");
        assertEquals("The email address is not valid", ShadowToast.getTextOfLatestToast());
        fill(reg, "ruth1@mail.example", " ");
        assertEquals("Please enter your church", ShadowToast.getTextOfLatestToast());
        // Four characters are refused as too short where the five of 92101 passed. Since every try
        // was refused, waiting 2000 ms for the picker must leave the form as the current activity.
        fill(reg, "ruth1@mail.example", "9210");
        assertEquals("The church name is too short", ShadowToast.getTextOfLatestToast());
        runner.runUntil(TorneVioSelectChurchActivity_.class, 2000);
        assertEquals(runner.describe(), reg, runner.current);
    }

    @Test
    public void forgottenPasswordOfUnknownUser() {
        ProgramRunner.tap(login.findViewById(R.id.forgetBtn));
        Activity forget = runner.runUntil(TorneVioForgetActivity_.class, 5000);
        assertTrue(runner.describe(), forget instanceof TorneVioForgetActivity_);
        ((EditText) forget.findViewById(R.id.usernameEdit)).setText("nobody");
        ProgramRunner.tap(forget.findViewById(R.id.submitBtn));
        // Void is not an activity, so this wait never ends early; it just runs the program for
        // 3000 ms so the server's answer can reach the info text.
        runner.runUntil(Void.class, 3000);
        assertEquals("No account was found with this user name.", ((TextView) forget.findViewById(R.id.infoText)).getText().toString());
    }
}
