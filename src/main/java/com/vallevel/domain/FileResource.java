/*
 * Describes a stored file with its ids, title, owner, folder, name, extension, media type, size
 * and a view flag. Most string getters turn null into an empty string and store it. Derived values
 * such as the display name, the local file name and the formatted size are built from those
 * getters.
 */
package com.vallevel.domain;

import android.content.Context;
import android.text.TextUtils;

import com.vallevel.core.AppUtils;
import com.google.gson.annotations.Expose;

public class FileResource {
    @Expose
    private String id;
    @Expose
    private String title;
    @Expose
    private String dateAdded;
    @Expose
    private String dateUpdated;
    @Expose
    private String ownerId;
    @Expose
    private String ownerName;
    @Expose
    private String folderId;
    @Expose
    private String fileName;
    @Expose
    private String fileExtension;
    @Expose
    private String mediaType;
    @Expose
    private String schoolId;
    @Expose
    private String videoHtml;
    @Expose
    private int fileLength;
    @Expose
    private String blobFileId;
    @Expose
    private boolean isView;

    /**
     * When a blob id is present it is returned as is; otherwise the result is getId(), which may
     * be null.
     */
    public String getBlobFileId() {
        // fall back to the file id when no blob is set or it is the empty GUID
        if (TextUtils.isEmpty(blobFileId) || "00000000-0000-0000-0000-000000000000".equalsIgnoreCase(blobFileId)) {
            return getId();
        }
        if (blobFileId == null) {
            blobFileId = "";
        }
        return blobFileId;
    }

    /**
     * Formatting the byte count held in fileLength is delegated to AppUtils, using the given
     * context.
     */
    public String getFormattedSize(Context context) {
        return AppUtils.formatFileSize(context, fileLength);
    }

    public void setView(boolean view) {
        isView = view;
    }

    public String getFileExtension() {
        if (fileExtension == null) {
            fileExtension = "";
        }
        return fileExtension;
    }

    public String getFileName() {
        if (fileName == null) {
            fileName = "";
        }
        return fileName;
    }

    /**
     * Joins the title and the file name: "Intro" and "a.pdf" give "Intro(a.pdf)". With only one of
     * them, that one is returned; with neither, the result is empty.
     */
    public String getDisplayName() {
        String result = "";
        String title = getTitle();
        if (!TextUtils.isEmpty(title)) {
            result += title;
        }
        String name = getFileName();
        if (!TextUtils.isEmpty(name)) {
            if (!TextUtils.isEmpty(result)) {
                result += "(" + name + ")";
            }
            else {
                result += name;
            }
        }
        return result;
    }

    public String getId() {
        return id;
    }

    public String getMediaType() {
        if (mediaType == null) {
            mediaType = "";
        }
        return mediaType;
    }

    /**
     * Uses the id, not the file name, as the base: id "42" with extension "pdf" gives "42.pdf".
     */
    public String getFileNameWithExtension() {
        return getId() + "." + getFileExtension();
    }

    public String getTitle() {
        if (title == null) {
            title = "";
        }
        return title;
    }

    public String getVideoHtml() {
        if (videoHtml == null) {
            videoHtml = "";
        }
        return videoHtml;
    }

    public boolean isView() {
        return isView;
    }
}
