package com.vallevel.activity.zoom;

import android.webkit.WebView;

import com.google.gson.GsonBuilder;
import com.vallevel.activity.MainActivityV4;
import com.vallevel.api.ActivityStart;
import com.vallevel.core.AppUtils;
import com.vallevel.core.EQLApplication;
import com.vallevel.domain.Session2;
import com.vallevel.domain.ZoomSession;

import org.robolectric.Shadows;

/** What the app's openers hand the Zoom start screen for a session that uses Zoom, and the page's answer bridge. */
final class ZoomStart {
    private ZoomStart() {
    }

    /** Starts the session (the server's JSON of it) as an opener does, with its type and back type. */
    static void start(MainActivityV4 main, String sessionJson, String type, int goBackType) {
        Session2 session = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(sessionJson, Session2.class);
        ZoomSession zoomSession = new ZoomSession();
        zoomSession.setMySessionId(session.getId2());
        zoomSession.setMySessionType(type);
        zoomSession.setmScreenRatio(AppUtils.getScreenRatio(main));
        zoomSession.setmSessionContentGoBackType(goBackType);
        zoomSession.setAllowEditAfterSubmit(session.isAllowEditAfterSubmit());
        zoomSession.setClientShowResult(session.getClientShowResult());
        zoomSession.setOfflineSession(false);
        zoomSession.setmSessionTitle(session.getTitle());
        zoomSession.setmSessionAnim(session.getAnim());
        zoomSession.setmSessionIsPortrait(session.isPortrait());
        zoomSession.setBusiness(EQLApplication.getInstance().isSessionValid());
        zoomSession.setSchoolLogo(EQLApplication.getInstance().getSessionToken());
        zoomSession.setCourseBookLogoUrl("");
        zoomSession.setSessionExtend(session.buildExtend());
        ActivityStart.StartSessionContentWithZoomStartActivity(main, session.getZoomMeetingIdValue(), session.getZoomMeetingPwd(), zoomSession);
    }

    /** The page hands its answer and its key in through window.androidEQ. */
    static void handIn(WebView page, String answer, String key) throws Exception {
        Object bridge = Shadows.shadowOf(page).getJavascriptInterface("androidEQ");
        java.lang.reflect.Method m = bridge.getClass().getMethod("getUserAnswer", String.class, String.class, String.class, boolean.class);
        m.setAccessible(true);
        m.invoke(bridge, answer, key, "false", false);
    }
}
