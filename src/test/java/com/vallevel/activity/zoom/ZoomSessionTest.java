package com.vallevel.activity.zoom;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.vallevel.activity.CourseBookInfoActivity;
import com.vallevel.activity.MainActivityV4;
import com.vallevel.core.EQLApplication;
import com.vallevel.core.PageWebViewShadow;
import com.vallevel.core.ProgramRunner;
import com.vallevel.service.SessionContentAIDLService;
import com.vallevel.standard.activity.sdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import us.zoom.sdk.MeetingStatus;
import us.zoom.sdk.ZoomSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * A Zoom-backed session is joined through the Zoom stand-in and played on the Zoom session screen
 * (a device WebView keeps its page URL when a script runs in it: PageWebViewShadow).
 */
@RunWith(RobolectricTestRunner.class)
// The Zoom screen asks for landscape (SessionZoomBaseActivity.onCreate); a device turns its display, the host does not.
@Config(shadows = PageWebViewShadow.class, qualifiers = "land")
public class ZoomSessionTest {
    static final String SESSION = "c0de0008-0000-4000-8000-000000000002";
    static final String BOOK = "c0b00c00-b00c-4000-8000-000000000601";
    static final String Q1 = "c0de0008-0002-4000-8000-000000000001";
    static final String Q2 = "c0de0008-0002-4000-8000-000000000002";

    private ProgramRunner runner;
    private SessionContentV3Activity screen;

    @Before
    public void setUp() throws Exception {
        runner = new ProgramRunner();
        runner.useCustomServer();
    }

    /** As the book screen's openLessonSession starts a lesson whose session uses Zoom, for user. */
    private MainActivityV4 openAs(String user, String password) {
        MainActivityV4 main = runner.logInToMain(user, password);
        runner.bindable(SessionContentAIDLService.class);
        ZoomStart.start(main, "{id:'" + SESSION + "',title:'Live Volcanoes',type:'SelfPaced',clientShowResult:'All',useZoom:true,"
                + "zoomMeetingID:'8123456789',zoomMeetingPwd:'lava',courseBookId:'" + BOOK + "'}", "SelfPaced", 3);
        return main;
    }

    @After
    public void tearDown() {
        runner.stop();
    }

    @Test
    public void joinsTheMeetingAndOpensTheSessionScreenWithItsSession() {
        openAs("learner8", "learner8pw");
        Activity opened = runner.runUntil(SessionContentV3Activity.class, 30000);
        assertTrue(runner.describe(), opened instanceof SessionContentV3Activity);
        screen = (SessionContentV3Activity) opened;
        assertEquals(MeetingStatus.MEETING_STATUS_INMEETING, ZoomSDK.getInstance().getMeetingService().getMeetingStatus());
        // The meeting screen the SDK opened (the transition) handed its join URL on to the session screen.
        assertEquals("zoommtg://zoom.us/join?confno=8123456789&pwd=lava", screen.getIntent().getStringExtra("urlAction"));
        assertEquals(SESSION, EQLApplication.getInstance().getZoomSession().getMySessionId());
    }

    @Test
    public void aDoubleTapOnThePageZoomsItIn() {
        openAs("learner8", "learner8pw");
        screen = (SessionContentV3Activity) runner.runUntil(SessionContentV3Activity.class, 30000);
        runner.runUntil(Void.class, 1000);
        android.webkit.WebView page = screen.getWebView();
        // The page gets two fingers that move apart: the span between them grows.
        java.util.List<Float> spans = new java.util.ArrayList<>();
        page.setOnTouchListener((v, e) -> {
            if (e.getPointerCount() == 2) spans.add(Math.abs(e.getX(1) - e.getX(0)) + Math.abs(e.getY(1) - e.getY(0)));
            return true;
        });
        int[] at = new int[2];
        page.getLocationOnScreen(at);
        float x = at[0] + page.getWidth() / 2f, y = at[1] + page.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        for (long down : new long[]{t, t + 100}) {
            screen.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
            screen.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        }
        assertTrue(spans.toString(), spans.size() > 2 && spans.get(spans.size() - 1) > spans.get(0));
    }

    /** Runs until the page in front is the one of questionId. */
    private void pageOf(String questionId) {
        long end = System.currentTimeMillis() + 20000;
        String url = "";
        while (System.currentTimeMillis() < end && !url.contains("content/html/" + questionId + "?sessionid=" + SESSION)) {
            runner.step();
            url = String.valueOf(Shadows.shadowOf(screen.getWebView()).getLastLoadedUrl());
        }
        assertTrue(url + "\n" + runner.describe(), url.contains("content/html/" + questionId + "?sessionid=" + SESSION));
    }

    /** The page in front loads (and sends its status); the submit tool asks it for the typed answer, which it hands in. */
    private void handIn(String answer) throws Exception {
        runner.runUntil(Void.class, 1000);
        ZoomStart.pageLoads(screen);
        ZoomStart.submits(screen, answer);
        runner.runUntil(Void.class, 1000);
    }

