/*
 * Drives the app under Robolectric through a ProgramRunner against a custom server: it signs in as
 * a certificate student, goes from the main screen's head button to the Me screen, then opens the
 * certificate list. setUp stores that list in the list field, and every test starts from it. The
 * tests check how in-progress and earned certificates are grouped, which sessions are locked or
 * open, and how an earned certificate's image is shown and closed. The row and certificates
 * helpers read the list and runner that setUp sets, and tearDown stops the runner after each test.
 */
package com.vallevel.core;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.vallevel.activity.CertificateEarnImgActivity;
import com.vallevel.activity.CertificateListActivity;
import com.vallevel.activity.CertificateSessionsActivity;
import com.vallevel.activity.MeActivity;
import com.vallevel.activity.view.StickyHeadersListView;
import com.vallevel.certificate.CertificateListAdapter;
import com.vallevel.activity.SessionContentV3Activity_;
import com.vallevel.standard.activity.sdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CertificateTest {
    private ProgramRunner runner;
    private Activity list;

    @Before
    public void setUp() throws Exception {
        runner = new ProgramRunner();
        runner.useCustomServer();
        ProgramRunner.tap(runner.logInToMain("certstudent", "certstudentpw").findViewById(R.id.headBtn));
        Activity me = runner.runUntil(MeActivity.class, 10000);
        ProgramRunner.tap(me.findViewById(R.id.certificatesUserBtn));
        list = runner.runUntil(CertificateListActivity.class, 10000);
        // Gives the list extra time with Void as the target, so its rows are laid out before the
        // tests search them.
        runner.runUntil(Void.class, 1500);
        // The message is the runner's description of the current screen, so a failure shows where
        // the app ended up.
        assertTrue(runner.describe(), list instanceof CertificateListActivity);
    }

    @After
    public void tearDown() {
        runner.stop();
    }

    /** The row of a list whose title view (id) shows text. */
    private static View row(ListView view, int titleId, String text) {
        for (int i = 0; i < view.getChildCount(); i++) {
            TextView title = view.getChildAt(i).findViewById(titleId);
            // Rows without that title view, such as section headers, give null and are skipped.
            // contentEquals compares the CharSequence without turning it into a String.
            if (title != null && text.contentEquals(title.getText())) {
                return view.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    private ListView certificates() {
        // The rows belong to the ListView wrapped inside the sticky-header view, so child lookups
        // must go through getWrappedList.
        return ((StickyHeadersListView.StickyListHeadersListView) list.findViewById(R.id.scroll)).getWrappedList();
    }

    @Test
    public void studentSeesEarnedAndOpenCertificatesApart() {
        String screen = runner.describe();
        assertTrue(screen, screen.contains("Certificates in progress") && screen.contains("Earned certificates"));
        StickyHeadersListView.StickyListHeadersListView sticky = list.findViewById(R.id.scroll);
        // The adapter is unwrapped to reach CertificateListAdapter, which exposes each item's
        // response and its header id.
        CertificateListAdapter adapter = (CertificateListAdapter) sticky.getAdapter().getWrappedAdapter();
        assertEquals("Reading Skills", adapter.getItem(0).getResponse().getTitle());
        // Header id 1 groups the in-progress certificate (Reading Skills, at 1 of 3). Header id 2
        // groups the earned one (Safe Lab Practice).
        assertEquals(1, adapter.getHeaderId(0));
        assertEquals("Safe Lab Practice", adapter.getItem(1).getResponse().getTitle());
        assertEquals(2, adapter.getHeaderId(1));
        View open = row(certificates(), R.id.certificateTitle, "Reading Skills");
        assertEquals("1 / 3", ((TextView) open.findViewById(R.id.certificateProcess)).getText().toString());
        // Only an earned certificate shows the earn view.
        assertEquals(View.GONE, open.findViewById(R.id.certificateEarn).getVisibility());
        View earned = row(certificates(), R.id.certificateTitle, "Safe Lab Practice");
        assertEquals(View.VISIBLE, earned.findViewById(R.id.certificateEarn).getVisibility());
    }

    @Test
    public void sessionsShowTheirLockAndOpenInTheSessionScreen() {
        ProgramRunner.tap(row(certificates(), R.id.certificateTitle, "Reading Skills").findViewById(R.id.certificateBg));
        Activity sessions = runner.runUntil(CertificateSessionsActivity.class, 10000);
        assertTrue(runner.describe(), sessions instanceof CertificateSessionsActivity);
        ListView rows = sessions.findViewById(R.id.certificateSessionList);
        runner.runUntil(Void.class, 500);

        // Scanning was failed (40 of 100), so the session after it is locked.
        View locked = row(rows, R.id.mTitle, "Close reading");
        ProgramRunner.tap(locked);
        // One step lets the alert appear before its text is read.
        runner.step();
        // The alert names the session that blocks the locked one, here Scanning.
        assertEquals(sessions.getString(R.string.certificate_session_pre_info, "Scanning"),
                JoinSessionTest.alertText());

        View scanning = row(rows, R.id.mTitle, "Scanning");
        ProgramRunner.tap(scanning);
        Activity opened = runner.runUntil(SessionContentV3Activity_.class, 10000);
        assertTrue(runner.describe(), opened instanceof SessionContentV3Activity_);
        Intent started = opened.getIntent();
        // The session screen is started with the tapped session's id in the mySessionId extra.
        assertEquals("c14a0000-0000-4000-8000-000000000004", started.getStringExtra("mySessionId"));

    }

    @Test
    public void earnedCertificateShowsItsImage() {
        ProgramRunner.tap(row(certificates(), R.id.certificateTitle, "Safe Lab Practice").findViewById(R.id.certificateBtnLayout));
        Activity image = runner.runUntil(CertificateEarnImgActivity.class, 10000);
        assertTrue(runner.describe(), image instanceof CertificateEarnImgActivity);
        ImageView picture = image.findViewById(R.id.earnImg);
        // Steps the runner until the image loads, at most 50 times, and fails below if it never
        // does.
        for (int i = 0; i < 50 && picture.getDrawable() == null; i++) {
            runner.step();
        }
        assertNotNull(picture.getDrawable());
        assertEquals(View.GONE, image.findViewById(R.id.progressBarBody).getVisibility());
        // Its close button, below the picture, closes it.
        ProgramRunner.tap(image.findViewById(R.id.closeBtn));
        // The activity is already finishing right after the tap, with no further stepping.
        assertTrue(image.isFinishing());
    }
}
