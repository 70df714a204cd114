/*
 * Checks the app's start under Robolectric. The launcher must reach the user login screen with
 * both credential fields visible. A crash thrown on the main thread after the start must reach the
 * runner's server as a crash report, and the process must be killed. Each test gets a new
 * ProgramRunner pointed at its custom server, and the runner is stopped afterwards.
 */
package com.vallevel.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.vallevel.activity.LaunchActivity_;
import com.vallevel.activity.LoginByUserActivity_v3;
import com.vallevel.standard.activity.sdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowProcess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EqlStartTest {
    private ProgramRunner runner;

    @Before
    public void setUp() throws Exception {
        runner = new ProgramRunner();
        // Set before any launch, so the launcher's requests and the crash report both go to the
        // runner's server.
        runner.useCustomServer();
    }

    @After
    public void tearDown() {
        runner.stop();
    }

    @Test
    public void launcherOpensTheLoginScreenWithItsFields() {
        runner.launch(LaunchActivity_.class);
        Activity screen = runner.runUntil(LoginByUserActivity_v3.class, 20000);
        // If the screen is not reached in time, the message shows the runner's description of
        // where the app stopped.
        assertTrue(runner.describe(), screen instanceof LoginByUserActivity_v3);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.usernameText).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.passwordText).getVisibility());
    }

    @Test
    public void crashOnTheMainThreadIsReportedToTheServer() {
        runner.launch(LaunchActivity_.class);
        runner.runUntil(LoginByUserActivity_v3.class, 20000);
        // Posted to the main looper, so the exception is thrown while the looper idles, like a
        // crash that happens after the start.
        new Handler(Looper.getMainLooper()).post(() -> {
            throw new IllegalStateException("crash after the start");
        });
        try {
            // Under Robolectric the posted task's exception comes back out of idle() rather than
            // ending a thread.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        } catch (IllegalStateException e) {
            // The main thread dies of it, and its uncaught exception goes to the default handler (ACRA's).
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
        // The report is sent asynchronously, so the test waits up to 20000 ms for the server's
        // crash log to fill.
        assertTrue(runner.runUntil(() -> !runner.server.crashLog.reports.isEmpty(), 20000));
        String trace = runner.server.crashLog.reports.get(0).get("STACK_TRACE").getAsString();
        assertTrue(trace, trace.contains("IllegalStateException: crash after the start"));
        // Sending the report is not enough: the process must also have been killed.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
