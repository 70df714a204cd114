package com.vallevel.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jaltedor.service.download.DatabaseHelper;
import com.vallevel.activity.CourseBookInfoActivity;
import com.vallevel.activity.LaunchActivity_;
import com.vallevel.activity.LoginByUserActivity_v3;
import com.vallevel.activity.SessionContentV3Activity;
import com.vallevel.activity.SettingHotspotActivity;
import com.vallevel.domain.CourseBookSimpleResponse;
import com.vallevel.activity.MainActivityV4;
import com.vallevel.activity.MeActivity;
import com.vallevel.standard.activity.sdk.R;
import com.vallevel.standard.service.activity.QRDetailsActivity_v2;
import com.vallevel.standard.service.database.bean.CourseBookLessonBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;

/**
 * Offline use of the library through the EQL app's local service: a course book lesson downloaded
 * and deleted, the session cleared; SD-card packages in the picked folder listed, their users signed in, their answers uploaded.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseBookOfflineTest {
    private static final String OCEAN = "d4b8eaf5-1616-4c3d-9e4f-000000000163";
    private static final String TIDES = "f6da0c17-1616-4e5f-9a6b-000000000165";
    private static final String WAVES = "f6da0c17-1616-4e5f-9a6b-000000000166";
    private static final String REEF = "d4b8eaf5-1717-4c3d-9e4f-0000000001ee";
    private static final String SESSION = "a7eb1d28-1616-4f6a-8b7c-000000000167";
    private static final String QUESTION = "a8fc2e39-1616-4a7b-9c8d-000000000168";
    private static final String STUDENT = "b2f6c8d3-1616-4a1b-9c2d-000000000162";
    static final String POLYPS = "a7eb1d28-1717-4f6a-8b7c-0000000001ef";
    private static final String CORAL = "a8fc2e39-1717-4a7b-9c8d-0000000001f0";
    private static final String REEF_SCHOOL = "c3a7d9e4-1717-4b2c-8d3e-0000000001f1";
    private ProgramRunner runner;
    private MainActivityV4 main;
    static Uri tree;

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
        // The lesson's files are served at the path the download gave them; the session link a
        // started session's QR code carries shows the session and links its questions' pages.
        assertTrue(local("content/" + SESSION + "/tides.html").contains("The moon pulls the sea."));
        java.lang.reflect.Method build = QRDetailsActivity_v2.class.getDeclaredMethod("buildSessionLink", String.class, String.class, String.class, String.class);
        build.setAccessible(true);
        String page = new String(new java.net.URL((String) build.invoke(null, com.vallevel.standard.service.common.Utils.getBaseUrl(), "svc167", SESSION, "SelfStudy")).openStream().readAllBytes(), "UTF-8");
        assertTrue(page, page.contains("<h3>Tides</h3><p>svc167</p>") && page.contains("href='content/html/" + QUESTION + "?sessionid=" + SESSION + "'>What moves the tides?<"));
    }

    @Test
    public void aDownloadedLessonIsDeletedFromTheBookScreen() throws Exception {
        CourseBookInfoActivity book = download();
        // Once downloaded, the lesson's button deletes it through the local service.
        ListView lessons = book.findViewById(R.id.courseBookInfoLessonList);
        ImageButton[] action = new ImageButton[1];
        assertTrue(runner.runUntil(() -> lessons.getChildCount() > 0 && Shadows.shadowOf((action[0] = (ImageButton) ((ViewGroup)
                lessons.getChildAt(0)).getChildAt(1)).getDrawable()).getCreatedFromResId() == android.R.drawable.ic_menu_delete, 10000));
        ProgramRunner.tap(action[0]);
        assertTrue(runner.describe(), runner.runUntil(() -> book.getString(R.string.offline_delete_success)
                .equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertEquals(0, DatabaseHelper.getInstance(ProgramRunner.app()).getDao(CourseBookLessonBase.class)
                .queryForEq("LessonId", TIDES).size());
        assertEquals("false", local("api/coursebook/" + OCEAN + "/owner/x/checkHasLink?lessonId=" + TIDES));
        // Its file leaves the device with it.
        assertFalse(tidesPage().exists());
        // The library's delete of the whole book (api/coursebook/{id}/student/delete) leaves none on the device.
        assertEquals("true", local("api/coursebook/" + OCEAN + "/student/delete"));
        assertEquals("[]", localBooks());
    }

    @Test
    public void aDownloadedLessonOpensOfflineAtItsFirstQuestion() throws Exception {
        signInOffline();
        CourseBookInfoActivity book = openBook();
        ListView lessons = book.findViewById(R.id.courseBookInfoLessonList);
        assertTrue(runner.describe(), runner.runUntil(() -> lessons.getChildCount() > 0, 10000));
        ProgramRunner.tap(lessons.getChildAt(0));
        Activity opened = runner.runUntil(SessionContentV3Activity.class, 20000);
        assertTrue(runner.describe(), opened instanceof SessionContentV3Activity);
        android.webkit.WebView page = opened.findViewById(R.id.mWVMainContent);
        assertTrue(runner.describe(), runner.runUntil(() -> String.valueOf(Shadows.shadowOf(page).getLastLoadedUrl())
                .startsWith("http://127.0.0.1:8882/content/html/" + QUESTION + "?sessionid=" + SESSION), 20000));
    }

    @Test
    public void afterAnOfflineSignInTheLibraryListsTheDownloadedBookUnderItsCollection() throws Exception {
        signInOffline();
        oceanScience();
        assertTrue(runner.describe(), runner.runUntil(() -> {
            for (com.vallevel.domain.CourseBookTag tag : main.getModel().getTagFilter().getTags())
                for (CourseBookSimpleResponse b : main.getModel().getCourseBooks())
                    if ("Science".equals(tag.getName()) && OCEAN.equals(b.getId()) && b.getCourseBookStatusByTag(tag) == 22) return true;
            return false;
        }, 20000));
    }

    @Test
    public void cancelStopsARunningDownload() throws Exception {
        runner.server.filesHeld = new java.util.concurrent.Semaphore(0);
        main = runner.logInToMain("svcstudent1", "svcstudent1pw");
        ProgramRunner.tap(oceanScience().findViewById(R.id.courseBookListGridItemStatus));
        // The lesson's file is on its way when the download dialog's cancel is tapped.
        assertTrue(runner.describe(), runner.runUntil(() -> runner.server.filesHeld.hasQueuedThreads(), 30000));
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ProgramRunner.tap(dialog.getWindow().findViewById(R.id.courseBookDownloadingCancel));
        assertTrue(runner.describe(), runner.runUntil(() -> !dialog.isShowing(), 20000));
        runner.server.filesHeld.release(10);
        assertTrue(runner.describe(), runner.runUntil(() -> ShadowToast.showedToast(main.getString(R.string.offline_download_failed)), 20000));
        assertFalse(tidesPage().exists());
        // Signed in again with no network, the book screen (offline, its downloaded lessons only) lists none; the
        // book screen's check before a download again says the lesson isn't there.
        OfflineTest.network(false);
        main = runner.logInToMain("svcstudent1", "svcstudent1pw");
        ListView lessons = openBook().findViewById(R.id.courseBookInfoLessonList);
        runner.runUntil(Void.class, 3000);
        assertEquals(0, lessons.getAdapter().getCount());
        assertEquals("false", local("api/coursebook/" + OCEAN + "/owner/x/checkHasLink?lessonId=" + TIDES));
    }

    @Test
    public void deletingABookUnderItsPickedCollectionLeavesTheLibraryWithoutIt() throws Exception {
        signInOffline();
        oceanScience();
        View library = main.getSupportFragmentManager().findFragmentByTag("library").getView();
        // The Library's menu picks the book's only collection; the book's menu (long press) deletes it.
        pick("Science");
        ProgramRunner.longPress(((View) CourseBookTest.find(library, "Ocean Science").getParent()).findViewById(R.id.courseBookListGridItemBody));
        ProgramRunner.tap(Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.courseBookDelete));
        assertTrue(runner.describe(), runner.runUntil(() -> main.getString(R.string.offline_delete_success).equals(ShadowToast.getTextOfLatestToast())
                && !main.getModel().isRefreshing(), 20000));
        runner.runUntil(Void.class, 1000);
        assertEquals("[]", localBooks());
        assertTrue(main.getModel().getCourseBooks().stream().noneMatch(b -> OCEAN.equals(b.getId())));
        assertNull(CourseBookTest.find(library, "Ocean Science"));
    }

    @Test
    public void clearSessionOnTheMeScreenEmptiesTheLocalService() throws Exception {
        download().finish();
        runner.runUntil(Void.class, 500);
        ProgramRunner.tap(main.getSupportFragmentManager().findFragmentByTag("library").getView().findViewById(R.id.headBtn));
        Activity me = runner.runUntil(MeActivity.class, 10000);
        ProgramRunner.tap(me.findViewById(R.id.clearSession));
        assertTrue(runner.describe(), runner.runUntil(() -> me.getString(R.string.clear_session_success)
                .equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals("[]", localBooks());
        assertEquals(0, DatabaseHelper.getInstance(ProgramRunner.app()).getDao(CourseBookLessonBase.class)
                .queryForEq("LessonId", TIDES).size());
    }

    @Test
    public void aCourseBookZipInThePickedFolderIsListedAsAnSdCardBookWhoseLessonOpens() throws Exception {
        reefPackage(pickFolder(), "t-reef");
        // The library lists the package's book as an SD-card book.
        main = runner.logInToMain("svcstudent1", "svcstudent1pw");
        runner.runUntil(Void.class, 1500);
        ProgramRunner.tap(main.findViewById(R.id.libraryBtn));
        CourseBookSimpleResponse[] reef = new CourseBookSimpleResponse[1];
        assertTrue(runner.describe(), runner.runUntil(() -> {
            for (CourseBookSimpleResponse b : main.getModel().getCourseBooks())
                if (REEF.equals(b.getId())) reef[0] = b;
            return reef[0] != null;
        }, 20000));
        assertEquals("Coral Reefs", reef[0].getTitle());
        assertTrue(reef[0].isSDCard());
        // Its lesson, confirmed, is imported from the package into the local service, which signs the
        // package's user in (login name and token), and the lesson's session screen opens.
        runner.runUntil(Void.class, 1500);
        Activity opened = openPolyps(open("Coral Reefs"));
        assertTrue(opened.getIntent().getBooleanExtra("isOfflineSession", false));
        assertTrue(SessionScreenTest.pageShown(runner, opened, POLYPS, CORAL).startsWith("http://127.0.0.1:8882/"));
        assertTrue(EQLApplication.getInstance().getCookieStore().getCookies().stream().anyMatch(c -> "localToken".equals(c.getName())));
    }

    @Test
    public void anSdCardPackagesStudentSignsInOfflineAndOpensALessonUnderItsCollection() throws Exception {
        reefPackage(pickFolder(), "t-reef");
        OfflineTest.network(false);
        main = runner.logInToMain("svcstudent1", "svcstudent1pw");
        runner.runUntil(Void.class, 1500);
        ProgramRunner.tap(main.findViewById(R.id.libraryBtn));
        runner.runUntil(Void.class, 1500);
        pick("Oceans");
        openPolyps(open("Coral Reefs"));
    }

    @Test
    public void theMeScreenUploadsTheCourseBookAnswersKeptOnTheSdCard() throws Exception {
        File answers = new File(pickFolder(), "Answers");
        answers.mkdirs();
        zip(new File(answers, STUDENT + "_" + SESSION + ".zip"), "{\"id\":\"" + STUDENT + "\",\"name\":\"" + SESSION + "\",\"totalCount\":2,\"uploadedCount\":0,"
                + "\"answers\":[{\"studentId\":\"" + STUDENT + "\",\"questionId\":\"" + QUESTION + "\",\"sessionId\":\"" + SESSION
                + "\",\"answerContent\":\"The moon\"}],\"histories\":[{\"studentId\":\"" + STUDENT + "\",\"contentId\":\"" + QUESTION
                + "\",\"sessionId\":\"" + SESSION + "\"}]}");
        main = runner.logInToMain("svcstudent1", "svcstudent1pw");
        runner.runUntil(Void.class, 1500);
        ProgramRunner.tap(main.findViewById(R.id.headBtn));
        Activity me = runner.runUntil(MeActivity.class, 10000);
        View upload = me.findViewById(R.id.uploadSDCardAnswer);
        // The button shows once the screen's background check finds the kept answers.
        assertTrue(runner.runUntil(() -> upload.getVisibility() == View.VISIBLE, 10000));
        ProgramRunner.tap(upload);
        assertTrue(runner.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && me.getString(R.string.upload_sdcard_answer_info)
                .contentEquals(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()), 5000));
        ProgramRunner.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        assertTrue(runner.describe(), runner.runUntil(() -> me.getString(R.string.upload_sdcard_answer_success).contentEquals(
                Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()), 20000));
        // The visit kept on the card is kept by the cloud, too.
        assertTrue(runner.server.visited.contains(SESSION + "|" + STUDENT + "|" + QUESTION));
    }

    /**
     * A USB stick with the data folder: the login screen's settings ask for the folder (the SD card
     * button) and the system's picker hands it in. Returns the folder.
     */
    private File pickFolder() {
        File folder = stick();
        runner.launch(LaunchActivity_.class);
        Activity login = runner.runUntil(LoginByUserActivity_v3.class, 20000);
        ProgramRunner.tap(login.findViewById(R.id.settingLayout));
        Activity settings = runner.runUntil(SettingHotspotActivity.class, 10000);
        ProgramRunner.tap(settings.findViewById(R.id.enableSdCardBtn));
        runner.step();
        ProgramRunner.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent picker = Shadows.shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        Shadows.shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree));
        settings.finish();
        runner.returnTo(login);
        return folder;
    }

    /** A USB stick with the data folder (EQLSDCard), mounted; the system's documents provider serves it. Returns the folder. */
    static File stick() {
        File stick = org.robolectric.shadows.ShadowEnvironment.addExternalDir("usb");
        Shadows.shadowOf(ProgramRunner.app().getSystemService(android.os.storage.StorageManager.class)).addStorageVolume(new StorageVolumeBuilder(
                "usb", stick, "USB", android.os.Process.myUserHandle(), android.os.Environment.MEDIA_MOUNTED).setIsRemovable(true).build());
        File folder = new File(stick, "EQLSDCard");
        folder.mkdirs();
        Shadows.shadowOf((android.app.Application) ProgramRunner.app()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        org.robolectric.Robolectric.setupContentProvider(Folder.class, Folder.AUTHORITY);
        tree = DocumentsContract.buildTreeDocumentUri(Folder.AUTHORITY, folder.getPath());
        return folder;
    }

    /**
     * An SD-card package of the book Coral Reefs in the collection Oceans (teacher teacherId, student svcstudent1 with its
     * password as token): its summary and the content of its lesson Polyps, whose one question is Coral.
     */
    static void reefPackage(File folder, String teacherId) throws java.io.IOException {
        zip(new File(folder, "summary_reef.zip"), "{\"storagePath\":\"" + folder.getParent() + "\",\"school\":{\"id\":\"" + REEF_SCHOOL + "\",\"name\":\"Reef School\",\"logoPath\":\"\"},\"teacher\":{\"userId\":\"" + teacherId
                + "\"},\"students\":[{\"userId\":\"" + STUDENT + "\",\"loginName\":\"svcstudent1\",\"token\":\"svcstudent1pw\"}],\"sessions\":[{\"id\":\"" + REEF
                + "\",\"name\":\"Coral Reefs\",\"draft\":{\"image\":\"\"},\"tags\":[{\"id\":\"oceans\",\"name\":\"Oceans\"}],\"lessons\":[{\"id\":\"polyps\",\"name\":\"Polyps\"}],\"contentIds\":[\"reefcontent\"],"
                + "\"details\":[{\"session\":{\"id\":\"" + POLYPS + "\",\"type\":2,\"orientation\":\"Landscape\",\"contentId\":\"polyps\",\"content\":{\"itemIds\":[\"reefitem\"]},"
                + "\"studentIds\":[\"" + STUDENT + "\"],\"deck\":{\"id\":\"polyps\",\"contentIds\":[\"" + CORAL + "\"]}}}]}]}");
        zip(new File(folder, "reefcontent.zip"), "{\"sessionDraft\":{},\"items\":[{\"id\":\"reefitem\",\"questions\":[{\"id\":\"" + CORAL
                + "\",\"title\":\"What builds a reef?\",\"questionTypeId\":1,\"sequence\":1,\"body\":\"{}\",\"subjectId\":\"sci\",\"subjectName\":\"Science\"}]}]}");
    }

    /** A zip package holding data.json, its content served as a document of the picked tree. */
    private static void zip(File file, String json) throws java.io.IOException {
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(file))) {
            zip.putNextEntry(new java.util.zip.ZipEntry("data.json"));
            zip.write(json.getBytes("UTF-8"));
        }
        Shadows.shadowOf(ProgramRunner.app().getContentResolver()).registerInputStreamSupplier(DocumentsContract.buildDocumentUriUsingTree(tree, file.getPath()), () -> {
            try {
                return new java.io.FileInputStream(file);
            } catch (java.io.FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /**
     * The system's documents provider as the picker hands its folders out, for reading: here the
     * folders of this machine, a document id being its path (a file's content is handed out by zip).
     */
    public static class Folder extends ContentProvider {
        static final String AUTHORITY = "com.android.externalstorage.documents";

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor rows = new MatrixCursor(projection);
            File file = new File(DocumentsContract.getDocumentId(uri));
            for (File f : uri.getPath().endsWith("/children") ? file.listFiles() : new File[]{file}) {
                MatrixCursor.RowBuilder row = rows.newRow();
                row.add(Document.COLUMN_DOCUMENT_ID, f.getPath()).add(Document.COLUMN_DISPLAY_NAME, f.getName())
                        .add(Document.COLUMN_MIME_TYPE, f.isDirectory() ? Document.MIME_TYPE_DIR : "application/zip").add(Document.COLUMN_FLAGS, 0);
            }
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** Downloads the lesson, then the student signs in again with no network (offline, through the local service). */
    private void signInOffline() {
        download().finish();
        OfflineTest.network(false);
        main = runner.logInToMain("svcstudent1", "svcstudent1pw");
    }

    /** Logs in as the student and downloads the book's first lesson from the book screen. */
    private CourseBookInfoActivity download() {
        main = runner.logInToMain("svcstudent1", "svcstudent1pw");
        CourseBookInfoActivity book = openBook();
        // The rows show the lessons' titles.
        assertEquals("Tides", lesson(book, 0).getText().toString());
        ProgramRunner.tap(((ViewGroup) lesson(book, 0).getParent()).getChildAt(1));
        assertTrue(runner.describe(), runner.runUntil(() -> ShadowToast.showedToast(book.getString(R.string.offline_download_success)), 30000));
        return book;
    }

    /** The library's Ocean Science book screen. */
    private CourseBookInfoActivity openBook() {
        oceanScience();
        return open("Ocean Science");
    }

    /** The Ocean Science cell of the library, opened from the main screen. */
    private View oceanScience() {
        runner.runUntil(Void.class, 1500);
        ProgramRunner.tap(main.findViewById(R.id.libraryBtn));
        runner.runUntil(Void.class, 1500);
        Fragment library = main.getSupportFragmentManager().findFragmentByTag("library");
        return (View) CourseBookTest.find(library.getView(), "Ocean Science").getParent();
    }

    private static File tidesPage() {
        return new File(com.vallevel.standard.service.common.Utils.getDownloadRoot(), "content/" + SESSION + "/tides.html");
    }

    /** Picks the collection of that name in the Library's menu. */
    private void pick(String collection) {
        View library = main.getSupportFragmentManager().findFragmentByTag("library").getView();
        ProgramRunner.tap(library.findViewById(R.id.sortBtn));
        runner.runUntil(Void.class, 400);
        // The collections come last in the menu's list: a swipe brings them in.
        androidx.recyclerview.widget.RecyclerView menu = library.findViewById(R.id.sortList);
        menu.scrollToPosition(menu.getAdapter().getItemCount() - 1);
        runner.runUntil(Void.class, 200);
        ProgramRunner.tap(CourseBookTest.find(library, collection));
        runner.runUntil(Void.class, 1000);
        // The menu stays open over the books until a tap beside its list, at the bottom of its area.
        ProgramRunner.tap(library.findViewById(R.id.sortMain), 0.5f, 0.98f);
    }

    /**
     * Taps the SD-card book's lesson Polyps and confirms its unpacking: the lesson's session screen opens,
     * titled with the lesson as a downloaded lesson's is. Returns the screen.
     */
    private Activity openPolyps(CourseBookInfoActivity book) {
        assertEquals("Polyps", lesson(book, 0).getText().toString());
        ListView lessons = book.findViewById(R.id.courseBookInfoLessonList);
        ProgramRunner.tap(lessons.getChildAt(0));
        runner.step();
        ProgramRunner.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        Activity opened = runner.runUntil(SessionContentV3Activity.class, 30000);
        assertEquals(runner.describe(), POLYPS, opened.getIntent().getStringExtra("mySessionId"));
        assertEquals("Polyps", opened.getIntent().getStringExtra("mSessionTitle"));
        return opened;
    }

    /** Opens the library's book of that title. */
    private CourseBookInfoActivity open(String title) {
        Fragment library = main.getSupportFragmentManager().findFragmentByTag("library");
        ProgramRunner.tap(((View) CourseBookTest.find(library.getView(), title).getParent()).findViewById(R.id.courseBookListGridItemBody));
        return (CourseBookInfoActivity) runner.runUntil(CourseBookInfoActivity.class, 5000);
    }

    /** The title of the book screen's lesson row, once the lessons are there. */
    private TextView lesson(CourseBookInfoActivity book, int row) {
        ListView lessons = book.findViewById(R.id.courseBookInfoLessonList);
        runner.runUntil(() -> lessons.getChildCount() > row, 10000);
        return (TextView) ((ViewGroup) lessons.getChildAt(row)).getChildAt(0);
    }

    private static String localBooks() throws Exception {
        return local("api/coursebook/student/" + STUDENT);
    }

    /** A GET's reply body from the local service. */
    private static String local(String path) throws Exception {
        return new String(new java.net.URL(ServerConfig.baseUrl + path).openConnection().getInputStream().readAllBytes(), "UTF-8");
    }
}
