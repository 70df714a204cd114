package com.vallevel.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltedor.service.download.DatabaseHelper;
import com.vallevel.activity.MainActivityV4;
import com.vallevel.activity.SessionContentV3Activity;
import com.vallevel.activity.StudentListActivity_v2;
import com.vallevel.standard.activity.sdk.R;
import com.vallevel.standard.service.database.bean.AnswerBase;
import com.vallevel.standard.service.database.bean.SessionBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.lang.reflect.Method;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Offline use in the EQL app through its local service: download, offline login and answers, upload, delete, SD card. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp")
public class OfflineTest {
    private static final String HARBOUR = "a9fd3f4a-1717-4f6a-8b7c-000000000173";
    private static final String STUDENT = "b3f7c9d4-1717-4a1b-9c2d-000000000172";
    private static final String QUESTION = "a9fd3f4a-1717-4a7b-9c8d-000000000175";
    private static final String CURRENTS = "a9fd3f4a-1717-4f6a-8b7c-000000000177";
    private static final String CURRENTS_QUESTION = "a9fd3f4a-1717-4a7b-9c8d-000000000179";
    private static final String CURRENTS_ASKED = "a9fd3f4a-1717-4a7b-9c8d-000000000180";
    private static final String WAVES = "a9fd3f4a-1717-4f6a-8b7c-000000000181";
    private static final String WAVES_FIRST = "a9fd3f4a-1717-4a7b-9c8d-000000000183";
    private static final String VANES = "a9fd3f4a-1717-4f6a-8b7c-000000000186";
    private static final String VANES_QUESTION = "a9fd3f4a-1717-4a7b-9c8d-000000000188";
    private static final String GIL = "b3f7c9d4-1717-4a1b-9c2d-000000000185";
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
    public void aDownloadedSessionIsListedOfflineAfterTheLocalLogin() throws Exception {
        download(runner);
        assertEquals(1, DatabaseHelper.getInstance(ProgramRunner.app()).getDao(SessionBase.class).queryForEq("Id", HARBOUR).size());
        network(false);
        MainActivityV4 main = runner.logInToMain("offstudent1", "offstudent1&pw");
        assertTrue(EQLApplication.getInstance().isHotspotEnabled());
        View row = session(runner, main, "Harbour Tides");
        assertEquals(View.VISIBLE, row.findViewById(R.id.sessionBg).getVisibility());

        // The session opens from the local server; the answer is kept in the local database.
        ProgramRunner.tap(row.findViewById(R.id.sessionBg));
        Activity opened = runner.runUntil(SessionContentV3Activity.class, 20000);
        assertTrue(runner.describe(), opened instanceof SessionContentV3Activity);
        WebView page = opened.findViewById(R.id.mWVMainContent);
        assertTrue(runner.describe(), runner.runUntil(() -> String.valueOf(Shadows.shadowOf(page).getLastLoadedUrl())
                .startsWith("http://127.0.0.1:8882/content/html/" + QUESTION + "?sessionid=" + HARBOUR), 20000));
        SessionScreenTest.handIn(runner, opened, "The moon");
        assertTrue(runner.describe(), runner.runUntil(() -> localAnswers(QUESTION).size() == 1, 10000));
        assertEquals("The moon", localAnswers(QUESTION).get(0).getAnswerContent());
        // Past the last question the session ends; locally it counts as completed.
        assertTrue(runner.describe(), runner.runUntil(() -> new com.jaltedor.service.download.SessionService(ProgramRunner.app())
                .hasStudentCompleted(HARBOUR, STUDENT), 10000));

        // Network on again, the student signs in online: the row's Upload hands the offline answer
        // to the cloud, which keeps it.
        network(true);
        String local = "http://127.0.0.1:8882/";
        MainActivityV4 online = uploadByTap(HARBOUR, "Harbour Tides");
        String kept = cloudContents(HARBOUR);
        assertTrue(kept, kept.contains("\"studentAnswer\":{\"questionId\":\"" + QUESTION + "\",\"questionType\":\"1\",\"answerContent\":\"The moon\""));

        // The downloaded session is deleted from its row's menu and leaves the offline list.
        deleteDownload(online, "Harbour Tides");
        assertEquals(0, DatabaseHelper.getInstance(ProgramRunner.app()).getDao(SessionBase.class).queryForEq("Id", HARBOUR).size());
        assertEquals("[]", get(local + "api/session/student/" + STUDENT));
    }

    @Test
    public void anOfflineSignInTakesTheDownloadedSchoolsColoursAndTexts() throws Exception {
        loggedOutOffline();
        // The user name in other letter case signs in, as it does online.
        MainActivityV4 main = runner.logInToMain("OFFSTUDENT1", "offstudent1&pw");
        assertEquals(0xFF1D4E89, ((android.graphics.drawable.ColorDrawable) main.findViewById(R.id.tabButtonLayout).getBackground()).getColor());
        assertEquals("Harbour Lessons", ((TextView) main.findViewById(R.id.selfStudyText)).getText().toString());
    }

