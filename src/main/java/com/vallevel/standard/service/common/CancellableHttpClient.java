/*
 * Sends each request on the calling thread and remembers the latest one, so another thread can
 * cancel it. sendRequest builds the request, stores it in currentRequest and runs it to completion
 * before returning. cancelRequest reads that field and cancels whichever request was started last.
 */
package com.vallevel.standard.service.common;

import android.content.Context;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.HttpContext;

public class CancellableHttpClient extends AsyncHttpClient {
    /**
     * Not cleared when a request finishes, so it keeps pointing at a finished request until the
     * next one starts.
     */
    private volatile AsyncHttpRequest currentRequest;

    public CancellableHttpClient(boolean fixNoHttpResponseException, int httpPort, int httpsPort){
        super(fixNoHttpResponseException, httpPort, httpsPort);
        // Retries start at zero; an owner such as HttpDownloader can set its own afterwards.
        setMaxRetriesAndTimeout(0, 0);
    }

    public boolean cancelRequest(final boolean mayInterruptIfRunning){
        try{
            final AsyncHttpRequest request = currentRequest;
            if (request!=null){
                // On the main thread, cancel runs on a new thread and true is returned at once,
                // before cancel's result is known. On other threads, cancel's own result is
                // returned, and any exception gives false.
                if(Looper.myLooper()== Looper.getMainLooper()){
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            request.cancel(mayInterruptIfRunning);
                        }
                    }).start();
                    return true;
                }
                return request.cancel(mayInterruptIfRunning);
            }
        }catch (Exception e){
        }
        return false;
    }

    @Override
    protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
        if(contentType != null) {
            uriRequest.addHeader("Content-Type", contentType);
        }

        // The request runs synchronously on the calling thread
        responseHandler.setUseSynchronousMode(true);
        final AsyncHttpRequest request = this.newAsyncHttpRequest(client, httpContext, uriRequest, contentType, responseHandler, context);
        // Stored before run() so that cancelRequest on another thread can reach the request while
        // this thread is blocked inside it.
        currentRequest = request;
        request.run();
        // The handle wraps no request, so cancelling has to go through cancelRequest.
        return new RequestHandle(null);
    }
}
