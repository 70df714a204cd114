package com.vallevel.core;

import com.vallevel.standard.service.activity.LoginWebActivity;
import com.vallevel.standard.service.activity.MainActivity;
import com.vallevel.standard.service.core.AppApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * The service program's start: `mvn -q test -Dtest=ServiceStart` runs its launcher under its own
 * manifest (package com.vallevel.standard.service) and application class against the replacement
 * server, its local servers on the loopback address, and prints the screen reached.
 */
@RunWith(ServiceTestRunner.class)
@Config(application = AppApplication.class)
public class ServiceStart {

    @Test
    public void start() throws Exception {
        ProgramRunner runner = new ProgramRunner();
        runner.useServiceCloud();
        try {
            runner.launch(MainActivity.class);
            runner.runUntil(LoginWebActivity.class, 20000);
            System.out.println(runner.describe());
        } finally {
            runner.stop();
        }
    }
}
