package com.vallevel.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltedor.service.download.DatabaseHelper;
import com.vallevel.standard.service.activity.CourseBookInfoActivity_;
import com.vallevel.standard.service.activity.CourseBookListActivity_;
import com.vallevel.standard.service.activity.LoginWebActivity;
import com.vallevel.standard.service.activity.MainActivity;
import com.vallevel.standard.service.common.Utils;
import com.vallevel.standard.service.core.AppApplication;
import com.vallevel.standard.service.database.bean.QuestionBase;
import com.vallevel.standard.service.database.bean.SessionBase;
import com.vallevel.standard.service.sdk.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/** The service program from its start: local server, teacher login, course books, a lesson download. */
@RunWith(ServiceTestRunner.class)
@Config(application = AppApplication.class)
public class ServiceProgramTest {
    private static final String TEACHER = "b2f6c8d3-1616-4a1b-9c2d-000000000161";
    private static final String BOOK = "d4b8eaf5-1616-4c3d-9e4f-000000000163";
    private static final String TIDES = "f6da0c17-1616-4e5f-9a6b-000000000165";
    private static final String WAVES = "f6da0c17-1616-4e5f-9a6b-000000000166";
    private ProgramRunner runner;
    private MainActivity start;
    private LoginWebActivity login;

    @Before
    public void start() throws Exception {
        runner = new ProgramRunner();
        runner.useServiceCloud();
        start = runner.launch(MainActivity.class);
        login = (LoginWebActivity) runner.runUntil(LoginWebActivity.class, 20000);
    }

    @After
    public void stop() {
        runner.stop();
    }

    @Test
    public void startBringsUpTheLocalServerAndItsLoginPage() throws Exception {
        assertEquals("true", get("api/client/connect", null)[1]);
        WebView web = login.findViewById(R.id.mWebPage);
        runner.runUntil(Object.class, 1000);
        assertEquals("http://127.0.0.1:8882/LoginWithQR", shadowOf(web).getLastLoadedUrl());
        assertTrue(get("LoginWithQR", null)[1].contains("api/eql/login"));
        // Both screens show the manifest's version.
        assertEquals("Current Version : V 1.0", ((TextView) start.findViewById(R.id.advancedUpdateCurVersion)).getText().toString());
        assertEquals("Current Version : V 1.0", ((TextView) login.findViewById(R.id.advancedUpdateCurVersion)).getText().toString());
        // The start screen's Sign in opens the login page again.
        ProgramRunner.tap(start.findViewById(R.id.mBtnLogin));
        assertTrue(runner.describe(), runner.runUntil(() -> runner.current instanceof LoginWebActivity && runner.current != login, 5000));
    }

    @Test
    public void theSettingsShowThePickedTabsSectionAndHideAdvancedClosesThem() throws Exception {
        View panel = login.findViewById(R.id.content_advanced);
        assertFalse(panel.isShown());
        // The page's Advanced opens the panel, with no section until a tab is picked.
        assertTrue(get("LoginWithQR", null)[1].contains("onclick=\"window.androidEQ.setting()\">Advanced<"));
        settings(R.id.radio_clear);
        assertTrue(login.findViewById(R.id.advancedClear).isShown());
        assertFalse(login.findViewById(R.id.advancedRestart).isShown());
        assertFalse(login.findViewById(R.id.mTVSettingHost).isShown());
        ProgramRunner.tap(login.findViewById(R.id.radio_restart));
        assertTrue(login.findViewById(R.id.advancedRestart).isShown());
        assertFalse(login.findViewById(R.id.advancedClear).isShown());
        // Picking a cloud from the list fills in its host: Europe's is its own.
        ProgramRunner.tap(login.findViewById(R.id.radio_server));
        ProgramRunner.tap(login.findViewById(R.id.ipModelInput));
        ((android.widget.Spinner) login.findViewById(R.id.cloudAddressSpinner)).setSelection(2);
        ProgramRunner.tap(login.findViewById(R.id.ipModelSelect));
        assertEquals("eu.cloud.example", ((TextView) login.findViewById(R.id.mTVSettingHost)).getText().toString());
        ProgramRunner.tap(login.findViewById(R.id.hideAdvanced));
        assertFalse(panel.isShown());
        assertFalse(login.findViewById(R.id.radio_server).isShown());
    }

