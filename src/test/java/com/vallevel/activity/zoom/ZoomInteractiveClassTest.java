package com.vallevel.activity.zoom;

import android.app.AlertDialog;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.vallevel.activity.MainActivityV4;
import com.vallevel.core.EQLApplication;
import com.vallevel.core.PageWebViewShadow;
import com.vallevel.core.ProgramRunner;
import com.vallevel.domain.RecordItem;
import com.vallevel.paint.EQ_PaintView;
import com.vallevel.service.SessionContentAIDLService;
import com.vallevel.standard.SoundRecorder.RecorderService;
import com.vallevel.standard.SoundRecorder.SoundRecordController;
import com.vallevel.standard.activity.sdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** An interactive class held in a meeting on the Zoom session screen, followed over the hub. */
@RunWith(RobolectricTestRunner.class)
// The Zoom screen asks for landscape (SessionZoomBaseActivity.onCreate); a device turns its display, the host does not.
@Config(shadows = PageWebViewShadow.class, qualifiers = "land")
public class ZoomInteractiveClassTest {
    static final String SESSION = "c0de0009-0000-4000-8000-000000000002";
    static final String STUDENT = "a1e5b7c2-9999-4c3d-8e9f-000000000019";
    static final String CHOICE = "c0de0009-0002-4000-8000-000000000001";
    static final String PHOTO = "c0de0009-0002-4000-8000-000000000002";
    static final String VOICE = "c0de0009-0002-4000-8000-000000000003";
    static final String DRAW = "c0de0009-0002-4000-8000-000000000004";
    static final String PHOTO2 = "c0de0009-0002-4000-8000-000000000005";
    static final String REPORT = "c0de0009-0002-4000-8000-000000000006";

    private ProgramRunner runner;
    private SessionContentV3Activity screen;

    @Before
    public void setUp() throws Exception {
        runner = new ProgramRunner();
        runner.useCustomServer();
        MainActivityV4 main = runner.logInToMain("reef9", "reef9pw");
        runner.bindable(SessionContentAIDLService.class);
        // As the session list's openSession starts an interactive session held in a meeting.
        ZoomStart.start(main, "{id:'" + SESSION + "',title:'Coral Reefs',type:'Interactive',clientShowResult:'All',useZoom:true,"
                + "zoomMeetingID:'9123456789',zoomMeetingPwd:'reef'}", "Interactive", 2);
        screen = (SessionContentV3Activity) runner.runUntil(SessionContentV3Activity.class, 30000);
        assertTrue(runner.describe(), screen != null);
        // The screen joins the class: StudentLogin with the session over ExamHub.
        waitFor(() -> runner.server.hub.called("StudentLogin", "ExamHub", SESSION));
    }

    @After
    public void tearDown() {
        runner.stop();
    }

    private void waitFor(BooleanSupplier done) {
        assertTrue(runner.describe() + ShadowToast.getTextOfLatestToast(), runner.runUntil(done, 20000));
    }

    /** The teacher sends the question; the page in front becomes its page. */
    private void teacherSends(String group, String questionId) {
        runner.server.hub.callGroup(group, "ExamHub", "SendQuestionToStudent", questionId, "r-" + questionId);
        waitFor(() -> String.valueOf(Shadows.shadowOf(screen.getWebView()).getLastLoadedUrl())
                .contains("content/html/" + questionId + "?sessionid=" + SESSION));
    }


    @Test
    public void theTeachersQuestionIsShownAndItsAnswerGoesBackOverTheHub() throws Exception {
        teacherSends(SESSION, CHOICE);
        waitFor(() -> runner.server.hub.called("StudentReceivedQuestion", "ExamHub", SESSION));

        ZoomStart.pageLoads(screen);
        ZoomStart.submits(screen, "Coral");
        waitFor(() -> runner.server.hub.called("ReceiveAnswer", "ExamHub", CHOICE));
        JsonObject call = runner.server.hub.calls("ReceiveAnswer").get(0);
        assertEquals(SESSION, call.getAsJsonArray("args").get(1).getAsString());
        assertEquals("Coral", call.getAsJsonArray("args").get(2).getAsString());
        assertEquals(STUDENT, call.get("userId").getAsString());
    }

