/*
 * Drives the app from its launch screen to the login screen, then tests the sign-up form, its
 * school picker and the forgotten-password screen against the runner's custom server. Every test
 * starts on the login screen that setUp waits for. It taps views through ProgramRunner and lets
 * the runner step the app until the expected screen appears. The results it reads are toasts,
 * on-screen text and the stored user data.
 */
package com.vallevel.core;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vallevel.activity.ForgetActivity_v4_;
import com.vallevel.activity.LaunchActivity_;
import com.vallevel.activity.LoginByUserActivity_v3;
import com.vallevel.activity.MainActivityV4;
import com.vallevel.activity.RegActivity_v4_;
import com.vallevel.activity.SelectSchoolActivity_;
import com.vallevel.standard.activity.sdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Self-registration with the school pick, and the forgotten password, from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    private ProgramRunner runner;
    private Activity login;

    @Before
    public void setUp() throws Exception {
        runner = new ProgramRunner();
        runner.useCustomServer();
        runner.launch(LaunchActivity_.class);
        // The wait for login is up to 20 s. The runner's describe() text is the assert message, so
        // a failure shows where the app stopped.
        login = runner.runUntil(LoginByUserActivity_v3.class, 20000);
        assertTrue(runner.describe(), login instanceof LoginByUserActivity_v3);
    }

    @After
    public void tearDown() {
        // Runs after every test, passed or failed, so that the next setUp starts with a new
        // runner.
        runner.stop();
    }

    /** The login screen's sign-up button opens the registration form. */
    private Activity openForm() {
        ProgramRunner.tap(login.findViewById(R.id.signUpV4Btn));
        Activity reg = runner.runUntil(RegActivity_v4_.class, 5000);
        assertTrue(runner.describe(), reg instanceof RegActivity_v4_);
        return reg;
    }

    /**
     * Sets every field, with fixed first and last names, and submits at once. Each call is one
     * submit, so a test that calls it several times sends the form several times.
     */
    private void fill(Activity reg, String user, String pass, String email, String code) {
        ((EditText) reg.findViewById(R.id.usernameEdit)).setText(user);
        ((EditText) reg.findViewById(R.id.passEdit)).setText(pass);
        ((EditText) reg.findViewById(R.id.firstNameEdit)).setText("Nina");
        ((EditText) reg.findViewById(R.id.lastNameEdit)).setText("New");
        ((EditText) reg.findViewById(R.id.emailEdit)).setText(email);
        ((EditText) reg.findViewById(R.id.churchEdit)).setText(code);
        ProgramRunner.tap(reg.findViewById(R.id.submitBtn));
    }

    /** Lets the app and the server work for that long. */
    private void run(long ms) {
        // No screen is ever a Void, so this wait ends only once ms has run out.
        runner.runUntil(Void.class, ms);
    }

    /** Runs the app until the screen closes. */
    private void untilFinished(Activity a) {
        // Capped at 100 steps, so a screen that never closes fails the assert below instead of
        // hanging the test.
        for (int i = 0; i < 100 && !a.isFinishing(); i++) {
            runner.step();
        }
        assertTrue(runner.describe(), a.isFinishing());
    }

    /** Taps the row of that name in a picker's list. */
    static void pick(Activity picker, String name) {
        RecyclerView list = picker.findViewById(R.id.recyclerView);
        // A RecyclerView creates its row views only during layout, so the list is measured and
        // laid out at a fixed 1000 by 2000 pixels first. Rows that fall below that height are not
        // attached and cannot be found, and each row must be a TextView for the cast.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(((TextView) list.getChildAt(i)).getText().toString())) {
                // There is no break, so every row with that text is tapped.
                ProgramRunner.tap(list.getChildAt(i));
            }
        }
    }

    @Test
    public void newStudentRegistersWithPickedSchoolAndLogsIn() {
        Activity reg = openForm();
        fill(reg, "nina1", "nina1pw", "nina1@mail.example", "92101");
        // After submitting the code 92101, the test expects the school picker rather than a
        // finished registration.
        Activity picker = runner.runUntil(SelectSchoolActivity_.class, 10000);
        assertTrue(runner.describe(), picker instanceof SelectSchoolActivity_);
        pick(picker, "Hope Fellowship");
        ProgramRunner.tap(picker.findViewById(R.id.submitBtn));
        untilFinished(picker);
        // The form finishes and shows its toast only after the picker's choice comes back to it.
        runner.returnTo(reg);
        untilFinished(reg);
        assertEquals("You are registered.", ShadowToast.getTextOfLatestToast());
        // Back on login, the app is expected to reach the main screen with no more input. The
        // stored user must be the new one, with the expected school id.
        runner.returnTo(login);
        assertTrue(runner.describe(), runner.runUntil(MainActivityV4.class, 20000) instanceof MainActivityV4);
        assertEquals("nina1", EQLApplication.getInstance().getUserData().getUserName());
        assertEquals("c4a7e2d1-5b3f-4e8a-9c21-7f0d1e2a3b02", EQLApplication.getInstance().getUserData().getSchoolId());
    }

    @Test
    public void takenEmailEndsInTheServerMessage() {
        Activity reg = openForm();
        fill(reg, "nina2", "nina2pw", "changer1@school.example", "RIVER1");
        run(3000);
        // The server's refusal shows as a toast, and the form stays open for another try.
        assertEquals("This email address is already registered.", ShadowToast.getTextOfLatestToast());
        assertTrue(!reg.isFinishing());
    }

    @Test
    public void eachFieldCheckEndsInItsMessage() {
        Activity reg = openForm();
        // A name of a single space counts as empty. The next three checks are asserted with no
        // run, so they are decided before any server call; only the unknown code NOSUCH needs 3 s
        // for the server's answer.
        fill(reg, " ", "nina3pw", "nina3@mail.example", "RIVER1");
        assertEquals("Please enter a user name", ShadowToast.getTextOfLatestToast());
        fill(reg, "nina3", "abcd", "nina3@mail.example", "RIVER1");
        assertEquals("The password is too short or too simple", ShadowToast.getTextOfLatestToast());
        fill(reg, "nina3", "nina3pw", "nina3-at-mail", "RIVER1");
        assertEquals("The email address is not valid", ShadowToast.getTextOfLatestToast());
        fill(reg, "nina3", "nina3pw", "nina3@mail.example", "");
        assertEquals("Please enter your school code", ShadowToast.getTextOfLatestToast());
        fill(reg, "nina3", "nina3pw", "nina3@mail.example", "NOSUCH");
        run(3000);
        assertEquals("No school was found with this code", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forgottenPasswordMailsKnownUsersOnly() {
        ProgramRunner.tap(login.findViewById(R.id.forgetPasswordV4Btn));
        Activity forget = runner.runUntil(ForgetActivity_v4_.class, 5000);
        assertTrue(runner.describe(), forget instanceof ForgetActivity_v4_);
        TextView info = forget.findViewById(R.id.infoText);
        ((EditText) forget.findViewById(R.id.usernameEdit)).setText("nobody");
        ProgramRunner.tap(forget.findViewById(R.id.submitBtn));
        run(3000);
        // This screen writes its result into infoText, not a toast, so the same view is read after
        // each try.
        assertEquals("No account was found with this user name.", info.getText().toString());
        ((EditText) forget.findViewById(R.id.usernameEdit)).setText("changer1@school.example");
        ProgramRunner.tap(forget.findViewById(R.id.submitBtn));
        run(3000);
        assertEquals("An email with a link to reset your password has been sent. If it does not arrive, please contact your school administrator at office@riverside.example.",
                info.getText().toString());
        // After a successful request the submit row is GONE, so the form cannot be sent again from
        // this screen.
        assertEquals(View.GONE, forget.findViewById(R.id.submitLayout).getVisibility());
    }
}
