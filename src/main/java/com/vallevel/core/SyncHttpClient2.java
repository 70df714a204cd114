/*
 * Turns the async HTTP client into a blocking one: each request runs on the calling thread in
 * synchronous mode. The most recent request is kept so it can be cancelled from another thread.
 */
package com.vallevel.core;

import android.content.Context;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.HttpContext;

public class SyncHttpClient2 extends AsyncHttpClient {
    public SyncHttpClient2(boolean fixNoHttpResponse, int httpPort, int httpsPort) {
        super(fixNoHttpResponse, httpPort, httpsPort);
        // Retries are off by default; HttpHelper sets its own afterwards.
        setMaxRetriesAndTimeout(0, 0);
    }

    /**
     * Volatile because cancelRequest reads it on a different thread from the one running the
     * request.
     */
    private volatile AsyncHttpRequest currentRequest;

    /**
     * On the main thread the cancel is handed to a new thread, and true is returned before the
     * cancel has run. On other threads the request's own result is returned. Any exception gives
     * false.
     */
    public boolean cancelRequest(final boolean b) {
        try {
            final AsyncHttpRequest request = currentRequest;
            if (request != null) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            request.cancel(b);
                        }
                    }).start();
                    return true;
                } else {
                    return request.cancel(b);
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
        if (contentType != null) {
            uriRequest.addHeader("Content-Type", contentType);
        }

        // Synchronous mode makes the handler deliver callbacks on this thread instead of posting
        // them to a looper.
        responseHandler.setUseSynchronousMode(true);

        final AsyncHttpRequest request = newAsyncHttpRequest(client, httpContext, uriRequest, contentType, responseHandler, context);
        currentRequest = request;
        // run blocks until the response has been handled. The handle returned afterwards wraps no
        // request, so cancelling goes through cancelRequest.
        request.run();

        return new RequestHandle(null);
    }
}
