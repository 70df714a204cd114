/*
 * Streams an HTTP response body straight into the target file and reports the running byte count,
 * as a file response handler for the async HTTP library.
 */
package com.vallevel.core;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import cz.msebera.android.httpclient.HttpEntity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class FileDownloadHandler extends FileAsyncHttpResponseHandler {
    public FileDownloadHandler(File file) {
        super(file);
    }

    /**
     * Replaces the base reading loop so that it also stops when the current thread is interrupted.
     * Each chunk is written through a buffer and sends a progress message with the running total.
     */
    @Override
    protected byte[] getResponseData(HttpEntity entity) throws IOException {
        if (entity != null) {
            InputStream instream = entity.getContent();
            long contentLength = entity.getContentLength();
            FileOutputStream buffer = new FileOutputStream(this.getTargetFile(), this.append);
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(buffer);

            if (instream != null) {
                try {
                    byte[] tmp = new byte[BUFFER_SIZE];
                    int count = 0;
                    int l;
                    while ((l = instream.read(tmp)) != -1 && !Thread.currentThread().isInterrupted()) { // 判断线程是否已经被中断
                        count += l;
                        bufferedOutputStream.write(tmp, 0, l);
                        // The content length is 0 or negative when the server sends none; a total
                        // of 1 is passed instead, so receivers never divide by zero.
                        sendProgressMessage(count, (contentLength <= 0 ? 1 : contentLength));
                    }

                } finally {

                    // Streams are flushed and closed even when a read throws.
                    AsyncHttpClient.silentCloseInputStream(instream);
                    bufferedOutputStream.flush();
                    AsyncHttpClient.silentCloseOutputStream(bufferedOutputStream);
                    AsyncHttpClient.silentCloseOutputStream(buffer);
                }
            }
        }
        // The data is already on disk, so no bytes are returned; the base class passes the target
        // file to onSuccess.
        return null;
    }
}
