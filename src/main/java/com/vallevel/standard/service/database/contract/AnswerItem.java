/*
 * One student's answer to one question in a session, in the shape an AnswerPackage carries;
 * BeanConverter.toAnswerItem copies it from an AnswerBase.
 */
package com.vallevel.standard.service.database.contract;

public class AnswerItem {
    String studentId;
    String questionId;
    String sessionId;
    String answerContent;
    /**
     * Null means correctness was never marked; getCorrectValue passes that null through.
     */
    Boolean isCorrect;
    String answerMedia;

    public Boolean getCorrectValue() {
        return isCorrect;
    }

    /**
     * Collapses the three states to two: both null and false give false.
     */
    public boolean isCorrect() {
        return isCorrect != null && isCorrect;
    }

    public String getStudentId() {
        return studentId;
    }

    public String getQuestionId() {
        return questionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getAnswerContent() {
        return answerContent;
    }

    public String getAnswerMedia() {
        return answerMedia;
    }
}