    @Test
    public void anOfflineGoByCodeOpensTheDownloadedSessionAndAnUnknownCodeIsRefused() throws Exception {
        Activity screen = codeScreen();
        JoinSessionTest.go(screen, "NOPE99");
        runner.runUntil(Void.class, 3000);
        assertEquals("Session not found", JoinSessionTest.alertText());

        // The downloaded session's code: its student tiles; the student signs in on the local service and the first question shows.
        JoinSessionTest.go(screen, "OFF173");
        SessionContentV3Activity opened = signIn((StudentListActivity_v2) runner.runUntil(StudentListActivity_v2.class, 20000));
        assertTrue(SessionScreenTest.pageShown(runner, opened, HARBOUR, QUESTION).startsWith("http://127.0.0.1:8882/"));
    }

    /** Offline, the session code screen. */
    private Activity codeScreen() {
        loggedOutOffline();
        return JoinSessionTest.openCodeScreen(runner);
    }

    /** The student downloads the session and logs out (so the login screen waits for them); the network goes off. */
    private void loggedOutOffline() {
        ProgramRunner.tap(download(runner).findViewById(R.id.headBtn));
        ProgramRunner.tap(runner.runUntil(com.vallevel.activity.MeActivity.class, 10000).findViewById(R.id.logout_eql));
        network(false);
    }

    @Test
    public void afterAnUploadTheLocalListMarksTheSessionUploaded() throws Exception {
        download(runner);
        uploadByTap(HARBOUR, "Harbour Tides");
        // Not finished offline, the lesson is not finished in the cloud either.
        assertTrue(cloud(runner, "offstudent1", "offstudent1&pw", "student/report/detail").contains("<body></body>"));
        // The cloud out of reach (the setting points at a closed port): the app's remembered login
        // falls back to the local service, so the user is a local one and My stuff lists the uploads.
        ProgramRunner.app().getSharedPreferences("SystemSetting", 0).edit().putString("SystemSetting_Port", "9").commit();
        ((EQLApplication) ProgramRunner.app()).loadSettings();
        runner.launch(com.vallevel.activity.LaunchActivity_.class);
        MainActivityV4 main = (MainActivityV4) runner.runUntil(MainActivityV4.class, 20000);
        session(runner, main, "Harbour Tides");
        assertTrue(main.getPresenter().getSessions().stream().anyMatch(s -> HARBOUR.equals(s.getId2()) && s.isFlagged()));
    }

    /**
     * The student signs in online and taps Upload on the downloaded session's row on My stuff: the local
     * service hands the answers and visits kept offline to the cloud, which then keeps just these visits.
     * Returns the main screen.
     */
    private MainActivityV4 uploadByTap(String sessionId, String title) {
        java.util.Set<String> visits = new java.util.HashSet<>();
        for (com.vallevel.standard.service.database.contract.AnswerHistoryItem visit : new com.jaltedor.service.download.SessionCacheStore(ProgramRunner.app()).getHistories(sessionId)) {
            visits.add(visit.getSessionId() + "|" + visit.getStudentId() + "|" + visit.getContentId());
        }
        MainActivityV4 main = runner.logInToMain("offstudent1", "offstudent1&pw");
        ShadowToast.reset();
        ProgramRunner.tap(session(runner, main, title).findViewById(R.id.sessionUploadBtn));
        assertTrue(runner.describe(), runner.runUntil(() -> main.getString(R.string.offline_upload_success).equals(ShadowToast.getTextOfLatestToast()), 30000));
        assertEquals(visits, runner.server.visited);
        return main;
    }

    /** A GET's reply body. */
    private static String get(String url) throws Exception {
        return new String(new java.net.URL(url).openConnection().getInputStream().readAllBytes(), "UTF-8");
    }

    /** The session's questions as the cloud lists them to the student, with the answers it keeps. */
    private String cloudContents(String sessionId) throws Exception {
        return cloudContents(runner, "offstudent1", "offstudent1&pw", sessionId);
    }

    /** The session's questions as the cloud lists them to that student, signed in from another device, with the answers it keeps. */
    static String cloudContents(ProgramRunner runner, String user, String password, String sessionId) throws Exception {
        return cloud(runner, user, password, "api/app/session/" + sessionId + "/Contents");
    }

    /** The cloud's reply to a GET of the path for that student, signed in from another device. */
    private static String cloud(ProgramRunner runner, String user, String password, String path) throws Exception {
        String base = "http://127.0.0.1:" + runner.server.port() + "/";
        String cookie = appLogin(base, user, password).getHeaderField("Set-Cookie").split(";")[0];
        java.net.URLConnection contents = new java.net.URL(base + path).openConnection();
        contents.setRequestProperty("Cookie", cookie);
        return new String(contents.getInputStream().readAllBytes(), "UTF-8");
    }

