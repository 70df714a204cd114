package com.vallevel.core;

import android.app.Activity;

import com.vallevel.activity.MainActivityV4;
import com.vallevel.activity.zoom.SessionContentV3Activity;
import com.vallevel.api.ActivityStart;
import com.vallevel.domain.SessionExtend;
import com.vallevel.domain.ZoomSession;
import com.vallevel.service.SessionContentAIDLService;
import com.vallevel.standard.activity.sdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import us.zoom.sdk.MeetingStatus;
import us.zoom.sdk.ZoomSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Issue 7: a Zoom-backed session is joined through the Zoom stand-in and opens the Zoom session screen. */
@RunWith(RobolectricTestRunner.class)
public class ZoomSessionTest {
    static final String SESSION = "c0de0008-0000-4000-8000-000000000002";

    private ProgramRunner runner;
    private SessionContentV3Activity screen;

    @Before
    public void setUp() throws Exception {
        runner = new ProgramRunner();
        runner.useCustomServer();
    }

    /** As the My stuff list's openSession starts a session that uses Zoom, for user. */
    private MainActivityV4 openAs(String user, String password) {
        MainActivityV4 main = runner.logInToMain(user, password);
        runner.bindable(SessionContentAIDLService.class);
        // What the My stuff list's openSession builds for a session that uses Zoom.
        SessionExtend extend = new SessionExtend();
        ZoomSession zoomSession = new ZoomSession();
        zoomSession.setMySessionId(SESSION);
        zoomSession.setMySessionType("SelfPaced");
        zoomSession.setmScreenRatio(AppUtils.getScreenRatio(main));
        zoomSession.setmSessionContentGoBackType(2);
        zoomSession.setAllowEditAfterSubmit(false);
        zoomSession.setClientShowResult("All");
        zoomSession.setOfflineSession(false);
        zoomSession.setmSessionTitle("Live Volcanoes");
        zoomSession.setmSessionIsPortrait(false);
        zoomSession.setBusiness(EQLApplication.getInstance().isSessionValid());
        zoomSession.setSchoolLogo(EQLApplication.getInstance().getSessionToken());
        zoomSession.setCourseBookLogoUrl("");
        zoomSession.setSessionExtend(extend);
        ActivityStart.StartSessionContentWithZoomStartActivity(main, "8123456789", "lava", zoomSession);
        return main;
    }

    @After
    public void tearDown() {
        runner.stop();
    }

    @Test
    public void joinsTheMeetingAndOpensTheSessionScreenWithItsSession() {
        openAs("learner8", "learner8pw");
        Activity opened = runner.runUntil(SessionContentV3Activity.class, 30000);
        assertTrue(runner.describe(), opened instanceof SessionContentV3Activity);
        screen = (SessionContentV3Activity) opened;
        assertEquals(MeetingStatus.MEETING_STATUS_INMEETING, ZoomSDK.getInstance().getMeetingService().getMeetingStatus());
        // The meeting screen the SDK opened (the transition) handed its join URL on to the session screen.
        assertEquals("zoommtg://zoom.us/join?confno=8123456789&pwd=lava", screen.getIntent().getStringExtra("urlAction"));
        assertEquals(SESSION, EQLApplication.getInstance().getZoomSession().getMySessionId());
    }

    @Test
    public void aSchoolWithoutAZoomKeyJoinsNoMeeting() {
        // Riverside Academy has no SDK key: the start screen says so and closes.
        openAs("student1", "student1pw");
        Activity start = runner.runUntil(com.vallevel.activity.zoom.SessionContentWithZoomStartActivity.class, 20000);
        runner.runUntil(Void.class, 1000);
        assertTrue(start.isFinishing());
        assertEquals(start.getString(R.string.zoom_initialized_not_successfully), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