    @Test
    public void theStartScreensSettingsShowThePickedTabsSectionAndHideAdvancedClosesThem() {
        View panel = start.findViewById(R.id.content_advanced);
        assertFalse(panel.isShown());
        ProgramRunner.tap(start.findViewById(R.id.mBtnSetting));
        assertTrue(panel.isShown());
        int[][] tabs = {{R.id.radio_server, R.id.mTVSettingHost}, {R.id.radio_clear, R.id.advancedClear},
                {R.id.radio_restart, R.id.advancedRestart}, {R.id.radio_update, R.id.advancedUpdateBtnCheck}};
        for (int[] tab : tabs) {
            ProgramRunner.tap(start.findViewById(tab[0]));
            for (int[] other : tabs) {
                assertEquals(other == tab, start.findViewById(other[1]).isShown());
            }
        }
        ProgramRunner.tap(start.findViewById(R.id.hideAdvanced));
        assertFalse(panel.isShown());
        assertFalse(start.findViewById(R.id.radio_server).isShown());
        // No update downloads: its status stays hidden.
        assertFalse(start.findViewById(R.id.statusText).isShown());
    }

    @Test
    public void theLoginPageAtTheStartShowsNoPanelsCloseOrDownloadStatus() {
        runner.step();
        String screen = runner.describe();
        assertFalse(screen, screen.contains("] " + login.getString(R.string.operation_close) + "\n"));
        assertFalse(screen, screen.contains(login.getString(R.string.state_unknown)));
    }

