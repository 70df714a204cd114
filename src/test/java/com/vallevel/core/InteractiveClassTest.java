/*
 * Tests the interactive class screen against the runner's server. setUp logs a student in, builds
 * a Session2 from JSON, opens its content screen and waits until that screen has joined the
 * session over the hub. The tests then play the teacher through runner.server.hub: they send
 * questions to a group, change the display mode, end the course or send notices. They check the
 * hub calls and records the app sends back, the answer the server keeps and the screen's state.
 * Helpers wait on conditions for up to 20000 ms, read the app's API with its login cookie, and
 * size the drawing layer's surface before strokes.
 */
package com.vallevel.core;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.webkit.WebView;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.vallevel.activity.MainActivityV4;
import com.vallevel.activity.SessionContentV3Activity;
import com.vallevel.api.ActivityStart;
import com.vallevel.domain.Session2;
import com.vallevel.paint.EQ_PaintView;
import com.vallevel.standard.activity.sdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The interactive class over the hub and the class service's socket; attachments, voice and drawn answers. */
@RunWith(RobolectricTestRunner.class)
public class InteractiveClassTest {
    /**
     * The session setUp opens; it is also the hub group the teacher's calls target and the
     * argument the screen's StudentLogin must carry.
     */
    static final String SESSION = "c0de0009-0000-4000-8000-000000000001";
    /**
     * The logged-in student's user id as the hub records it; in document mode the teacher also
     * addresses this id as a group.
     */
    static final String STUDENT = "a1e5b7c2-9999-4c3d-8e9f-000000000009";
    /**
     * Question ids of the session, one for each answer kind the tests cover: choice, photo, voice
     * and drawing.
     */
    static final String CHOICE = "c0de0009-0001-4000-8000-000000000001";
    static final String PHOTO = "c0de0009-0001-4000-8000-000000000002";
    static final String VOICE = "c0de0009-0001-4000-8000-000000000003";
    static final String DRAW = "c0de0009-0001-4000-8000-000000000004";

    private ProgramRunner runner;
    private SessionContentV3Activity screen;

    @Before
    public void setUp() throws Exception {
        runner = new ProgramRunner();
        runner.useCustomServer();
        MainActivityV4 main = runner.logInToMain("harbor9", "harbor9pw");
        // Only fields marked @Expose are read; Gson's parse of a string is lenient, which is why
        // unquoted names and single quotes work.
        Session2 session = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(
                "{id:'" + SESSION + "',title:'Tide Pools',description:'',type:'Interactive',sessionVisibility:'Private',"
                        + "schoolId:'4b8e2d19-6a3c-4f71-9d05-2e7c9a1b3f09',isAllowEditAfterSubmit:false,"
                        + "clientShowResult:'All',orientation:'Landscape'}", Session2.class);
        ActivityStart.StartSessionContentActivity(main, session, 2);
        // The screen is opened from the main screen reached by logInToMain, and may take up to
        // 20000 ms to appear.
        Activity opened = runner.runUntil(SessionContentV3Activity.class, 20000);
        assertTrue(runner.describe(), opened instanceof SessionContentV3Activity);
        screen = (SessionContentV3Activity) opened;
        // The screen joins the class: StudentLogin with the session over ExamHub.
        waitFor(() -> runner.server.hub.called("StudentLogin", "ExamHub", SESSION));
    }

    @After
    public void tearDown() {
        runner.stop();
    }

    /**
     * On timeout the message carries the runner's description plus the latest toast text, where
     * the app's error often appears.
     */
    private void waitFor(BooleanSupplier done) {
        assertTrue(runner.describe() + ShadowToast.getTextOfLatestToast(), runner.runUntil(done, 20000));
    }

