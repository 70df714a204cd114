/*
 * Holds the report for one question: its id, title, type, sequence, a percentage, a progress
 * string, and its option and detail lists, all set through setters. Separate detail lists hold the
 * fill-blank, open-ended and paint details, and options holds OptionReport entries kept apart from
 * the plain choiceOptions.
 */
package com.vallevel.standard.service.database.contract;

import com.vallevel.standard.service.database.enums.EnumType.EnumQuestionType;
import java.util.List;

public class QuestionReport {
    String id;
    String title;
    EnumQuestionType questionType;
    /**
     * Set through setNoRightAnswer; this class offers no getter for it.
     */
    boolean noRightAnswer;
    double sequence;
    double percentage;
    String progress;
    /**
     * None of the lists has an initializer, so each is null until its setter runs, and getOptions
     * and the detail getters can return null.
     */
    List<OptionReport> options;
    List<QuestionOption> choiceOptions;
    List<DetailItem> fillBlankDetails;
    List<DetailItem> openEndedDetails;
    List<DetailItem> paintDetails;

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

    public void setNoRightAnswer(boolean noRightAnswer) {
        this.noRightAnswer = noRightAnswer;
    }

    public double getSequence() {
        return sequence;
    }

    public void setSequence(double sequence) {
        this.sequence = sequence;
    }

    public void setPercentage(double percentage) {
        this.percentage = percentage;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public List<OptionReport> getOptions() {
        return options;
    }

    public void setOptions(List<OptionReport> options) {
        this.options = options;
    }

    public void setChoiceOptions(List<QuestionOption> choiceOptions) {
        this.choiceOptions = choiceOptions;
    }

    public List<DetailItem> getFillBlankDetails() {
        return fillBlankDetails;
    }

    public void setFillBlankDetails(List<DetailItem> fillBlankDetails) {
        this.fillBlankDetails = fillBlankDetails;
    }

    public List<DetailItem> getOpenEndedDetails() {
        return openEndedDetails;
    }

    public void setOpenEndedDetails(List<DetailItem> openEndedDetails) {
        this.openEndedDetails = openEndedDetails;
    }

    public List<DetailItem> getPaintDetails() {
        return paintDetails;
    }

    public void setPaintDetails(List<DetailItem> paintDetails) {
        this.paintDetails = paintDetails;
    }
}
