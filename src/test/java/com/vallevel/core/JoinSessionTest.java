/*
 * Covers joining sessions without a normal account login. A session code can be typed or scanned
 * on the code screen reached from the user login, then lead through the student tile list and its
 * password and sign-up screens. Codes can also be scanned from the main screen after login. Each
 * test starts a new ProgramRunner. Most point it at the custom server; two scan tests instead save
 * a dead host in settings, so that only the server named in the QR text can answer. Shared helpers
 * open the code screen, type a code, catch a started intent, wait for the first question and read
 * the latest real alert.
 */
package com.vallevel.core;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.vallevel.activity.LaunchActivity_;
import com.vallevel.activity.LoginBySessionCodeActivity_v3;
import com.vallevel.activity.LoginByUserActivity_v3;
import com.vallevel.activity.MainActivityV4;
import com.vallevel.activity.ScanActivity;
import com.vallevel.activity.SessionContentV3Activity;
import com.vallevel.activity.SessionContentV3Activity_;
import com.vallevel.activity.StudentItemLoginActivity;
import com.vallevel.activity.StudentListActivity_v2;
import com.vallevel.activity.StudentRegisterActivity;
import com.vallevel.standard.activity.sdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class JoinSessionTest {
    private ProgramRunner runner;

    @Before
    public void setUp() throws Exception {
        // No server is chosen here; each test either calls useCustomServer or saves the server
        // settings itself.
        runner = new ProgramRunner();
    }

    @After
    public void tearDown() {
        runner.stop();
    }

    /** From the app's start: the user login screen, then its session-code button. */
    static LoginBySessionCodeActivity_v3 openCodeScreen(ProgramRunner runner) {
        runner.launch(LaunchActivity_.class);
        Activity login = runner.runUntil(LoginByUserActivity_v3.class, 20000);
        // On the user login screen, qrCodeLayout is the button that opens the session-code screen.
        ProgramRunner.tap(login.findViewById(R.id.qrCodeLayout));
        Activity screen = runner.runUntil(LoginBySessionCodeActivity_v3.class, 5000);
        assertTrue(runner.describe(), screen instanceof LoginBySessionCodeActivity_v3);
        return (LoginBySessionCodeActivity_v3) screen;
    }

    /**
     * Static so other tests can reuse it; it only types and taps, and leaves the waiting to the
     * caller.
     */
    static void go(Activity screen, String code) {
        ((EditText) screen.findViewById(R.id.sessionCodeText)).setText(code);
        ProgramRunner.tap(screen.findViewById(R.id.mBtnGo));
    }

    /** Runs the app until `from` starts `target`; the started intent, left unopened. */
    private Intent awaitStart(Activity from, Class<?> target) {
        // Polls for up to 20000 ms of wall time, idling the main looper by 200 ms of shadow time
        // each round.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            // Peeks first, so an intent for another class is not consumed; only a match is taken
            // off the queue.
            Intent next = Shadows.shadowOf(from).peekNextStartedActivity();
            if (next != null && target.getName().equals(next.getComponent().getClassName())) {
                return Shadows.shadowOf(from).getNextStartedActivity();
            }
        }
        throw new AssertionError("not started: " + target + "\n" + runner.describe());
    }

    /** Runs until the session screen opens and shows the first question (an interactive class's once the teacher sends it). */
    private Activity firstQuestionShown(String sessionId, String questionId) {
        Activity session = runner.runUntil(SessionContentV3Activity.class, 20000);
        assertTrue(runner.describe(), session instanceof SessionContentV3Activity);
        // Only interactive sessions wait for the teacher, so the test plays the teacher: it waits
        // for the screen's StudentLogin on the hub and then sends the question.
        if ("Interactive".equals(session.getIntent().getStringExtra("mySessionType"))) {
            assertTrue(runner.describe(), runner.runUntil(() -> runner.server.hub.called("StudentLogin", "ExamHub", sessionId), 20000));
            runner.server.hub.callGroup(sessionId, "ExamHub", "SendQuestionToStudent", questionId, "r-" + questionId);
        }
        SessionScreenTest.pageShown(runner, session, sessionId, questionId);
        return session;
    }

    /**
     * The message of the latest alert that was shown, else "": a loading dialog that a screen behind
     * shows later (its lists reloading) is not an alert.
     */
    static String alertText() {
        AlertDialog dialog = null;
        // Keeps the last match in shown order; ProgressDialog is a subclass of AlertDialog, so it
        // has to be excluded explicitly.
        for (android.app.Dialog shown : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (shown instanceof AlertDialog && !(shown instanceof android.app.ProgressDialog)) {
                dialog = (AlertDialog) shown;
            }
        }
        return dialog == null ? "" : String.valueOf(Shadows.shadowOf(dialog).getMessage());
    }

    @Test
    public void publicSessionCodeLogsInAnonymouslyAndOpensTheSession() throws Exception {
        runner.useCustomServer();
        Activity screen = openCodeScreen(runner);
        // OPEN11 is a public session's code on the server, which is why the login is anonymous.
        go(screen, "OPEN11");
        Activity session = firstQuestionShown("d4e8a1b0-0001-4c2f-8a6b-00000000a001", "d4e8a1b0-0001-4c2f-8a6b-00000000b001");
        assertEquals("Public", session.getIntent().getStringExtra("mySessionType"));
        assertEquals(5, session.getIntent().getIntExtra("sessionContentGoBackType", 0));
        // The guest's answer is taken and the session ends for it.
        SessionScreenTest.handIn(runner, session, "Look");
        // The guest's session ends when the screen sets RESULT_OK, waited for up to 10000 ms.
        assertTrue(runner.describe(), runner.runUntil(() -> Shadows.shadowOf(session).getResultCode() == Activity.RESULT_OK, 10000));
        // Its score comes back from the guest's feedback route.
        assertEquals(session.getString(R.string.activity_session_content_v3_session_pass_score).replace("%1$s", "10").replace("%2$s", "10"),
                SessionScreenTest.scoreShown(runner));
        // The guest's token opens public sessions only: the question page the screen loads, not another session.
        assertEquals(200, asGuest("content/html/d4e8a1b0-0001-4c2f-8a6b-00000000b001?sessionid=d4e8a1b0-0001-4c2f-8a6b-00000000a001"));
        assertEquals(403, asGuest("api/app/session/d4e8a1b0-0002-4c2f-8a6b-00000000a002/Contents"));
        assertEquals(403, asGuest("content/html/d4e8a1b0-0002-4c2f-8a6b-00000000b001?sessionid=d4e8a1b0-0002-4c2f-8a6b-00000000a002"));
    }

    /** The status of a GET with the anonymous login's token as the app sends it (the signature cookie). */
    private int asGuest(String path) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:" + runner.server.port() + "/" + path).openConnection();
        // The anonymous login's token goes in a cookie named signature, as the app sends it.
        c.setRequestProperty("Cookie", "signature=" + EQLApplication.getInstance().getUserData().getToken());
        return c.getResponseCode();
    }

    @Test
    public void wrongAndEmptyCodesEndInTheirMessages() {
        runner.useCustomServer();
        Activity screen = openCodeScreen(runner);
        go(screen, "NOPE99");
        // Void.class names no screen, so this only gives the server's reply up to 3000 ms to
        // arrive.
        runner.runUntil(Void.class, 3000);
        // The unknown code comes back as a message naming it, and the code screen stays in front.
        assertEquals("No lesson has the code NOPE99.", alertText());
        assertTrue(runner.current instanceof LoginBySessionCodeActivity_v3);

        go(screen, "");
        runner.runUntil(Void.class, 1500);
        // An empty code gets the app's own empty-session message.
        assertEquals(screen.getString(R.string.message_session_empty), alertText());
    }

    @Test
    public void scannedCodeWithAServerSwitchesToItAndListsTheStudentTiles() {
        // The saved server is a dead port; the QR code names the class server (the replacement one).
        ProgramRunner.app().getSharedPreferences("SystemSetting", 0).edit()
                .putString("SystemSetting_Host", "127.0.0.1").putString("SystemSetting_Port", "9")
                .putInt("SystemSetting_Model", 2).commit();
        ((EQLApplication) ProgramRunner.app()).loadSettings();
        LoginBySessionCodeActivity_v3 screen = openCodeScreen(runner);
        // A bare code that is not a URL is refused with a format-error toast.
        screen.handleResult(new Result("TILE22", null, null, BarcodeFormat.QR_CODE));
        runner.runUntil(Void.class, 500);
        assertEquals(screen.getString(R.string.scan_qrcode_format_error), ShadowToast.getTextOfLatestToast());
        // The URL points at the runner's server and carries sessionCode, sessionId and type as its
        // query; handling it must put TILE22 into the code field.
        screen.handleResult(new Result("http://127.0.0.1:" + runner.server.port()
                + "/session?sessionCode=TILE22&sessionId=d4e8a1b0-0002-4c2f-8a6b-00000000a002&type=Interactive",
                null, null, BarcodeFormat.QR_CODE));
        assertEquals("TILE22", ((EditText) screen.findViewById(R.id.sessionCodeText)).getText().toString());
        ProgramRunner.tap(screen.findViewById(R.id.mBtnGo));
        Activity list = runner.runUntil(StudentListActivity_v2.class, 20000);
        runner.runUntil(Void.class, 1500);
        // The student tiles are checked through the runner's description of the screen, which
        // includes their names.
        assertTrue(runner.describe(), runner.describe().contains("Jamie Joiner") && runner.describe().contains("Robin Tile"));
    }

    /**
     * The service program's page of a cloud course book's lesson (ServiceProgramTest opens it from the book), its cloud
     * the replacement server: its QR, scanned here, fills the code, and Go lists the session's students.
     */
    @Test
    public void theServiceProgramsQrForACloudLessonReachesItsSession() throws Exception {
        ProgramRunner.app().getSharedPreferences("SystemSetting", 0).edit()
                .putString("SystemSetting_Host", "127.0.0.1").putString("SystemSetting_Port", "9")
                .putInt("SystemSetting_Model", 2).commit();
        ((EQLApplication) ProgramRunner.app()).loadSettings();
        LoginBySessionCodeActivity_v3 screen = openCodeScreen(runner);
        // RemoteHost is saved after the code screen opens, for the service program's QR screen
        // built next.
        ProgramRunner.app().getSharedPreferences("EQLServiceSetting", 0).edit().putString("RemoteHost", "http://127.0.0.1:" + runner.server.port()).commit();
        // Built directly with Robolectric rather than through the runner, with the session's id,
        // code, type and isRemote as extras.
        Activity qr = org.robolectric.Robolectric.buildActivity(com.vallevel.standard.service.activity.QRDetailsActivity_v2.class, new Intent()
                .putExtra("sessionId", "a7eb1d28-1616-4f6a-8b7c-00000000016d").putExtra("sessionCode", "SVC16D")
                .putExtra("sessionType", "Interactive").putExtra("isRemote", true)).setup().get();
        // The QR text read from that screen reaches the code screen like a camera result.
        screen.handleResult(new Result(ServiceProgramTest.scan(qr), null, null, BarcodeFormat.QR_CODE));
        assertEquals("SVC16D", ((EditText) screen.findViewById(R.id.sessionCodeText)).getText().toString());
        ProgramRunner.tap(screen.findViewById(R.id.mBtnGo));
        runner.runUntil(StudentListActivity_v2.class, 20000);
        runner.runUntil(Void.class, 1500);
        assertTrue(runner.describe(), runner.describe().contains("Robin Service"));
    }

    @Test
    public void studentTileLogsInWithItsPasswordAndOpensTheSession() {
        runner.useCustomServer();
        go(openCodeScreen(runner), "TILE22");
        StudentListActivity_v2 list = (StudentListActivity_v2) runner.runUntil(StudentListActivity_v2.class, 20000);
        runner.runUntil(Void.class, 1500);
        HorizontalListView tiles = list.findViewById(R.id.mGVStudent);
        // Taps the first tile in the list.
        ProgramRunner.tap(tiles.getChildAt(0));
        Activity login = runner.runUntil(StudentItemLoginActivity.class, 5000);
        assertTrue(runner.describe(), login instanceof StudentItemLoginActivity);

        // No password error is shown before the first attempt.
        assertNotEquals(View.VISIBLE, login.findViewById(R.id.password_check).getVisibility());
        ((EditText) login.findViewById(R.id.student_item_input_password)).setText("wrong");
        ProgramRunner.tap(login.findViewById(R.id.btn_sgin_in));
        runner.runUntil(Void.class, 2000);
        // A wrong password shows the login-failed text in password_check and leaves the screen
        // open.
        assertEquals(View.VISIBLE, login.findViewById(R.id.password_check).getVisibility());
        assertEquals(login.getString(R.string.login_failed), ((android.widget.TextView) login.findViewById(R.id.password_check)).getText().toString());

        ((EditText) login.findViewById(R.id.student_item_input_password)).setText("joinkid1pw");
        ProgramRunner.tap(login.findViewById(R.id.btn_sgin_in));
        // The session screen's start is caught as an intent and left unopened.
        Intent started = awaitStart(login, SessionContentV3Activity_.class);
        assertEquals("d4e8a1b0-0002-4c2f-8a6b-00000000a002", started.getStringExtra("mySessionId"));
        // The tile login also switches the app's current user.
        assertEquals("joinkid1", EQLApplication.getInstance().getUserData().getUserName());
    }

    /** The main screen's QR button, the scanner reading `text`, its result handed back to the main screen. */
    private void scanInMain(MainActivityV4 main, String text) {
        ProgramRunner.tap(main.findViewById(R.id.qrCodeBtn));
        ScanActivity scan = (ScanActivity) runner.runUntil(ScanActivity.class, 5000);
        scan.handleResult(new Result(text, null, null, BarcodeFormat.QR_CODE));
        // Robolectric does not deliver the result by itself, so it is passed to the main screen by
        // hand, with the scanner's start intent as the request.
        Shadows.shadowOf(main).receiveResult(scan.getIntent(), Shadows.shadowOf(scan).getResultCode(),
                Shadows.shadowOf(scan).getResultIntent());
    }

    private String qr(String code, String id, String type) {
        // Builds session-link text on the runner's server from the code, session id and type, in
        // the form the scanners parse.
        return "http://127.0.0.1:" + runner.server.port() + "/session?sessionCode=" + code + "&sessionId=" + id + "&type=" + type;
    }

    @Test
    public void onSiteCodeScannedInTheAppChecksInAndTheSecondScanFindsTheCheckIn() {
        runner.useCustomServer();
        MainActivityV4 main = runner.logInToMain("joinkid1", "joinkid1pw");
        // The camera permission is granted so the scanner opens.
        Shadows.shadowOf((Application) ProgramRunner.app()).grantPermissions(Manifest.permission.CAMERA);
        String onSite = qr("SITE33", "d4e8a1b0-0003-4c2f-8a6b-00000000a003", "OnSite");
        scanInMain(main, onSite);
        runner.runUntil(Void.class, 2000);
        // The first scan of an on-site code checks the student in, and an alert says so.
        assertEquals("Jamie Joiner, you are checked in to Museum Field Trip.", alertText());

        // A second scan of the same code finds the check-in and offers to check out; confirming
        // must show the check-out toast.
        scanInMain(main, onSite);
        runner.runUntil(Void.class, 2000);
        assertEquals(main.getString(R.string.session_check_out_info), alertText());
        ProgramRunner.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        runner.runUntil(Void.class, 2000);
        assertTrue(ShadowToast.showedToast(main.getString(R.string.session_check_out_success)));
    }

    @Test
    public void sessionCodeScannedInTheAppOpensTheSession() {
        runner.useCustomServer();
        MainActivityV4 main = runner.logInToMain("joinkid1", "joinkid1pw");
        Shadows.shadowOf((Application) ProgramRunner.app()).grantPermissions(Manifest.permission.CAMERA);
        // The scanner's Back closes it.
        ProgramRunner.tap(main.findViewById(R.id.qrCodeBtn));
        Activity scan = runner.runUntil(ScanActivity.class, 5000);
        ProgramRunner.tap(scan.findViewById(R.id.backBtn));
        // Back finishes the scanner without a result.
        assertTrue(scan.isFinishing());
        // A code of another server is refused.
        scanInMain(main, qr("TILE22", "d4e8a1b0-0002-4c2f-8a6b-00000000a002", "Interactive").replace("127.0.0.1", "10.0.0.9"));
        runner.runUntil(Void.class, 1000);
        assertEquals(main.getString(R.string.session_check_failed_not_auth), alertText());

        scanInMain(main, qr("TILE22", "d4e8a1b0-0002-4c2f-8a6b-00000000a002", "Interactive"));
        Intent started = awaitStart(main, SessionContentV3Activity_.class);
        assertEquals("d4e8a1b0-0002-4c2f-8a6b-00000000a002", started.getStringExtra("mySessionId"));
    }

    @Test
    public void newStudentSignsUpInTheSessionIsEnrolledAndOpensIt() {
        runner.useCustomServer();
        go(openCodeScreen(runner), "TILE22");
        Activity list = runner.runUntil(StudentListActivity_v2.class, 20000);
        runner.runUntil(Void.class, 1500);
        // btn_register opens the sign-up form.
        ProgramRunner.tap(list.findViewById(R.id.btn_register));
        Activity form = runner.runUntil(StudentRegisterActivity.class, 5000);
        ((EditText) form.findViewById(R.id.edit_text_firstname)).setText("Casey");
        ((EditText) form.findViewById(R.id.edit_text_lastname)).setText("Newcomer");
        ((EditText) form.findViewById(R.id.edit_text_username)).setText("casey.new");
        ((EditText) form.findViewById(R.id.edit_text_password)).setText("caseypw");
        ProgramRunner.tap(form.findViewById(R.id.btn_sgin_up));
        // Signing up enrols the new student and opens the session directly, so the helper plays
        // the teacher for this interactive session.
        firstQuestionShown("d4e8a1b0-0002-4c2f-8a6b-00000000a002", "d4e8a1b0-0002-4c2f-8a6b-00000000b001");
        assertEquals("casey.new", EQLApplication.getInstance().getUserData().getUserName());

        // Back on the list, the new student has a tile.
        Shadows.shadowOf(list).receiveResult(form.getIntent(), Activity.RESULT_OK, null);
        runner.current = list;
        runner.runUntil(Void.class, 1500);
        assertTrue(runner.describe(), runner.describe().contains("Casey Newcomer"));
    }
}
