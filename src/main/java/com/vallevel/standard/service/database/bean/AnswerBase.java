/*
 * ORMLite mapping of one Answer row: a student's answer to one question in one session, with its
 * text, optional media and the time it was added. Callers can only read it, since it has getters
 * and no setters.
 */
package com.vallevel.standard.service.database.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.util.Date;

@DatabaseTable(tableName = "Answer")
public class AnswerBase {
    @DatabaseField(columnName = "Id")
    private String id;
    @DatabaseField(columnName = "SessionId")
    private String sessionId;
    @DatabaseField(columnName = "QuestionId")
    private String questionId;
    @DatabaseField(columnName = "StudentId")
    private String studentId;
    @DatabaseField(columnName = "AnswerContent")
    private String answerContent;
    /**
     * Boxed so that an answer never marked right or wrong stays null instead of turning into
     * false.
     */
    @DatabaseField(columnName = "IsCorrect")
    private Boolean isCorrect;
    @DatabaseField(columnName = "AnswerMedia")
    private String answerMedia;
    @DatabaseField(columnName = "DateAdded")
    private Date dateAdded;

    /**
     * A missing mark counts as not correct. Use getCorrectValue when unmarked must be told apart
     * from wrong.
     */
    public boolean isCorrect() {
        return isCorrect != null && isCorrect;
    }

    public Boolean getCorrectValue() {
        return isCorrect;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getId() {
        return id;
    }

    public String getQuestionId() {
        return questionId;
    }

    public String getStudentId() {
        return studentId;
    }

    public String getAnswerContent() {
        return answerContent;
    }

    public String getAnswerMedia() {
        return answerMedia;
    }

    public Date getDateAdded() {
        return dateAdded;
    }
}
