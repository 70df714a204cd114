package com.vallevel.domain;

import android.net.Uri;

import com.google.gson.annotations.Expose;

/**
 * An attachment (photo or document) of a question: as the server stores it (api/Session/addRecord
 * returns it; id, path, fileName, content) or, as an UploadItem, picked on the device and not yet
 * uploaded (no content). recordId is the client's key for an item, kept when the server's copy
 * replaces the picked one; an item listed by the server with none goes by its id.
 */
public class RecordItem {
    @Expose
    protected String id;
    @Expose
    protected String recordId;
    @Expose
    protected String path;
    @Expose
    protected String fileName;
    @Expose
    protected String content;

    protected transient Uri uri;

    public String getId() {
        return id;
    }

    public String getRecordId() {
        return recordId != null ? recordId : id;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    /**
     * The server path of an uploaded item; for a picked item its local path or URI text.
     */
    public String getPath() {
        return path;
    }

    /**
     * The local file of a picked item (same as getPath).
     */
    public String getFilePath() {
        return path;
    }

    /**
     * Same as getPath: where the item was picked from, so that one pick is not added twice.
     */
    public String getQuestionId() {
        return path;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * The name shown for the item (same as getFileName).
     */
    public String getName() {
        return fileName;
    }

    /**
     * The stored content; empty for an item not uploaded yet.
     */
    public String getContent() {
        return content;
    }

    public Uri getUri() {
        return uri;
    }
}
