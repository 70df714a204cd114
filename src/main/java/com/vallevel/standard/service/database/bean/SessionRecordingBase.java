/*
 * Maps a SessionRecording row for ORMLite, which fills every annotated field by reflection when it
 * reads a row. Only the id, content id, type and file extension have getters. The session id,
 * student id and date are stored but cannot be read through this class, and it has no setters.
 */
package com.vallevel.standard.service.database.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.util.Date;

@DatabaseTable(tableName = "SessionRecording")
public class SessionRecordingBase {
    @DatabaseField(columnName = "Id")
    private String id;
    @DatabaseField(columnName = "SessionId")
    private String sessionId;
    @DatabaseField(columnName = "ContentId")
    private String contentId;
    @DatabaseField(columnName = "StudentId")
    private String studentId;
    @DatabaseField(columnName = "Type")
    private int type;
    @DatabaseField(columnName = "FileExtension")
    private String fileExtension;
    @DatabaseField(columnName = "DateAdded")
    private Date dateAdded;

    public String getId() {
        return id;
    }

    public String getContentId() {
        return contentId;
    }

    public int getType() {
        return type;
    }

    public String getFileExtension() {
        return fileExtension;
    }
}
