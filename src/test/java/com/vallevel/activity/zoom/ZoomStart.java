package com.vallevel.activity.zoom;

import android.app.AlertDialog;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.google.gson.GsonBuilder;
import com.vallevel.activity.MainActivityV4;
import com.vallevel.api.ActivityStart;
import com.vallevel.core.AppUtils;
import com.vallevel.core.EQLApplication;
import com.vallevel.core.ProgramRunner;
import com.vallevel.domain.Session2;
import com.vallevel.domain.ZoomSession;
import com.vallevel.standard.activity.sdk.R;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** What the app's openers hand the Zoom start screen for a session that uses Zoom, the page's answer bridge and the photo panel's hand-in. */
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
        zoomSession.setSchoolLogo(EQLApplication.getInstance().getSessionState().getLogo());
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

    /** One photo in the device's media store (coral.jpg, 64x48), readable by the app. */
    public static void photoInDevice(android.app.Activity screen) throws Exception {
        android.graphics.Bitmap photo = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF26A69A);
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        photo.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, jpeg);
        android.content.ContentValues values = new android.content.ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "coral.jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        android.net.Uri picked = screen.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Shadows.shadowOf(screen.getContentResolver()).registerInputStreamSupplier(picked, () -> new java.io.ByteArrayInputStream(jpeg.toByteArray()));
        try (android.database.Cursor row = screen.getContentResolver().query(picked, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
            row.moveToFirst();
            java.io.File file = new java.io.File(row.getString(0));
            file.getParentFile().mkdirs();
            java.nio.file.Files.write(file.toPath(), jpeg.toByteArray());
        }
        Shadows.shadowOf(screen.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
    }

    /**
     * Photo library: the student ticks the coral photo in the picker's grid (a cancelled camera's empty row is listed
     * too), then OK.
     */
    public static void picksCoralFromLibrary(ProgramRunner runner, SessionContentV3Activity screen) {
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        ProgramRunner.tap(screen.findViewById(R.id.imgUploadLibBtn));
        org.junit.Assert.assertTrue(runner.describe(), runner.runUntil(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 20000));
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        android.widget.GridView grid = (android.widget.GridView) Shadows.shadowOf(picker).getView();
        int at = 0;
        while (!((com.guiguan.imagepicker.bean.ImageItem) grid.getAdapter().getItem(at)).path.contains("coral")) at++;
        ProgramRunner.tap(grid.getChildAt(at));
        ProgramRunner.tap(picker.getButton(AlertDialog.BUTTON_POSITIVE));
        runner.step();
    }

    /** The first slot of the photo list holds the photo (photoInDevice's, 64 wide), not the broken-image or loading picture. */
    public static void photoShown(ProgramRunner runner, SessionContentV3Activity screen) {
        android.widget.ImageView slot = ((android.view.ViewGroup) screen.findViewById(R.id.imgUploadImgLayout)).getChildAt(0).findViewById(R.id.imgBody);
        org.junit.Assert.assertTrue(runner.describe(), runner.runUntil(() -> slot.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                && ((android.graphics.drawable.BitmapDrawable) slot.getDrawable()).getBitmap().getWidth() == 64, 20000));
    }

    /** A tap on the button, then Yes in the confirm dialog that it shows. */
    public static void answersYes(ProgramRunner runner, android.view.View button) {
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        ProgramRunner.tap(button);
        org.junit.Assert.assertTrue(runner.describe(), runner.runUntil(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 10000));
        ProgramRunner.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
    }
}
