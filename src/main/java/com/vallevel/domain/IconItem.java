/*
 * One icon entry from a school's icon configuration, holding a name, a visibility flag and the
 * sort key that SchoolSettings orders the list by.
 */
package com.vallevel.domain;

import com.google.gson.annotations.Expose;

public class IconItem {
    @Expose
    private String name;
    @Expose
    private boolean visible;
    @Expose
    private int sort;

    public IconItem() {
    }

    /**
     * A null name becomes an empty string and is kept.
     */
    public String getName() {
        if (name == null) {
            name = "";
        }
        return name;
    }

    public int getSort() {
        return sort;
    }

    public boolean isVisible() {
        return visible;
    }
}
