/*
 * Routes every request through one loopj client, whichever get or post overload starts it, and
 * hands each to wrap, which turns the library's handler events into ResponseCallback calls. Around
 * each request the wrapper toggles the activity's progress indicator, converts upload or download
 * progress into a percentage for a ProgressCallback, and swaps a null body for an empty array. On
 * a 401 with login required, it restarts the login screen before reporting the failure. Timeouts,
 * headers, retries and the cookie store are set directly on the shared client.
 */
package com.vallevel.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

/**
 * The app's HTTP client on loopj: requests run asynchronously (or on the calling thread when
 * isSync), answers come back through a ResponseCallback. Without a cookie store the client keeps
 * no cookies; with one, it sends and keeps the cookies of that store.
 */
public class ApiClient {
    /**
     * Passed to loopj by the overloads that take no context of their own. wrap also reads it to
     * show the progress indicator and to send a 401 to the login screen, which only happens when
     * it is an Activity.
     */
    protected final Context context;
    private final AsyncHttpClient client;
    /**
     * Read by setBusy on every start and finish, so changing it while a request runs can leave the
     * indicator in either state.
     */
    private boolean showProgress = true;
    private boolean loginRequired = true;

    public ApiClient(Context context) {
        this(context, false);
    }

    public ApiClient(Context context, boolean isSync) {
        this.context = context;
        // The arguments false, 80 and 443 keep the library's no-response workaround off and use
        // the standard HTTP and HTTPS ports.
        client = isSync ? new SyncHttpClient2(false, 80, 443) : new AsyncHttpClient(false, 80, 443);
    }

    public AsyncHttpClient getClient() {
        return client;
    }

    public AsyncHttpClient getHttpClient() {
        return client;
    }

    /**
     * Cancels every request of this client that is still running.
     */
    public void cancelAll() {
        // Passing true lets requests that are already running be interrupted, not only queued
        // ones.
        client.cancelAllRequests(true);
    }

    public void setCookieStore(PersistentCookieStore store) {
        client.setCookieStore(store);
    }

    public void addHeader(String name, String value) {
        client.addHeader(name, value);
    }

    /**
     * One value sets both the connect timeout and the response timeout, so a request can wait up
     * to that long at each stage.
     */
    public void setTimeout(int timeoutMs) {
        client.setConnectTimeout(timeoutMs);
        client.setResponseTimeout(timeoutMs);
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    public void setMaxRetries(int retries, int timeoutMs) {
        client.setMaxRetriesAndTimeout(retries, timeoutMs);
    }

    public void setRetryEnabled(boolean enabled) {
        // Disabling sets the retry count to zero.
        if (!enabled) {
            client.setMaxRetriesAndTimeout(0, 0);
        }
    }

    public void setUrlEncodingEnabled(boolean enabled) {
        client.setURLEncodingEnabled(enabled);
    }

    /**
     * With login required (the default), a 401 answer sends an activity back to the login screen.
     */
    public void setLoginRequired(boolean loginRequired) {
        this.loginRequired = loginRequired;
    }

    public void getRequest(String url, ResponseCallback callback) {
        client.get(context, url, wrap(callback));
    }

    public void get(String url, ResponseCallback callback) {
        client.get(context, url, wrap(callback));
    }

    public void get(String url, RequestParams params, ResponseCallback callback) {
        client.get(context, url, params, wrap(callback));
    }

    /**
     * The given context goes only to loopj; progress display and 401 handling in wrap still use
     * this client's own context.
     */
    public void post(Context context, String url, HttpEntity entity, String contentType, ResponseCallback callback) {
        client.post(context, url, entity, contentType, wrap(callback));
    }

    public void post(String url, RequestParams params, ResponseCallback callback) {
        client.post(context, url, params, wrap(callback));
    }

    public void postEntity(Context context, String url, HttpEntity entity, String contentType, ResponseCallback callback) {
        client.post(context, url, entity, contentType, wrap(callback));
    }

    public void postJson(Context context, String url, String json, ResponseCallback callback) {
        // A null body is sent as an empty UTF-8 string with the JSON content type.
        client.post(context, url, new StringEntity(json == null ? "" : json, "UTF-8"), "application/json", wrap(callback));
    }

    public void postForm(String url, RequestParams params, ResponseCallback callback) {
        // A null params object becomes an empty RequestParams, so the post is still made.
        client.post(context, url, params == null ? new RequestParams() : params, wrap(callback));
    }

    /**
     * Each request gets a fresh handler that captures the callback; the callback may be null, and
     * every branch below checks for that before calling it.
     */
    private AsyncHttpResponseHandler wrap(final ResponseCallback callback) {
        // Called off a looper thread (e.g. a background task), the answer comes back on the
        // request's own thread.
        return new AsyncHttpResponseHandler(Looper.myLooper() == null) {
            @Override
            public void onStart() {
                // onStart and onFinish come in pairs, so the indicator turned on here is turned
                // off when the request ends, whether it succeeded, failed or was cancelled.
                setBusy(true);
            }

            @Override
            public void onFinish() {
                setBusy(false);
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                // Progress is reported as a percentage, e.g. 512 of 2048 bytes gives 25.0. A total
                // of zero or less means the size is unknown, and nothing is reported.
                if (callback instanceof ProgressCallback && totalSize > 0) {
                    ((ProgressCallback) callback).onProgress(bytesWritten * 100f / totalSize);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (callback != null) {
                    // Callbacks never receive a null body; an empty answer arrives as a
                    // zero-length array.
                    callback.onSuccess(statusCode, headers, responseBody == null ? new byte[0] : responseBody);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The login screen is started with CLEAR_TOP. The callback still receives the
                // failure afterwards, so callers see the 401 as well.
                if (statusCode == 401 && loginRequired && context instanceof Activity) {
                    org.androidannotations.api.builder.ActivityIntentBuilder<?> login =
                            EQLApplication.getInstance().getLoginIntentBuilder(context);
                    login.flags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    login.start();
                }
                fail(callback, statusCode, headers, responseBody, error);
            }

            @Override
            public void onCancel() {
                // A cancelled request is reported as a failure with status 0, no headers, an empty
                // body and no error.
                fail(callback, 0, null, null, null);
            }
        };
    }

    /**
     * A JSONException thrown by the callback's own failure handling is printed and swallowed here,
     * so it never reaches the library's handler.
     */
    private static void fail(ResponseCallback callback, int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        if (callback != null) {
            try {
                callback.onFailure(statusCode, headers, responseBody == null ? new byte[0] : responseBody, error);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void setBusy(boolean busy) {
        // Only an Activity context has a title-bar indicator to toggle; other contexts, or a
        // client with showProgress off, change nothing.
        if (showProgress && context instanceof Activity) {
            ((Activity) context).setProgressBarIndeterminateVisibility(busy);
        }
    }
}
