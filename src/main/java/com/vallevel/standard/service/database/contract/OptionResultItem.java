/*
 * Describes one option in a question's result: its id and text, whether it is the right answer and
 * whether it was selected, all filled through setters.
 */
package com.vallevel.standard.service.database.contract;

public class OptionResultItem {
    String id;
    String content;
    boolean rightAnswer;
    boolean selected;

    public void setId(String id) {
        this.id = id;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setRightAnswer(boolean rightAnswer) {
        this.rightAnswer = rightAnswer;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
