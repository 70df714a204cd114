/*
 * A selectable pair of label and value. The level is assigned by LevelGroup, not by the
 * constructors.
 */
package com.vallevel.domain;

public class LevelItem {
    public String label;
    public String value;
    public boolean selected;
    public int level;

    /**
     * Starts unselected.
     */
    public LevelItem(String label, String value) {
        this(label, value, false);
    }

    public LevelItem(String label, String value, boolean selected) {
        this.label = label;
        this.value = value;
        this.selected = selected;
    }
}
