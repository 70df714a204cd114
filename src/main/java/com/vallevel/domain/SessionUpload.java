/*
 * Upload record of a session for a student, with an upload date and a completion percentage; only
 * the date and the session id are read.
 */
package com.vallevel.domain;

import com.google.gson.annotations.Expose;

public class SessionUpload {
    @Expose
    private String sessionId;
    @Expose
    private String studentId;
    @Expose
    private String dateUpload;
    @Expose
    private float completePercentage;

    public String getDateUpload() {
        return dateUpload;
    }

    public String getSessionId() {
        return sessionId;
    }

}
