/*
 * Pairs a set of question ids, kept together in one string, with an answer key.
 */
package com.vallevel.standard.service.database.contract;

public class ContentMatch {
    String questionIds;
    String answerKey;

    public String getQuestionIds() {
        return questionIds;
    }

    public String getAnswerKey() {
        return answerKey;
    }
}