    @Test
    public void theQuestionMenuShowsTheClasssQuestions() throws Exception {
        teacherSends(SESSION, CHOICE);
        ProgramRunner.tap(screen.findViewById(R.id.mMenuContentTool));
        ProgramRunner.tap(screen.findViewById(R.id.contentMenu));
        runner.step();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.mainScreenMainLayout).getVisibility());
        // The class's list holds the questions the teacher has sent.
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.sessionContentList)).getAdapter().getItemCount());
    }

    /** At the Zoom screen's 800x480 with the panel at its first size (320x180): the photo panel by a finger. */
    @Test
    @Config(qualifiers = "w800dp-h480dp-land")
    public void aPickedPhotoWaitsInTheListAndIsUploadedToTheQuestion() throws Exception {
        teacherSends(SESSION, PHOTO);
        ZoomStart.photoInDevice(screen);
        ProgramRunner.tap(screen.findViewById(R.id.mImgTool));
        // Camera asks the device's camera for a photo; the student backs out of it.
        ProgramRunner.tap(screen.findViewById(R.id.imgUploadCameraBtn));
        android.content.Intent camera = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Shadows.shadowOf(screen).receiveResult(camera, android.app.Activity.RESULT_CANCELED, null);
        ZoomStart.picksCoralFromLibrary(runner, screen);
        // The photo waits in the list's first slot until it is sent, seen whole in the panel.
        ViewGroup list = screen.findViewById(R.id.imgUploadImgLayout);
        assertEquals("", ((RecordItem) list.getChildAt(0).getTag()).getContent());
        View slot = list.getChildAt(0).findViewById(R.id.imgBody);
        android.graphics.Rect seen = new android.graphics.Rect();
        assertTrue(slot.getGlobalVisibleRect(seen) && seen.width() == slot.getWidth() && seen.height() == slot.getHeight());
        // Enlarged and back at its first size, the panel keeps its row.
        ProgramRunner.tap(screen.findViewById(R.id.meetingIncrease));
        ProgramRunner.tap(screen.findViewById(R.id.meetingDecrease));
        // Its ✕, then Yes, empties the slot before it is sent; picked again, it waits there again.
        ZoomStart.answersYes(runner, list.getChildAt(0).findViewById(R.id.imgClose));
        waitFor(() -> list.getChildAt(0).getTag() == null);
        ZoomStart.picksCoralFromLibrary(runner, screen);

        ZoomStart.answersYes(runner, screen.findViewById(R.id.imgUploadSubmitBtn));
        waitFor(() -> !runner.server.hub.records().isEmpty());
        JsonObject record = runner.server.hub.records().iterator().next();
        assertEquals(PHOTO, record.get("questionId").getAsString());
        assertEquals("Image", record.get("type").getAsString());
        assertNotNull(BitmapFactory.decodeStream(new ByteArrayInputStream(Base64.getMimeDecoder().decode(record.get("content").getAsString()))));
        // The uploaded photo stays listed, as the server's copy.
        waitFor(() -> list.getChildAt(0).getTag() instanceof RecordItem
                && record.get("id").getAsString().equals(((RecordItem) list.getChildAt(0).getTag()).getId()));
        // Its slot shows the photo as the server keeps it, which the image loader fetches on its own threads.
        ZoomStart.photoShown(runner, screen);

        // The next photo question takes its photo too, and the screen stays.
        teacherSends(SESSION, PHOTO2);
        ProgramRunner.tap(screen.findViewById(R.id.mImgTool));
        ZoomStart.picksCoralFromLibrary(runner, screen);
        ZoomStart.answersYes(runner, screen.findViewById(R.id.imgUploadSubmitBtn));
        waitFor(() -> runner.server.hub.records().stream().anyMatch(r -> PHOTO2.equals(r.get("questionId").getAsString())));
        waitFor(() -> list.getChildAt(0).getTag() instanceof RecordItem && !"".equals(((RecordItem) list.getChildAt(0).getTag()).getContent()));
        assertEquals(2, runner.server.hub.records().size());
        assertTrue(!screen.isFinishing());
        // The kept photo's ✕, then Yes, takes it off the cloud and out of its slot.
        ZoomStart.answersYes(runner, list.getChildAt(0).findViewById(R.id.imgClose));
        waitFor(() -> runner.server.hub.records().size() == 1 && list.getChildAt(0).getTag() == null);
        assertEquals(PHOTO, runner.server.hub.records().iterator().next().get("questionId").getAsString());
        // A tap on the panel's body above its row closes it; Back, Yes then leaves the lesson.
        ProgramRunner.tap(screen.findViewById(R.id.imgUploadMain), 0.5f, 0.1f);
        ZoomStart.answersYes(runner, screen.findViewById(R.id.mIVBackButton));
        waitFor(screen::isFinishing);
    }

    /** With the panel at its first size, the student picks a report in the system's picker (its documents provider serves the app's download folder) and hands it in. */
    @Test
    @Config(qualifiers = "w800dp-h480dp-land")
    public void aPickedDocumentIsHandedInAndTheClassGoesOn() throws Exception {
        teacherSends(SESSION, REPORT);
        java.io.File report = new java.io.File(com.vallevel.core.AppUtils.getDownloadDir(screen), "reef-report.pdf");
        java.nio.file.Files.write(report.toPath(), "%PDF reef".getBytes(StandardCharsets.UTF_8));
        org.robolectric.Robolectric.setupContentProvider(com.vallevel.core.CourseBookOfflineTest.Folder.class, "com.android.externalstorage.documents");
        Uri picked = android.provider.DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", report.getPath());
        Shadows.shadowOf(screen.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream("%PDF reef".getBytes(StandardCharsets.UTF_8)));
        Shadows.shadowOf(screen.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
        ProgramRunner.tap(screen.findViewById(R.id.mFileTool));
        ProgramRunner.tap(screen.findViewById(R.id.fileUploadSelectBtn));
        android.content.Intent picker = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        Shadows.shadowOf(screen).receiveResult(picker, android.app.Activity.RESULT_OK, new android.content.Intent().setData(picked));
        runner.step();
        // At the panel's first size the picked report is seen whole in the row's first slot.
        View slot = ((ViewGroup) screen.findViewById(R.id.fileUploadFileLayout)).getChildAt(0).findViewById(R.id.fileBody);
        android.graphics.Rect seen = new android.graphics.Rect();
        assertTrue(slot.getGlobalVisibleRect(seen) && seen.width() == slot.getWidth() && "reef-report.pdf".contentEquals(((android.widget.TextView) slot).getText()));
        ZoomStart.answersYes(runner, screen.findViewById(R.id.fileUploadSubmitBtn));
        String sent = screen.getString(R.string.sound_record_submit_success);
        waitFor(() -> sent.equals(ShadowToast.getTextOfLatestToast()));
        JsonObject record = runner.server.hub.records().iterator().next();
        assertEquals(REPORT, record.get("questionId").getAsString());
        assertEquals("Documentation", record.get("type").getAsString());
        assertEquals("reef-report.pdf", record.get("fileName").getAsString());
        assertEquals("%PDF reef", new String(Base64.getMimeDecoder().decode(record.get("content").getAsString()), StandardCharsets.UTF_8));

        // The screen stays, and the next question is answered.
        teacherSends(SESSION, CHOICE);
        ZoomStart.pageLoads(screen);
        ZoomStart.submits(screen, "Coral");
        waitFor(() -> runner.server.hub.called("ReceiveAnswer", "ExamHub", CHOICE));
        assertTrue(!screen.isFinishing());
    }

    @Test
    public void aVoiceAnswerIsRecordedUploadedAndPlayedBack() throws Exception {
        teacherSends(SESSION, VOICE);
        Shadows.shadowOf(screen.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        ProgramRunner.tap(screen.findViewById(R.id.mRecordTool));
        // The device's storage is mounted and has room for the recording.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 1000, 500, 500);
        ProgramRunner.tap(screen.findViewById(R.id.soundRecordStartBtn));
        // The recorder service starts and tells the screen it records; the microphone fills its file.
        waitFor(() -> RecorderService.isRecording());
        java.nio.file.Files.write(new java.io.File(RecorderService.getFilePath()).toPath(), "polyp".getBytes(StandardCharsets.UTF_8));
        runner.runUntil(() -> false, 1600);
        assertTrue(RecorderService.isRecording());
        ProgramRunner.tap(screen.findViewById(R.id.soundRecordStopBtn));
        runner.step();
        ProgramRunner.tap(screen.findViewById(R.id.soundRecordSubmitBtn));
        String sent = screen.getString(R.string.sound_record_submit_success);
        waitFor(() -> sent.equals(ShadowToast.getTextOfLatestToast()));
        JsonObject record = runner.server.hub.records().iterator().next();
        assertEquals(VOICE, record.get("questionId").getAsString());
        assertEquals("polyp", new String(Base64.getMimeDecoder().decode(record.get("content").getAsString()), StandardCharsets.UTF_8));
        // Played back from the server.
        String url = "http://127.0.0.1:" + runner.server.port() + "/api/Session/record/" + record.get("id").getAsString() + "/file?type=Audio";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(2000, 0));
        // The sent recording closed the recorder's panel: its tool opens it again.
        ProgramRunner.tap(screen.findViewById(R.id.mRecordTool));
        ProgramRunner.tap(screen.findViewById(R.id.soundRecordPlayRemoteBtn));
        runner.step();
        java.lang.reflect.Field recorder = SessionContentV3Activity.class.getDeclaredField("soundRecorder");
        recorder.setAccessible(true);
        assertEquals(SoundRecordController.RECORD_STATE_PLAYING, ((SoundRecordController) recorder.get(screen)).getState());
    }

    @Test
    public void aDrawingIsSavedAsTheAnswer() throws Exception {
        runner.server.hub.callGroup(SESSION, "ExamHub", "SendQuestionToStudent", DRAW, "r-" + DRAW);
        waitFor(() -> String.valueOf(Shadows.shadowOf(screen.getWebView()).getLastLoadedUrl()).endsWith("content/html/" + DRAW));
        // The device's WebView finishes loading the page, which tells it may go on.
        ZoomStart.pageLoads(screen);
        runner.step();
        EQ_PaintView paint = screen.findViewById(R.id.mPVMainPaint);
        // The surface gets its size, then a finger draws a stroke.
        for (SurfaceHolder.Callback callback : Shadows.shadowOf(paint).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceChanged(paint.getHolder(), 0, 200, 120);
        }
        long t = SystemClock.uptimeMillis();
        paint.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        paint.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 90, 60, 0));
        paint.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 90, 60, 0));

        ProgramRunner.tap(screen.findViewById(R.id.mSubmitTool));
        waitFor(() -> runner.server.hub.called("ReceiveAnswer", "ExamHub", DRAW));
        // The server keeps the drawing as the answer's image.
        String auth = "";
        for (cz.msebera.android.httpclient.cookie.Cookie c : EQLApplication.getInstance().getCookieStore().getCookies()) {
            if (c.getName().equals("auth")) auth = c.getValue();
        }
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:" + runner.server.port()
                + "/api/app/session/" + SESSION + "/Contents").openConnection();
        c.setRequestProperty("Cookie", "auth=" + auth);
        String media = "";
        for (com.google.gson.JsonElement q : com.google.gson.JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonArray()) {
            if (q.getAsJsonObject().get("id").getAsString().equals(DRAW)) {
                media = q.getAsJsonObject().getAsJsonObject("studentAnswer").get("answerMedia").getAsString();
            }
        }
        assertNotNull(BitmapFactory.decodeStream(new ByteArrayInputStream(Base64.getMimeDecoder().decode(media))));
    }

    @Test
    public void theTeacherEndsTheCourse() {
        teacherSends(SESSION, CHOICE);
        runner.server.hub.callGroup(SESSION, "ExamHub", "CourseEnd", "");
        waitFor(() -> screen.isFinishing());
    }

    @Test
    public void aLoginElsewhereLogsTheStudentOut() {
        JsonObject code = new JsonObject();
        code.addProperty("Code", 10);
        runner.server.hub.callGroup(SESSION, "ExamHub", "Notify", code);
        waitFor(() -> screen.isFinishing());
        // Logged out: no user, no login cookie.
        assertEquals("", EQLApplication.getInstance().getUserData().getId());
        assertTrue(EQLApplication.getInstance().getCookieStore().getCookies().isEmpty());
    }
}
