// Stand-in for the folioreader fork's HighLight: one highlight of a book, identified by its UUID.
package com.folioreader.model;

import java.util.Map;

public class HighLight {
    /** What happened to a highlight; this reader has no highlighting tool, so none is ever reported. */
    public enum HighLightAction {
    }

    private final String uuid;
    private final Map<?, ?> data;

    public HighLight(String uuid, Map<?, ?> data) {
        this.uuid = uuid;
        this.data = data;
    }

    public String getUUID() {
        return uuid;
    }
}
