/*
 * Drives a student's live session screen against the custom test server. The student logs in, the
 * live page opens, a question is added, the screen is reopened to load that question from the
 * server, and the question is then deleted. setUp gives each test a fresh ProgramRunner pointed at
 * the custom server, and tearDown stops it. Each wait that depends on the server or the hub goes
 * through stepUntil. The panel checks reuse LiveMeetingTest.panelsShown, which names the panels in
 * view.
 */
package com.vallevel.core;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.vallevel.activity.LiveSessionContentActivity;
import com.vallevel.activity.MainActivityV4;
import com.vallevel.api.ActivityStart;
import com.vallevel.standard.activity.sdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiveSessionTest {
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

    private void stepUntil(java.util.function.BooleanSupplier done) {
        // Fails with runner.describe() as its message if the condition is not met within the 20000
        // limit given to runUntil.
        assertTrue(runner.describe(), runner.runUntil(done, 20000));
    }

    @Test
    public void studentAddsAQuestionToTheLiveSessionAndDeletesIt() {
        MainActivityV4 main = runner.logInToMain("student1", "student1pw");
        // The live URL points at the test server's own port, so both the page load and the auth
        // cookie checked below concern that server.
        String liveUrl = "http://127.0.0.1:" + runner.server.port() + "/live/lesson-7";
        ActivityStart.StartLiveSessionContentActivity(main, liveUrl, "live-7", "Live lesson", "Ask away");
        Activity live = runner.runUntil(LiveSessionContentActivity.class, 10000);
        assertTrue(runner.describe(), live instanceof LiveSessionContentActivity);
        assertEquals(liveUrl, shadowOf((WebView) live.findViewById(R.id.liveSessionWeb)).getLastLoadedUrl());
        // String.valueOf turns a missing cookie into "null". The check then fails on contains
        // instead of throwing.
        assertTrue(String.valueOf(android.webkit.CookieManager.getInstance().getCookie(liveUrl)).contains("auth="));

        // The screen opens waiting, with none of its panels; Ask opens the send panel alone.
        assertEquals("", LiveMeetingTest.panelsShown(live));
        ProgramRunner.tap(live.findViewById(R.id.sessionQuestionSendBtn));
        assertEquals("sendQuestionLayout", LiveMeetingTest.panelsShown(live));
        ((EditText) live.findViewById(R.id.liveQuestionSendContent)).setText("Why is the sky blue?");
        // No screen is Void.class, so this runUntil serves as a plain wait.
        runner.runUntil(Void.class, 2000); // the hub connects meanwhile, as a person would wait
        ProgramRunner.tap(live.findViewById(R.id.liveQuestionSendBtn));
        String added = live.getString(R.string.live_session_question_add_suc);
        // The wait ends only on the add-success string, so a toast with any other text does not
        // count as success.
        stepUntil(() -> added.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse("the send panel, Send in it, closes once the question is added", live.findViewById(R.id.liveQuestionSendBtn).isShown());
        // Exactly one row: the question just added.
        assertEquals(1, ((ListView) live.findViewById(R.id.liveSessionQuestionList)).getAdapter().getCount());

        // Opened again, the screen loads the student's questions from the server's Q&A list.
        live.finish();
        // The screen is started again after finish, so its single row has to come from the
        // server's Q&A list and not from the first screen.
        ActivityStart.StartLiveSessionContentActivity(main, liveUrl, "live-7", "Live lesson", "Ask away");
        runner.step();
        Activity again = runner.current;
        ListView list = again.findViewById(R.id.liveSessionQuestionList);
        // The adapter can be null until the list loads, so it is checked before counting.
        stepUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        runner.runUntil(Void.class, 2000); // its hub connects meanwhile
        // The question text is read from the first child of a row built straight from the adapter,
        // with no need for the list's layout.
        assertEquals("Why is the sky blue?", ((android.widget.TextView) ((android.view.ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0)).getText().toString());

        // The count button opens the question list; tapping the row shows its delete button; tapping that deletes the question.
        ProgramRunner.tap(again.findViewById(R.id.sessionQuestionListBtn));
        assertEquals("liveSessionQuestionListLayout", LiveMeetingTest.panelsShown(again));
        // The runner steps before and after tapping the row, so the row exists and then shows its
        // delete button. That button is the row's second child.
        runner.step();
        ProgramRunner.tap(list.getChildAt(0));
        runner.step();
        ProgramRunner.tap(((android.view.ViewGroup) list.getChildAt(0)).getChildAt(1));
        String deleted = again.getString(R.string.live_session_question_delete_suc);
        stepUntil(() -> deleted.equals(ShadowToast.getTextOfLatestToast()));
        // An empty adapter after the delete toast shows the list dropped the deleted question.
        assertEquals(0, list.getAdapter().getCount());
    }
}
