package com.vallevel.core;

import android.app.Activity;

import com.tornevio.standard.activity.TorneVioLaunchActivity_;
import com.tornevio.standard.activity.TorneVioLoginActivity;
import com.tornevio.standard.application.BaseApplication;
import com.vallevel.ProgramRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class TorneVioStartTest {

    @Test
    public void launcherOpensTheTorneVioLogin() throws Exception {
        ProgramRunner runner = new ProgramRunner();
        try {
            runner.saveCustomServerSetting();
            ((EQLApplication) ProgramRunner.app()).loadSettings();
            runner.launch(TorneVioLaunchActivity_.class);
            Activity screen = runner.runUntil(TorneVioLoginActivity.class, 20000);
            assertTrue(runner.describe(), screen instanceof TorneVioLoginActivity);
        } finally {
            runner.stop();
        }
    }
}
