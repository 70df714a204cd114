/*
 * Wraps one page of course book summaries read from JSON; items stays null when the reply lacks
 * them.
 */
package com.vallevel.domain;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * A page of course books (api/coursebook/paging).
 */
public class CourseBookListResponse {
    @Expose
    private List<CourseBookSimpleResponse> items;

    public List<CourseBookSimpleResponse> getItems() {
        return items;
    }
}