    /** The app's login (POST api/app/login) at the server base, from another device. */
    static java.net.HttpURLConnection appLogin(String base, String user, String password) throws Exception {
        java.net.HttpURLConnection login = (java.net.HttpURLConnection) new java.net.URL(base + "api/app/login").openConnection();
        login.setDoOutput(true);
        login.setRequestProperty("Content-Type", "application/json");
        login.getOutputStream().write(("{\"accountName\":\"" + user + "\",\"password\":\"" + password + "\"}").getBytes("UTF-8"));
        return login;
    }

    private static java.util.List<AnswerBase> localAnswers(String question) {
        try {
            return DatabaseHelper.getInstance(ProgramRunner.app()).getDao(AnswerBase.class).queryForEq("QuestionId", question);
        } catch (java.sql.SQLException e) {
            throw new AssertionError(e);
        }
    }

    /** Logs in online and downloads the session from My stuff; the local service so keeps the login. */
    static MainActivityV4 download(ProgramRunner runner) {
        return download(runner, "Harbour Tides");
    }

    /** Logs in online and downloads the session titled so from My stuff (the password's & reaches the local service whole). */
    private static MainActivityV4 download(ProgramRunner runner, String title) {
        MainActivityV4 main = runner.logInToMain("offstudent1", "offstudent1&pw");
        // The local service reported itself on the loopback address its settings keep.
        assertEquals("http://127.0.0.1:8882/", ServerConfig.baseUrl);
        ProgramRunner.tap(session(runner, main, title).findViewById(R.id.sessionDownloadBtn));
        assertTrue(runner.describe(), runner.runUntil(() -> "Download complete.".equals(ShadowToast.getTextOfLatestToast()), 30000));
        return main;
    }

