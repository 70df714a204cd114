package com.vallevel.domain;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * A page of course book collections (api/tag/paging); the page lists them under "items".
 */
public class TagListResponse {
    @Expose
    private List<CourseBookTag> items;

    public List<CourseBookTag> getTags() {
        return items;
    }
}
