/*
 * Records that a student reached a piece of content in a session at a given time.
 * Session.getSessionStudentHistoryLatestList reads these rows newest first. Fields are set only
 * through the four-argument constructor or by ORMLite and can be read back, except the date.
 */
package com.vallevel.standard.service.database.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.util.Date;

@DatabaseTable(tableName = "SessionStudentHistory")
public class SessionStudentHistoryBase {
    @DatabaseField(columnName = "SessionId")
    private String sessionId;
    @DatabaseField(columnName = "ContentId")
    private String contentId;
    @DatabaseField(columnName = "StudentId")
    private String studentId;
    @DatabaseField(columnName = "DateAdded")
    private Date dateAdded;

    /**
     * ORMLite builds objects through a no-argument constructor when it maps query results, so this
     * must stay.
     */
    public SessionStudentHistoryBase() {
    }

    /**
     * Fills every column at once. No argument is checked, so nulls are stored as given.
     */
    public SessionStudentHistoryBase(String sessionId, String contentId, String studentId, Date dateAdded) {
        this.sessionId = sessionId;
        this.contentId = contentId;
        this.studentId = studentId;
        this.dateAdded = dateAdded;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getContentId() {
        return contentId;
    }

    public String getStudentId() {
        return studentId;
    }
}
