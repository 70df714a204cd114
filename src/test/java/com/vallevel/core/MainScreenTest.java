/*
 * Tests the main screen after login against the custom test server, on an 800x1280dp screen unless
 * a test sets other qualifiers. The helpers build on one another: tab finds a fragment by tag,
 * rows lists a RecyclerView's children in order, classNames and card read class cards from those
 * rows, and lesson opens a card's lessons and finds a row by title. waitFor steps the runner until
 * a condition holds, then asserts it. post plays a second device by calling the server over HTTP
 * directly, without going through the app.
 */
package com.vallevel.core;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.vallevel.activity.EmptyFragment;
import com.vallevel.activity.MainActivityV4;
import com.vallevel.activity.MainActivityV4_;
import com.vallevel.activity.MeActivity;
import com.vallevel.activity.SessionContentV3Activity;
import com.vallevel.activity.SessionContentV3Activity_;
import com.vallevel.activity.WebPageLandscapeActivity;
import com.vallevel.core.broadcast.BroadcastHelper;
import com.vallevel.standard.activity.sdk.R;
import com.yanzhenjie.permission.bridge.BridgeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The main screen after login: tabs, class lists, likes, sorting, web tabs, opening a session, back and log out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp")
public class MainScreenTest {
    /**
     * School id, passed as the school extras of the tagged intent.
     */
    private static final String RIVERSIDE = "5c1f0a2e-7b3d-4e51-9a61-0d2b8c4e1a01";
    /**
     * School id expected in the home tab's page URL.
     */
    private static final String LAKESIDE = "3e7a9c51-6d2f-4b8e-a4c3-1f5e7d9b0c03";
    private ProgramRunner runner;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own runner, pointed at the custom server.
        runner = new ProgramRunner();
        runner.useCustomServer();
    }

    @After
    public void tearDown() {
        runner.stop();
    }

    private void waitFor(BooleanSupplier done) {
        // The deadline is 15 seconds of wall time. A condition the app never meets costs that long
        // before the assertion fails, and the assertion reads the condition once more after the
        // last step.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            runner.step();
        }
        assertTrue(runner.describe(), done.getAsBoolean());
    }

    private static Fragment tab(Activity main, String tag) {
        // Gives null when no fragment has the tag. For example, "selfStudy" is null when no tab
        // shows, and rows accepts that null.
        return ((MainActivityV4) main).getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The rows a list shows, in order. */
    private static List<View> rows(Fragment list, int recycler) {
        // A missing fragment, view or RecyclerView gives an empty list instead of throwing, so
        // conditions in waitFor can poll before the list exists. Only the RecyclerView's attached
        // children are listed.
        List<View> rows = new ArrayList<>();
        View view = list == null ? null : list.getView();
        RecyclerView rv = view == null ? null : view.findViewById(recycler);
        for (int i = 0; rv != null && i < rv.getChildCount(); i++) {
            rows.add(rv.getChildAt(i));
        }
        return rows;
    }

    private static List<String> classNames(Fragment list) {
        List<String> names = new ArrayList<>();
        // Names come in screen order, so comparing with List.of also checks the order.
        for (View card : rows(list, R.id.scroll)) {
            names.add(text(card, R.id.className));
        }
        return names;
    }

    private static View card(Fragment list, String className) {
        for (View card : rows(list, R.id.scroll)) {
            if (text(card, R.id.className).equals(className)) {
                return card;
            }
        }
        // Reached when no card carries the name; the failure message names the missing class.
        throw new AssertionError("No class card " + className);
    }

    /** A call to the server from another device; returns the cookie it sets. */
    private String post(String path, String json, String cookie) throws Exception {
        // A plain HttpURLConnection outside the app leaves the app's own cookies and session
        // untouched.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:" + runner.server.port() + "/" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        // The body is sent as UTF-8, and any status other than 200 fails the test.
        c.getOutputStream().write(json.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        assertEquals(200, c.getResponseCode());
        // String.valueOf makes a missing Set-Cookie header read "null".
        return String.valueOf(c.getHeaderField("Set-Cookie"));
    }

    private MainActivityV4 logInAndLoad(String user, String password, int classes) {
        MainActivityV4 main = runner.logInToMain(user, password);
        // Waits until the My study tab shows exactly the given number of class cards; any other
        // count times out in waitFor.
        waitFor(() -> classNames(tab(main, "selfStudy")).size() == classes);
        return main;
    }

    @Test
    public void studentSeesHerClassesNewestFirstWithBadges() {
        MainActivityV4 main = logInAndLoad("student1", "student1pw", 2);
        Fragment myStuff = tab(main, "selfStudy");
        // Newest first, so English 5B comes before Math 5A.
        assertEquals(List.of("English 5B", "Math 5A"), classNames(myStuff));
        View math = card(myStuff, "Math 5A");
        assertEquals("Terry Teacher", text(math, R.id.userName));
        // The count and the word come exactly as the card shows them, "1 lessons" included.
        assertEquals("1 lessons", text(math, R.id.lessonText));
        assertEquals("1", text(card(myStuff, "English 5B"), R.id.likeCount));
        // Two sessions not opened yet on the My study tab; two unread files in the inbox.
        assertEquals("2", text(main.findViewById(R.id.selfStudyCountLayout), R.id.selfStudyCount));
        assertEquals("2", text(myStuff.getView(), R.id.inboxUnViewCount));

        ProgramRunner.tap(myStuff.getView().findViewById(R.id.sortBtn));
        // The runner steps once after the sort button, before the sort list's rows are read. Each
        // of those rows is a TextView, and the one reading "Oldest first" is tapped.
        runner.step();
        for (View row : rows(myStuff, R.id.sortList)) {
            if (((TextView) row).getText().toString().equals("Oldest first")) {
                ProgramRunner.tap(row);
            }
        }
        // The order reverses once the oldest-first choice takes effect.
        waitFor(() -> classNames(myStuff).equals(List.of("Math 5A", "English 5B")));
    }

    @Test
    public void likingAClassCountsItOnTheServerAndPullToRefreshShowsAClassmatesLike() throws Exception {
        MainActivityV4 main = logInAndLoad("student1", "student1pw", 2);
        Fragment myStuff = tab(main, "selfStudy");
        ProgramRunner.tap(card(myStuff, "Math 5A").findViewById(R.id.likeLayout));
        // The card's count goes from 0 to 1, and the toast shows the submit-success string.
        waitFor(() -> text(card(myStuff, "Math 5A"), R.id.likeCount).equals("1"));
        assertEquals(main.getString(R.string.answer_submit_success), ShadowToast.getTextOfLatestToast());

        // Meanwhile a classmate likes the class on another device; pulling the list down shows it.
        String cookie = post("api/app/login", "{\"accountName\":\"multi1\",\"password\":\"multi1pw\"}", null).split(";")[0];
        // The login cookie is cut at its first ';' so only name=value goes with the like.
        post("api/like", "{\"likeType\":\"Class\",\"objectId\":\"c1a55000-0000-4000-8000-00000000000a\",\"userId\":\"a1e5b7c2-3333-4c3d-8e9f-000000000003\"}", cookie);
        SwipeRefreshLayout refresh = myStuff.getView().findViewById(R.id.refresh);
        // The list's private mListener field is read by reflection and its onRefresh is called
        // directly, in place of a pull-down gesture. This depends on that field name in the
        // library.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // 2 is the student's own like plus the classmate's. English 5B staying at 1 shows the
        // refresh did not add a like to other cards.
        waitFor(() -> text(card(myStuff, "Math 5A"), R.id.likeCount).equals("2"));
        assertEquals("1", text(card(myStuff, "English 5B"), R.id.likeCount));
    }

    @Test
    public void aTagLeavesOnlyTheSessionsCarryingIt() {
        MainActivityV4 first = runner.logInToMain("student1", "student1pw");
        // A second main screen is built from an intent carrying a tagName extra. Its user id comes
        // from the data stored by the first login.
        Intent intent = MainActivityV4_.intent(first).extra("myStudentId", EQLApplication.getInstance().getUserData().getId())
                .extra("mySchoolId", RIVERSIDE).extra("tagName", "reading").extra("loginUserName", "student1")
                .extra("loginPassword", "student1pw").extra("loginSchool", RIVERSIDE).extra("loginRole", "student").get();
        // setup() takes the activity through create, start and resume, so its lists begin loading.
        MainActivityV4 tagged = Robolectric.buildActivity(MainActivityV4_.class, intent).setup().get();
        waitFor(() -> !classNames(tab(tagged, "selfStudy")).isEmpty());
        // Only English 5B is left, and its first session is the one with the tag.
        assertEquals(List.of("English 5B"), classNames(tab(tagged, "selfStudy")));
        assertEquals("Reading Circle", tagged.getPresenter().getSessions().get(0).getTitle());
    }

    /** A lesson answered online reads its share done at the next sign-in, out of its contents in the cloud's list. */
    @Test
    public void aLessonAnsweredOnlineReadsItsShareDoneAtTheNextSignIn() throws Exception {
        View row = lesson(logInAndLoad("learner8", "learner8pw", 1), "Uncategorized", "Rivers and Lakes");
        // Before any answer the row reads 0% done.
        assertEquals("0% done", text(row, R.id.sessionProcess));
        ProgramRunner.tap(row.findViewById(R.id.sessionBg));
        Activity screen = runner.runUntil(SessionContentV3Activity.class, 20000);
        SessionScreenTest.pageShown(runner, screen, SessionScreenTest.SESSION, SessionScreenTest.Q1);
        // Q2 showing after "Nile" is handed in means the first answer went through.
        SessionScreenTest.handIn(runner, screen, "Nile");
        SessionScreenTest.pageShown(runner, screen, SessionScreenTest.SESSION, SessionScreenTest.Q2);
        // A fresh login rebuilds the row from the server, so 50% can only come from the answer
        // handed in online.
        assertEquals("50% done", text(lesson(logInAndLoad("learner8", "learner8pw", 1), "Uncategorized", "Rivers and Lakes"), R.id.sessionProcess));
    }

    /** My stuff: a finger opens the class card named so, whose row of the lesson titled so is returned. */
    private View lesson(MainActivityV4 main, String className, String title) {
        Fragment myStuff = tab(main, "selfStudy");
        // Tapping the card's lesson area fills myStuffRecyclerView. The wait is for any row, then
        // the row whose title matches is returned, or an AssertionError naming the title is
        // thrown.
        ProgramRunner.tap(card(myStuff, className).findViewById(R.id.lessonLayout));
        waitFor(() -> !rows(myStuff, R.id.myStuffRecyclerView).isEmpty());
        for (View row : rows(myStuff, R.id.myStuffRecyclerView)) {
            if (text(row, R.id.sessionTitle).equals(title)) {
                return row;
            }
        }
        throw new AssertionError("No lesson " + title);
    }

    @Test
    public void tappingASessionBuildsTheSessionScreenIntent() {
        MainActivityV4 main = logInAndLoad("student1", "student1pw", 2);
        ProgramRunner.tap(lesson(main, "Math 5A", "Fractions Practice").findViewById(R.id.sessionBg));

        // The session screen is another part's: only the intent the list builds is checked here.
        long end = System.currentTimeMillis() + 20000;
        // The main looper runs in 200 ms steps of program time until a start is queued or 20
        // seconds of wall time pass. peek leaves the intent queued, and getNextStartedActivity
        // then takes it.
        while (Shadows.shadowOf(main).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        }
        Intent open = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(SessionContentV3Activity_.class.getName(), open.getComponent().getClassName());
        assertEquals("51a00001-0000-4000-8000-000000000001", open.getStringExtra("mySessionId"));
        assertEquals("SelfPaced", open.getStringExtra("mySessionType"));
        assertEquals("Fractions Practice", open.getStringExtra("mSessionTitle"));
        // Each default is the opposite of the expected value (0, false, true), so a missing extra
        // fails its check.
        assertEquals(2, open.getIntExtra("sessionContentGoBackType", 0));
        assertEquals("Immediately", open.getStringExtra("clientShowResult"));
        assertTrue(open.getBooleanExtra("isAllowEditAfterSubmit", false));
        assertFalse(open.getBooleanExtra("isOfflineSession", true));
        assertFalse(open.getBooleanExtra("mSessionIsPortrait", true));
    }

    @Test
    @Config(qualifiers = "w470dp-h320dp-land")
    public void onAPhoneTurnedSidewaysAClassShowsALessonsRowWholeAndAFingerOpensIt() {
        View row = lesson(logInAndLoad("student1", "student1pw", 2), "Math 5A", "Fractions Practice");
        // Back and the class's texts leave the list the room: the lesson's row is in view whole, with no drag.
        android.graphics.Rect shown = new android.graphics.Rect();
        // A visible rect the size of the row itself means no part of the row is clipped.
        assertTrue(runner.describe(), row.getGlobalVisibleRect(shown) && shown.width() == row.getWidth() && shown.height() == row.getHeight());
        // The tap lands on the title and not on sessionBg, so a tap anywhere on the row is shown
        // to open the session.
        ProgramRunner.tap(row.findViewById(R.id.sessionTitle));
        Activity opened = runner.runUntil(SessionContentV3Activity_.class, 20000);
        assertEquals(runner.describe(), "Fractions Practice", opened.getIntent().getStringExtra("mSessionTitle"));
    }

    @Test
    public void schoolSettingsOrderAndHideTabsAndTheWebTabsLoadWithTheLoginCookie() {
        MainActivityV4 main = runner.logInToMain("lakes1", "lakes1pw");
        // No screen is Void.class, so this waits and lets the school settings arrive.
        runner.runUntil(Void.class, 2000);
        ViewGroup bar = main.findViewById(R.id.tabButtonLayout);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < bar.getChildCount(); i++) {
            // Only VISIBLE children count, so tabs that are INVISIBLE or GONE are left out of the
            // list. The rest are named by resource entry, in the bar's order.
            if (bar.getChildAt(i).getVisibility() == View.VISIBLE) {
                shown.add(bar.getResources().getResourceEntryName(bar.getChildAt(i).getId()));
            }
        }
        // Library is hidden by the school; lecture, which the school leaves unplaced, comes last and
        // shows because the student has a lecture session.
        assertEquals(List.of("reportLayout", "homeLayout", "selfStudyLayout", "lectureLayout"), shown);

        // The first visible tab (report) opens first.
        String base = "http://127.0.0.1:" + runner.server.port() + "/";
        WebView report = tab(main, "report").getView().findViewById(R.id.mContent);
        assertEquals(base + "student/report/detail", Shadows.shadowOf(report).getLastLoadedUrl());
        // The auth cookie must be set for the server's base URL before the web tab loads.
        assertTrue(CookieManager.getInstance().getCookie(base).contains("auth="));

        ProgramRunner.tap(main.findViewById(R.id.homeBtn));
        // The runner steps after the tap so the home fragment exists before it is read.
        runner.step();
        WebView home = tab(main, "home").getView().findViewById(R.id.mContent);
        assertEquals(base + "files/other/schoolhomepagecontent.html?id=" + LAKESIDE, Shadows.shadowOf(home).getLastLoadedUrl());
        // The page gets the tab's room (Robolectric's WebView takes no frame, so a finger's tap can't
        // be tried on it); the school header below it opens the Me screen.
        assertTrue(home.getMeasuredHeight() > 0);
        // The header opens the Me screen, which is awaited for up to 10000.
        ProgramRunner.tap(tab(main, "home").getView().findViewById(R.id.headBtn));
        assertTrue(runner.describe(), runner.runUntil(MeActivity.class, 10000) instanceof MeActivity);
    }

    /** The device's calendar: AndPermission reads it and adds (and removes) a calendar to confirm a grant. */
    public static class DeviceCalendar extends ContentProvider {
        /**
         * The provider is public and static with a no-argument constructor, so Robolectric can
         * create it.
         */
        @Override public boolean onCreate() { return true; }
        /**
         * Every query returns an empty cursor with the asked columns.
         */
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) { return new MatrixCursor(columns); }
        /**
         * An insert returns the URI without its query, with id 1 appended, and a delete reports
         * one row, so adding and removing a calendar both look successful.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), 1); }
        @Override public int delete(Uri uri, String where, String[] args) { return 1; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
        @Override public String getType(Uri uri) { return null; }
    }

    @Test
    public void aStudentAllowsTheCalendarAndTheLectureTabListsHerLecture() {
        // Registered under the calendar authority before login, so calendar calls from the app
        // reach it.
        Robolectric.setupContentProvider(DeviceCalendar.class, CalendarContract.AUTHORITY);
        MainActivityV4 main = runner.logInToMain("lakes1", "lakes1pw");
        runner.runUntil(Void.class, 2000);
        // The tab asks through AndPermission's screen (AndPermission throws for a permission the manifest lacks).
        ProgramRunner.tap(main.findViewById(R.id.lectureBtn));
        Activity ask = runner.runUntil(BridgeActivity.class, 5000);
        assertTrue(runner.describe(), ask instanceof BridgeActivity);
        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(ask).getLastRequestedPermission();
        // The request asks for write, then read, in that order.
        assertEquals(List.of(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR), List.of(asked.requestedPermissions));
        // The student allows both.
        Shadows.shadowOf(main.getApplication()).grantPermissions(asked.requestedPermissions);
        ask.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // One lecture row appears once both permissions are granted.
        waitFor(() -> rows(tab(main, "lecture"), R.id.scroll).size() == 1);
        View lecture = rows(tab(main, "lecture"), R.id.scroll).get(0);
        assertEquals("Weather Talk", text(lecture, R.id.sessionTitle));
        // It starts at 14:00 UTC, shown on the 24-hour clock of the device's zone.
        java.time.LocalTime start = java.time.Instant.parse("2099-01-05T14:00:00Z").atZone(java.time.ZoneId.systemDefault()).toLocalTime();
        String time = text(lecture, R.id.meetingTime);
        // For example, a device zone of UTC+8 gives a start of 22:00, so the shown time must end
        // in " - 22:00".
        assertTrue(time, time.endsWith(String.format(" - %02d:%02d", start.getHour(), start.getMinute())));
    }

    @Test
    public void anUnearnedCertificateShowsItsOpenSessionMarkedInTheClass() {
        MainActivityV4 main = runner.logInToMain("lakes1", "lakes1pw");
        // Waits until the presenter has a refresh token and has finished loading before the tab is
        // tapped.
        waitFor(() -> main.getPresenter().getRefreshToken().length() > 0 && !main.getPresenter().isLoading());
        ProgramRunner.tap(main.findViewById(R.id.selfStudyBtn));
        waitFor(() -> classNames(tab(main, "selfStudy")).size() == 1);
        Fragment myStuff = tab(main, "selfStudy");
        // The certificate's open session joins its class, whose card then takes the certificate's name.
        View science = card(myStuff, "Young Scientist");
        // 2 lessons: the class's own lesson plus the certificate's open session, which joined it.
        assertEquals("2 lessons", text(science, R.id.lessonText));
        ProgramRunner.tap(science.findViewById(R.id.lessonLayout));
        waitFor(() -> rows(myStuff, R.id.myStuffRecyclerView).size() == 2);
        for (View row : rows(myStuff, R.id.myStuffRecyclerView)) {
            // Lab Safety is passed, so its chain continues with Microscopes.
            boolean certificate = text(row, R.id.sessionTitle).equals("Microscopes");
            assertTrue(certificate || text(row, R.id.sessionTitle).equals("Pond Life"));
            // certifiedIcon shows only on Microscopes and is GONE on Pond Life.
            assertEquals(certificate ? View.VISIBLE : View.GONE, row.findViewById(R.id.certifiedIcon).getVisibility());
        }
        // Back to the class cards: the card's report opens the class's report page.
        main.onBackPressed();
        ProgramRunner.tap(card(myStuff, "Young Scientist").findViewById(R.id.reportLayout));
        Activity report = runner.runUntil(WebPageLandscapeActivity.class, 10000);
        // The base URL is cut off, so only the path and class id are compared, whatever the base
        // is.
        assertEquals(runner.describe(), "student/report/detail?classId=c1a55000-0000-4000-8000-00000000000c", report.getIntent().getStringExtra("url")
                .substring(EQLApplication.getInstance().getBaseUrl(report).length()));
    }

    @Test
    public void noVisibleTabShowsTheEmptyFragment() {
        MainActivityV4 main = runner.logInToMain("quiet1", "quiet1pw");
        runner.runUntil(Void.class, 2000);
        // quiet1 has no visible tab, so the empty fragment takes its place.
        assertTrue(tab(main, "emptyFragment") instanceof EmptyFragment);
        // The tab bar is INVISIBLE, not GONE, and no My study fragment is made.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.tabButtonLayout).getVisibility());
        assertNull(tab(main, "selfStudy"));
    }

    @Test
    public void backClosesTheLessonsFirstThenLeavesAndLogOutReturnsToLogin() {
        MainActivityV4 main = logInAndLoad("student1", "student1pw", 2);
        Fragment myStuff = tab(main, "selfStudy");
        View lessons = myStuff.getView().findViewById(R.id.myStuffSessionBody);
        ProgramRunner.tap(card(myStuff, "Math 5A").findViewById(R.id.lessonLayout));
        // The card's lesson area opens the lessons body.
        assertEquals(View.VISIBLE, lessons.getVisibility());
        main.onBackPressed();
        // The first back only closes the lessons body and leaves the screen open.
        assertEquals(View.GONE, lessons.getVisibility());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        // The second back finishes the screen.
        assertTrue(main.isFinishing());

        // Logs in again so that a live main screen can receive the broadcast.
        MainActivityV4 again = runner.logInToMain("student1", "student1pw");
        // The Me screen's log out sends this broadcast.
        BroadcastHelper.sendLogout(again);
        // One step delivers the broadcast. The screen then finishes with RESULT_OK.
        runner.step();
        assertTrue(again.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(again).getResultCode());
    }
}
