/*
 * Note data whose capitalized field names, exactly as written, serve as the JSON keys that Gson
 * matches by default. StudentNote copies every field from it.
 */
package com.vallevel.domain;

import com.google.gson.annotations.Expose;

public class NoteRecord {
    @Expose
    private String Id;
    @Expose
    private String SessionId;
    @Expose
    private String StudentId;
    @Expose
    private String StudentName;
    @Expose
    private String Content;
    @Expose
    private String Attachement;
    @Expose
    private String Answerd;
    @Expose
    private String Starred;
    @Expose
    private String DateAdded;

    public NoteRecord() {
    }

    /**
     * getAnswered reads Answerd and getAttachment reads Attachement. The field names, not the
     * getters, fix the JSON keys, so renaming a field changes its key.
     */
    public String getAnswered() {
        return Answerd;
    }

    public String getAttachment() {
        return Attachement;
    }

    public String getContent() {
        return Content;
    }

    public String getDateAdded() {
        return DateAdded;
    }

    public String getId() {
        return Id;
    }

    public String getSessionId() {
        return SessionId;
    }

    public String getStarred() {
        return Starred;
    }

    public String getStudentId() {
        return StudentId;
    }

    public String getStudentName() {
        return StudentName;
    }
}
