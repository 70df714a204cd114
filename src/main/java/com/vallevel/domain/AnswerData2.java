package com.vallevel.domain;

import com.google.gson.annotations.Expose;

/**
 * The grading part of a stored answer: isCorrect is true or false once graded, null while not
 * graded.
 */
public class AnswerData2 {
    @Expose
    protected Boolean isCorrect;

    /**
     * isCorrect (a Boolean, or null).
     */
    public Object getFlag() {
        return isCorrect;
    }
}
