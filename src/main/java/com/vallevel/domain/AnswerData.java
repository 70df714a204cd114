package com.vallevel.domain;

import com.google.gson.annotations.Expose;

/**
 * A student's stored answer to a question, as api/answer returns it: the text answer
 * (answerContent), the drawing's image path for paint questions (answerMedia) and the grading.
 */
public class AnswerData extends AnswerData2 {
    @Expose
    private String questionId;
    @Expose
    private String questionType;
    @Expose
    private String answerContent;
    @Expose
    private String answerMedia;

    public String getQuestionId() {
        return questionId;
    }

    /**
     * Same as getQuestionId (the question the answer is passed on for in a live class).
     */
    public String getInteractiveId() {
        return questionId;
    }

    /**
     * The question type name, e.g. "PaintIn".
     */
    public String getQuestionType() {
        return questionType;
    }

    public String getAnswer() {
        return answerContent;
    }

    /**
     * Same as getAnswer (the answer passed on in a live class).
     */
    public String getInteractiveData() {
        return answerContent;
    }

    public String getAnswerText() {
        return answerContent;
    }

    /**
     * The text answer, "" when there is none.
     */
    public String getContent() {
        return answerContent == null ? "" : answerContent;
    }

    /**
     * The image path of a drawn answer.
     */
    public String getMessageUrl() {
        return answerMedia;
    }

    public String getImagePath() {
        return answerMedia;
    }

    /**
     * isCorrect: true, false, or null while not graded.
     */
    public Boolean getResult() {
        return isCorrect;
    }

    /**
     * Same as getResult.
     */
    public Object getValue() {
        return isCorrect;
    }
}
