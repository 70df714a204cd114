/*
 * Holds a list of content ids plus a width and a height, filled from JSON through the @Expose
 * fields.
 */
package com.vallevel.domain;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class ContentBox {
    @Expose
    private List<String> contentIds;
    @Expose
    private double width;
    @Expose
    private double height;

    /**
     * Never returns null: a missing list is replaced with an empty one, which is kept.
     */
    public List<String> getContentIds() {
        if (contentIds == null) {
            contentIds = new ArrayList<>();
        }
        return contentIds;
    }

    public double getHeight() {
        return height;
    }

    public double getWidth() {
        return width;
    }
}
