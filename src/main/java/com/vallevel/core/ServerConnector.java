package com.vallevel.core;

import android.content.Context;

import cz.msebera.android.httpclient.Header;

/**
 * Checks that the local offline service (ServerConfig.baseUrl) answers before a call to it.
 */
public class ServerConnector {

    public interface ConnectCallback {
        void Success();

        void Failed();
    }

    /** True while a probe waits for its answer; NetStateService clears it when it starts. */
    public static boolean isConnecting = false;

    private final Context context;
    private final boolean isSync;
    private final int timeoutMs;

    public ServerConnector(Context context) {
        this(context, false, 10 * 1000);
    }

    public ServerConnector(Context context, boolean isSync, int timeoutMs) {
        this.context = context;
        this.isSync = isSync;
        this.timeoutMs = timeoutMs;
    }

    /**
     * One probe, no retries.
     */
    public void connect(ConnectCallback callback) {
        probe(false, callback);
    }

    /**
     * The probe is retried before the service counts as gone.
     */
    public void reconnect(ConnectCallback callback) {
        probe(true, callback);
    }

    private void probe(boolean retry, final ConnectCallback callback) {
        isConnecting = true;
        ApiClient client = new ApiClient(context, isSync);
        client.setShowProgress(false);
        client.setTimeout(timeoutMs);
        client.setRetryEnabled(retry);
        client.getRequest(ServerConfig.baseUrl + "api/client/connect", new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                isConnecting = false;
                if (callback != null) {
                    callback.Success();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                isConnecting = false;
                if (callback != null) {
                    callback.Failed();
                }
            }
        });
    }
}
