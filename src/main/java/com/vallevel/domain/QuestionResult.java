/*
 * Collects one attachment upload in fields set one by one through setters, each marked @Expose for
 * Gson. Nothing here reads them back, so the object serves only as outgoing JSON.
 */
package com.vallevel.domain;

import com.google.gson.annotations.Expose;

/**
 * Body of api/Session/addRecord: one attachment of a student's answer, content as Base64.
 */
public class QuestionResult {
    @Expose
    private String sessionId;
    @Expose
    private String questionId;
    @Expose
    private String userId;
    @Expose
    private String type;
    @Expose
    private String fileName;
    @Expose
    private String content;

    /**
     * Every setter is optional; a field never set stays null.
     */
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * "Image" or "Documentation".
     */
    public void setType(String type) {
        this.type = type;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
