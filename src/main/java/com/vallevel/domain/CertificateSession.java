/*
 * Carries one session of a certificate path as Gson fills it from the exposed fields, plus
 * canClick, which has no @Expose. The status, the finished flag, the scores and the retest flag
 * can be changed on the client. The two status methods change sessionStudentStatus and isFinished
 * together so the two agree.
 */
package com.vallevel.domain;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * One session of a certificate path with the student's result in it. preSessionId names the
 * session that must be passed first (empty or the zero id for the first one). canClick is set on
 * the client from that chain.
 */
public class CertificateSession implements Serializable {
    @Expose
    private String sessionId;
    @Expose
    private String sessionTitle;
    @Expose
    private String preSessionId;
    @Expose
    private String preSessionTitle;
    /**
     * Set to "IsFinished" or "" by the two status methods below; otherwise it keeps the parsed
     * value.
     */
    @Expose
    private String sessionStudentStatus;
    /**
     * Read by isFinished(); the status methods keep it paired with sessionStudentStatus.
     */
    @Expose
    private boolean isFinished;
    @Expose
    private boolean isAllScored;
    @Expose
    private boolean isSuccess;
    @Expose
    private boolean isReTest;
    @Expose
    private float studentTotalScore;
    @Expose
    private float totalScore;
    @Expose
    private float percentPassed;
    @Expose
    private float percentage;
    @Expose
    private String dateAdded;
    @Expose
    private String dateUpdated;

    private boolean canClick;

    public String getSessionId() {
        return sessionId;
    }

    public String getSessionTitle() {
        return sessionTitle;
    }

    public String getPreSessionId() {
        return preSessionId;
    }

    public String getPreSessionTitle() {
        return preSessionTitle;
    }

    public String getSessionStudentStatus() {
        return sessionStudentStatus;
    }

    /**
     * The student's work in this session is reset (retake).
     */
    public void clearSessionStudentStatus() {
        // Both fields are reset together, so isFinished never says finished while the status
        // string is empty.
        sessionStudentStatus = "";
        isFinished = false;
    }

    /**
     * The student has handed the session in.
     */
    public void finishSessionStudentStatus() {
        // The status string and the flag are set as a pair, matching what
        // clearSessionStudentStatus undoes.
        sessionStudentStatus = "IsFinished";
        isFinished = true;
    }

    public boolean isFinished() {
        return isFinished;
    }

    public boolean isAllScored() {
        return isAllScored;
    }

    public void setAllScored(boolean allScored) {
        isAllScored = allScored;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public boolean isReTest() {
        return isReTest;
    }

    public void setReTest(boolean reTest) {
        isReTest = reTest;
    }

    public float getStudentTotalScore() {
        return studentTotalScore;
    }

    public void setStudentTotalScore(float studentTotalScore) {
        this.studentTotalScore = studentTotalScore;
    }

    public float getTotalScore() {
        return totalScore;
    }

    public float getPercentPassed() {
        return percentPassed;
    }

    public float getPercentage() {
        return percentage;
    }

    public void setPercentage(float percentage) {
        this.percentage = percentage;
    }

    public String getDateAdded() {
        return dateAdded;
    }

    public String getDateUpdated() {
        return dateUpdated;
    }

    /**
     * Only the client sets this value, through setCanClick.
     */
    public boolean isCanClick() {
        return canClick;
    }

    public void setCanClick(boolean canClick) {
        this.canClick = canClick;
    }
}
