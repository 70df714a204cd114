/*
 * Gathers a session's id, name, content ids, lessons, resources, tags, and session details with
 * their content matches. Each list starts empty and its getter returns it directly, so callers
 * fill the lists in place.
 */
package com.vallevel.standard.service.database.contract;

import java.util.ArrayList;
import java.util.List;

public class SessionInfo {
    String id;
    String name;
    List<String> contentIds = new ArrayList<String>();
    List<CourseBookLessonResponse> lessons = new ArrayList<CourseBookLessonResponse>();
    List<String> resources = new ArrayList<String>();
    List<TagResponse> tags = new ArrayList<TagResponse>();
    List<SessionDetail> details = new ArrayList<SessionDetail>();

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<String> getContentIds() {
        return contentIds;
    }

    public List<CourseBookLessonResponse> getLessons() {
        return lessons;
    }

    public List<String> getResources() {
        return resources;
    }

    public List<TagResponse> getTags() {
        return tags;
    }

    public List<SessionDetail> getDetails() {
        return details;
    }
}
