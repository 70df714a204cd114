/*
 * Records that a student reached a given content in a session; BeanConverter.toAnswerHistoryItem
 * copies all three ids from a SessionStudentHistoryBase.
 */
package com.vallevel.standard.service.database.contract;

public class AnswerHistoryItem {
    String sessionId;
    String contentId;
    String studentId;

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
