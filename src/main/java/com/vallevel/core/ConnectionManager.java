/*
 * Checks whether the server answers a GET on api/client/connect and reports the outcome as a
 * boolean through ConnectCallback. One shared instance, created lazily, holds the application
 * context for every check. connect always uses the base URL and port, while connectWithMode can
 * switch to the active URL and port instead. A device with no network is reported as true at once,
 * with no request made, so a false result only ever means a request was sent and failed.
 */
package com.vallevel.core;

import android.content.Context;

import cz.msebera.android.httpclient.Header;

public class ConnectionManager {

    static ConnectionManager instance;
    Context appContext;

	/**
	 * Synchronized so concurrent first calls cannot create two instances; later calls ignore their
	 * context argument and return the existing instance.
	 */
	public static synchronized ConnectionManager getInstance(Context context) {
		if (instance==null) {
			instance=new ConnectionManager(context);
		}
		return instance;
	}

    /**
     * Keeps the application context rather than the passed one, so the long-lived instance does
     * not hold an Activity.
     */
    private ConnectionManager(Context context) {
        this.appContext=context.getApplicationContext();
    }

    public interface ConnectCallback {
        void onResult(boolean result);
    }

    public void connect(final ConnectCallback callback, boolean supportOffline) {
        connectWithMode(callback, supportOffline, false);
    }

    /**
     * When local is true the URL and port come from getActiveUrl/getActivePort, otherwise from
     * getBaseUrl/getPort; the callback may be null, and then the result is dropped.
     */
    public void connectWithMode(final ConnectCallback callback, boolean supportOffline, boolean local) {
        boolean networkAvailable=EQLApplication.isNetworkAvailable(appContext);
        // With no network the callback gets true, the same value as a successful request, and the
        // method returns before any client is built.
        if (!networkAvailable) {
            if (callback!=null) {
                callback.onResult(true);
            }
            return;
        }

        ApiClient client = new ApiClient(appContext, supportOffline);
        client.setTimeout(10 * 1000);
        client.setShowProgress(false);
        String url = new StringBuilder().append(local ?
                        EQLApplication.getInstance().getActiveUrl() :
                        EQLApplication.getInstance().getBaseUrl(appContext)
                        )
                .append("api/client/connect").toString ();

        // Retries are turned off only when the chosen port string is non-empty; with an empty port
        // the client keeps its own retry settings, and the 10 second timeout applies in both
        // cases.
        if (!AppUtils.isEmpty(local ?
                EQLApplication.getInstance().getActivePort() :
                EQLApplication.getInstance().getPort()
                )) {
            client.setMaxRetries(0, 0);
        }

        // Any response routed to onSuccess counts as connected, whatever its body; every failure
        // reports false.
        client.getRequest(url, new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (callback!=null) {
                    callback.onResult(true);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (callback!=null) {
                    callback.onResult(false);
                }
            }
        });
    }
}
