/*
 * ORMLite mapping of the DeckContent table: one row places one content item (ContentId) in one
 * deck (DeckId) at position Sequence. Deck.getDeckContents selects these rows by DeckId, and
 * DeckContent.getContentObj looks up ContentId as a question id.
 */
package com.vallevel.standard.service.database.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "DeckContent")
public class DeckContentBase {
    @DatabaseField(columnName = "DeckId")
    private String deckId;
    @DatabaseField(columnName = "ContentId")
    private String contentId;
    @DatabaseField(columnName = "Sequence")
    private int sequence;

    public String getDeckId() {
        return deckId;
    }

    public void setDeckId(String deckId) {
        this.deckId = deckId;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }
}
