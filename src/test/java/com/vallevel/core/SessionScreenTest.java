package com.vallevel.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.vallevel.activity.SessionContentV3Activity;
import com.vallevel.activity.SessionContentV3Activity_;
import com.vallevel.domain.Session2;
import com.vallevel.standard.activity.sdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The plain session screen plays the seed's self-paced session against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class SessionScreenTest {
    static final String SESSION = "c0de0008-0000-4000-8000-000000000001";
    static final String Q1 = "c0de0008-0001-4000-8000-000000000001";
    static final String Q2 = "c0de0008-0001-4000-8000-000000000002";

    private ProgramRunner runner;
    private SessionContentV3Activity screen;

    @Before
    public void setUp() throws Exception {
        runner = new ProgramRunner();
        runner.useCustomServer();
        open(runner.logInToMain("learner8", "learner8pw"), SESSION, "Rivers and Lakes");
    }

    /** What the My stuff list's openSession starts for a (non-Zoom) session. */
    private void open(Activity from, String id, String title) {
        Session2 session = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(
                "{id:'" + id + "',title:'" + title + "',type:'SelfPaced',clientShowResult:'All',"
                        + "orientation:'Landscape',isAllowEditAfterSubmit:false}", Session2.class);
        SessionContentV3Activity_.intent(from).mySessionId(session.getId2()).mySessionType("SelfPaced")
                .screenRatio(AppUtils.getScreenRatio(from)).sessionContentGoBackType(2)
                .isAllowEditAfterSubmit(session.isAllowEditAfterSubmit()).clientShowResult(session.getClientShowResult())
                .isOfflineSession(false).mSessionTitle(session.getTitle()).mSessionAnim(session.getAnim())
                .mSessionIsPortrait(session.isPortrait()).mSessionExtend(session.buildExtend()).start();
        Activity opened = runner.runUntil(SessionContentV3Activity.class, 20000);
        assertTrue(runner.describe(), opened instanceof SessionContentV3Activity);
        screen = (SessionContentV3Activity) opened;
    }

    @After
    public void tearDown() {
        runner.stop();
    }

    private String pageOf(String questionId) {
        return pageShown(runner, screen, SESSION, questionId);
    }

    /** Runs until the session screen shows the page of questionId in sessionId; returns its URL. */
    static String pageShown(ProgramRunner runner, Activity screen, String sessionId, String questionId) {
        WebView page = screen.findViewById(R.id.mWVMainContent);
        long end = System.currentTimeMillis() + 20000;
        String url = "";
        while (System.currentTimeMillis() < end && !url.contains("content/html/" + questionId)) {
            runner.step();
            url = String.valueOf(Shadows.shadowOf(page).getLastLoadedUrl());
        }
        assertTrue(url + "\n" + runner.describe() + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(),
                url.contains("content/html/" + questionId + "?sessionid=" + sessionId));
        return url;
    }

    private void handIn(String answer) throws Exception {
        handIn(runner, screen, answer);
    }

    /** The submit tool asks the page (the one the screen loaded) for the typed answer; the page hands it in through window.androidEQ. */
    static void handIn(ProgramRunner runner, Activity screen, String answer) throws Exception {
        WebView page = screen.findViewById(R.id.mWVMainContent);
        String url = String.valueOf(Shadows.shadowOf(page).getLastLoadedUrl());
        ProgramRunner.tap(screen.findViewById(R.id.mSubmitTool));
        java.lang.reflect.Field question = SessionContentV3Activity.class.getDeclaredField("currentQuestion");
        question.setAccessible(true);
        pageHandsIn(page, url, (com.vallevel.domain.Question2) question.get(screen), answer);
        runner.step();
    }

    /**
     * What the submit tool's script hands window.androidEQ.getUserAnswer: the answer typed into the
     * answer field and the correctAnswer field's value of the page fetched from url (with the
     * WebView's cookies), the question's answerId, and whether either field is missing.
     */
    public static void pageHandsIn(WebView page, String url, com.vallevel.domain.Question2 question, String typed) throws Exception {
        String html = served(url);
        boolean answer = html.contains("id='answer'");
        java.util.regex.Matcher key = java.util.regex.Pattern.compile("id='correctAnswer'[^>]*value='([^']*)'").matcher(html);
        boolean keyed = key.find();
        Object bridge = Shadows.shadowOf(page).getJavascriptInterface("androidEQ");
        Method m = bridge.getClass().getMethod("getUserAnswer", String.class, String.class, String.class, boolean.class);
        m.setAccessible(true);
        m.invoke(bridge, answer ? typed : "", keyed ? android.text.Html.fromHtml(key.group(1), 0).toString() : "",
                question.getAnswerId(), !(answer && keyed));
    }

    /** What the server serves at url to the app's WebView (with its cookies). */
    public static String served(String url) throws Exception {
        java.net.URLConnection c = new java.net.URL(url).openConnection();
        String cookie = android.webkit.CookieManager.getInstance().getCookie(url);
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    private String scoreShown() {
        return scoreShown(runner);
    }

    /** Runs until the result dialog shows a score; returns its text. */
    static String scoreShown(ProgramRunner runner) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            runner.step();
            android.app.Dialog dialog = ShadowDialog.getLatestDialog();
            TextView score = dialog == null || !dialog.isShowing() ? null : dialog.getWindow().findViewById(R.id.mScoreText);
            if (score != null && score.getText().length() > 0) {
                return score.getText().toString();
            }
        }
        throw new AssertionError(runner.describe() + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** Taps the dialog's label as a finger does (ProgramRunner.tap). */
    static void tapLabel(android.app.Dialog dialog, String label) {
        android.view.View view = CourseBookTest.find(dialog.getWindow().getDecorView(), label);
        assertTrue(label + " shown", view != null);
        ProgramRunner.tap(view);
    }

    @Test
    public void answersTwoQuestionsAndShowsTheServersScore() throws Exception {
        pageOf(Q1);
        handIn("Nile");
        pageOf(Q2);
        // Previous goes back to the first question, handed in and so masked; the menu moves on again.
        ProgramRunner.tap(screen.findViewById(R.id.mPreTool));
        pageOf(Q1);
        assertEquals(android.view.View.VISIBLE, screen.findViewById(R.id.mMainWebViewMask).getVisibility());
        ProgramRunner.tap(screen.findViewById(R.id.mMenuContentTool));
        runner.step();
        androidx.recyclerview.widget.RecyclerView menu = screen.findViewById(R.id.sessionContentList);
        ProgramRunner.tap(menu.getChildAt(1));
        pageOf(Q2);
        handIn("Lake Superior");
        // One of two 10-point questions right: 10 of 20, under the session's 60 % standard.
        assertEquals(screen.getString(R.string.activity_session_content_v3_session_pass_score).replace("%1$s", "10").replace("%2$s", "20"),
                scoreShown());
        // Back to lessons closes the session screen.
        tapLabel(ShadowDialog.getLatestDialog(), screen.getString(R.string.activity_session_content_v3_back_lesson));
        assertTrue(screen.isFinishing());
    }

    /** The page has the room the bars leave and takes a finger, and the menu's Exit lesson leaves the lesson. */
    @Test
    public void thePageHasTheScreenAndExitLessonLeavesTheLesson() {
        pageOf(Q1);
        android.view.View page = screen.findViewById(R.id.mMainWebViewLayout);
        assertTrue(page.isShown() && page.getWidth() == page.getRootView().getWidth()
                && page.getHeight() > page.getRootView().getHeight() / 2);
        // The lesson has started: nothing of the Start group or a paint layer lies over the page's centre.
        ProgramRunner.tap(page);
        ProgramRunner.tap(screen.findViewById(R.id.mMenuContentTool));
        ProgramRunner.tap(screen.findViewById(R.id.exitCurrentLesson));
        assertTrue(screen.isFinishing());
    }

    @Test
    // My stuff as on a tablet (MainScreenTest's), with the lesson's row in view at the next sign-in.
    @org.robolectric.annotation.Config(qualifiers = "w800dp-h1280dp")
    public void aPhotoAnswerIsKeptListedBackAndTheLessonGoesOn() throws Exception {
        String deltas = "c0de0008-0000-4000-8000-000000000003";
        String photoQuestion = "c0de0008-0003-4000-8000-000000000001";
        screen.finish();
        open(screen, deltas, "River Deltas");
        pageShown(runner, screen, deltas, photoQuestion);
        android.graphics.Bitmap photo = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        photo.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, jpeg);
        android.net.Uri picked = android.net.Uri.parse("content://media/external/images/media/8");
        Shadows.shadowOf(screen.getContentResolver()).registerInputStream(picked, new java.io.ByteArrayInputStream(jpeg.toByteArray()));
        ProgramRunner.tap(screen.findViewById(R.id.mImgTool));
        ProgramRunner.tap(screen.findViewById(R.id.imgUploadLibBtn));
        Shadows.shadowOf(screen).receiveResult(Shadows.shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, new android.content.Intent().setData(picked));
        runner.step();
        ProgramRunner.tap(screen.findViewById(R.id.imgUploadSubmitBtn));
        assertTrue(runner.describe(), runner.runUntil(() -> !runner.server.hub.records().isEmpty()
                && ((android.view.ViewGroup) screen.findViewById(R.id.imgUploadImgLayout)).getChildCount() == 0, 10000));
        String kept = runner.server.hub.records().iterator().next().get("id").getAsString();
        // The Contents list the kept photo back under its question, which the photo answered (the menu's check mark).
        String contents = served("http://127.0.0.1:" + runner.server.port() + "/api/app/session/" + deltas + "/Contents");
        assertTrue(contents, contents.contains("\"records\":[{\"id\":\"" + kept + "\"") && contents.contains("\"isAnswered\":true"));
        // The question has no key: the submit tool goes on to the next question.
        handIn("");
        pageShown(runner, screen, deltas, "c0de0008-0003-4000-8000-000000000002");
        // At the next sign-in the photo question counts as done: the lesson's row reads half of it done.
        assertEquals("50% done", OfflineTest.done(OfflineTest.session(runner, runner.logInToMain("learner8", "learner8pw"), "River Deltas")));
    }

    @Test
    public void emptyAnswerIsRefusedAndTheSessionDoesNotEnd() throws Exception {
        pageOf(Q1);
        handIn("Nile");
        pageOf(Q2);
        handIn("  ");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.message_userAnswer_empty), String.valueOf(Shadows.shadowOf(alert).getMessage()));
        runner.runUntil(Void.class, 2000);
        // Still on the last question; no end, so no score dialog.
        assertEquals("2", ((TextView) screen.findViewById(R.id.questionCurIndex)).getText().toString());
        assertTrue(ShadowDialog.getLatestDialog() == alert);
    }

    @Test
    public void retakeClearsTheAnswersAndStartsAgain() throws Exception {
        pageOf(Q1);
        handIn("Congo");
        pageOf(Q2);
        handIn("Lake Superior");
        scoreShown();
        // Failed with retakes allowed: the result button retakes.
        tapLabel(ShadowDialog.getLatestDialog(), screen.getString(R.string.activity_session_content_v3_session_test_again));
        pageOf(Q1);
        handIn("Nile");
        pageOf(Q2);
        handIn("Caspian Sea");
        assertEquals(screen.getString(R.string.activity_session_content_v3_session_pass_score).replace("%1$s", "20").replace("%2$s", "20"),
                scoreShown());

        // The session passed was the last one of the student's certificate: it is earned now.
        com.vallevel.activity.CertificateListActivity_.intent(screen)
                .extra("myStudentId", EQLApplication.getInstance().getUserData().getId()).start();
        Activity list = runner.runUntil(com.vallevel.activity.CertificateListActivity.class, 10000);
        runner.runUntil(Void.class, 1000);
        com.vallevel.certificate.CertificateListAdapter certificates = (com.vallevel.certificate.CertificateListAdapter)
                ((com.vallevel.activity.view.StickyHeadersListView.StickyListHeadersListView) list.findViewById(R.id.scroll))
                        .getAdapter().getWrappedAdapter();
        assertEquals("River Explorer", certificates.getItem(0).getResponse().getTitle());
        assertEquals("earned", 2, certificates.getHeaderId(0));
    }

    @Test
    public void aQuestionsFileDownloadsAndOpens() throws Exception {
        Shadows.shadowOf(screen.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
        pageOf(Q1);
        handIn("Nile");
        pageOf(Q2);
        ProgramRunner.tap(screen.findViewById(R.id.mDownloadTool));
        runner.step();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("lakes.txt", String.valueOf(Shadows.shadowOf(confirm).getMessage()));
        ProgramRunner.tap(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        long end = System.currentTimeMillis() + 20000;
        android.content.Intent view = null;
        while (view == null && System.currentTimeMillis() < end) {
            // The viewer is another app: the started intent is only looked at, not followed.
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            Thread.sleep(20);
            view = Shadows.shadowOf(screen).peekNextStartedActivity();
        }
        assertTrue(runner.describe() + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), view != null);
        assertEquals(android.content.Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
    }
}
