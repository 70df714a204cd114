/*
 * Starts the local servers and reports their state to the rest of the app through broadcasts.
 * onStart does the one-time Utils setup and registers two receivers. It then resolves the host and
 * restarts the socket, asset and search servers, folding their results into one status flag. That
 * flag drives a host-status broadcast and an asynchronous connect check against the asset server,
 * which then sends the service-status broadcast. Static fields (initialized, lastHost, sessions)
 * outlive a single service object. onDestroy stops every server before sending the down and
 * destroy broadcasts.
 */
package com.vallevel.standard.service.core;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.jaltedor.service.download.SearchServer;
import com.vallevel.standard.service.database.bean.Session;
import com.vallevel.standard.service.IHttpService;
import com.vallevel.standard.service.common.Utils;
import com.vallevel.standard.service.nanohttpd.BoundRunner;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Hashtable;
import java.util.concurrent.Executors;

/**
 * Runs the web socket server, the asset HTTP server and the search server on the host from
 * Utils.getLocalIp(), and broadcasts whether they came up. Action and extra names are suffixes appended to
 * the prefix from Utils.getHostPrefix(Utils.appContext).
 */
public class HttpService extends Service {

    /**
     * While false, every onStart runs the Utils setup block, including the assignment of
     * Utils.appContext that later calls depend on.
     */
    static public boolean initialized = false;
    /** Set by EQLServiceUtils: the host app then runs this service in-process as a plain object. */
    static public boolean isDebug = false;

    /**
     * Suffixes only: the full action or extra name is the host prefix plus the suffix, so prefix
     * "P" gives "P.broadcast.service.status".
     */
    static public String serviceStatusAction = ".broadcast.service.status";
    static public String studentStatusAction = ".student.service.status";
    static public String studentUrlAction = ".student.service.url";
    static public String studentChangedAction = ".student.service.changed";
    static public String studentOldUrlAction = ".student.service.old.url";
    static public String studentDestroyAction = ".student.service.destroy";
    static public String hostStatusAction = ".broadcast.service.host.status";
    static public String hostValueAction = ".service.host.value";
    static public String remoteHostStatusAction = ".broadcast.service.remote.host.status";
    static public Hashtable<String, Session> sessions = new Hashtable<String, Session>();
    /**
     * Host of the last onStart where all servers came up; it is static, so it survives a new
     * service object in the same process. It is handed to verifyAndNotify as the old host.
     */
    static String lastHost;
    WebSocketHttpServer socketServer;
    FileServer fileServer;
    AssetHttpServer httpServer;
    SearchServer searchServer;
    BroadcastReceiver hostReceiver;
    BroadcastReceiver statusReceiver;
    private IHttpService.Stub binder = new IHttpService.Stub() {
        public String request(String url)
                throws RemoteException {
            return "test";
        }
    };

    /**
     * Delegates to the socket server's user list, which sends its own broadcast; does nothing
     * while that list is null.
     */
    private void broadcastServiceState() {
        if (WebSocketHttpServer.getUserList() != null)
            WebSocketHttpServer.getUserList().sendBroadcast();
    }

    /**
     * Null before onStart has created the socket server and after onDestroy has cleared it.
     */
    public String currentHostname() {
        if (socketServer != null)
            return socketServer.getHostname();
        return null;
    }

    /**
     * The value extra carries the hostname when status is true and null otherwise, so receivers
     * can read null as down.
     */
    public void broadcastHostStatus(boolean status) {
        Intent intent = new Intent(Utils.getHostPrefix(Utils.appContext) + hostStatusAction);
        intent.putExtra(Utils.getHostPrefix(Utils.appContext) + hostValueAction,
                status ? currentHostname() : null);
        Utils.appContext.sendBroadcast(intent);
    }

