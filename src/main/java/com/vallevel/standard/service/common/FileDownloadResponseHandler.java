/*
 * Streams a download response straight into the handler's target file, passing each chunk through
 * Utils.decrypt when Utils.isEncryptedFile accepts that file. Progress is reported after every
 * chunk. The method returns null because the body exists only in the file; subclasses supply the
 * success and failure callbacks.
 */
package com.vallevel.standard.service.common;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import cz.msebera.android.httpclient.HttpEntity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class FileDownloadResponseHandler extends FileAsyncHttpResponseHandler{

    public FileDownloadResponseHandler(File file) {
        super(file);
    }

    @Override
    protected byte[] getResponseData(HttpEntity entity) throws IOException {
        byte[] responseBody = null;
        if (entity != null) {
            InputStream instream = entity.getContent();
            long contentLength = entity.getContentLength();
            File file = getTargetFile();
            // this.append decides whether an existing file is extended or overwritten. The file is
            // opened even when the stream turns out to be null.
            FileOutputStream buffer = new FileOutputStream(file, this.append);
            BufferedOutputStream outputStream = new BufferedOutputStream(buffer);

            if (instream != null) {

                try {
                    byte[] tmp = new byte[4096];

                    boolean enableDecrypt = Utils.isEncryptedFile(file);

                    int l;
                    long pos = 0;
                    int count = 0;
                    // Reading stops at end of stream or when the thread is interrupted; an
                    // interrupt leaves a partial file.
                    while ((l = instream.read(tmp)) != -1 && !Thread.currentThread().isInterrupted()) {
                        if (enableDecrypt)
                        {
                            // pos is the running byte count before this chunk, so the first chunk
                            // gets 0 and a second chunk after a full 4096-byte read gets 4096. The
                            // returned array replaces the read buffer.
                            tmp = Utils.decrypt(tmp, pos);
                            pos = pos + l;
                        }
                        count += l;
                        outputStream.write(tmp, 0, l);
                        // An unknown length (zero or negative) is reported with a total of 1.
                        sendProgressMessage(count, contentLength <= 0 ? 1 : contentLength);

                    }
                } finally {
                    // Streams are closed even when a read, decrypt or write throws; the exception
                    // still propagates.
                    AsyncHttpClient.silentCloseInputStream(instream);
                    outputStream.flush();
                    AsyncHttpClient.silentCloseOutputStream(outputStream);
                    AsyncHttpClient.silentCloseOutputStream(buffer);
                }
            }
        }
        return responseBody;
    }

}