    /** The view id of the latest dialog, once that dialog shows it. */
    private android.view.View inDialog(int id) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            runner.step();
            android.app.Dialog dialog = ShadowDialog.getLatestDialog();
            android.view.View view = dialog == null || !dialog.isShowing() ? null : dialog.getWindow().findViewById(id);
            if (view != null) {
                return view;
            }
        }
        throw new AssertionError(runner.describe());
    }

    /** The server's score of the session for the logged-in student, as the app's login cookie reads it. */
    private com.google.gson.JsonObject serverScore() throws Exception {
        String auth = "";
        for (cz.msebera.android.httpclient.cookie.Cookie c : EQLApplication.getInstance().getCookieStore().getCookies()) {
            if (c.getName().equals("auth")) auth = c.getValue();
        }
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:" + runner.server.port()
                + "/api/Session/" + SESSION + "/student/" + EQLApplication.getInstance().getUserData().getId() + "/feedback").openConnection();
        c.setRequestProperty("Cookie", "auth=" + auth);
        return com.google.gson.JsonParser.parseString(new String(c.getInputStream().readAllBytes(), "UTF-8")).getAsJsonObject();
    }

    @Test
    public void answersTwoQuestionsAndFinishesTheLessonWithTheServersScore() throws Exception {
        openAs("learner8", "learner8pw");
        screen = (SessionContentV3Activity) runner.runUntil(SessionContentV3Activity.class, 30000);
        pageOf(Q1);
        handIn("Ojos del Salado");
        pageOf(Q2);
        // The page, loaded, tells it may go back and on; previous shows the first question again, next the second.
        ZoomStart.pageLoads(screen);
        ProgramRunner.tap(screen.findViewById(R.id.mPreTool));
        pageOf(Q1);
        ZoomStart.pageLoads(screen);
        ZoomStart.next(screen);
        pageOf(Q2);
        handIn("Stromboli");
        // A book's lesson shows no results: the summary shows neither Results nor Export answers; Exit ends it and the screen closes.
        View exit = inDialog(R.id.mBtnExit);
        assertNull(com.vallevel.core.CourseBookTest.find(exit.getRootView(), "Results"));
        assertNull(com.vallevel.core.CourseBookTest.find(exit.getRootView(), "Export answers"));
        ProgramRunner.tap(exit);
        runner.runUntil(() -> screen.isFinishing(), 20000);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(screen).getResultCode());
        com.google.gson.JsonObject score = serverScore();
        assertEquals(5, score.get("score").getAsInt());
        assertEquals(10, score.get("sumScore").getAsInt());
    }

    /** The panel over the meeting shrinks to its button strip with -, and grows back and to the full screen with +. */
    @Test
    public void thePanelIsResizedWithItsButtons() {
        openAs("learner8", "learner8pw");
        screen = (SessionContentV3Activity) runner.runUntil(SessionContentV3Activity.class, 30000);
        pageOf(Q1);
        View panel = screen.findViewById(R.id.meetingContent);
        int width = panel.getWidth();
        int height = panel.getHeight();
        assertEquals(screen.getResources().getDimensionPixelSize(R.dimen.zoom_content_init_size), width);
        assertEquals(screen.getResources().getDimensionPixelSize(R.dimen.zoom_content_init_size2), height);
        ProgramRunner.tap(screen.findViewById(R.id.meetingDecrease));
        runner.step();
        assertTrue(panel.getWidth() < width && panel.getHeight() < height);
        ProgramRunner.tap(screen.findViewById(R.id.meetingIncrease));
        runner.step();
        assertEquals(width, panel.getWidth());
        assertEquals(height, panel.getHeight());
        ProgramRunner.tap(screen.findViewById(R.id.meetingIncrease));
        runner.step();
        assertTrue(panel.getHeight() > height);
    }

    /** My stuff, then the Library tab, where the book's Zoom lesson is played to its end; My stuff keeps its view. */
    @Test
    public void aLibraryLessonAfterMyStuffEndsAndMyStuffKeepsItsView() throws Exception {
        MainActivityV4 main = runner.logInToMain("learner8", "learner8pw");
        runner.bindable(SessionContentAIDLService.class);
        ProgramRunner.tap(main.findViewById(R.id.selfStudyBtn));
        runner.step();
        View myStuff = main.getSupportFragmentManager().findFragmentByTag("selfStudy").getView();
        RecyclerView classes = myStuff.findViewById(R.id.scroll);
        assertTrue(runner.describe(), runner.runUntil(() -> classes.getAdapter().getItemCount() == 1, 20000));

        ProgramRunner.tap(main.findViewById(R.id.libraryBtn));
        runner.runUntil(() -> main.findViewById(R.id.courseBookListGridItemBody) != null, 20000);
        ProgramRunner.tap(main.findViewById(R.id.courseBookListGridItemBody));
        ListView lessons = runner.runUntil(CourseBookInfoActivity.class, 20000).findViewById(R.id.courseBookInfoLessonList);
        runner.runUntil(() -> lessons.getCount() == 1, 10000);
        ProgramRunner.tap(lessons.getChildAt(0));
        screen = (SessionContentV3Activity) runner.runUntil(SessionContentV3Activity.class, 30000);
        pageOf(Q1);
        handIn("Ojos del Salado");
        pageOf(Q2);
        handIn("Vesuvius");
        // A book's lesson shows no results (canShowResultButton); Exit ends it and the screen closes.
        ProgramRunner.tap(inDialog(R.id.mBtnExit));
        assertTrue(runner.runUntil(() -> screen.isFinishing(), 20000));

        // My stuff comes back with the same view and list.
        ProgramRunner.tap(main.findViewById(R.id.selfStudyBtn));
        runner.step();
        assertSame(myStuff, main.getSupportFragmentManager().findFragmentByTag("selfStudy").getView());
        assertTrue(myStuff.isShown());
    }

    @Test
    public void aSchoolWithoutAZoomKeyJoinsNoMeeting() {
        // Riverside Academy has no SDK key: the start screen says so and closes.
        openAs("student1", "student1pw");
        Activity start = runner.runUntil(com.vallevel.activity.zoom.SessionContentWithZoomStartActivity.class, 20000);
        runner.runUntil(Void.class, 1000);
        assertTrue(start.isFinishing());
        assertEquals(start.getString(R.string.zoom_initialized_not_successfully), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
