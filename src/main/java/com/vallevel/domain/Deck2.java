/*
 * Describes a deck read from JSON: id, title, content count, code, description, update date and
 * two download flags. Only the id, the title and the flags have getters.
 */
package com.vallevel.domain;

import com.google.gson.annotations.Expose;

public class Deck2 {
    @Expose
    private String id;
    @Expose
    private String deckTitle;
    @Expose
    private int contentCount;
    @Expose
    private String deckCode;
    @Expose
    private String deckDescription;
    @Expose
    private String dateUpdated;
    /**
     * Both download flags stay false unless the JSON supplies them.
     */
    @Expose
    protected boolean isDownloadSuccess = false;
    @Expose
    protected boolean isDownloadFileSuccess = false;

    public String getId() {
        return id;
    }

    /**
     * Swaps a null title for an empty string and keeps it.
     */
    public String getDeckTitle() {
        if (deckTitle == null) {
            deckTitle = "";
        }
        return deckTitle;
    }

    public boolean isDownloadFileSuccess() {
        return isDownloadFileSuccess;
    }

    public boolean isDownloadSuccess() {
        return isDownloadSuccess;
    }
}