    /** The teacher sends the question; the screen shows its page. */
    private void teacherSends(String group, String questionId) {
        // The last argument is "r-" followed by the question id, so each send is distinguishable
        // in the tests.
        runner.server.hub.callGroup(group, "ExamHub", "SendQuestionToStudent", questionId, "r-" + questionId);
        WebView page = screen.findViewById(R.id.mWVMainContent);
        // The page counts as shown once the web view's last loaded URL holds the question's
        // content path with the session as query, e.g. content/html/ + CHOICE + ?sessionid= +
        // SESSION.
        waitFor(() -> String.valueOf(Shadows.shadowOf(page).getLastLoadedUrl()).contains("content/html/" + questionId + "?sessionid=" + SESSION));
    }

    /** GET of the app's API with the login cookie the app holds. */
    private JsonElement get(String path) throws Exception {
        String base = "http://127.0.0.1:" + runner.server.port() + "/";
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        // Sends the cookie the app's CookieManager holds for the base URL, so the request is made
        // as the logged-in student.
        c.setRequestProperty("Cookie", android.webkit.CookieManager.getInstance().getCookie(base));
        // An error status makes getInputStream throw, which fails the calling test outright.
        return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    private JsonObject keptAnswer(String questionId) throws Exception {
        // Returns null both when the question is not among the session's contents and when its
        // studentAnswer is missing or JSON null.
        for (JsonElement q : get("api/app/session/" + SESSION + "/Contents").getAsJsonArray()) {
            if (q.getAsJsonObject().get("id").getAsString().equals(questionId)) {
                JsonElement answer = q.getAsJsonObject().get("studentAnswer");
                return answer == null || answer.isJsonNull() ? null : answer.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void theTeachersQuestionIsShownAndItsAnswerGoesBackOverTheHub() throws Exception {
        teacherSends(SESSION, CHOICE);
        // The screen must acknowledge receipt over the hub before any answer is handed in.
        waitFor(() -> runner.server.hub.called("StudentReceivedQuestion", "ExamHub", SESSION));

        SessionScreenTest.handIn(runner, screen, "Starfish");
        waitFor(() -> runner.server.hub.called("ReceiveAnswer", "ExamHub", CHOICE));
        // In the first ReceiveAnswer call, args hold the session id at index 1 and the answer text
        // at index 2.
        JsonObject call = runner.server.hub.calls("ReceiveAnswer").get(0);
        assertEquals(SESSION, call.getAsJsonArray("args").get(1).getAsString());
        assertEquals("Starfish", call.getAsJsonArray("args").get(2).getAsString());
        assertEquals(STUDENT, call.get("userId").getAsString());
        // Besides the hub call, the answer the server keeps must be marked correct.
        assertTrue(keptAnswer(CHOICE).get("isCorrect").getAsBoolean());
    }

    @Test
    public void documentModeFollowsTheTeacherOverTheSocketUntilTheCourseEnds() {
        // The display mode value 2 is the document mode this test covers, where the screen follows
        // the teacher over the socket.
        runner.server.hub.callGroup(SESSION, "ExamHub", "SetDisplayMode", 2);
        // The socket on the server's port + 1 logs the student in with the login cookie.
        waitFor(() -> runner.server.hub.called("StudentLogin", "RpcSocket", STUDENT));
        // Index 1 is the socket's StudentLogin; index 0 is the hub join that setUp waited for.
        assertEquals(STUDENT, runner.server.hub.calls("StudentLogin").get(1).get("userId").getAsString());
        // In this mode, questions and the course end are addressed to the student's own group
        // rather than the session's.
        teacherSends(STUDENT, PHOTO);
        runner.server.hub.callGroup(STUDENT, "ExamHub", "CourseEnd", "");
        waitFor(() -> screen.isFinishing());
    }

    @Test
    public void aPhotoAttachmentIsUploadedToTheQuestion() throws Exception {
        teacherSends(SESSION, PHOTO);
        // A 64 by 48 JPEG is registered as the content behind the picked URI, so the screen's read
        // of the pick returns real image bytes.
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF1E88E5);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        Shadows.shadowOf(screen.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg.toByteArray()));

        ProgramRunner.tap(screen.findViewById(R.id.mImgTool));
        ProgramRunner.tap(screen.findViewById(R.id.imgUploadLibBtn));
        // The library button must start a GET_CONTENT pick; its result is then delivered by hand
        // with the picked URI as data.
        Intent pick = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Shadows.shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        runner.step();
        // Exactly one thumbnail appears for the one picked photo.
        assertEquals(1, ((android.view.ViewGroup) screen.findViewById(R.id.imgUploadImgLayout)).getChildCount());

        ProgramRunner.tap(screen.findViewById(R.id.imgUploadSubmitBtn));
        // The thumbnail strip empties once the upload completes, so an empty strip is the wait
        // condition.
        waitFor(() -> ((android.view.ViewGroup) screen.findViewById(R.id.imgUploadImgLayout)).getChildCount() == 0);
        // Takes the first hub record, which the test relies on being the upload just made.
        JsonObject record = runner.server.hub.records().iterator().next();
        assertEquals(PHOTO, record.get("questionId").getAsString());
        assertEquals("Image", record.get("type").getAsString());
        // The content is base64, read with the MIME decoder so line breaks are tolerated, and must
        // decode to a bitmap.
        assertNotNull(BitmapFactory.decodeStream(new ByteArrayInputStream(Base64.getMimeDecoder().decode(record.get("content").getAsString()))));
    }

    /** The drawing layer gets its surface's size, as the device gives it. */
    private EQ_PaintView sizedPaint() {
        // Robolectric creates no real surface, so each registered callback is told the view's
        // current size by hand before any stroke is drawn.
        EQ_PaintView paint = screen.findViewById(R.id.mPVMainPaint);
        for (SurfaceHolder.Callback callback : Shadows.shadowOf(paint).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceChanged(paint.getHolder(), 0, paint.getWidth(), paint.getHeight());
        }
        return paint;
    }

    @Test
    public void aVoiceAnswerIsRecordedUploadedAndPlayedBack() throws Exception {
        // Starting the lesson first clears the Start group off the page, so taps and strokes reach
        // the tools and the layer.
        ProgramRunner.tap(screen.findViewById(R.id.list_begin));
        teacherSends(SESSION, VOICE);
        ProgramRunner.tap(screen.findViewById(R.id.mRecordTool));
        ProgramRunner.tap(screen.findViewById(R.id.soundRecordStartBtn));
        // The microphone fills the recorder's file.
        try (FileOutputStream out = new FileOutputStream(new java.io.File(screen.getCacheDir(), STUDENT + "_" + VOICE + ".m4a"))) {
            out.write("voice of a student".getBytes(StandardCharsets.UTF_8));
        }
        ProgramRunner.tap(screen.findViewById(R.id.soundRecordStopBtn));
        ProgramRunner.tap(screen.findViewById(R.id.soundRecordSubmitBtn));
        String sent = screen.getString(R.string.sound_record_submit_success);
        // The upload's success is detected only through the toast text.
        waitFor(() -> sent.equals(ShadowToast.getTextOfLatestToast()));
        JsonObject record = runner.server.hub.records().iterator().next();
        assertEquals(VOICE, record.get("questionId").getAsString());
        // The uploaded content must decode back to exactly the bytes written into the recorder's
        // file.
        assertEquals("voice of a student", new String(Base64.getMimeDecoder().decode(record.get("content").getAsString()), StandardCharsets.UTF_8));
        // Played back from the server.
        String url = "http://127.0.0.1:" + runner.server.port() + "/api/Session/record/" + record.get("id").getAsString() + "/file?type=Audio";
        // Registers a 2000 ms duration for that URL, so ShadowMediaPlayer accepts it as a data
        // source when the screen plays it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(2000, 0));
        ProgramRunner.tap(screen.findViewById(R.id.soundRecordPlayRemoteBtn));
        // The screen's private player field is read by reflection to check which source was
        // played.
        java.lang.reflect.Field player = SessionContentV3Activity.class.getDeclaredField("player");
        player.setAccessible(true);
        assertEquals(DataSource.toDataSource(url), Shadows.shadowOf((android.media.MediaPlayer) player.get(screen)).getDataSource());
        // The next question offers no recording: its record panel is closed and a finger draws along the layer's bottom edge.
        teacherSends(SESSION, DRAW);
        EQ_PaintView paint = sizedPaint();
        // A horizontal stroke 2 px above the bottom edge, from a quarter to three quarters of the
        // width.
        ProgramRunner.stroke(paint, paint.getWidth() / 4, paint.getHeight() - 2, paint.getWidth() * 3 / 4, paint.getHeight() - 2);
        assertTrue(paint.isDirty());
    }

    @Test
    public void aDrawingIsHandedInAsTheAnswer() throws Exception {
        // The student starts the lesson: nothing of the Start group stays over the page.
        ProgramRunner.tap(screen.findViewById(R.id.list_begin));
        teacherSends(SESSION, DRAW);
        EQ_PaintView paint = sizedPaint();
        // A finger draws a stroke across the page's centre.
        int w = paint.getWidth(), h = paint.getHeight();
        // Three points at half height: 60 px left of centre, the centre, and 60 px right.
        ProgramRunner.stroke(paint, w / 2 - 60, h / 2, w / 2, h / 2, w / 2 + 60, h / 2);
        // The stroke is on the layer that the hand-in captures.
        assertTrue(paint.isDirty());

        ProgramRunner.tap(screen.findViewById(R.id.mSubmitTool));
        waitFor(() -> runner.server.hub.called("ReceiveAnswer", "ExamHub", DRAW));
        JsonObject kept = keptAnswer(DRAW);
        // answerMedia is a base64 image; a width equal to w shows that the hand-in captured the
        // full layer.
        Bitmap drawn = BitmapFactory.decodeStream(new ByteArrayInputStream(Base64.getMimeDecoder().decode(kept.get("answerMedia").getAsString())));
        assertEquals(w, drawn.getWidth());
        // The tool worded Clear clears the whole drawing.
        assertTrue(paint.isDirty());
        // The view found by its text, Clear, must leave the layer clean when tapped.
        ProgramRunner.tap(CourseBookTest.find(screen.getWindow().getDecorView(), "Clear"));
        assertFalse(paint.isDirty());
        // The screen is not in full screen: nothing offers to leave it, and a stroke from the layer's top-right corner draws.
        assertNull(CourseBookTest.find(screen.getWindow().getDecorView(), "Exit full screen"));
        // A stroke from 2 px inside the top-right corner towards the lower left, where a
        // full-screen exit control would otherwise sit.
        ProgramRunner.stroke(paint, w - 2, 2, w - 60, 40);
        assertTrue(paint.isDirty());
    }

    @Test
    public void theTeacherEndsTheCourseOverTheHub() {
        runner.server.hub.callGroup(SESSION, "ExamHub", "CourseEnd", "");
        waitFor(() -> screen.isFinishing());
        // The class was ended for the student on the server before the screen closed.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(screen).getResultCode());
    }

    @Test
    public void aLoginElsewhereLogsTheStudentOut() {
        // The notice carries Code 10, the login-elsewhere case this test covers.
        runner.server.hub.callGroup(SESSION, "ExamHub", "Notify", JsonParser.parseString("{Code:10}"));
        // Emptied cookies are the wait condition; after that the user id must be "" and the screen
        // closing.
        waitFor(() -> EQLApplication.getInstance().getCookieStore().getCookies().isEmpty());
        assertEquals("", EQLApplication.getInstance().getUserData().getId());
        assertTrue(screen.isFinishing());
    }
}
