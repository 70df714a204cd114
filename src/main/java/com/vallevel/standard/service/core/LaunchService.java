package com.vallevel.standard.service.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started with HttpService and kept running; the screens check whether it runs to tell whether the
 * offline service needs a restart.
 */
public class LaunchService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }
}
