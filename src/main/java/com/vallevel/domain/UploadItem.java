package com.vallevel.domain;

import android.net.Uri;

import java.util.UUID;

/**
 * A photo or document picked on the device for a question, waiting to be uploaded. It gets a
 * fresh id (also its recordId) so the lists can tell it apart.
 */
public class UploadItem extends RecordItem {
    private String type;
    private String description;

    public UploadItem() {
        id = UUID.randomUUID().toString();
        recordId = id;
        content = "";
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void setName(String name) {
        this.fileName = name;
    }

    /**
     * "Image" or "Documentation".
     */
    public void setType(String type) {
        this.type = type;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
