package com.vallevel.core;

import android.os.Process;

import org.acra.util.ProcessFinisher;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * ACRA ends a crashed app by killing its process and exiting the VM. Under Robolectric the process
 * is the test run: the kill is recorded (ShadowProcess.wasKilled) and the VM goes on.
 */
@Implements(value = ProcessFinisher.class, isInAndroidSdk = false)
public class AcraExitShadow {
    @Implementation
    protected void killProcessAndExit() {
        Process.killProcess(Process.myPid());
    }
}
