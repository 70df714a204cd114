/*
 * Keeps a NetStateReceiver registered for connectivity changes while the service exists, and
 * unregisters it in onDestroy. On creation it clears ServerConnector.isConnecting; binding is not
 * supported.
 */
package com.vallevel.core;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

public class NetStateService extends Service {
    private NetStateReceiver receiver ;
    public NetStateService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //注册广播接收者
        receiver = new NetStateReceiver();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(receiver, filter);
        //修改连网状态
        ServerConnector.isConnecting = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, START_STICKY, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //取消注册
        if(receiver != null){
            unregisterReceiver(receiver);
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means bindService callers get no interface.
        return null;
    }
}
