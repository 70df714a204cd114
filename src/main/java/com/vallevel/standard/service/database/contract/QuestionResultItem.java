/*
 * Holds one question's answered result: its type, sequence, an int answer result, its option
 * results, and the answers for fill-blank, open-ended and paint questions. clone gives a copy
 * whose options list can change without touching the original's list.
 */
package com.vallevel.standard.service.database.contract;

import com.vallevel.standard.service.database.enums.EnumType.EnumQuestionType;
import java.util.ArrayList;
import java.util.List;

public class QuestionResultItem implements Cloneable {
    String id;
    String title;
    EnumQuestionType questionType;
    boolean noRightAnswer;
    double sequence;
    int answerResult;
    List<OptionResultItem> options;
    String fillBlankUrl;
    int correctCount;
    String openEndedAnswer;
    String paintImageUrl;

    /** A copy with its own option list, so options added to it stay with it. */
    @Override
    public QuestionResultItem clone() {
        try {
            // Object.clone copies every field as it is, so without the next line both copies would
            // share one option list.
            QuestionResultItem item = (QuestionResultItem) super.clone();
            // Only the list is new; the OptionResultItem objects in it stay shared, so calling
            // setSelected on an element shows in both copies. A null list stays null.
            item.options = options == null ? null : new ArrayList<OptionResultItem>(options);
            return item;
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so super.clone does not throw here; the catch exists
            // only because the exception is checked.
            throw new AssertionError(e);
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setQuestionType(EnumQuestionType questionType) {
        this.questionType = questionType;
    }

    public boolean isNoRightAnswer() {
        return noRightAnswer;
    }

    public void setNoRightAnswer(boolean noRightAnswer) {
        this.noRightAnswer = noRightAnswer;
    }

    public double getSequence() {
        return sequence;
    }

    public void setSequence(double sequence) {
        this.sequence = sequence;
    }

    public void setAnswerResult(int answerResult) {
        this.answerResult = answerResult;
    }

    public List<OptionResultItem> getOptions() {
        return options;
    }

    public void setOptions(List<OptionResultItem> options) {
        this.options = options;
    }

    public void setFillBlankUrl(String fillBlankUrl) {
        this.fillBlankUrl = fillBlankUrl;
    }

    public void setCorrectCount(int correctCount) {
        this.correctCount = correctCount;
    }

    public void setOpenEndedAnswer(String openEndedAnswer) {
        this.openEndedAnswer = openEndedAnswer;
    }

    public void setPaintImageUrl(String paintImageUrl) {
        this.paintImageUrl = paintImageUrl;
    }
}
