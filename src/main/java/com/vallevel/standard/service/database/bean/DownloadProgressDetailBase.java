/*
 * ORMLite mapping of the DownloadProgressDetail table: one log entry for an event of a download.
 * It is tied to its DownloadProgress row by ParentId and records the step, a name, the URL
 * involved, a status message and code, and the time. Every field here can only be set, so the
 * class serves to write entries.
 */
package com.vallevel.standard.service.database.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.util.Date;

@DatabaseTable(tableName = "DownloadProgressDetail")
public class DownloadProgressDetailBase {
    /**
     * generatedId means the database assigns this number on insert, so it stays unset when a new
     * entry is created.
     */
    @DatabaseField(columnName = "Id", generatedId = true)
    private int id;
    @DatabaseField(columnName = "ParentId")
    private String parentId;
    @DatabaseField(columnName = "Step")
    private int step;
    @DatabaseField(columnName = "Name")
    private String name;
    @DatabaseField(columnName = "Url")
    private String url;
    @DatabaseField(columnName = "StatusMessage")
    private String statusMessage;
    @DatabaseField(columnName = "StatusCode")
    private String statusCode;
    @DatabaseField(columnName = "DateAdded")
    private Date dateAdded;

    /** Download steps; the raw SQL of DownloadTracker reads DownloadingFiles as 5. */
    public enum StepEnum {
        /**
         * The values skip 4, so steps must be stored and compared by value, never by ordinal;
         * DownloadingFiles is 5, not 4.
         */
        None(0), RequestingData(1), ConvertingData(2), WritingDatabase(3), DownloadingFiles(5);

        public final int value;

        StepEnum(int value) {
            this.value = value;
        }
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public void setDateAdded(Date dateAdded) {
        this.dateAdded = dateAdded;
    }
}
