/*
 * A course book's content listing: an optional session draft and the content items. The item list
 * starts empty rather than null, so callers can iterate over it without checking.
 */
package com.vallevel.standard.service.database.contract;

import java.util.ArrayList;
import java.util.List;

public class CourseBookContentResponse {
    SessionDraft sessionDraft;
    List<CourseContentItem> items = new ArrayList<CourseContentItem>();

    public SessionDraft getSessionDraft() {
        return sessionDraft;
    }

    public List<CourseContentItem> getItems() {
        return items;
    }
}
