/*
 * One stored answer as it is returned to a client, with its correctness, media, time added and
 * whether it may still be edited after submitting. Only that last flag has a setter.
 */
package com.vallevel.standard.service.database.contract;

import java.util.Date;

public class AnswerResponse {
    String id;
    String sessionId;
    String questionId;
    String studentId;
    String answerContent;
    Boolean isCorrect;
    String answerMedia;
    Date dateAdded;
    boolean allowEditAfterSubmit;

    public void setAllowEditAfterSubmit(boolean allowEditAfterSubmit) {
        this.allowEditAfterSubmit = allowEditAfterSubmit;
    }
}
