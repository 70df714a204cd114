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
import com.vallevel.activity.CourseBookInfoActivity;
import com.vallevel.activity.MainActivityV4;
import com.vallevel.activity.SessionContentV3Activity_;
import com.vallevel.standard.activity.sdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CourseBookTest {
    private static final String PLANT_LIFE = "c0b00c00-b00c-4000-8000-000000000601";
    private ProgramRunner runner;
    private MainActivityV4 main;

    @Before
    public void setUp() throws Exception {
        runner = new ProgramRunner();
        runner.useCustomServer();
    }

    @After
    public void tearDown() {
        runner.stop();
    }

    /** Logs in, waits for the main screen's lists and opens the library tab. */
    private View openLibrary(String user, String password) {
        main = runner.logInToMain(user, password);
        settle();
        main.findViewById(R.id.libraryBtn).performClick();
        settle();
        Fragment library = main.getSupportFragmentManager().findFragmentByTag("library");
        return library.getView();
    }

    /** Runs the app until the main screen's book and session loads are done. */
    private void settle() {
        runner.runUntil(Void.class, 600);
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end && (main.getModel().isRefreshing() || main.getPresenter().isLoading())) {
            runner.step();
        }
        runner.runUntil(Void.class, 600);
    }

    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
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
        ((View) find(library, title).getParent()).findViewById(R.id.courseBookListGridItemBody).performClick();
        return (CourseBookInfoActivity) runner.runUntil(CourseBookInfoActivity.class, 5000);
    }

    /** Idles the screen until it starts another activity, which is returned unopened. */
    private Intent nextStarted(Activity screen) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && Shadows.shadowOf(screen).peekNextStartedActivity() == null) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return Shadows.shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void studentLibraryShowsTheBooksOfTwoCollectionsAndFiltersThem() {
        View library = openLibrary("reader1", "reader1pw");
        assertNotNull(runner.describe(), find(library, "Plant Life"));
        assertNotNull(runner.describe(), find(library, "Ancient Rome"));
        // The cover of a book with an image is loaded from the server.
        ImageView cover = ((View) find(library, "Plant Life").getParent()).findViewById(R.id.courseBookListGridItemBg);
        assertTrue(ImageLoader.getInstance().getLoadingUriForView(cover).startsWith(
                "http://127.0.0.1:" + runner.server.port() + "/files/coursebook/plant-life.png"));

        // The collection filter: each collection shows only its own books.
        library.findViewById(R.id.sortBtn).performClick();
        ((RecyclerView) library.findViewById(R.id.sortList)).scrollToPosition(7);
        runner.runUntil(Void.class, 400);
        find(library, "Life Science").performClick();
        runner.runUntil(Void.class, 1000);
        assertEquals("Life Science", ((TextView) library.findViewById(R.id.currentCollectionTitle)).getText().toString());
        assertEquals("Plants, animals and cells", ((TextView) library.findViewById(R.id.currentCollectionContent)).getText().toString());
        assertNotNull(find(library, "Plant Life"));
        assertNull(find(library, "Ancient Rome"));

        find(library, "World History").performClick();
        runner.runUntil(Void.class, 1000);
        assertNull(find(library, "Plant Life"));
        assertNotNull(find(library, "Ancient Rome"));
    }

    @Test
    public void searchNarrowsTheLibraryByTitle() {
        View library = openLibrary("reader1", "reader1pw");
        EditText search = library.findViewById(R.id.listSearchText);
        search.setText("ROME");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        runner.runUntil(Void.class, 1500);
        assertNull(runner.describe(), find(library, "Plant Life"));
        assertNotNull(find(library, "Ancient Rome"));
    }

    @Test
    public void bookShowsItsLessonsAndALessonOpensItsSession() throws InterruptedException {
        CourseBookInfoActivity book = openBook(openLibrary("reader1", "reader1pw"), "Plant Life");
        runner.runUntil(Void.class, 1500);
        ListView lessons = book.findViewById(R.id.courseBookInfoLessonList);
        assertEquals(runner.describe(), 2, lessons.getAdapter().getCount());
        assertEquals("How plants grow.", ((TextView) book.findViewById(R.id.courseBookDesc)).getText().toString());

        lessons.performItemClick(null, 0, 0);
        Intent session = nextStarted(book);
        assertEquals(SessionContentV3Activity_.class.getName(), session.getComponent().getClassName());
        assertEquals("c0b00c00-5e55-4000-8000-000000000611", session.getStringExtra("mySessionId"));
        assertEquals("SelfPaced", session.getStringExtra("mySessionType"));
        assertEquals("Plant Life: Seeds", session.getStringExtra("mSessionTitle"));
        assertEquals(3, session.getIntExtra("sessionContentGoBackType", 0));
        assertTrue(session.getBooleanExtra("mSessionIsPortrait", false));
        assertEquals("files/coursebook/plant-life-logo.png", session.getStringExtra("courseBookLogoUrl"));
    }

    @Test
    public void aLessonWithoutASessionShowsTheServersMessage() {
        CourseBookInfoActivity book = openBook(openLibrary("reader1", "reader1pw"), "Plant Life");
        runner.runUntil(Void.class, 1500);
        ((ListView) book.findViewById(R.id.courseBookInfoLessonList)).performItemClick(null, 1, 1);
        runner.runUntil(Void.class, 1500);
        assertNull(Shadows.shadowOf(book).getNextStartedActivity());
        assertEquals("The lesson has no session yet.",
                String.valueOf(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
    }

    @Test
    public void teacherLibraryKeepsAssignedBooksOwnedByTheTeacher() {
        View library = openLibrary("author1", "author1pw");
        assertNotNull(runner.describe(), find(library, "Teaching Fractions"));
        assertNotNull(find(library, "Plant Life"));
        assertNull(find(library, "Ancient Rome"));
        for (com.vallevel.domain.CourseBookSimpleResponse b : main.getModel().getCourseBooks()) {
            if (b.getTitle().equals("Teaching Fractions")) {
                assertEquals("c0b00c00-0002-4c3d-8e9f-000000000602", b.getOwnerId());
            }
        }
    }
}
