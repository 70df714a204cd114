package com.vallevel.core;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.vallevel.activity.LiveMeetingActivity;
import com.vallevel.activity.LiveMeetingStartActivity;
import com.vallevel.activity.MainActivityV4;
import com.vallevel.api.ActivityStart;
import com.vallevel.service.AIDLService;
import com.vallevel.service.SessionContentAIDLService;
import com.vallevel.standard.activity.sdk.R;
import com.vallevel.standard.service.activity.QRDetailsActivity_v2;
import com.vallevel.standard.service.activity.WebPageWithZoomActivity;
import com.vallevel.standard.service.core.AppApplication;
import com.vallevel.standard.service.database.contract.ZoomInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiveMeetingTest {
    private ProgramRunner runner;

    @Before
    public void setUp() throws Exception {
        runner = new ProgramRunner();
    }

    @After
    public void tearDown() {
        runner.stop();
    }

    private MainActivityV4 logInToMain(String user, String password) {
        runner.useCustomServer();
        runner.bindable(AIDLService.class, SessionContentAIDLService.class);
        return runner.logInToMain(user, password);
    }

    private void stepUntil(java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            runner.step();
        }
        assertTrue(runner.describe(), done.getAsBoolean());
    }

    /** The names of the live screen's panels (description, question list, send) that show, joined by spaces. */
    static String panelsShown(Activity screen) {
        StringBuilder shown = new StringBuilder();
        for (int id : new int[] {R.id.liveSessionDescLayout, R.id.liveSessionQuestionListLayout, R.id.sendQuestionLayout}) {
            if (screen.findViewById(id).isShown()) {
                shown.append(shown.length() == 0 ? "" : " ").append(screen.getResources().getResourceEntryName(id));
            }
        }
        return shown.toString();
    }

    /** AIDLService hands the user (a LoginUser, whose Session2 holds a TimeZone) as Gson JSON: on JDK 17 this needs java.util opened to Gson, as the surefire argLine --add-opens java.base/java.util=ALL-UNNAMED does. */
    @Test
    public void studentJoinsTheZoomMeetingIsLoggedIntoTheHubAndLeaves() {
        MainActivityV4 main = logInToMain("livestudent1", "livestudent1pw");
        ActivityStart.StartLiveMeetingActivity(main, "81234567890", "m33t", "live-meeting-9", "Algebra live", "Chapter 3");
        // The Zoom stand-in joins and shows the app's meeting screen, which hands over to the live meeting.
        Activity meeting = runner.runUntil(LiveMeetingActivity.class, 10000);
        assertTrue(runner.describe(), meeting instanceof LiveMeetingActivity);

        // The meeting screen reads the live session over AIDLService and logs the student into ExamHub with it.
        stepUntil(() -> !runner.server.hub.calls("StudentLogin").isEmpty());
        JsonObject login = runner.server.hub.calls("StudentLogin").get(0);
        assertEquals("ExamHub", login.get("hub").getAsString());
        assertEquals("live-meeting-9", login.getAsJsonArray("args").get(0).getAsString());
        assertEquals("b7d2e4f6-2222-4c3d-8e9f-000000000101", login.get("userId").getAsString());
        assertEquals("Algebra live", ((TextView) meeting.findViewById(R.id.liveSessionDesc)).getText().toString());

        // The screen opens waiting, with none of its panels; the menu button opens the description with its Leave.
        assertEquals("", panelsShown(meeting));
        ProgramRunner.tap(meeting.findViewById(R.id.sessionDescMenuBtn));
        assertEquals("liveSessionDescLayout", panelsShown(meeting));

        // Leaving ends the meeting: the meeting screen closes and the student is logged out of the hub.
        ProgramRunner.tap(meeting.findViewById(R.id.liveSessionLeaveBtn));
        assertTrue(meeting.isFinishing());
        runner.closeFinished();
        stepUntil(() -> !runner.server.hub.calls("StudentLogout").isEmpty());
        assertEquals("live-meeting-9", runner.server.hub.calls("StudentLogout").get(0).getAsJsonArray("args").get(0).getAsString());
    }

    @Test
    public void schoolWithoutSdkKeyGetsTheMessageAndTheMeetingScreenLeaves() {
        MainActivityV4 main = logInToMain("annexstudent1", "annexstudent1pw");
        ActivityStart.StartLiveMeetingActivity(main, "81234567890", "m33t", "live-meeting-9", "Algebra live", "Chapter 3");
        runner.step();
        Activity start = runner.current;
        assertTrue(runner.describe(), start instanceof LiveMeetingStartActivity);
        assertEquals(start.getString(R.string.zoom_initialized_not_successfully), ShadowToast.getTextOfLatestToast());
        runner.runUntil(LiveMeetingActivity.class, 1000);
        assertFalse(runner.current instanceof LiveMeetingActivity);
    }

    /** The service build: a session run in a meeting opens the meeting screen, which reads its page from the Zoom service. */
    @Test
    @Config(application = AppApplication.class)
    public void serviceMeetingScreenLoadsTheSessionLinkGivenByTheZoomService() {
        runner.bindable(com.vallevel.standard.service.aidlservice.SessionContentAIDLService.class);
        ZoomInfo zoomInfo = new ZoomInfo();
        zoomInfo.setUseZoom(true);
        zoomInfo.setMeetingId("81234567890");
        Intent start = new Intent(ProgramRunner.app(), QRDetailsActivity_v2.class).putExtra("sessionId", "s-42")
                .putExtra("sessionCode", "4242").putExtra("sessionType", "Interactive").putExtra("zoomInfo", zoomInfo);
        QRDetailsActivity_v2 details = Robolectric.buildActivity(QRDetailsActivity_v2.class, start).setup().get();
        Intent next = shadowOf(details).getNextStartedActivity();
        assertEquals(WebPageWithZoomActivity.class.getName(), next.getComponent().getClassName());
        WebPageWithZoomActivity meeting = Robolectric.buildActivity(WebPageWithZoomActivity.class, next).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        String url = shadowOf((WebView) meeting.findViewById(com.vallevel.standard.service.sdk.R.id.mWebPage)).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/session?sessionCode=4242&sessionId=s-42&type=Interactive"));
    }
}
