/*
 * Robolectric tests that log in through ProgramRunner against its local test server and then
 * exercise the library tab: listing, filtering and searching books, opening a book's lessons,
 * finishing a lesson, and deleting downloads through a local offline service double. Each test
 * drives the app with the shared helpers, which poll until loads finish, an activity starts or a
 * toast appears, each within a wall-clock deadline. Tests that reach the offline service repoint
 * the static ServerConfig.baseUrl, either at an HttpServer started by startLocalService or at a
 * port with nothing listening, and tearDown puts the captured URL back and stops that server
 * before the runner.
 */
package com.vallevel.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sun.net.httpserver.HttpServer;
import com.vallevel.activity.CourseBookInfoActivity;
import com.vallevel.activity.CourseBookListFragment;
import com.vallevel.activity.MainActivityV4;
import com.vallevel.activity.SessionContentV3Activity_;
import com.vallevel.domain.CourseBookSimpleResponse;
import com.vallevel.standard.activity.sdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CourseBookTest {
    /**
     * Book id that the lesson-delete test expects in the request path.
     */
    private static final String PLANT_LIFE = "c0b00c00-b00c-4000-8000-000000000601";
    /**
     * Lesson id passed to deleteLesson and expected as the lessonId query value.
     */
    private static final String SEEDS = "c0b00c00-d0c0-4000-8000-000000000611";
    /**
     * Captured when the test instance is built, before any test repoints the static URL, so
     * tearDown can restore it.
     */
    private final String localServiceUrl = ServerConfig.baseUrl;
    /**
     * A copy-on-write list because the HttpServer's handler thread appends while the test thread
     * reads.
     */
    private final List<String> localCalls = new CopyOnWriteArrayList<>();
    private HttpServer localService;
    /**
     * Status the double returns for delete paths; it is 0 until a test sets it before calling
     * deleteBook or deleteLesson.
     */
    private int deleteStatus;
    private ProgramRunner runner;
    private MainActivityV4 main;

    @Before
    public void setUp() throws Exception {
        runner = new ProgramRunner();
        runner.useCustomServer();
    }

    @After
    public void tearDown() {
        // Restored first so a later test never talks to a server that is being stopped here.
        ServerConfig.baseUrl = localServiceUrl;
        if (localService != null) {
            localService.stop(0);
        }
        runner.stop();
    }

    /**
     * A test double of the local offline service (another issue's part): it answers the connect
     * probe and each delete with deleteStatus, and records the calls.
     */
    private void startLocalService() throws IOException {
        // Port 0 lets the OS pick a free port, and backlog 0 takes the system default.
        localService = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        localService.createContext("/", ex -> {
            localCalls.add(ex.getRequestURI().toString());
            // getPath drops the query, so a lesson delete such as ".../student/delete?lessonId=X"
            // still gets deleteStatus, while localCalls keeps the full URI with its query.
            int status = ex.getRequestURI().getPath().endsWith("/student/delete") ? deleteStatus
                    : ex.getRequestURI().getPath().equals("/api/client/connect") ? 200 : 404;
            // A length of -1 sends the status with no response body.
            ex.sendResponseHeaders(status, -1);
            ex.close();
        });
        localService.start();
        // The trailing slash matches the form of the URL this replaces.
        ServerConfig.baseUrl = "http://127.0.0.1:" + localService.getAddress().getPort() + "/";
    }

    /** Logs in, waits for the main screen's lists and opens the library tab. */
    private View openLibrary(String user, String password) {
        main = runner.logInToMain(user, password);
        // Settles twice: once after login and again after the tab switch, which starts its own
        // loads.
        settle();
        ProgramRunner.tap(main.findViewById(R.id.libraryBtn));
        settle();
        Fragment library = main.getSupportFragmentManager().findFragmentByTag("library");
        // The tab's fragment is looked up by its "library" tag; a null here means the tap did not
        // show the tab.
        return library.getView();
    }

    /** Runs the app until the main screen's book and session loads are done. */
    private void settle() {
        runner.runUntil(Void.class, 600);
        // A 30 second cap; once it passes, the loop stops without failing and the test's own
        // asserts report the state.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end && (main.getModel().isRefreshing() || main.getPresenter().isLoading())) {
            runner.step();
        }
        runner.runUntil(Void.class, 600);
    }

    /** The first shown text view below view that reads text, else null. */
    public static TextView find(View view, String text) {
        // contentEquals needs the whole text to match, and isShown skips views that are hidden, so
        // a book filtered out of the list is not found.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            // Depth-first in child order, so the first match in layout order wins.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens a book's details from the library and waits for its lessons. */
    private CourseBookInfoActivity openBook(View library, String title) {
        // The title's parent is the grid cell, and its body view takes the tap; this throws if no
        // shown title matches.
        ProgramRunner.tap(((View) find(library, title).getParent()).findViewById(R.id.courseBookListGridItemBody));
        Activity book = runner.runUntil(CourseBookInfoActivity.class, 5000);
        runner.runUntil(Void.class, 1500);
        return (CourseBookInfoActivity) book;
    }

    /** Idles the screen until it starts another activity, which is returned unopened. */
    private Intent nextStarted(Activity screen) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // peekNextStartedActivity leaves the intent queued, and the getNextStartedActivity call
        // below takes it off, returning null after 10 seconds with none.
        while (System.currentTimeMillis() < end && Shadows.shadowOf(screen).peekNextStartedActivity() == null) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // The short real sleep gives background threads time between looper idles.
            Thread.sleep(20);
        }
        return Shadows.shadowOf(screen).getNextStartedActivity();
    }

    /** Runs the app until a toast shows, and returns its text. */
    private String nextToast() {
        // Clearing first keeps a toast from an earlier step from being taken as this one's.
        ShadowToast.reset();
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end && ShadowToast.getTextOfLatestToast() == null) {
            runner.step();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void studentLibraryShowsTheBooksOfTwoCollectionsAndFiltersThem() {
        View library = openLibrary("reader1", "reader1pw");
        assertNotNull(runner.describe(), find(library, "Plant Life"));
        assertNotNull(runner.describe(), find(library, "Ancient Rome"));
        // The cover of a book with an image is loaded from the server.
        ImageView cover = ((View) find(library, "Plant Life").getParent()).findViewById(R.id.courseBookListGridItemBg);
        // The cover URL must start with the runner server's address plus the book image path.
        assertTrue(ImageLoader.getInstance().getLoadingUriForView(cover).startsWith(
                "http://127.0.0.1:" + runner.server.port() + "/files/coursebook/plant-life.png"));

        // The collection filter: each collection shows only its own books.
        ProgramRunner.tap(library.findViewById(R.id.sortBtn));
        ((RecyclerView) library.findViewById(R.id.sortList)).scrollToPosition(7);
        runner.runUntil(Void.class, 400);
        ProgramRunner.tap(find(library, "Life Science"));
        runner.runUntil(Void.class, 1000);
        assertEquals("Life Science", ((TextView) library.findViewById(R.id.currentCollectionTitle)).getText().toString());
        assertEquals("Plants, animals and cells", ((TextView) library.findViewById(R.id.currentCollectionContent)).getText().toString());
        assertNotNull(find(library, "Plant Life"));
        assertNull(find(library, "Ancient Rome"));

        ProgramRunner.tap(find(library, "World History"));
        runner.runUntil(Void.class, 1000);
        assertNull(find(library, "Plant Life"));
        assertNotNull(find(library, "Ancient Rome"));
    }

    @Test
    public void searchNarrowsTheLibraryByTitle() {
        View library = openLibrary("reader1", "reader1pw");
        ProgramRunner.tap(library.findViewById(R.id.searchBtn));
        EditText search = library.findViewById(R.id.listSearchText);
        ProgramRunner.tap(search);
        // The uppercase query also checks that matching ignores case, since "Ancient Rome" must
        // stay.
        search.setText("ROME");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        runner.runUntil(Void.class, 1500);
        assertNull(runner.describe(), find(library, "Plant Life"));
        assertNotNull(find(library, "Ancient Rome"));
    }

    @Test
    public void bookShowsItsLessonsAndALessonOpensItsSessionOrTheServersMessage() throws InterruptedException {
        CourseBookInfoActivity book = openBook(openLibrary("reader1", "reader1pw"), "Plant Life");
        ListView lessons = book.findViewById(R.id.courseBookInfoLessonList);
        // Plant Life has four lessons on the test server.
        assertEquals(runner.describe(), 4, lessons.getAdapter().getCount());
        assertEquals("How plants grow.", ((TextView) book.findViewById(R.id.courseBookDesc)).getText().toString());

        ProgramRunner.tap(lessons.getChildAt(0));
        Intent session = nextStarted(book);
        assertEquals(SessionContentV3Activity_.class.getName(), session.getComponent().getClassName());
        // The first row's intent carries that lesson's session id, type, title, portrait flag and
        // the book's logo path.
        assertEquals("c0b00c00-5e55-4000-8000-000000000611", session.getStringExtra("mySessionId"));
        assertEquals("SelfPaced", session.getStringExtra("mySessionType"));
        assertEquals("Plant Life: Seeds", session.getStringExtra("mSessionTitle"));
        // A go-back type of 3 marks a session opened from a course book.
        assertEquals(3, session.getIntExtra("sessionContentGoBackType", 0));
        assertTrue(session.getBooleanExtra("mSessionIsPortrait", false));
        assertEquals("files/coursebook/plant-life-logo.png", session.getStringExtra("courseBookLogoUrl"));

        // A lesson the server has no session for, the last row, which the list sized from its row layout holds: its message, and no session screen.
        runner.runUntil(Void.class, 1000);
        // Child 3 is the fourth row, the lesson the server holds no session for.
        ProgramRunner.tap(lessons.getChildAt(3));
        runner.runUntil(Void.class, 1500);
        // assertSame confirms the book screen is still in front, so no session screen opened.
        assertSame(book, runner.current);
        assertEquals("The lesson has no session yet.",
                JoinSessionTest.alertText());
    }

    /** My stuff, then the Library tab, where the plain session screen finishes a lesson; My stuff's row is finished too. */
    @Test
    public void aLessonFinishedFromTheLibraryIsFinishedInMyStuff() throws Exception {
        main = runner.logInToMain("learner8", "learner8pw");
        // My stuff is opened first so its list exists and can be held while the test moves to the
        // library.
        ProgramRunner.tap(main.findViewById(R.id.selfStudyBtn));
        settle();
        RecyclerView classes = main.getSupportFragmentManager().findFragmentByTag("selfStudy").getView().findViewById(R.id.scroll);
        ProgramRunner.tap(main.findViewById(R.id.libraryBtn));
        settle();
        ListView lessons = openBook(main.getSupportFragmentManager().findFragmentByTag("library").getView(), "Rivers")
                .findViewById(R.id.courseBookInfoLessonList);
        ProgramRunner.tap(lessons.getChildAt(0));
        // Unlike the earlier test, this one opens the session screen and answers both questions to
        // finish the lesson.
        Activity screen = runner.runUntil(com.vallevel.activity.SessionContentV3Activity.class, 20000);
        SessionScreenTest.pageShown(runner, screen, SessionScreenTest.SESSION, SessionScreenTest.Q1);
        SessionScreenTest.handIn(runner, screen, "Nile");
        SessionScreenTest.pageShown(runner, screen, SessionScreenTest.SESSION, SessionScreenTest.Q2);
        SessionScreenTest.handIn(runner, screen, "Lake Superior");
        // Polls for up to 20 seconds, since My stuff only learns of the finish after the hand-ins
        // are sent.
        assertTrue(runner.runUntil(() -> finishedInMyStuff(classes, SessionScreenTest.SESSION), 20000));
    }

    /** Whether My stuff's list (its first course) shows the session finished. */
    public static boolean finishedInMyStuff(RecyclerView classes, String sessionId) {
        // Only the adapter's first course is checked, and the casts throw if the adapter holds
        // other types.
        for (com.vallevel.domain.Session2 unit : ((com.vallevel.domain.Course) ((com.vallevel.certificate.SessionListAdapter)
                classes.getAdapter()).getItem(0)).getUnits()) {
            // Ids are compared without case, and false is returned when the session is not in that
            // course.
            if (unit.getId2().equalsIgnoreCase(sessionId)) {
                return unit.buildExtend().isFinished();
            }
        }
        return false;
    }

    @Test
    public void teacherLibraryKeepsAssignedBooksOwnedByTheTeacher() {
        View library = openLibrary("author1", "author1pw");
        assertNotNull(runner.describe(), find(library, "Teaching Fractions"));
        assertNotNull(find(library, "Plant Life"));
        assertNull(find(library, "Ancient Rome"));
        // The owner id is only checked for the matching title; if no book has that title, this
        // loop asserts nothing.
        for (CourseBookSimpleResponse b : main.getModel().getCourseBooks()) {
            if (b.getTitle().equals("Teaching Fractions")) {
                assertEquals("c0b00c00-0002-4c3d-8e9f-000000000602", b.getOwnerId());
            }
        }
    }

    @Test
    public void deletingADownloadedBookAsksTheLocalServiceAndReportsEachOutcome() throws IOException {
        openLibrary("reader1", "reader1pw");
        CourseBookListFragment library = (CourseBookListFragment) main.getSupportFragmentManager().findFragmentByTag("library");
        CourseBookSimpleResponse book = main.getModel().getCourseBooks().get(0);
        // try-with-resources closes the socket, so nothing listens on that port and the first
        // delete cannot connect, giving the "try again" message.
        try (ServerSocket closed = new ServerSocket(0)) {
            ServerConfig.baseUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        }
        library.deleteBook(book);
        assertEquals(main.getString(R.string.offline_delete_failed_try), nextToast());

        startLocalService();
        // A 500 from a reachable service gives the plain failure message instead.
        deleteStatus = 500;
        library.deleteBook(book);
        assertEquals(main.getString(R.string.offline_delete_failed), nextToast());

        deleteStatus = 200;
        // Lets the previous delete's handling finish before the next one starts.
        runner.runUntil(Void.class, 1000);
        library.deleteBook(book);
        assertEquals(main.getString(R.string.offline_delete_success), nextToast());
        // The book delete path carries the book id and no lessonId query.
        assertTrue(localCalls.toString(), localCalls.contains("/api/coursebook/" + book.getId() + "/student/delete"));
    }

    @Test
    public void deletingALessonAsksTheLocalServiceAndMarksTheBookChanged() throws IOException {
        CourseBookInfoActivity book = openBook(openLibrary("reader1", "reader1pw"), "Plant Life");
        startLocalService();
        deleteStatus = 200;
        book.deleteLesson(SEEDS);
        assertEquals(main.getString(R.string.offline_delete_success), nextToast());
        assertTrue(localCalls.toString(), localCalls.contains("/api/coursebook/" + PLANT_LIFE + "/student/delete?lessonId=" + SEEDS));
        // A successful lesson delete sets RESULT_OK, so the screen that opened the book learns
        // that it changed.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(book).getResultCode());
    }
}
