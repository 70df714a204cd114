/*
 * Keeps one shared unviewed-file count and broadcasts changes to it through BroadcastHelper.
 * refreshUnViewCount cancels any request still in flight, GETs api/file/UnViewCount with the app
 * cookie store, parses the body as an int and broadcasts it. updateUnViewCount sets the count from
 * an object supplied by the caller and rebroadcasts that object. resetUnViewCount only zeroes the
 * stored value.
 */
package com.vallevel.core;

import android.content.Context;

import com.vallevel.core.broadcast.BroadcastHelper;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;

public class UnViewCountManager {
    static UnViewCountManager instance;
    Context appContext;
    int unViewCount = 0;
    ApiClient client;

    /**
     * Keeps the application context, so the shared instance does not hold the caller's Activity.
     */
    private UnViewCountManager(Context context) {
        this.appContext = context.getApplicationContext ();
    }

    public static UnViewCountManager getInstance(Context context) {
        if (instance == null) {
            instance = new UnViewCountManager (context);
        }
        return instance;
    }

    /**
     * Cancels everything on the previous client so that only the latest refresh can deliver a
     * count; any exception is ignored.
     */
    void cancelRequest() {
        try {
            if (client != null) {
                client.cancelAll();
            }
        } catch (Exception ignore) {
        }
    }

    public void broadcastUnViewCount(BroadcastHelper.UnViewCountObj obj) {
        BroadcastHelper.sendUnViewCount (appContext, obj);
    }

    public int getUnViewCount() {
        return this.unViewCount;
    }

    public void updateUnViewCount(BroadcastHelper.UnViewCountObj obj) {
        this.unViewCount = obj.count;
        broadcastUnViewCount(obj);
    }


    /**
     * A failed request leaves the stored count unchanged and sends no broadcast.
     */
    public void refreshUnViewCount() {
        cancelRequest();
        client = new ApiClient(appContext);
        client.setCookieStore(EQLApplication.getInstance().getCookieStore());

        String url = new StringBuilder ().append (EQLApplication.getInstance().getBaseUrl(appContext)).append ("api/file/UnViewCount").toString ();
        client.getRequest(url, new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The body is parsed as plain text; the success broadcast always uses type 1 with
                // the new count.
                unViewCount = AppUtils.parseInt(new String(responseBody));
                UnViewCountManager.this.broadcastUnViewCount(new BroadcastHelper.UnViewCountObj (1, unViewCount));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) throws JSONException {

            }
        });
    }

    /**
     * Unlike updateUnViewCount, this does not broadcast, so listeners keep the last value they
     * were sent.
     */
    public void resetUnViewCount() {
        this.unViewCount = 0;
    }
}
