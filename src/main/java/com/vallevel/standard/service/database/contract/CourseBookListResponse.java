/*
 * Wraps one page of course books in the items list, which starts as an empty list.
 */
package com.vallevel.standard.service.database.contract;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/** A page of course books: {"items":[...]}. */
public class CourseBookListResponse {
    @Expose
    List<CourseBookSimpleResponse> items = new ArrayList<CourseBookSimpleResponse>();

    public List<CourseBookSimpleResponse> getItems() {
        return items;
    }
}
