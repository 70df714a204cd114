package com.vallevel.domain;

import com.google.gson.annotations.Expose;

/**
 * The live (Zoom) session the app is in, handed as JSON to the meeting screen. The session id is
 * the token the meeting screen logs in to the exam hub with; the title is shown as the topic and
 * the description as the subtitle.
 */
public class LiveSessionInfo {
    @Expose
    private String studentToken;
    @Expose
    private String sessionName;
    @Expose
    private String liveLabel;

    public LiveSessionInfo(String studentToken, String sessionName, String liveLabel) {
        this.studentToken = studentToken;
        this.sessionName = sessionName;
        this.liveLabel = liveLabel;
    }

    public String getStudentToken() {
        return studentToken;
    }

    public String getSessionName() {
        return sessionName;
    }

    public String getLiveLabel() {
        return liveLabel;
    }
}
