/*
 * DeckContent row that turns its ContentId into the Question with that id, through
 * Question.findById.
 */
package com.vallevel.standard.service.database.bean;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "DeckContent")
public class DeckContent extends DeckContentBase {
    public Question getContentObj() {
        return Question.findById(getContentId());
    }
}
