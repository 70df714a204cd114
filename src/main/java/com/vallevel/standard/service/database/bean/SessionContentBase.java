/*
 * Links a session to one piece of content. Session.getSessionContents selects these rows by
 * SessionId, and SessionContent resolves ContentId to a question. No column is a primary key, so
 * the same pair can appear more than once.
 */
package com.vallevel.standard.service.database.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.util.Date;

@DatabaseTable(tableName = "SessionContent")
public class SessionContentBase {
    @DatabaseField(columnName = "SessionId")
    private String sessionId;
    /**
     * Resolved through Question.findById, which lowercases this value before matching.
     */
    @DatabaseField(columnName = "ContentId")
    private String contentId;
    @DatabaseField(columnName = "DateAdded")
    private Date dateAdded;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public Date getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(Date dateAdded) {
        this.dateAdded = dateAdded;
    }
}