    /**
     * With notify true, a GET to the asset server's /api/client/connect endpoint decides the
     * result: any answer reports up and a failure reports down. The reply is asynchronous, so that
     * broadcast comes after the rest of onStart. With notify false, down is reported at once and
     * no request is made.
     */
    void verifyAndNotify(final boolean notify, final String host) {
        if (notify) {
            String url = String.format("http://%1$s:%2$s/api/client/connect",
                    Utils.getLocalIp(), Utils.getLocalPort());
            AsyncHttpClient client = new AsyncHttpClient();

            client.setSSLSocketFactory(CustomSSLSocketFactory
                    .getSocketFactory());
            // 3000 ms to connect, plus up to 2 retries with a 1000 ms setting, before onFailure
            // runs.
            client.setConnectTimeout(3000);
            client.setMaxRetriesAndTimeout(2, 1000);
            client.get(Utils.appContext, url, null, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                    // notify is always true on this path.
                    broadcastServiceStatus(notify, host);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] body,
                                      Throwable error) {
                    broadcastServiceStatus(false, host);
                }
            });
        } else
            broadcastServiceStatus(notify, host);
    }

    public boolean isHostChanged(String host) {
        String currentHost = currentHostname();
        return (host == null || !host.equalsIgnoreCase(currentHost));
    }

    public void broadcastServiceStatus(boolean status, String oldHost) {
        // After onDestroy httpServer is null, so a connect reply arriving late sends nothing.
        if (httpServer == null)
            return;
        Intent intent = new Intent(Utils.getHostPrefix(Utils.appContext) + serviceStatusAction);
        // Status is an int: 1 means up, 2 means down.
        intent.putExtra(Utils.getHostPrefix(Utils.appContext) + studentStatusAction, status ? 1 : 2);
        intent.putExtra(Utils.getHostPrefix(Utils.appContext) + studentUrlAction, Utils.getLocalIp());
        intent.putExtra(Utils.getHostPrefix(Utils.appContext) + studentChangedAction,
                isHostChanged(oldHost));
        intent.putExtra(Utils.getHostPrefix(Utils.appContext) + studentOldUrlAction,
                oldHost == null ? "" : oldHost);
        Utils.appContext.sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Fires on the prefix plus ".connection.manager.broadcast.get" and re-sends the user-list
        // broadcast.
        statusReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                broadcastServiceState();
            }
        };

        // Fires on the remote-host-status action and rebuilds the Utils cache from the receiving
        // context.
        hostReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                Utils.initCache(context);
            }
        };

        // Failures to start the companion services are swallowed, so creation still completes.
        try {
            startService(new Intent(this, LaunchService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            startService(new Intent(this, BootBroadcastService.class));
        } catch (Exception e) {

        }
    }

    @Override
    public void onDestroy() {
        Log.w("ClassroomService", "httpService stop 1");
        // The user list is emptied before the servers stop.
        WebSocketHttpServer.getUserList().clear();
        if (socketServer != null) {
            socketServer.stop();
            socketServer = null;
            Log.w("ClassroomService", "The socket server stop.");
        }

        if (httpServer != null) {
            httpServer.stop();
            httpServer = null;
            Log.w("ClassroomService", "The http server stop.");
        }

        if (fileServer != null) {
            fileServer.stop();
            fileServer = null;

            Log.w("ClassroomService", "The file server stop.");
        }

        if (searchServer != null) {
            searchServer.stop();
            searchServer = null;

            Log.w("ClassroomService", "The search server stop.");
        }

        // Sent after every server has stopped; the value extra is null.
        broadcastHostStatus(false);

        try {
            sendBroadcast(new Intent(Utils.getHostPrefix(Utils.appContext) + studentDestroyAction));
        } catch (Exception e) {

        }

        // Registration in onStart can fail silently, and unregisterReceiver throws for a receiver
        // that is not registered, so each call is guarded.
        try {
            unregisterReceiver(statusReceiver);
        } catch (Exception e) {

        }

        try {
            unregisterReceiver(hostReceiver);
        } catch (Exception e) {

        }
        super.onDestroy();
        Log.w("ClassroomService", "httpService stop 2");
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Log.w("ClassroomService", "httpService start 1");
        super.onStart(intent, startId);

        if (!initialized) {
            // Utils.appContext must be set before any Utils.getHostPrefix(Utils.appContext) call below.
            Utils.appContext = getApplicationContext();
            Utils.initLocal(getApplicationContext());
            Utils.initCache(getApplicationContext());
            Utils.setupPackage(this, Utils.appContext.getPackageName());
        }

        try {
            // Not exported: only broadcasts from this app reach the receiver.
            IntentFilter filter = new IntentFilter(Utils.getHostPrefix(Utils.appContext)
                    + ".connection.manager.broadcast.get");
            ContextCompat.registerReceiver(this, statusReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } catch (Exception e) {

        }

        try {
            IntentFilter filter = new IntentFilter(Utils.getHostPrefix(Utils.appContext)
                    + remoteHostStatusAction);
            ContextCompat.registerReceiver(this, hostReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } catch (Exception e) {

        }

        // Thread pool size per server: 100 when only local interfaces are used, and 300 after the
        // IP address is refreshed otherwise.
        int maxCount = 100;
        Utils.loadNetworkInterfaces(Utils.appContext);
        if (!Utils.isOnlyLocal) {
            Utils.refreshIpAddress(Utils.appContext);
            maxCount = 300;
        }
        Log.w("ClassroomService", "web thread count is " + maxCount);

        String host = Utils.getLocalIp();

        // Without a local address no server is started; the down broadcast goes out and lastHost
        // stays as it was.
        if (host == null) {
            Log.w("ClassroomService", "localAddress is null");
            broadcastHostStatus(false);
            return;
        }

        // Stays true only if all three servers start; a failure clears it, but the remaining
        // servers are still tried.
        boolean status = true;

        // onStart can run again on the same service object, so the previous instance is stopped
        // before it is replaced.
        if (socketServer != null)
            socketServer.stop();
        socketServer = new WebSocketHttpServer(host, Utils.getWebSocketPort());

        try {
            socketServer.setAsyncRunner(new BoundRunner(Executors
                    .newFixedThreadPool(maxCount)));
            // 1000*60*60*24 = 86,400,000 ms, one day.
            socketServer.start(1000 * 60 * 60 * 24);

            Log.w("ClassroomService", "The socket server  start.");
        } catch (IOException ioe) {
            status = false;
            Log.w("ClassroomService", "The socket server could not start."
                    + ioe.getMessage());
        }

        if (httpServer != null)
            httpServer.stop();
        httpServer = new AssetHttpServer(host, Utils.getLocalPort());

        try {
            httpServer.setAsyncRunner(new BoundRunner(Executors
                    .newFixedThreadPool(maxCount)));
            httpServer.start();

            Log.w("ClassroomService", "The http server  start.");
        } catch (IOException ioe) {
            status = false;
            Log.w("ClassroomService", "The http server could not start."
                    + ioe.getMessage());
        }

        try {
            if (searchServer != null)
                searchServer.stop();

            // Listens on the search port, not bound to host; found hosts are ignored.
            searchServer = new SearchServer(Utils.getSearchPort()) {

                @Override
                public void onHostFound(InetSocketAddress addr) {
                }
            };
            searchServer.start();

            Log.w("ClassroomService", "The search server start.");
        } catch (Exception e) {
            status = false;
            Log.w("ClassroomService",
                    "The search server could not start." + e.getMessage());
        }

        broadcastHostStatus(status);

        // The previous host is read here, before lastHost is replaced below, so the status
        // broadcast can compare old and new addresses.
        verifyAndNotify(status, lastHost != null ? new String(lastHost) : null);

        broadcastServiceState();

        // Recorded only on full success, so after a failed start the next comparison is still
        // against the last good host.
        if (status) {
            lastHost = host;
        }
        Log.w("ClassroomService", "httpService start 2");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, Service.START_STICKY, startId);
    }
}