    @Test
    public void teacherGetsTheUpdateLogsInAndDownloadsALesson() throws Exception {
        settings(R.id.radio_update);
        View check = login.findViewById(R.id.advancedUpdateBtnCheck);
        runUntilVisible(check);
        ProgramRunner.tap(check);
        View update = login.findViewById(R.id.advancedUpdateBtnUpdate);
        runUntilVisible(update);
        assertEquals("New Version : V 2.0", ((TextView) login.findViewById(R.id.advancedUpdateNewVersion)).getText().toString());
        ProgramRunner.tap(update);
        android.content.Intent install = null;
        boolean statusShown = false;
        for (int i = 0; i < 2000 && install == null; i++) {
            // The installer is another app: its intent is only looked at, not followed. The main looper runs a task at a
            // time, so that the download panel's states are each seen.
            if (!shadowOf(android.os.Looper.getMainLooper()).isIdle()) {
                shadowOf(android.os.Looper.getMainLooper()).runOneTask();
            } else {
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
                Thread.sleep(2);
            }
            install = shadowOf(login).peekNextStartedActivity();
            statusShown |= login.findViewById(R.id.statusText).isShown();
        }
        assertNotNull(install);
        // The download panel, with its status, showed while the update downloaded.
        assertTrue(statusShown);
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(Utils.getDownloadRoot(), "Sample_Service_(2.0).apk");
        try (InputStream served = getClass().getResourceAsStream("/stubserver/svcfiles/service.apk")) {
            org.junit.Assert.assertArrayEquals(served.readAllBytes(), java.nio.file.Files.readAllBytes(apk.toPath()));
        }
        shadowOf(login).getNextStartedActivity(); // taken, so that the runner's next steps don't follow it

        String identity = logIn("svcteacher1pw")[1];
        Activity books = openLibrary(identity, false, "Ocean Science");
        // The cloud's collection is listed in the collection panel and, after All, in the filter; picked there, it
        // shows its book, which the next step opens.
        runner.step();
        assertEquals("[Science]", texts(books.findViewById(R.id.switchCollectionListView)));
        ProgramRunner.tap(books.findViewById(R.id.collectionsFilterImage));
        runner.step();
        ListView filters = books.findViewById(R.id.switchCollectionFilterListView);
        assertEquals("[All, Science]", texts(filters));
        ProgramRunner.tap(filters.getChildAt(1));
        assertEquals("Science", ((TextView) books.findViewById(R.id.currentCollectionTitle)).getText().toString());
        ListView lessons = openBook(books);
        // The cloud's book has a description: its Summary tab shows it in place of the lessons.
        Activity info = runner.current;
        ProgramRunner.tap(info.findViewById(R.id.courseBookInfoSummary));
        TextView description = info.findViewById(R.id.courseBookDesc);
        assertTrue(description.isShown());
        assertEquals("The sea and its motions.", description.getText().toString());
        assertFalse(lessons.isShown());
        ProgramRunner.tap(info.findViewById(R.id.courseBookInfoLessonTitle));
        assertEquals(4, lessons.getAdapter().getCount());
        // The list, sized from its row layout, holds every row: the last lesson's session page opens by touch.
        ProgramRunner.tap(lessons.getChildAt(3));
        Activity session = runner.runUntil(com.vallevel.standard.service.activity.QRDetailsActivity_v2.class, 10000);
        assertEquals(runner.describe(), "a7eb1d28-1616-4f6a-8b7c-00000000016d", session.getIntent().getStringExtra("sessionId"));
        // The cloud's lesson is joined on the cloud, which holds its session (JoinSessionTest scans this QR in the EQL app):
        // the QR links it, with the code shown.
        assertEquals("http://127.0.0.1:" + runner.server.port() + "/session?sessionCode=SVC16D&sessionId=a7eb1d28-1616-4f6a-8b7c-00000000016d&type=Interactive",
                scan(session));
        assertEquals("SVC16D", find(session.getWindow().getDecorView(), TextView.class).getText().toString());

        String token = new JSONObject(identity).getString("access_token");
        assertEquals("true", download(TIDES, token, "ts1")[1]);
        JSONObject progress = progress(TIDES, "ts1");
        assertEquals(100, progress.getInt("progress"));
        assertEquals(1, progress.getInt("fileDownloadedCount"));
        DatabaseHelper db = DatabaseHelper.getInstance(ProgramRunner.app());
        assertEquals(1, db.getDao(SessionBase.class).queryForEq("Id", "a7eb1d28-1616-4f6a-8b7c-000000000167").size());
        assertEquals(1, db.getDao(QuestionBase.class).queryForEq("Id", "a8fc2e39-1616-4a7b-9c8d-000000000168").size());
        File page = new File(Utils.getDownloadRoot(), "content/a7eb1d28-1616-4f6a-8b7c-000000000167/tides.html");
        assertTrue(page.isFile() && page.length() > 0);
    }

    @Test
    public void aWrongPasswordIsRefusedAndDownloadsReportWhatFailed() throws Exception {
        String[] refused = logIn("wrong");
        assertEquals("400", refused[0]);
        assertEquals("The user name or password is incorrect.", new JSONObject(refused[1]).getString("message"));

        String[] failed = download(TIDES, "not-a-token", "ts3");
        assertEquals("500", failed[0]);
        assertEquals("Server invalid.", new JSONObject(failed[1]).getString("message"));
        assertEquals("Server invalid.", progress(TIDES, "ts3").getString("message"));

        // A file the cloud does not have ends the download with the file counted as not found.
        String token = new JSONObject(logIn("svcteacher1pw")[1]).getString("access_token");
        assertEquals("200", download(WAVES, token, "ts2")[0]);
        JSONObject waves = progress(WAVES, "ts2");
        assertEquals(1, waves.getInt("fileDownloadFailedNotFoundCount"));
        assertFalse(new File(Utils.getDownloadRoot(), "content/a7eb1d28-1616-4f6a-8b7c-00000000016b/waves.mp4").exists());
    }

