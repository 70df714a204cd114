package com.vallevel.core;

import com.vallevel.activity.LaunchActivity_;
import com.vallevel.activity.LoginByUserActivity_v3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The EQL app's start: `mvn -q test -Dtest=EqlStart` runs the launcher against the replacement
 * server and prints the screen reached.
 */
@RunWith(RobolectricTestRunner.class)
public class EqlStart {

    @Test
    public void start() throws Exception {
        ProgramRunner runner = new ProgramRunner();
        runner.useCustomServer();
        try {
            runner.launch(LaunchActivity_.class);
            runner.runUntil(LoginByUserActivity_v3.class, 20000);
            System.out.println(runner.describe());
        } finally {
            runner.stop();
        }
    }
}
