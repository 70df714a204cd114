/*
 * Wraps a blocking HTTP client that uses a custom SSL socket factory, 60-second timeouts and
 * retries, and offers a file download and a byte GET. download wraps the caller's handler so that
 * a failure or a cancel deletes the partial file, resets progress to 0 of 1 and then reports
 * onFailure. Because the client runs requests synchronously, all callbacks run on the thread that
 * calls download or get.
 */
package com.vallevel.core;

import com.vallevel.standard.service.core.CustomSSLSocketFactory;
import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.net.URLEncoder;

public class HttpHelper {
    Context context;
    SyncHttpClient2 client;

    public HttpHelper(Context context) {
        this.context = context;
        // Ports 80 and 443 are the defaults for http and https. The first flag is the library's
        // option for working around "no HTTP response" errors.
        client = new SyncHttpClient2(true, 80, 443);
        client.setSSLSocketFactory(CustomSSLSocketFactory.getSocketFactory());
        client.setConnectTimeout(60 * 1000);
        client.setTimeout(60 * 1000);
        // Three retries with 1500 ms between them; this replaces the zero retries set in the
        // SyncHttpClient2 constructor.
        client.setMaxRetriesAndTimeout(3, 1500);
    }

    /**
     * Cancels only the request most recently sent by this helper's client; any error is printed
     * and swallowed.
     */
    public void cancelAll() {
        try {
            client.cancelRequest(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void download(String url, final File target, boolean encode, final FileDownloadHandler userHandler) {
        if (encode) {
            try {
                url = URLEncoder.encode(url, "utf-8");
            } catch (Exception ex) {
            }
        }
        // The same client object serves every call on this helper, so headers are cleared before
        // each request.
        client.removeAllHeaders();
        // Allows a redirect chain that returns to an earlier URL, instead of stopping the
        // download.
        client.getHttpClient().getParams().setParameter("http.protocol.allow-circular-redirects", true);
        client.get(this.context, url, new FileDownloadHandler(target) {
            @Override
            public void onCancel() {
                try {
                    if (target.exists()) {
                        target.delete();
                    }
                } catch (Exception ignored) {
                }

                if (userHandler != null) {
                    // Progress of 0 of 1 lets a listening UI show zero before the failure arrives.
                    userHandler.onProgress(0, 1);
                }

                if (userHandler != null) {
                    userHandler.onFailure(0, null, null, target);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                if (userHandler != null) {
                    userHandler.onSuccess(statusCode, headers, file);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                try {
                    if (file != null && file.exists()) {
                        file.delete();
                    }
                } catch (Exception ignored) {
                }

                if (userHandler != null) {
                    userHandler.onProgress(0, 1);
                }

                if (userHandler != null) {
                    userHandler.onFailure(statusCode, headers, throwable, file);
                }
            }

            @Override
            public void onStart() {
                if (userHandler != null) {
                    userHandler.onStart();
                }
            }

            @Override
            public void onProgress(long progress, long max) {
                if (userHandler != null) {
                    userHandler.onProgress(progress, max);
                }
            }
        });
    }

    /**
     * A cancel reaches the callback as onFailure with status 0 and all other arguments null.
     * Exceptions thrown by the callback's failure handler are swallowed.
     */
    public void get(String url, boolean encode, final ResponseCallback callback) {
        if (encode) {
            try {
                url = URLEncoder.encode(url, "utf-8");
            } catch (Exception e) {
            }
        }
        client.removeAllHeaders();
        client.getHttpClient().getParams().setParameter("http.protocol.allow-circular-redirects", true);
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (callback != null) {
                    callback.onSuccess(statusCode, headers, responseBody);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                try {
                    if (callback != null) {
                        callback.onFailure(statusCode, headers, responseBody, error);
                    }
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onCancel() {
                try {
                    if (callback != null) {
                        callback.onFailure(0, null, null, null);
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }
}
