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
public final class ZoomStart {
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

    /** The page in front hands the typed answer in through window.androidEQ, as the submit tool's script reads the page. */
    public static void handIn(SessionContentV3Activity screen, String answer) throws Exception {
        WebView page = screen.getWebView();
        com.vallevel.core.SessionScreenTest.pageHandsIn(page, String.valueOf(Shadows.shadowOf(page).getLastLoadedUrl()), screen.currentQuestion, answer);
    }

    /** The device's WebView finishes loading the page in front and runs its load script: the status it hands window.androidEQ.setEqlControl. */
    public static void pageLoads(SessionContentV3Activity screen) throws Exception {
        WebView page = screen.getWebView();
        Shadows.shadowOf(page).getWebViewClient().onPageFinished(page, page.getUrl());
        pageRuns(page, served(page), "window.onload=function(){");
    }

    /** What the server serves for the page the WebView loaded last. */
    private static String served(WebView page) throws Exception {
        return com.vallevel.core.SessionScreenTest.served(String.valueOf(Shadows.shadowOf(page).getLastLoadedUrl()));
    }

    /** The page (its html) runs the status call that follows the given script text (its load, or a button's function). */
    private static void pageRuns(WebView page, String html, String script) throws Exception {
        java.util.regex.Matcher status = java.util.regex.Pattern.compile(java.util.regex.Pattern.quote(script) + "control\\('([^']*)'\\)").matcher(html);
        if (status.find()) {
            Object bridge = Shadows.shadowOf(page).getJavascriptInterface("androidEQ");
            java.lang.reflect.Method control = bridge.getClass().getMethod("setEqlControl", String.class);
            control.setAccessible(true);
            control.invoke(bridge, status.group(1));
        }
    }

    /** The page's Next (tapped in the page) asks the screen to turn the page: the screen asks the page for its answer by a script, and the page hands the typed answer in. */
    public static void submits(SessionContentV3Activity screen, String answer) throws Exception {
        com.vallevel.core.PageWebViewShadow page = org.robolectric.shadow.api.Shadow.extract(screen.getWebView());
        page.script = null;
        next(screen);
        org.junit.Assert.assertTrue("the screen asks the page for no answer: " + page.script,
                page.script != null && page.script.contains("window.androidEQ.getUserAnswer("));
        handIn(screen, answer);
    }

    /** The page's Next, tapped in the page. */
    public static void next(SessionContentV3Activity screen) throws Exception {
        WebView page = screen.getWebView();
        String html = served(page);
        org.junit.Assert.assertTrue(html.contains("<button id='next' onclick='next()'>Next</button>"));
        pageRuns(page, html, "function next(){");
    }
}