    /** The device's network on or off. */
    static void network(boolean on) {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) ProgramRunner.app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        org.robolectric.Shadows.shadowOf(cm).setActiveNetworkInfo(on ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED) : null);
    }

    /** The row of a session on My stuff: its class card (here none, so Uncategorized) opened. */
    static View session(ProgramRunner runner, MainActivityV4 main, String title) {
        ProgramRunner.tap(find(runner, main, R.id.scroll, R.id.className, "Uncategorized").findViewById(R.id.lessonLayout));
        return find(runner, main, R.id.myStuffRecyclerView, R.id.sessionTitle, title);
    }

    /** The row of a list on My stuff whose text view shows the text, once the list shows it. */
    private static View find(ProgramRunner runner, MainActivityV4 main, int list, int textId, String text) {
        View[] found = new View[1];
        runner.runUntil(() -> {
            Fragment myStuff = main.getSupportFragmentManager().findFragmentByTag("selfStudy");
            RecyclerView rv = myStuff == null || myStuff.getView() == null ? null : myStuff.getView().findViewById(list);
            for (int i = 0; rv != null && i < rv.getChildCount(); i++) {
                TextView name = rv.getChildAt(i).findViewById(textId);
                if (name != null && text.equals(name.getText().toString())) {
                    found[0] = rv.getChildAt(i);
                }
            }
            return found[0] != null;
        }, 15000);
        assertTrue(runner.describe(), found[0] != null);
        return found[0];
    }

    @Test
    public void anOfflineSessionEndsWithItsScoreAndARetakeStartsItEmpty() throws Exception {
        SessionContentV3Activity screen = signIn(studentList());
        SessionScreenTest.handIn(runner, screen, "The wind");
        // Past the last question the session ends with the score of the kept answers: the page's key judged it wrong.
        assertEquals(screen.getString(R.string.activity_session_content_v3_session_pass_score, "0", "1"), SessionScreenTest.scoreShown(runner));
        assertEquals(Boolean.FALSE, localAnswers(QUESTION).get(0).getCorrectValue());
        // Test again: the answers go and the session starts from its first question, unanswered.
        SessionScreenTest.tapLabel(ShadowDialog.getLatestDialog(), screen.getString(R.string.activity_session_content_v3_session_test_again));
        assertTrue(runner.describe(), runner.runUntil(() -> localAnswers(QUESTION).isEmpty() && !ShadowDialog.getLatestDialog().isShowing(), 10000));
        assertTrue(runner.runUntil(() -> !questions(screen).isEmpty() && !questions(screen).get(0).isAnswered(), 10000));
        // Left there half-way and uploaded, the retake is no finished lesson: the cloud keeps no result of it.
        network(true);
        MainActivityV4 main = uploadByTap(HARBOUR, "Harbour Tides");
        String report = cloud(runner, "offstudent1", "offstudent1&pw", "student/report/detail");
        assertTrue(report, report.contains("<body></body>"));
        // Finished again and uploaded, it ends in the cloud with the retake's score.
        ProgramRunner.tap(find(runner, main, R.id.myStuffRecyclerView, R.id.sessionTitle, "Harbour Tides").findViewById(R.id.sessionBg));
        Activity again = runner.runUntil(SessionContentV3Activity.class, 20000);
        SessionScreenTest.pageShown(runner, again, HARBOUR, QUESTION);
        SessionScreenTest.handIn(runner, again, "The moon");
        assertEquals(screen.getString(R.string.activity_session_content_v3_session_pass_score, "1", "1"), SessionScreenTest.scoreShown(runner));
        ProgramRunner.tap(ShadowDialog.getLatestDialog().findViewById(R.id.mBtnExit));
        uploadByTap(HARBOUR, "Harbour Tides");
        report = cloud(runner, "offstudent1", "offstudent1&pw", "student/report/detail");
        assertTrue(report, report.contains("<body><p>Harbour Tides: 1.0 passed</p></body>"));
    }

    @Test
    public void anOfflineLessonIsScoredByItsPointsAndPassMarkAsTheCloudScoresTheSameAnswers() throws Exception {
        Activity screen = openWaves(wavesOffline());
        // One answer right of two, each question two points: 2 of 4, at the lesson's pass mark of 50 %.
        SessionScreenTest.handIn(runner, screen, "The wind");
        SessionScreenTest.pageShown(runner, screen, WAVES, "a9fd3f4a-1717-4a7b-9c8d-000000000184");
        SessionScreenTest.handIn(runner, screen, "Out at sea");
        assertEquals(screen.getString(R.string.activity_session_content_v3_session_pass_score, "2", "4"), SessionScreenTest.scoreShown(runner));
        android.view.Window result = ShadowDialog.getLatestDialog().getWindow();
        assertEquals(screen.getString(R.string.activity_session_content_v3_session_pass_standard, "50%"), ((TextView) result.findViewById(R.id.mPassText)).getText().toString());
        assertEquals(screen.getString(R.string.activity_session_content_v3_session_pass_title, "Lee Harbour", "Harbour Waves"),
                ((TextView) result.findViewById(R.id.mInfoText)).getText().toString());
        // The same answers uploaded: the cloud scores them so.
        ProgramRunner.tap(result.findViewById(R.id.mBtnExit));
        // Both questions done: the row reads the lesson done, from the local records before the upload and after it.
        assertEquals("100% done", done(session(runner, runner.logInToMain("offstudent1", "offstudent1&pw"), "Harbour Waves")));
        network(true);
        MainActivityV4 main = uploadByTap(WAVES, "Harbour Waves");
        assertEquals("100% done", done(find(runner, main, R.id.myStuffRecyclerView, R.id.sessionTitle, "Harbour Waves")));
        String cloud = cloud(runner, "offstudent1", "offstudent1&pw", "api/Session/" + WAVES + "/student/" + STUDENT + "/feedback");
        assertTrue(cloud, cloud.startsWith("{\"score\":2.0,\"sumScore\":4.0,\"percentPassed\":50.0,\"isSuccess\":true,"));
        // Finished offline, the lesson is finished in the cloud too: the student's report lists its result.
        String report = cloud(runner, "offstudent1", "offstudent1&pw", "student/report/detail");
        assertTrue(report, report.contains("<p>Harbour Waves: 2.0 passed</p>"));
        // The download deleted, the row reads the cloud's progress at the next sign-in: done, as after an online run.
        deleteDownload(main, "Harbour Waves");
        assertEquals("100% done", done(session(runner, runner.logInToMain("offstudent1", "offstudent1&pw"), "Harbour Waves")));
    }

    /** Harbour Waves downloaded by offstudent1, who signs in offline: My stuff. */
    private MainActivityV4 wavesOffline() {
        download(runner, "Harbour Waves");
        network(false);
        return runner.logInToMain("offstudent1", "offstudent1&pw");
    }

    /** Harbour Waves opened from its row on My stuff: its first question shows, served by the local service. */
    private SessionContentV3Activity openWaves(MainActivityV4 main) {
        ProgramRunner.tap(session(runner, main, "Harbour Waves").findViewById(R.id.sessionBg));
        Activity screen = runner.runUntil(SessionContentV3Activity.class, 20000);
        assertTrue(SessionScreenTest.pageShown(runner, screen, WAVES, WAVES_FIRST).startsWith("http://127.0.0.1:8882/"));
        return (SessionContentV3Activity) screen;
    }

    @Test
    public void aSecondStudentSignedInOnlineOpensTheDownloadedLessonWithoutTheFirstsOfflineAnswersAndKeepsHisOwn() throws Exception {
        // Lee answers the first question offline, leaves the lesson half-way and signs out.
        MainActivityV4 lees = wavesOffline();
        SessionContentV3Activity screen = openWaves(lees);
        SessionScreenTest.handIn(runner, screen, "The wind");
        SessionScreenTest.pageShown(runner, screen, WAVES, "a9fd3f4a-1717-4a7b-9c8d-000000000184");
        ProgramRunner.tap(screen.findViewById(R.id.mSignOutButton));
        runner.step();
        ProgramRunner.tap(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        ProgramRunner.tap(lees.findViewById(R.id.headBtn));
        ProgramRunner.tap(runner.runUntil(com.vallevel.activity.MeActivity.class, 10000).findViewById(R.id.logout_eql));
        // Gil, a student of the same lesson, signs in online on the device: the lesson opens from the
        // local service with its first question unanswered, and his answer is kept as his.
        network(true);
        SessionContentV3Activity gils = openWaves(runner.logInToMain("offstudent2", "offstudent2pw"));
        assertTrue(runner.describe(), runner.runUntil(() -> questions(gils).size() == 2, 10000));
        assertEquals(false, questions(gils).get(0).isAnswered());
        SessionScreenTest.handIn(runner, gils, "The moon");
        assertTrue(runner.describe(), runner.runUntil(() -> localAnswers(WAVES_FIRST).size() == 2, 10000));
        assertTrue(localAnswers(WAVES_FIRST).stream().anyMatch(a -> GIL.equals(a.getStudentId()) && "The moon".equals(a.getAnswerContent())));
    }

    /** The downloaded session is deleted from its row's menu (long press) on My stuff. */
    private void deleteDownload(MainActivityV4 main, String title) {
        ProgramRunner.longPress(find(runner, main, R.id.myStuffRecyclerView, R.id.sessionTitle, title).findViewById(R.id.sessionBg));
        ProgramRunner.tap(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.courseBookDelete));
        assertTrue(runner.describe(), runner.runUntil(() -> "Download deleted.".equals(ShadowToast.getTextOfLatestToast()), 20000));
    }

    /** The progress text of a session's row on My stuff. */
    static String done(View row) {
        return ((TextView) row.findViewById(R.id.sessionProcess)).getText().toString();
    }

    @Test
    public void aPhotoAnswerGivenOfflineIsListedBackOnItsQuestionAndByTheCloudAfterTheUpload() throws Exception {
        SessionContentV3Activity screen = signIn(studentList());
        android.graphics.Bitmap photo = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        photo.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, jpeg);
        android.net.Uri picked = android.net.Uri.parse("content://media/external/images/media/7");
        Shadows.shadowOf(screen.getContentResolver()).registerInputStream(picked, new java.io.ByteArrayInputStream(jpeg.toByteArray()));
        // The question takes a photo: its photo tool shows, by the record type of the local Contents.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.mImgTool).getVisibility());
        ProgramRunner.tap(screen.findViewById(R.id.mImgTool));
        ProgramRunner.tap(screen.findViewById(R.id.imgUploadLibBtn));
        android.content.Intent pick = Shadows.shadowOf(screen).getNextStartedActivity();
        Shadows.shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new android.content.Intent().setData(picked));
        runner.step();
        ProgramRunner.tap(screen.findViewById(R.id.imgUploadSubmitBtn));
        assertTrue(runner.describe(), runner.runUntil(() -> ((android.view.ViewGroup) screen.findViewById(R.id.imgUploadImgLayout)).getChildCount() == 0, 10000));
        // The questions as the screen loads them again: the photo is on the question, served by the local service.
        Method reload = SessionContentV3Activity.class.getDeclaredMethod("reloadSessionContents");
        reload.setAccessible(true);
        reload.invoke(screen);
        assertTrue(runner.describe(), runner.runUntil(() -> questions(screen).size() == 1 && questions(screen).get(0).getRecordItems().size() == 1, 10000));
        String path = questions(screen).get(0).getRecordItems().get(0).getPath();
        java.net.URLConnection file = new java.net.URL("http://127.0.0.1:8882/" + path).openConnection();
        assertTrue(path, android.graphics.BitmapFactory.decodeStream(file.getInputStream()) != null);
        // At the next sign-in the photo question counts as done: the row reads the lesson done, and opened again its question is answered.
        View row = session(runner, runner.logInToMain("offstudent1", "offstudent1&pw"), "Harbour Tides");
        assertEquals("100% done", done(row));
        ProgramRunner.tap(row.findViewById(R.id.sessionBg));
        SessionContentV3Activity again = (SessionContentV3Activity) runner.runUntil(SessionContentV3Activity.class, 20000);
        assertTrue(runner.describe(), runner.runUntil(() -> questions(again).size() == 1 && questions(again).get(0).isAnswered(), 10000));
        // Uploaded, the photo is listed by the cloud on its question, as after an online hand-in.
        network(true);
        uploadByTap(HARBOUR, "Harbour Tides");
        com.google.gson.JsonObject question = com.google.gson.JsonParser.parseString(cloudContents(HARBOUR)).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(QUESTION, question.get("id").getAsString());
        com.google.gson.JsonArray records = question.getAsJsonArray("records");
        assertEquals(records.toString(), 1, records.size());
        byte[] kept = android.util.Base64.decode(records.get(0).getAsJsonObject().get("content").getAsString(), android.util.Base64.DEFAULT);
        assertTrue(android.graphics.BitmapFactory.decodeByteArray(kept, 0, kept.length) != null);
    }

    @Test
    public void theStudentListShowsTheSessionsStudents() throws Exception {
        StudentListActivity_v2 list = studentList();
        android.widget.Adapter tiles = ((android.widget.AdapterView<?>) list.findViewById(R.id.mGVStudent)).getAdapter();
        assertTrue(runner.describe(), runner.runUntil(() -> tiles.getCount() == 1, 10000));
        assertEquals("Lee Harbour", ((com.vallevel.domain.UserProfile) tiles.getItem(0)).getFullName());
    }

    @Test
    public void aStudentWhoSignsUpOfflineAnswersTheFirstQuestion() throws Exception {
        signUp(studentList(), "sam.shore");
        Activity screen = runner.runUntil(SessionContentV3Activity.class, 20000);
        assertTrue(runner.describe(), screen instanceof SessionContentV3Activity);
        assertEquals("sam.shore", EQLApplication.getInstance().getUserData().getUserName());
        SessionScreenTest.pageShown(runner, screen, HARBOUR, QUESTION);
        SessionScreenTest.handIn(runner, screen, "The moon");
        assertTrue(runner.describe(), runner.runUntil(() -> localAnswers(QUESTION).size() == 1, 10000));
        assertEquals(EQLApplication.getInstance().getUserData().getId().toLowerCase(), localAnswers(QUESTION).get(0).getStudentId());
    }

    @Test
    public void anOfflineSignUpWithATakenUserNameIsRefused() throws Exception {
        // Taken in another letter case: the login is kept under the lower-cased name.
        Activity form = signUp(studentList(), "OffStudent1");
        assertTrue(runner.describe(), runner.runUntil(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null
                && "The user name OffStudent1 is already taken.".contentEquals(Shadows.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage()), 10000));
        assertTrue(runner.describe(), runner.current == form);
        // The student's own password still signs him in.
        assertEquals(400, appLogin("http://127.0.0.1:8882/", "offstudent1", "sampw").getResponseCode());
    }

    @Test
    // The Zoom screen asks for landscape; a device turns its display, the host does not.
    @Config(shadows = PageWebViewShadow.class, qualifiers = "land")
    public void aZoomLessonIsAnsweredOfflineAndItsVisitsReachTheCloudOnUpload() throws Exception {
        download(runner, "Harbour Currents");
        network(false);
        // Offline, My stuff opens the downloaded session through the Zoom start screen (the school's key kept by the download).
        playCurrents();
        // The reading the screen opens is marked visited (checkHistory) on the local service, and the upload hands the visit on.
        assertTrue(new com.jaltedor.service.download.SessionCacheStore(ProgramRunner.app()).getHistories(CURRENTS).size() > 0);
        assertTrue(localAnswers(CURRENTS_ASKED).get(0).isCorrect());
        network(true);
        uploadByTap(CURRENTS, "Harbour Currents");
        assertTrue(runner.server.visited.toString(), runner.server.visited.contains(CURRENTS + "|" + STUDENT + "|" + CURRENTS_QUESTION));
        String kept = cloudContents(CURRENTS);
        assertTrue(kept, kept.contains("\"studentAnswer\":{\"questionId\":\"" + CURRENTS_ASKED + "\""));
    }

    @Test
    @Config(shadows = PageWebViewShadow.class, qualifiers = "land")
    public void aZoomLessonOpenedOnlineFromMyStuffHasTheSchoolsLogoForItsWatermark() throws Exception {
        java.lang.reflect.Field logo = com.vallevel.core.zoom.SessionZoomBaseActivity.class.getDeclaredField("schoolLogo");
        logo.setAccessible(true);
        assertEquals("logos/harbour.png", logo.get(openCurrents()));
    }

    @Test
    @Config(shadows = PageWebViewShadow.class, qualifiers = "land")
    public void aPhotoHandedInOfflineOnTheZoomScreenIsShownInItsSlotAndAgainWhenTheLessonReopens() throws Exception {
        download(runner, "Harbour Currents");
        network(false);
        com.vallevel.activity.zoom.SessionContentV3Activity zoom = openCurrents();
        com.vallevel.activity.zoom.ZoomStart.photoInDevice(zoom);
        ProgramRunner.tap(zoom.findViewById(R.id.mImgTool));
        com.vallevel.activity.zoom.ZoomStart.picksCoralFromLibrary(runner, zoom);
        com.vallevel.activity.zoom.ZoomStart.answersYes(runner, zoom.findViewById(R.id.imgUploadSubmitBtn));
        // The local service keeps the photo and serves its file to the slot.
        com.vallevel.activity.zoom.ZoomStart.photoShown(runner, zoom);
        // Opened again offline, the lesson lists the kept photo in its slot.
        com.vallevel.activity.zoom.ZoomStart.photoShown(runner, openCurrents());
    }

    @Test
    @Config(shadows = PageWebViewShadow.class, qualifiers = "land")
    public void aDocumentHandedInOfflineOnTheZoomScreenIsRemovedByItsCrossAndNamedAndStillRemovableWhenTheLessonReopens() throws Exception {
        download(runner, "Harbour Vanes");
        network(false);
        com.vallevel.activity.zoom.SessionContentV3Activity zoom = openZoom("Harbour Vanes", VANES, VANES_QUESTION);
        java.io.File log = new java.io.File(AppUtils.getDownloadDir(zoom), "vane-log.txt");
        java.nio.file.Files.write(log.toPath(), "NW 12 kn".getBytes("UTF-8"));
        org.robolectric.Robolectric.setupContentProvider(CourseBookOfflineTest.Folder.class, CourseBookOfflineTest.Folder.AUTHORITY);
        android.net.Uri picked = android.provider.DocumentsContract.buildDocumentUri(CourseBookOfflineTest.Folder.AUTHORITY, log.getPath());
        Shadows.shadowOf(zoom.getContentResolver()).registerInputStreamSupplier(picked, () -> new java.io.ByteArrayInputStream("NW 12 kn".getBytes()));
        Shadows.shadowOf(zoom.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ProgramRunner.tap(zoom.findViewById(R.id.mFileTool));
        java.io.File removed = handsIn(zoom, picked);
        // Its ✕, Yes: the local service deletes the record and its file, and the slot empties.
        crossesOut(((android.view.ViewGroup) zoom.findViewById(R.id.fileUploadFileLayout)).getChildAt(0), removed);
        // Handed in again, it is kept; opened again offline, its slot names it as the upload names it to the cloud: its record's id and extension.
        java.io.File kept = handsIn(zoom, picked);
        com.vallevel.activity.zoom.SessionContentV3Activity reopened = openZoom("Harbour Vanes", VANES, VANES_QUESTION);
        View keptSlot = ((android.view.ViewGroup) reopened.findViewById(R.id.fileUploadFileLayout)).getChildAt(0);
        TextView again = keptSlot.findViewById(R.id.fileBody);
        runner.runUntil(() -> kept.getName().contentEquals(again.getText()), 10000);
        assertEquals(kept.getName(), again.getText().toString());
        // The lesson allows changes after a hand-in, also offline: My files on the reopened screen: the slot's ✕ removes the kept record, and another is handed in.
        ProgramRunner.tap(reopened.findViewById(R.id.mFileTool));
        crossesOut(keptSlot, kept);
        java.io.File last = handsIn(reopened, picked);
        // The Upload sends the kept one alone.
        network(true);
        uploadByTap(VANES, "Harbour Vanes");
        assertEquals(java.util.List.of(last.getName()), runner.server.hub.records().stream().filter(r -> VANES_QUESTION.equals(r.get("questionId").getAsString()))
                .map(r -> r.get("fileName").getAsString()).collect(java.util.stream.Collectors.toList()));
    }

    /** The slot's ✕, Yes: its name empties, and the device keeps no record and not its file. */
    private void crossesOut(View slot, java.io.File file) {
        com.vallevel.activity.zoom.ZoomStart.answersYes(runner, slot.findViewById(R.id.fileClose));
        runner.runUntil(() -> slot.getTag() == null, 10000);
        assertEquals("", ((TextView) slot.findViewById(R.id.fileBody)).getText().toString());
        assertTrue(records().isEmpty() && !file.exists());
    }

    /** My files: the picked document, then Submit, Yes, until its slot holds the kept record; the file the local service keeps it in. */
    private java.io.File handsIn(com.vallevel.activity.zoom.SessionContentV3Activity zoom, android.net.Uri picked) {
        ProgramRunner.tap(zoom.findViewById(R.id.fileUploadSelectBtn));
        Shadows.shadowOf(zoom).receiveResult(Shadows.shadowOf(zoom).getNextStartedActivity(), Activity.RESULT_OK, new android.content.Intent().setData(picked));
        runner.step();
        com.vallevel.activity.zoom.ZoomStart.answersYes(runner, zoom.findViewById(R.id.fileUploadSubmitBtn));
        View slot = ((android.view.ViewGroup) zoom.findViewById(R.id.fileUploadFileLayout)).getChildAt(0);
        assertTrue(runner.describe(), runner.runUntil(() -> records().size() == 1 && slot.getTag() instanceof com.vallevel.domain.RecordItem
                && records().get(0).getId().equals(((com.vallevel.domain.RecordItem) slot.getTag()).getId()), 10000));
        return new java.io.File(com.vallevel.standard.service.common.Utils.getRecordingFilePath(records().get(0).getId(), ".txt"));
    }

    /** The student's records of Harbour Vanes kept on the device. */
    private static java.util.List<com.vallevel.standard.service.database.bean.SessionRecordingBase> records() {
        return new com.jaltedor.service.download.SessionRecordingStore(ProgramRunner.app()).getRecordings(STUDENT, VANES);
    }

    @Test
    @Config(shadows = PageWebViewShadow.class, qualifiers = "land")
    public void aZoomLessonOpenedOnlineShowsItsQuestionAndTheCloudKeepsTheAnswer() throws Exception {
        playCurrents();
        String kept = cloudContents(CURRENTS);
        assertTrue(kept, kept.contains("\"studentAnswer\":{\"questionId\":\"" + CURRENTS_ASKED + "\""));
    }

    @Test
    @Config(shadows = PageWebViewShadow.class, qualifiers = "land")
    public void aDownloadedZoomLessonOpenedOnlineKeepsItsWorkOnTheLocalServiceForItsRow() throws Exception {
        download(runner, "Harbour Currents");
        playCurrents();
        assertEquals("100% done", done(session(runner, runner.logInToMain("offstudent1", "offstudent1&pw"), "Harbour Currents")));
    }

    /** Harbour Currents opened at its question (openCurrents): the question is answered (right), and the lesson is left at its end. */
    private void playCurrents() throws Exception {
        com.vallevel.activity.zoom.SessionContentV3Activity zoom = openCurrents();
        com.vallevel.activity.zoom.ZoomStart.submits(zoom, "Atlantic");
        assertTrue(runner.describe(), runner.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.mBtnExit) != null, 20000));
        ProgramRunner.tap(ShadowDialog.getLatestDialog().findViewById(R.id.mBtnExit));
        assertTrue(runner.describe(), runner.runUntil(zoom::isFinishing, 10000));
    }

    private com.vallevel.activity.zoom.SessionContentV3Activity openCurrents() throws Exception {
        return openZoom("Harbour Currents", CURRENTS, CURRENTS_ASKED);
    }

    /**
     * offstudent1 signs in and opens the lesson so titled (a reading, then the question) from its row on My stuff on the Zoom screen:
     * the served pages tell the screen it may go on, past the reading to the question.
     */
    private com.vallevel.activity.zoom.SessionContentV3Activity openZoom(String title, String sessionId, String questionId) throws Exception {
        runner.bindable(com.vallevel.service.SessionContentAIDLService.class);
        ProgramRunner.tap(session(runner, runner.logInToMain("offstudent1", "offstudent1&pw"), title).findViewById(R.id.sessionBg));
        Activity screen = runner.runUntil(com.vallevel.activity.zoom.SessionContentV3Activity.class, 30000);
        assertTrue(runner.describe() + ShadowToast.getTextOfLatestToast(), screen instanceof com.vallevel.activity.zoom.SessionContentV3Activity);
        com.vallevel.activity.zoom.SessionContentV3Activity zoom = (com.vallevel.activity.zoom.SessionContentV3Activity) screen;
        SessionScreenTest.pageShown(runner, zoom, sessionId, questionId);
        com.vallevel.activity.zoom.ZoomStart.pageLoads(zoom);
        ProgramRunner.tap(zoom.findViewById(R.id.mSubmitTool));
        SessionScreenTest.pageShown(runner, zoom, sessionId, questionId);
        runner.runUntil(Void.class, 1000);
        com.vallevel.activity.zoom.ZoomStart.pageLoads(zoom);
        return zoom;
    }

    /** The student list's sign-up form, filled in for Sam Shore with the user name, sent. */
    private Activity signUp(StudentListActivity_v2 list, String userName) {
        ProgramRunner.tap(list.findViewById(R.id.btn_register));
        Activity form = runner.runUntil(com.vallevel.activity.StudentRegisterActivity.class, 5000);
        ((android.widget.EditText) form.findViewById(R.id.edit_text_firstname)).setText("Sam");
        ((android.widget.EditText) form.findViewById(R.id.edit_text_lastname)).setText("Shore");
        ((android.widget.EditText) form.findViewById(R.id.edit_text_username)).setText(userName);
        ((android.widget.EditText) form.findViewById(R.id.edit_text_password)).setText("sampw");
        ProgramRunner.tap(form.findViewById(R.id.btn_sgin_up));
        return form;
    }

    /** Offline, the downloaded session's code on the session code screen: its student tiles. */
    private StudentListActivity_v2 studentList() {
        JoinSessionTest.go(codeScreen(), "OFF173");
        Activity list = runner.runUntil(StudentListActivity_v2.class, 20000);
        assertTrue(runner.describe(), list instanceof StudentListActivity_v2);
        return (StudentListActivity_v2) list;
    }

    /** The student's tile, the password, sign in: the session's first question. */
    private SessionContentV3Activity signIn(StudentListActivity_v2 list) {
        android.widget.AdapterView<?> tiles = list.findViewById(R.id.mGVStudent);
        assertTrue(runner.describe(), runner.runUntil(() -> tiles.getAdapter().getCount() == 1, 10000));
        ProgramRunner.tap(tiles.getChildAt(0));
        Activity login = runner.runUntil(com.vallevel.activity.StudentItemLoginActivity.class, 5000);
        ((android.widget.EditText) login.findViewById(R.id.student_item_input_password)).setText("offstudent1&pw");
        ProgramRunner.tap(login.findViewById(R.id.btn_sgin_in));
        Activity screen = runner.runUntil(SessionContentV3Activity.class, 20000);
        assertTrue(runner.describe(), screen instanceof SessionContentV3Activity);
        SessionScreenTest.pageShown(runner, screen, HARBOUR, QUESTION);
        return (SessionContentV3Activity) screen;
    }

    /** The questions the screen has loaded. */
    @SuppressWarnings("unchecked")
    private static java.util.List<com.vallevel.domain.Question2> questions(SessionContentV3Activity screen) {
        try {
            java.lang.reflect.Field field = SessionContentV3Activity.class.getDeclaredField("questions");
            field.setAccessible(true);
            return (java.util.List<com.vallevel.domain.Question2>) field.get(screen);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
