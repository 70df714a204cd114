package com.vallevel.core;

import com.tornevio.standard.activity.TorneVioLaunchActivity_;
import com.tornevio.standard.activity.TorneVioLoginActivity;
import com.tornevio.standard.application.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The TorneVio program's start: `mvn -q test -Dtest=TorneVioStart` runs its launcher with its own
 * application class against the replacement server and prints the screen reached.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class TorneVioStart {

    @Test
    public void start() throws Exception {
        ProgramRunner runner = new ProgramRunner();
        runner.useCustomServer();
        try {
            runner.launch(TorneVioLaunchActivity_.class);
            runner.runUntil(TorneVioLoginActivity.class, 20000);
            System.out.println(runner.describe());
        } finally {
            runner.stop();
        }
    }
}
