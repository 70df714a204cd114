/*
 * Downloads a URL into a file with a CancellableHttpClient, so each download blocks the caller's
 * thread until it ends. download wraps the caller's handler in an inner
 * FileDownloadResponseHandler that writes the file and forwards start, progress and success to it.
 * On cancel or failure, the inner handler first deletes the partial file and reports progress 0 of
 * 1.
 */
package com.vallevel.standard.service.common;

import android.content.Context;

import com.vallevel.standard.service.core.CustomSSLSocketFactory;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.client.params.ClientPNames;

import java.io.File;
import java.net.URLEncoder;

public class HttpDownloader {
    Context context;
    CancellableHttpClient client;

    public HttpDownloader(Context context){
        this.context = context;
        this.client = new CancellableHttpClient(true, 80, 443);
        this.client.setSSLSocketFactory(CustomSSLSocketFactory.getSocketFactory());
        this.client.setConnectTimeout(60 * 1000); // 60 seconds
        this.client.setTimeout(60 * 1000); // 60 seconds
        // Replaces the no-retry setting from CancellableHttpClient with up to 3 retries, 1500 ms
        // apart.
        this.client.setMaxRetriesAndTimeout(3, 1500);
    }

    public void download(String url, File file, boolean encode, FileDownloadResponseHandler responseHandler){
        if (encode){
            try{
                // Encodes the whole string, separators included, so a/b c becomes a%2Fb+c. A
                // failed encode leaves the url unchanged.
                url = URLEncoder.encode(url, "utf-8");
            }catch(Exception e){}
        }

        // Clears headers left on the shared client by earlier calls.
        this.client.removeAllHeaders();

        this.client.getHttpClient().getParams().setParameter(ClientPNames.ALLOW_CIRCULAR_REDIRECTS, true);
        // The caller's handler only receives callbacks; this inner handler does the writing, so
        // the caller's own getResponseData is not used.
        this.client.get(context, url, new FileDownloadResponseHandler(file) {
            @Override
            public void onCancel() {
                try{
                    if (file.exists())
                        file.delete();
                }catch(Exception e1){}

                if (responseHandler!=null)
                    responseHandler.onProgress(0, 1);

                // A cancel is reported as a failure with status 0 and no headers or error.
                if (responseHandler!=null)
                    responseHandler.onFailure(0, null, null, this.file);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                try{
                    if (file.exists())
                        file.delete();
                }catch(Exception e1){}

                if (responseHandler!=null)
                    responseHandler.onProgress(0, 1);

                if (responseHandler!=null)
                    responseHandler.onFailure(statusCode, headers, throwable, file);
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                if (responseHandler!=null)
                    responseHandler.onProgress(bytesWritten, totalSize);
            }

            @Override
            public void onStart() {
                if (responseHandler!=null)
                    responseHandler.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                if (responseHandler!=null)
                    responseHandler.onSuccess(statusCode, headers, file);
            }
        });
    }
}
