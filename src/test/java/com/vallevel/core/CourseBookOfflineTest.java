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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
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
    private static final String FEED = "a8fc2e39-1717-4a7b-9c8d-0000000001f2";
    /** A package session's Zoom meeting: its lesson opens on the Zoom screen. */
    private static final String ZOOM = ",\"useZoom\":true,\"zoomMeetingID\":\"9123456789\",\"zoomMeetingPwd\":\"reef\"";
    /** The cloud's school of the student, whose package it is: online, the student signs in to the cloud again. */
    private static final String REEF_SCHOOL = "c3a7d9e4-1616-4b2c-8d3e-000000000160";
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
        main = runner.logInToMain("svcstudent1", "svcstudent1&pw");
        ProgramRunner.tap(oceanScience().findViewById(R.id.courseBookListGridItemStatus));
        // The lesson's file is on its way when the download dialog's cancel is tapped.
        assertTrue(runner.describe(), runner.runUntil(() -> runner.server.filesHeld.hasQueuedThreads(), 30000));
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ProgramRunner.tap(dialog.getWindow().findViewById(R.id.courseBookDownloadingCancel));
        assertTrue(runner.describe(), runner.runUntil(() -> !dialog.isShowing(), 20000));
        // The screen turns freely again once the dialog is gone.
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, main.getRequestedOrientation());
        runner.server.filesHeld.release(10);
        assertTrue(runner.describe(), runner.runUntil(() -> ShadowToast.showedToast(main.getString(R.string.offline_download_failed)), 20000));
        assertFalse(tidesPage().exists());
        // Signed in again with no network, the book screen (offline, its downloaded lessons only) lists none; the
        // book screen's check before a download again says the lesson isn't there.
        OfflineTest.network(false);
        main = runner.logInToMain("svcstudent1", "svcstudent1&pw");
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
        // The book's page, left, tells the Library, which marks the book downloaded.
        ProgramRunner.tap(download().findViewById(R.id.courseBookInfoBackBtn));
        runner.returnTo(main);
        assertTrue(runner.describe(), runner.runUntil(() -> status(R.drawable.coursebook_downloaded), 10000));
        ProgramRunner.tap(main.getSupportFragmentManager().findFragmentByTag("library").getView().findViewById(R.id.headBtn));
        Activity me = runner.runUntil(MeActivity.class, 10000);
        ProgramRunner.tap(me.findViewById(R.id.clearSession));
        assertTrue(runner.describe(), runner.runUntil(() -> me.getString(R.string.clear_session_success)
                .equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals("[]", localBooks());
        assertEquals(0, DatabaseHelper.getInstance(ProgramRunner.app()).getDao(CourseBookLessonBase.class)
                .queryForEq("LessonId", TIDES).size());
        // Back in the Library, the book is no longer marked downloaded, and its page lists the cloud's lessons to download.
        ProgramRunner.tap(me.findViewById(R.id.backBtn));
        oceanScience();
        assertTrue(runner.describe(), runner.runUntil(() -> status(R.drawable.coursebook_undownload), 10000));
        CourseBookInfoActivity book = open("Ocean Science");
        assertEquals("Tides", lesson(book, 0).getText().toString());
        assertEquals(android.R.drawable.stat_sys_download, Shadows.shadowOf(((ImageView) ((ViewGroup) lesson(book, 0).getParent()).getChildAt(1)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aCourseBookZipInThePickedFolderIsListedAsAnSdCardBookWhoseLessonOpens() throws Exception {
        reefPackage(pickFolder(), "t-reef");
        // The library lists the package's book as an SD-card book.
        main = runner.logInToMain("svcstudent1", "svcstudent1&pw");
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
        offlineLibrary();
        pick("Oceans");
        openPolyps(open("Coral Reefs"));
    }

    @Test
    public void anSdCardLessonAnsweredOnThePlainScreenIsExportedToTheStick() throws Exception {
        File folder = pickFolder();
        reefPackage(folder, "t-reef");
        offlineLibrary();
        Activity screen = openPolyps(open("Coral Reefs"));
        SessionScreenTest.pageShown(runner, screen, POLYPS, CORAL);
        SessionScreenTest.handIn(runner, screen, "Polyps");
        SessionScreenTest.pageShown(runner, screen, POLYPS, FEED);
        SessionScreenTest.handIn(runner, screen, "Sand");
        exported(folder);
    }

    @Test
    // A portrait lesson: the Zoom screen asks for portrait; a device turns its display, the host does not.
    @Config(shadows = PageWebViewShadow.class, qualifiers = "w800dp-h1280dp-port")
    public void aPortraitSdCardLessonAnsweredOnTheZoomScreenIsExportedToTheStickAndUploadedFromTheMeScreen() throws Exception {
        File folder = pickFolder();
        reefPackage(folder, "t-reef", "Portrait", ZOOM);
        runner.bindable(com.vallevel.service.SessionContentAIDLService.class);
        offlineLibrary();
        confirmPolyps(open("Coral Reefs"));
        Activity screen = runner.runUntil(com.vallevel.activity.zoom.SessionContentV3Activity.class, 30000);
        assertTrue(runner.describe(), screen instanceof com.vallevel.activity.zoom.SessionContentV3Activity);
        com.vallevel.activity.zoom.SessionContentV3Activity zoom = (com.vallevel.activity.zoom.SessionContentV3Activity) screen;
        // A self-paced lesson: each page's Next asks the page for its answer, which is kept.
        for (String[] answer : new String[][]{{CORAL, "Polyps"}, {FEED, "Sand"}}) {
            assertTrue(runner.describe(), runner.runUntil(() -> String.valueOf(Shadows.shadowOf(zoom.getWebView()).getLastLoadedUrl())
                    .contains("content/html/" + answer[0] + "?sessionid=" + POLYPS), 20000));
            runner.runUntil(Void.class, 1000);
            com.vallevel.activity.zoom.ZoomStart.pageLoads(zoom);
            com.vallevel.activity.zoom.ZoomStart.submits(zoom, answer[1]);
        }
        // The finish dialog fits the portrait screen (800x1280): its body takes the size of the lesson's page.
        assertTrue(runner.describe(), runner.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.mBtnExportAnswer) != null, 20000));
        View body = ShadowDialog.getLatestDialog().findViewById(R.id.mainLayout);
        assertTrue(body.getWidth() + "x" + body.getHeight(), body.getWidth() <= 800 && body.getHeight() <= 1280);
        JsonObject exported = exported(folder);
        // Online, the Me screen hands the package to the cloud, which keeps exactly its answers and visits; the package leaves the stick.
        OfflineTest.network(true);
        uploadOnTheMeScreen();
        JsonArray kept = new JsonArray();
        for (JsonElement q : JsonParser.parseString(OfflineTest.cloudContents(runner, "svcstudent1", "svcstudent1&pw", POLYPS)).getAsJsonArray())
            if (q.getAsJsonObject().get("studentAnswer") instanceof JsonObject) kept.add(q.getAsJsonObject().get("studentAnswer"));
        assertEquals(answers(exported.getAsJsonArray("answers")), answers(kept));
        for (JsonElement visit : exported.getAsJsonArray("histories"))
            assertTrue(runner.server.visited.toString(), runner.server.visited.contains(POLYPS + "|" + STUDENT + "|" + visit.getAsJsonObject().get("contentId").getAsString()));
        assertFalse(new File(folder, "Answers/" + STUDENT + "_" + POLYPS + ".zip").exists());
    }

    /**
     * At the lesson's end, offline, the finish dialog shows no Results, and its Export answers writes
     * exactly the student's answers (Polyps right, Sand wrong) and visits of the lesson on the stick,
     * not a classmate's. Returns the package's data.
     */
    private JsonObject exported(File folder) throws Exception {
        String classmate = "{\"sessionId\":\"" + POLYPS + "\",\"questionId\":\"" + CORAL + "\",\"studentId\":\"b2f6c8d3-1717-4a1b-9c2d-0000000001f3\",\"answerContent\":\"Rock\"}";
        java.net.HttpURLConnection post = (java.net.HttpURLConnection) new java.net.URL(ServerConfig.baseUrl + "api/answer").openConnection();
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/json");
        post.getOutputStream().write(classmate.getBytes("UTF-8"));
        assertEquals(200, post.getResponseCode());
        assertTrue(runner.describe(), runner.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.mBtnExportAnswer) != null, 20000));
        android.app.Dialog finish = ShadowDialog.getLatestDialog();
        assertFalse(finish.findViewById(R.id.mBtnResult).isShown());
        ProgramRunner.tap(finish.findViewById(R.id.mBtnExportAnswer));
        assertTrue(runner.describe(), runner.runUntil(() -> main.getString(R.string.activity_session_content_v3_session_answer_export_success)
                .equals(ShadowToast.getTextOfLatestToast()), 10000));
        JsonObject data;
        try (java.util.zip.ZipInputStream zip = new java.util.zip.ZipInputStream(new java.io.FileInputStream(new File(folder, "Answers/" + STUDENT + "_" + POLYPS + ".zip")))) {
            zip.getNextEntry();
            data = JsonParser.parseString(new String(zip.readAllBytes(), "UTF-8")).getAsJsonObject();
        }
        assertEquals(STUDENT, data.get("id").getAsString());
        assertEquals("[" + CORAL + " Polyps true, " + FEED + " Sand false]", answers(data.getAsJsonArray("answers")));
        for (String list : new String[]{"answers", "histories"})
            for (JsonElement item : data.getAsJsonArray(list))
                assertEquals(STUDENT + POLYPS, item.getAsJsonObject().get("studentId").getAsString() + item.getAsJsonObject().get("sessionId").getAsString());
        return data;
    }

    /** The answers, each its question, content and whether it was right, sorted. */
    private static String answers(JsonArray answers) {
        java.util.List<String> items = new java.util.ArrayList<>();
        for (JsonElement a : answers)
            items.add(a.getAsJsonObject().get("questionId").getAsString() + " " + a.getAsJsonObject().get("answerContent").getAsString() + " " + a.getAsJsonObject().get("isCorrect"));
        java.util.Collections.sort(items);
        return items.toString();
    }

    @Test
    public void theMeScreenUploadsTheCourseBookAnswersKeptOnTheSdCard() throws Exception {
        File answers = new File(pickFolder(), "Answers");
        answers.mkdirs();
        zip(new File(answers, STUDENT + "_" + SESSION + ".zip"), "{\"id\":\"" + STUDENT + "\",\"name\":\"" + SESSION + "\",\"totalCount\":2,\"uploadedCount\":0,"
                + "\"answers\":[{\"studentId\":\"" + STUDENT + "\",\"questionId\":\"" + QUESTION + "\",\"sessionId\":\"" + SESSION
                + "\",\"answerContent\":\"The moon\"}],\"histories\":[{\"studentId\":\"" + STUDENT + "\",\"contentId\":\"" + QUESTION
                + "\",\"sessionId\":\"" + SESSION + "\"}]}");
        uploadOnTheMeScreen();
        // The visit kept on the card is kept by the cloud, too.
        assertTrue(runner.server.visited.contains(SESSION + "|" + STUDENT + "|" + QUESTION));
    }

    /** The student signs in online and hands the answers kept on the stick to the cloud: Me, Upload SD card answers, confirmed. */
    private void uploadOnTheMeScreen() {
        main = runner.logInToMain("svcstudent1", "svcstudent1&pw");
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

    static void reefPackage(File folder, String teacherId) throws java.io.IOException {
        reefPackage(folder, teacherId, "Landscape", "");
    }

    /**
     * An SD-card package of the book Coral Reefs in the collection Oceans (teacher teacherId, student svcstudent1 with its
     * password as token): its summary and the content of its lesson Polyps, whose questions are Coral (key Polyps) and
     * Feed (key Plankton), in the orientation given; zoom adds the session's Zoom meeting (the school has a Zoom key). The cloud
     * (servicecloud.json) has the lesson, too.
     */
    static void reefPackage(File folder, String teacherId, String orientation, String zoom) throws java.io.IOException {
        zip(new File(folder, "summary_reef.zip"), "{\"storagePath\":\"" + folder.getParent() + "\",\"school\":{\"id\":\"" + REEF_SCHOOL + "\",\"name\":\"Reef School\",\"logoPath\":\"\",\"sdkKey\":\"reefkey\",\"sdkSecret\":\"reefsecret\"},\"teacher\":{\"userId\":\"" + teacherId
                + "\"},\"students\":[{\"userId\":\"" + STUDENT + "\",\"loginName\":\"svcstudent1\",\"token\":\"svcstudent1&pw\"}],\"sessions\":[{\"id\":\"" + REEF
                + "\",\"name\":\"Coral Reefs\",\"draft\":{\"image\":\"\"},\"tags\":[{\"id\":\"oceans\",\"name\":\"Oceans\"}],\"lessons\":[{\"id\":\"polyps\",\"name\":\"Polyps\"}],\"contentIds\":[\"reefcontent\"],"
                + "\"details\":[{\"session\":{\"id\":\"" + POLYPS + "\",\"type\":2,\"orientation\":\"" + orientation + "\",\"contentId\":\"polyps\",\"content\":{\"itemIds\":[\"reefitem\"]},"
                + "\"studentIds\":[\"" + STUDENT + "\"],\"deck\":{\"id\":\"polyps\",\"contentIds\":[\"" + CORAL + "\",\"" + FEED + "\"]}" + zoom + "},\"matches\":[{\"questionIds\":\""
                + CORAL + "\",\"answerKey\":\"Polyps\"},{\"questionIds\":\"" + FEED + "\",\"answerKey\":\"Plankton\"}]}]}]}");
        zip(new File(folder, "reefcontent.zip"), "{\"sessionDraft\":{},\"items\":[{\"id\":\"reefitem\",\"questions\":[{\"id\":\"" + CORAL
                + "\",\"title\":\"What builds a reef?\",\"questionTypeId\":1,\"sequence\":1,\"body\":\"{}\",\"subjectId\":\"sci\",\"subjectName\":\"Science\"},{\"id\":\"" + FEED
                + "\",\"title\":\"What do polyps eat?\",\"questionTypeId\":1,\"sequence\":2,\"body\":\"{}\",\"subjectId\":\"sci\",\"subjectName\":\"Science\"}]}]}");
    }

    /** A zip package holding data.json. */
    private static void zip(File file, String json) throws java.io.IOException {
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(file))) {
            zip.putNextEntry(new java.util.zip.ZipEntry("data.json"));
            zip.write(json.getBytes("UTF-8"));
        }
    }

    /** The provider hands the document's file out for reading and writing (a file it lists or creates). */
    private static void serve(Uri document, File file) {
        org.robolectric.shadows.ShadowContentResolver resolver = Shadows.shadowOf(ProgramRunner.app().getContentResolver());
        resolver.registerInputStreamSupplier(document, () -> {
            try {
                return new java.io.FileInputStream(file);
            } catch (java.io.FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
        resolver.registerOutputStreamSupplier(document, () -> {
            try {
                return new java.io.FileOutputStream(file);
            } catch (java.io.FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /**
     * The system's documents provider as the picker hands its folders out: here the folders of this
     * machine, a document id being its path; the app lists, reads, creates, writes and deletes there.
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
            boolean children = uri.getPath().endsWith("/children");
            for (File f : children ? file.listFiles() : new File[]{file}) {
                if (children && f.isFile()) serve(DocumentsContract.buildDocumentUriUsingTree(uri, f.getPath()), f);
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

        /** DocumentsContract's createDocument and deleteDocument. */
        @Override
        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            Uri uri = extras.getParcelable("uri");
            File file = new File(DocumentsContract.getDocumentId(uri));
            android.os.Bundle out = new android.os.Bundle();
            if (method.equals("android:createDocument")) {
                File created = new File(file, extras.getString(Document.COLUMN_DISPLAY_NAME));
                try {
                    if (Document.MIME_TYPE_DIR.equals(extras.getString(Document.COLUMN_MIME_TYPE))) created.mkdir();
                    else created.createNewFile();
                } catch (java.io.IOException e) {
                    throw new IllegalStateException(e);
                }
                Uri document = DocumentsContract.buildDocumentUriUsingTree(uri, created.getPath());
                serve(document, created);
                out.putParcelable("uri", document);
            } else if (method.equals("android:deleteDocument")) {
                file.delete();
            }
            return out;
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

    /** With no network, the SD-card package's student signs in (through the local service) and opens the Library. */
    private void offlineLibrary() {
        OfflineTest.network(false);
        main = runner.logInToMain("svcstudent1", "svcstudent1&pw");
        runner.runUntil(Void.class, 1500);
        ProgramRunner.tap(main.findViewById(R.id.libraryBtn));
        runner.runUntil(Void.class, 1500);
    }

    /** Downloads the lesson, then the student signs in again with no network (offline, through the local service). */
    private void signInOffline() {
        download().finish();
        OfflineTest.network(false);
        main = runner.logInToMain("svcstudent1", "svcstudent1&pw");
    }

    /**
     * Logs in as the student and downloads the book's first lesson from the book screen. svcstudent1's
     * password holds an &, which the offline sign-in's query carries whole.
     */
    private CourseBookInfoActivity download() {
        main = runner.logInToMain("svcstudent1", "svcstudent1&pw");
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
        confirmPolyps(book);
        Activity opened = runner.runUntil(SessionContentV3Activity.class, 30000);
        assertEquals(runner.describe(), POLYPS, opened.getIntent().getStringExtra("mySessionId"));
        assertEquals("Polyps", opened.getIntent().getStringExtra("mSessionTitle"));
        return opened;
    }

    /** Taps the SD-card book's lesson Polyps and confirms its unpacking. */
    private void confirmPolyps(CourseBookInfoActivity book) {
        assertEquals("Polyps", lesson(book, 0).getText().toString());
        ListView lessons = book.findViewById(R.id.courseBookInfoLessonList);
        ProgramRunner.tap(lessons.getChildAt(0));
        runner.step();
        ProgramRunner.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE));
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

    /** Whether the Library's Ocean Science cell shows that download mark. */
    private boolean status(int mark) {
        View cell = (View) CourseBookTest.find(main.getSupportFragmentManager().findFragmentByTag("library").getView(), "Ocean Science").getParent();
        return Shadows.shadowOf(((ImageView) cell.findViewById(R.id.courseBookListGridItemStatus)).getDrawable()).getCreatedFromResId() == mark;
    }

    private static String localBooks() throws Exception {
        return local("api/coursebook/student/" + STUDENT);
    }

    /** A GET's reply body from the local service. */
    private static String local(String path) throws Exception {
        return new String(new java.net.URL(ServerConfig.baseUrl + path).openConnection().getInputStream().readAllBytes(), "UTF-8");
    }
}
