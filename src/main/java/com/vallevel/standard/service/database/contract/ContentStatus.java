/*
 * The basic state of one content: its id, title, question type, sequence and whether it has been
 * viewed.
 */
package com.vallevel.standard.service.database.contract;

public class ContentStatus {
    String id;
    String title;
    int questionTypeId;
    int sequence;
    boolean viewed;

    public void setViewed(boolean viewed) {
        this.viewed = viewed;
    }
}
