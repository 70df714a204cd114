/*
 * One answer option of a question: its id, its text and whether it is the right answer, each with
 * a getter and a setter; OptionReport extends it.
 */
package com.vallevel.standard.service.database.contract;

public class QuestionOption {
    String id;
    String content;
    boolean rightAnswer;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isRightAnswer() {
        return rightAnswer;
    }

    public void setRightAnswer(boolean rightAnswer) {
        this.rightAnswer = rightAnswer;
    }
}
