/*
 * One page of Session2 items, with a count and a next-page link, both kept as strings.
 */
package com.vallevel.domain;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class PagedResult {
    @Expose
    private String count;
    @Expose
    private String nextPageLink;
    /**
     * Starts empty, so a result without an items key still returns a list.
     */
    @Expose
    private List<Session2> items = new ArrayList<>();

    public List<Session2> getItems() {
        return items;
    }
}
