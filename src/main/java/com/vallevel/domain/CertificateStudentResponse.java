package com.vallevel.domain;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * A certificate path as one student sees it (api/certificate/student/{id}): its sessions, how many
 * are finished, the earned/unearned status and the class it belongs to. Broadcast as an intent
 * extra when it changes.
 */
public class CertificateStudentResponse implements Serializable {
    @Expose
    private String id;
    @Expose
    private String title;
    @Expose
    private String status;
    @Expose
    private String image;
    @Expose
    private int sessionCount;
    @Expose
    private int finishedSessionCount;
    @Expose
    private List<CertificateSession> sessions;
    @Expose
    private String teacherName;
    @Expose
    private String classId;
    @Expose
    private String className;
    @Expose
    private int classStudentCount;
    @Expose
    private String groupType;
    @Expose
    private boolean isReTest;

    /**
     * An entry with only a status, e.g. "" for the list's placeholder rows.
     */
    public CertificateStudentResponse(String status) {
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getStatus() {
        return status;
    }

    public String getImage() {
        return image;
    }

    public int getSessionCount() {
        return sessionCount;
    }

    public int getFinishedSessionCount() {
        return finishedSessionCount;
    }

    public List<CertificateSession> getSessions() {
        return sessions;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public String getClassId() {
        return classId;
    }

    public String getClassName() {
        return className;
    }

    public int getClassStudentCount() {
        return classStudentCount;
    }

    public String getGroupType() {
        return groupType;
    }

    public boolean isReTest() {
        return isReTest;
    }
}