    @Test
    public void aSessionDownloadStoresTheSession() throws Exception {
        String token = new JSONObject(logIn("svcteacher1pw")[1]).getString("access_token");
        String session = "a7eb1d28-1616-4f6a-8b7c-000000000167";
        assertEquals("true", get("api/session/" + session + "/teacher/" + TEACHER + "/download",
                Map.of("access_token", token, "time_stamp", "ts4", "pass", "svcteacher1pw"))[1]);
        assertEquals(100, new JSONObject(get("api/download/data/" + session + "/type/Session/timestamp/ts4", null)[1]).getInt("progress"));
        assertEquals(1, DatabaseHelper.getInstance(ProgramRunner.app()).getDao(SessionBase.class).queryForEq("Id", session).size());
    }

    @Test
    public void theTeacherOpensTheSdCardLibraryAndALessonOfIt() throws Exception {
        CourseBookOfflineTest.reefPackage(CourseBookOfflineTest.stick(), TEACHER);
        // The system's picker hands in the folder the SD-card button asked for; the login page's SD-card
        // library button is then shown, and it opens the library in SD-card mode.
        shadowOf(login).callOnActivityResult(101, Activity.RESULT_OK, new android.content.Intent().setData(CourseBookOfflineTest.tree));
        assertEquals("javascript:(window.changeSDCardCoursebookLibVisible) && window.changeSDCardCoursebookLibVisible(true)",
                shadowOf((WebView) login.findViewById(R.id.mWebPage)).getLastLoadedUrl());
        String page = get("LoginWithQR", null)[1];
        assertTrue(page.contains("window.changeSDCardCoursebookLibVisible=function") && page.contains("onclick=function(){go(true);}"));
        Activity books = openLibrary(logIn("svcteacher1pw")[1], true, "Coral Reefs", "Oceans");
        // The collection panel shows from the start (this layout has the left column, so the code keeps it shown); the
        // filter panel shows only once the filter image is tapped, and its Close hides it again.
        assertTrue(books.findViewById(R.id.switchCollectionListView).isShown() && books.findViewById(R.id.collectionPublish).isShown());
        int[] filter = {R.id.switchCollectionFilterListView, R.id.collectionFilterPublish, R.id.collectionFilterClose};
        for (int id : filter)
            assertFalse(books.findViewById(id).isShown());
        ProgramRunner.tap(books.findViewById(R.id.collectionsFilterImage));
        for (int id : filter)
            assertTrue(books.findViewById(id).isShown());
        // Every row of its list is in view (the panel scrolls in the library's column).
        runner.step();
        ListView filters = books.findViewById(R.id.switchCollectionFilterListView);
        assertEquals(filters.getAdapter().getCount() + " rows", filters.getAdapter().getCount(), filters.getChildCount());
        ProgramRunner.tap(books.findViewById(R.id.collectionFilterClose));
        for (int id : filter)
            assertFalse(books.findViewById(id).isShown());
        ListView lessons = openBook(books);
        assertEquals("Polyps", ((com.vallevel.standard.service.database.contract.LessonItem) lessons.getAdapter().getItem(0)).getTitle());
        // A book with no description keeps its Summary tab hidden.
        assertEquals(View.INVISIBLE, runner.current.findViewById(R.id.courseBookInfoSummary).getVisibility());
        // The lesson, confirmed, is imported from the SD card and its session's page opens.
        ProgramRunner.tap(lessons.getChildAt(0));
        runner.step();
        ProgramRunner.tap(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        Activity session = runner.runUntil(com.vallevel.standard.service.activity.QRDetailsActivity_v2.class, 30000);
        assertEquals(runner.describe(), CourseBookOfflineTest.POLYPS, session.getIntent().getStringExtra("sessionId"));
        // The page of the package's session, which has no name, has an empty title.
        assertTrue(get("session?sessionId=" + session.getIntent().getStringExtra("sessionId"), null)[1].startsWith("<html><body><h3></h3>"));
    }

    /** The login page's Advanced, as the page calls the bridge, then the settings' tab picked by touch. */
    private void settings(int tab) throws Exception {
        Object bridge = shadowOf((WebView) login.findViewById(R.id.mWebPage)).getJavascriptInterface("androidEQ");
        java.lang.reflect.Method setting = bridge.getClass().getMethod("setting");
        setting.setAccessible(true);
        setting.invoke(bridge);
        runner.step();
        ProgramRunner.tap(login.findViewById(tab));
    }

    /** The login page hands the identity to the bridge, which opens the library (SD card or cloud), showing the texts. */
    private Activity openLibrary(String identity, boolean sdCard, String... texts) throws Exception {
        Object bridge = shadowOf((WebView) login.findViewById(R.id.mWebPage)).getJavascriptInterface("androidEQ");
        java.lang.reflect.Method startCourseBook = bridge.getClass().getMethod("startCourseBook", String.class, String.class, boolean.class);
        startCourseBook.setAccessible(true);
        startCourseBook.invoke(bridge, identity, "svcteacher1pw", sdCard);
        Activity books = runner.runUntil(CourseBookListActivity_.class, 10000);
        GridView grid = find(books.getWindow().getDecorView(), GridView.class);
        for (int i = 0; i < 50 && (grid == null || grid.getChildCount() == 0); i++) {
            runner.step();
            grid = find(books.getWindow().getDecorView(), GridView.class);
        }
        for (String text : texts)
            assertTrue(runner.describe(), runner.describe().contains(text));
        return books;
    }

    /** The library's first book opened, with its lessons. */
    private ListView openBook(Activity books) {
        ProgramRunner.tap(find(books.getWindow().getDecorView(), GridView.class).getChildAt(0));
        Activity info = runner.runUntil(CourseBookInfoActivity_.class, 10000);
        ListView lessons = info.findViewById(R.id.courseBookInfoLessonList);
        for (int i = 0; i < 50 && lessons.getAdapter().getCount() == 0; i++) {
            runner.step();
        }
        return lessons;
    }

    /** The texts of a collection list's rows as shown. */
    private static String texts(ListView list) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.collectionText)).getText().toString());
        return texts.toString();
    }

    private JSONObject progress(String lessonId, String timeStamp) throws Exception {
        return new JSONObject(get("api/download/data/" + BOOK + "--" + lessonId + "/type/CourseBook/timestamp/" + timeStamp, null)[1]);
    }

    private String[] logIn(String password) throws Exception {
        return get("api/eql/login?userName=svcteacher1&password=" + URLEncoder.encode(password, "UTF-8") + "&isOffline=false", null);
    }

    private String[] download(String lessonId, String token, String timeStamp) throws Exception {
        return get("api/coursebook/" + BOOK + "/owner/" + TEACHER + "/download?lessonId=" + lessonId,
                Map.of("access_token", token, "time_stamp", timeStamp, "pass", "svcteacher1pw"));
    }

    /** A call to the local server as a page or the app makes it: status and body. */
    private static String[] get(String path, Map<String, String> headers) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8882/" + path).openConnection();
        if (headers != null) {
            headers.forEach(c::setRequestProperty);
        }
        int status = c.getResponseCode();
        try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return new String[]{String.valueOf(status), out.toString("UTF-8")};
        }
    }

    private void runUntilVisible(View view) {
        for (int i = 0; i < 50 && view.getVisibility() != View.VISIBLE; i++) {
            runner.step();
        }
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    /** The text that a scanner reads off the screen's QR image (its light modules, transparent, on a white page). */
    static String scan(Activity screen) throws Exception {
        android.graphics.Bitmap qr = ((android.graphics.drawable.BitmapDrawable) find(screen.getWindow().getDecorView(), android.widget.ImageView.class).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = pixels[i] >>> 24 == 0 ? 0xFFFFFFFF : pixels[i];
        }
        return new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(
                new com.google.zxing.RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels))), Map.of(com.google.zxing.DecodeHintType.PURE_BARCODE, true)).getText();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
