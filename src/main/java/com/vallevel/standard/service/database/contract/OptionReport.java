/*
 * Extends a question option with a percentage and a progress string, both set through setters.
 */
package com.vallevel.standard.service.database.contract;

public class OptionReport extends QuestionOption {
    double percentage;
    String progress;

    public void setPercentage(double percentage) {
        this.percentage = percentage;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }
}
