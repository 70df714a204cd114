/*
 * Robolectric tests that drive the app's "Me" screen, reached from the main screen's head button,
 * against the runner's custom server. Each test gets a fresh ProgramRunner from setUp and stops it
 * in tearDown. The helpers openMe and tapOpens chain taps with runUntil waits, so each check
 * starts from a screen that has really opened. The nested Gallery provider answers media queries
 * with one picture row for the avatar upload test, and the file-list helpers find rows and web
 * views by walking the view tree.
 */
package com.vallevel.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import com.folioreader.ui.activity.FolioActivity;
import com.github.barteksc.pdfviewer.PDFView;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.vallevel.activity.view.EQLCheckBoxView;

import com.vallevel.activity.CertificateListActivity;
import com.vallevel.activity.ChangePasswordActivity;
import com.vallevel.activity.LoginByUserActivity_v3;
import com.vallevel.activity.MainActivityV4;
import com.vallevel.activity.MeActivity;
import com.vallevel.activity.MeHeadActivity;
import com.vallevel.activity.PersonalFileListActivity;
import com.vallevel.activity.ViewPdfActivity;
import com.vallevel.activity.WebPageAutoActivity;
import com.vallevel.activity.WebPageLandscapeActivity;
import com.vallevel.standard.activity.sdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeScreenTest {
    /**
     * Replaced before every test and stopped after it, so no state is carried from one test into
     * the next.
     */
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

    /**
     * Logs in, taps the head button and waits up to 10000 ms for MeActivity; on failure
     * runner.describe() becomes the assertion message, so the report shows where the runner stood.
     */
    private Activity openMe(String user, String pw) {
        MainActivityV4 main = runner.logInToMain(user, pw);
        ProgramRunner.tap(main.findViewById(R.id.headBtn));
        Activity me = runner.runUntil(MeActivity.class, 10000);
        assertTrue(runner.describe(), me instanceof MeActivity);
        return me;
    }

    /**
     * Taps the view with that id on from and waits for the given screen; isInstance checks
     * whatever runUntil returned, so a timeout or a different screen fails here rather than later
     * with a ClassCastException.
     */
    private Activity tapOpens(Activity from, int id, Class<?> screen) {
        ProgramRunner.tap(from.findViewById(id));
        Activity opened = runner.runUntil(screen, 10000);
        assertTrue(runner.describe(), screen.isInstance(opened));
        return opened;
    }

    /**
     * Gives VISIBLE, INVISIBLE or GONE; an id missing from the layout makes findViewById return
     * null and this throws NullPointerException.
     */
    private static int visibility(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    @Test
    public void studentMenuOpensEachEntry() {
        Activity me = openMe("mestudent", "mestudentpw");
        TextView name = me.findViewById(R.id.headName);
        assertEquals("Mia Meadows", name.getText().toString());
        assertNotNull(name.getTypeface());
        assertEquals(View.GONE, visibility(me, R.id.uploadSDCardAnswer));

        // Every entry is tapped on the same Me activity, so each tap depends on its views still
        // taking clicks after the previous screen opened on top.
        tapOpens(me, R.id.changePassword, ChangePasswordActivity.class);
        tapOpens(me, R.id.changeHead, MeHeadActivity.class);
        tapOpens(me, R.id.personalFile, PersonalFileListActivity.class);
        tapOpens(me, R.id.certificatesUserBtn, CertificateListActivity.class);
        Activity report = tapOpens(me, R.id.report, WebPageLandscapeActivity.class);
        // Void.class names no screen, so here it only serves as a wait of up to 1000 ms for the
        // report page to load.
        runner.runUntil(Void.class, 1000);
        String url = shadowOf((WebView) report.findViewById(R.id.mWebPage)).getLastLoadedUrl();
        assertEquals(EQLApplication.getInstance().getBaseUrl(me) + "student/report/detail", url);
        // The report page is only authenticated if the cookie for its URL carries auth=; the
        // cookie string is the failure message.
        assertTrue(CookieManager.getInstance().getCookie(url), CookieManager.getInstance().getCookie(url).contains("auth="));

        ProgramRunner.tap(me.findViewById(R.id.clearSession));
        runner.runUntil(Void.class, 1500);
        assertEquals(me.getString(R.string.clear_session_success), ShadowToast.getTextOfLatestToast());

        // Calendar Info lists the device's calendars: it has none.
        ProgramRunner.tap(me.findViewById(R.id.calendarAccounts));
        // One step lets the calendar dialog show before its text is read.
        runner.step();
        assertEquals("Not Found", JoinSessionTest.alertText());
    }

    @Test
    public void teacherMenuHasNoFilesReportOrCertificates() {
        Activity me = openMe("meteacher", "meteacherpw");
        assertEquals(View.VISIBLE, visibility(me, R.id.changeHead));
        assertEquals(View.VISIBLE, visibility(me, R.id.changePassword));
        assertEquals(View.GONE, visibility(me, R.id.personalFile));
        assertEquals(View.GONE, visibility(me, R.id.report));
        assertEquals(View.GONE, visibility(me, R.id.certificatesUserBtn));
    }

    @Test
    public void logOutReturnsToLoginAndForgetsRememberMe() {
        // Unlike openMe, this test goes through the launch and login screens itself so that it can
        // tick remember-me before logging in.
        runner.launch(com.vallevel.activity.LaunchActivity_.class);
        Activity login = runner.runUntil(LoginByUserActivity_v3.class, 20000);
        ((EditText) login.findViewById(R.id.usernameText)).setText("mestudent");
        ((EditText) login.findViewById(R.id.passwordText)).setText("mestudentpw");
        ((EQLCheckBoxView) login.findViewById(R.id.rememberMeView)).setChecked(true);
        ProgramRunner.tap(login.findViewById(R.id.mBtnGo));
        Activity main = runner.runUntil(MainActivityV4.class, 20000);
        ProgramRunner.tap(main.findViewById(R.id.headBtn));
        Activity me = runner.runUntil(MeActivity.class, 10000);

        ProgramRunner.tap(me.findViewById(R.id.logout_eql));
        runner.step();
        // One step after the logout tap must finish both the Me screen and the main screen beneath
        // it.
        assertTrue(me.isFinishing() && main.isFinishing());
        assertFalse(AppUtils.isRememberPassword(me, true));
        // Marks main as the runner's current screen, so returnTo comes back from it to the login
        // activity kept from earlier.
        runner.current = main;
        runner.returnTo(login);
        assertFalse(login.isFinishing());
        assertFalse(((EQLCheckBoxView) login.findViewById(R.id.rememberMeView)).getChecked());
    }

    /** The device's gallery: one picture, as the media store lists it. */
    public static class Gallery extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself; it must be set before any query,
         * or query throws NullPointerException on picture.getPath().
         */
        static File picture;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Builds a single row whose columns follow the projection: _id gives 1, _data the
            // picture path, _display_name "holiday.jpg" and every other column 0. For example,
            // ["_id", "_data"] gives [1, path]. A null projection throws.
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                row[i] = "_id".equals(projection[i]) ? 1 : "_data".equals(projection[i]) ? picture.getPath()
                        : "_display_name".equals(projection[i]) ? "holiday.jpg" : 0;
            }
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The same MIME type is returned for every URI.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void avatarPickedFromTheGalleryIsUploadedAndServedBack() throws Exception {
        // A 64×48 JPEG with one red pixel gives the upload a real, non-empty image.
        Gallery.picture = File.createTempFile("holiday", ".jpg");
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        img.setRGB(3, 3, 0xff0000);
        ImageIO.write(img, "jpg", Gallery.picture);
        Robolectric.setupContentProvider(Gallery.class, "media");
        // The URI ends in 1 to match the _id column that query returns. Each call opens a new
        // FileInputStream; FileNotFoundException is wrapped because the supplier cannot throw
        // checked exceptions.
        shadowOf(ProgramRunner.app().getContentResolver()).registerInputStreamSupplier(
                Uri.parse("content://media/external/images/media/1"), () -> {
                    try {
                        return new FileInputStream(Gallery.picture);
                    } catch (FileNotFoundException e) {
                        throw new IllegalStateException(e);
                    }
                });
        // Both storage permissions are granted up front, so the picker does not stop at a
        // permission request.
        shadowOf((Application) ProgramRunner.app()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");

        Activity me = openMe("mestudent", "mestudentpw");
        Activity head = tapOpens(me, R.id.changeHead, MeHeadActivity.class);
        // The current photo is fetched first; submit stays off until a picture is picked.
        runner.runUntil(Void.class, 500);
        assertFalse(head.findViewById(R.id.submitBtn).isEnabled());
        ProgramRunner.tap(head.findViewById(R.id.libraryBtn));
        runner.runUntil(Void.class, 1000);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // The picker's grid holds the single picture from Gallery, so child 0 is the one to pick.
        GridView grid = (GridView) shadowOf(picker).getView();
        ProgramRunner.tap(grid.getChildAt(0));
        ProgramRunner.tap(picker.getButton(AlertDialog.BUTTON_POSITIVE));
        runner.step();
        assertTrue(head.findViewById(R.id.submitBtn).isEnabled());

        ProgramRunner.tap(head.findViewById(R.id.submitBtn));
        // The upload runs over several looper steps; capping the loop at 50 steps means a stalled
        // upload fails at the next assertion instead of hanging.
        for (int i = 0; i < 50 && !head.isFinishing(); i++) {
            runner.step();
        }
        assertTrue(runner.describe(), head.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(head).getResultCode());
        String photo = EQLApplication.getInstance().getUserData().getPhoto();
        assertTrue(photo, photo.startsWith(EQLApplication.getInstance().getBaseUrl(me) + "api/account/avatar/"));

        // The server now answers the new photo for the account, and serves its picture.
        tapOpens(me, R.id.changeHead, MeHeadActivity.class);
        runner.runUntil(Void.class, 1500);
        assertEquals(photo.substring(EQLApplication.getInstance().getBaseUrl(me).length()),
                EQLApplication.getInstance().getUserData().getPhoto());
        // Fetches the avatar straight over HTTP, outside the app, to prove the server serves a
        // non-empty JPEG at that URL.
        HttpURLConnection get = (HttpURLConnection) new URL(photo).openConnection();
        assertEquals(200, get.getResponseCode());
        assertEquals("image/jpeg", get.getContentType());
        assertTrue(get.getInputStream().readAllBytes().length > 0);
    }

    private Activity openFiles() {
        Activity me = openMe("mestudent", "mestudentpw");
        Activity files = tapOpens(me, R.id.personalFile, PersonalFileListActivity.class);
        // Waits 1500 ms so the list can fill from the server before rows are searched.
        runner.runUntil(Void.class, 1500);
        return files;
    }

    /** The file list's row whose name starts with title, or null. */
    private static View row(Activity files, String title) {
        RecyclerView list = files.findViewById(R.id.recyclerView);
        // Only children currently laid out in the RecyclerView are scanned, so a row scrolled out
        // of view is reported as null.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (runnerText(row).startsWith(title)) {
                return row;
            }
        }
        return null;
    }

    /**
     * Depth-first search that returns the first WebView found; a view that is neither a WebView
     * nor a ViewGroup ends the loop at once and yields null.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = findWebView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String runnerText(View row) {
        // Assumes every row is a ViewGroup whose second child is the title TextView; any other
        // layout throws ClassCastException.
        return String.valueOf(((TextView) ((ViewGroup) row).getChildAt(1)).getText());
    }

    @Test
    public void personalFilesOpenTheirEpubAndWebLink() {
        Activity files = openFiles();
        assertNotNull(runner.describe(), row(files, "Class rules"));
        // A file from another folder must not appear among the rows.
        assertNull("another folder's file", row(files, "Week 1 handout"));

        ProgramRunner.tap(row(files, "Reading guide"));
        Activity reader = runner.runUntil(FolioActivity.class, 10000);
        assertTrue(runner.describe(), reader instanceof FolioActivity);
        // The WebView is searched for again on each poll, and the wait ends once it reports a
        // loaded URL or after 10000 ms.
        runner.runUntil(() -> shadowOf(findWebView(reader.getWindow().getDecorView())).getLastLoadedUrl() != null, 10000);
        String chapter = shadowOf(findWebView(reader.getWindow().getDecorView())).getLastLoadedUrl();
        assertTrue(chapter, chapter.endsWith("OEBPS/chapter1.xhtml"));

        View link = row(files, "School library");
        // Child 0 is the row's not-yet-viewed mark: it is VISIBLE now and must turn INVISIBLE once
        // the page has loaded.
        assertEquals(View.VISIBLE, ((ViewGroup) link).getChildAt(0).getVisibility());
        ProgramRunner.tap(link);
        Activity page = runner.runUntil(WebPageAutoActivity.class, 10000);
        runner.runUntil(Void.class, 1000);
        WebView web = page.findViewById(R.id.mWebPage);
        // Web links open through the cloud's asset endpoint, with the file's id appended.
        String url = EQLApplication.getInstance().getCloudUrl() + "api/asset/f13e0000-0000-4000-8000-000000000003";
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // The page loads as the browser would; the list then shows the link as viewed.
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        runner.runUntil(Void.class, 1000);
        assertEquals(View.INVISIBLE, ((ViewGroup) row(files, "School library")).getChildAt(0).getVisibility());
    }

    @Test
    public void pdfIsDownloadedAndMarkedViewedButItsRendererFailsToLoad() {
        Activity files = openFiles();
        ProgramRunner.tap(row(files, "Class rules"));
        Activity pdf = runner.runUntil(ViewPdfActivity.class, 10000);
        runner.runUntil(Void.class, 3000);
        // The download is saved in the app's download directory under the file id plus ".pdf"; 586
        // is the exact byte count expected for it.
        File copy = new File(AppUtils.getDownloadDir(pdf), "f13e0000-0000-4000-8000-000000000001.pdf");
        assertEquals(586, copy.length());
        assertEquals(View.INVISIBLE, ((ViewGroup) row(files, "Class rules")).getChildAt(0).getVisibility());
        // The renderer's native part does not load on the JVM: its load error leaves no pages and
        // the viewer open with its close button.
        assertEquals(0, ((PDFView) pdf.findViewById(R.id.docViewV2)).getPageCount());
        // Closing must finish the viewer even though the renderer loaded no pages.
        ProgramRunner.tap(pdf.findViewById(R.id.mPdfBtnClose));
        assertTrue(pdf.isFinishing());
    }
}
