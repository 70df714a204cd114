package com.vallevel.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jaltedor.service.download.DatabaseHelper;
import com.vallevel.activity.CourseBookInfoActivity;
import com.vallevel.activity.MainActivityV4;
import com.vallevel.activity.MeActivity;
import com.vallevel.standard.activity.sdk.R;
import com.vallevel.standard.service.database.bean.CourseBookLessonBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Offline use of the library: a course book lesson downloaded through the EQL app's local service. */
@RunWith(RobolectricTestRunner.class)
public class CourseBookOfflineTest {
    private static final String OCEAN = "d4b8eaf5-1616-4c3d-9e4f-000000000163";
    private static final String TIDES = "f6da0c17-1616-4e5f-9a6b-000000000165";
    private static final String WAVES = "f6da0c17-1616-4e5f-9a6b-000000000166";
    private static final String STUDENT = "b2f6c8d3-1616-4a1b-9c2d-000000000162";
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

    @Test
    public void aStudentDownloadsALessonFromTheBookScreen() throws Exception {
        download();
        assertEquals(1, DatabaseHelper.getInstance(ProgramRunner.app()).getDao(CourseBookLessonBase.class)
                .queryForEq("LessonId", TIDES).size());
        // The library asks the local service for the downloaded books.
        assertTrue(localBooks().contains("\"id\":\"" + OCEAN + "\""));
        // Before a lesson is downloaded again, the local service tells the book screen it has it.
        assertEquals("true", local("api/coursebook/" + OCEAN + "/owner/x/checkHasLink?lessonId=" + TIDES));
        assertEquals("false", local("api/coursebook/" + OCEAN + "/owner/x/checkHasLink?lessonId=" + WAVES));
    }

    @Test
    public void clearSessionOnTheMeScreenEmptiesTheLocalService() throws Exception {
        MainActivityV4 main = download();
        main.findViewById(R.id.headBtn).performClick();
        Activity me = runner.runUntil(MeActivity.class, 10000);
        me.findViewById(R.id.clearSession).performClick();
        assertTrue(runner.describe(), runner.runUntil(() -> me.getString(R.string.clear_session_success)
                .equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals("[]", localBooks());
        assertEquals(0, DatabaseHelper.getInstance(ProgramRunner.app()).getDao(CourseBookLessonBase.class)
                .queryForEq("LessonId", TIDES).size());
    }

    /** Logs in as the student and downloads the book's first lesson from the book screen. */
    private MainActivityV4 download() {
        MainActivityV4 main = runner.logInToMain("svcstudent1", "svcstudent1pw");
        runner.runUntil(Void.class, 1500);
        main.findViewById(R.id.libraryBtn).performClick();
        runner.runUntil(Void.class, 1500);
        Fragment library = main.getSupportFragmentManager().findFragmentByTag("library");
        ((View) find(library.getView(), "Ocean Science").getParent()).findViewById(R.id.courseBookListGridItemBody).performClick();
        CourseBookInfoActivity book = (CourseBookInfoActivity) runner.runUntil(CourseBookInfoActivity.class, 5000);
        ListView lessons = book.findViewById(R.id.courseBookInfoLessonList);
        runner.runUntil(() -> lessons.getChildCount() > 0, 10000);
        ((ViewGroup) lessons.getChildAt(0)).getChildAt(1).performClick();
        assertTrue(runner.describe(), runner.runUntil(() -> book.getString(R.string.offline_download_success)
                .equals(ShadowToast.getTextOfLatestToast()), 30000));
        book.finish();
        runner.runUntil(Void.class, 500);
        return main;
    }

    private static String localBooks() throws Exception {
        return local("api/coursebook/student/" + STUDENT);
    }

    /** A GET's reply body from the local service. */
    private static String local(String path) throws Exception {
        return new String(new java.net.URL(ServerConfig.baseUrl + path).openConnection().getInputStream().readAllBytes(), "UTF-8");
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
}
