package com.vallevel.core;

import android.app.Activity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.vallevel.activity.view.EQLCheckBoxView;

import com.vallevel.activity.CertificateListActivity;
import com.vallevel.activity.ChangePasswordActivity;
import com.vallevel.activity.LoginByUserActivity_v3;
import com.vallevel.activity.MainActivityV4;
import com.vallevel.activity.MeActivity;
import com.vallevel.activity.MeHeadActivity;
import com.vallevel.activity.PersonalFileListActivity;
import com.vallevel.activity.WebPageLandscapeActivity;
import com.vallevel.standard.activity.sdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeScreenTest {
    private ProgramRunner runner;

    @Before
    public void setUp() throws Exception {
        runner = new ProgramRunner();
        runner.useCustomServer();
    }

    @After
    public void tearDown() {
        runner.stop();
    }

    private Activity openMe(String user, String pw) {
        MainActivityV4 main = runner.logInToMain(user, pw);
        main.findViewById(R.id.headBtn).performClick();
        Activity me = runner.runUntil(MeActivity.class, 10000);
        assertTrue(runner.describe(), me instanceof MeActivity);
        return me;
    }

    private Activity tapOpens(Activity from, int id, Class<?> screen) {
        from.findViewById(id).performClick();
        Activity opened = runner.runUntil(screen, 10000);
        assertTrue(runner.describe(), screen.isInstance(opened));
        return opened;
    }

    private static int visibility(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    @Test
    public void studentMenuOpensEachEntry() {
        Activity me = openMe("mestudent", "mestudentpw");
        TextView name = me.findViewById(R.id.headName);
        assertEquals("Mia Meadows", name.getText().toString());
        assertNotNull(name.getTypeface());
        assertEquals(View.GONE, visibility(me, R.id.uploadSDCardAnswer));

        tapOpens(me, R.id.changePassword, ChangePasswordActivity.class);
        tapOpens(me, R.id.changeHead, MeHeadActivity.class);
        tapOpens(me, R.id.personalFile, PersonalFileListActivity.class);
        tapOpens(me, R.id.certificatesUserBtn, CertificateListActivity.class);
        Activity report = tapOpens(me, R.id.report, WebPageLandscapeActivity.class);
        runner.runUntil(Void.class, 1000);
        String url = shadowOf((WebView) report.findViewById(R.id.mWebPage)).getLastLoadedUrl();
        assertEquals(EQLApplication.getInstance().getBaseUrl(me) + "student/report/detail", url);
        assertTrue(CookieManager.getInstance().getCookie(url), CookieManager.getInstance().getCookie(url).contains("auth="));

        me.findViewById(R.id.clearSession).performClick();
        runner.runUntil(Void.class, 1500);
        assertEquals(me.getString(R.string.clear_session_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void teacherMenuHasNoFilesReportOrCertificates() {
        Activity me = openMe("meteacher", "meteacherpw");
        assertEquals(View.VISIBLE, visibility(me, R.id.changeHead));
        assertEquals(View.VISIBLE, visibility(me, R.id.changePassword));
        assertEquals(View.GONE, visibility(me, R.id.personalFile));
        assertEquals(View.GONE, visibility(me, R.id.report));
        assertEquals(View.GONE, visibility(me, R.id.certificatesUserBtn));
    }

    @Test
    public void logOutReturnsToLoginAndForgetsRememberMe() {
        runner.launch(com.vallevel.activity.LaunchActivity_.class);
        Activity login = runner.runUntil(LoginByUserActivity_v3.class, 20000);
        ((EditText) login.findViewById(R.id.usernameText)).setText("mestudent");
        ((EditText) login.findViewById(R.id.passwordText)).setText("mestudentpw");
        ((EQLCheckBoxView) login.findViewById(R.id.rememberMeView)).setChecked(true);
        login.findViewById(R.id.mBtnGo).performClick();
        Activity main = runner.runUntil(MainActivityV4.class, 20000);
        main.findViewById(R.id.headBtn).performClick();
        Activity me = runner.runUntil(MeActivity.class, 10000);

        me.findViewById(R.id.logout_eql).performClick();
        runner.step();
        assertTrue(me.isFinishing() && main.isFinishing());
        assertFalse(AppUtils.isRememberPassword(me, true));
        runner.current = main;
        runner.returnTo(login);
        assertFalse(login.isFinishing());
        assertFalse(((EQLCheckBoxView) login.findViewById(R.id.rememberMeView)).getChecked());
    }
}
