/*
 * Describes a stored session: its id, name and folder, the draft it was made from, and its tags,
 * lessons, resources and content ids. SessionDraft.from reads the draft field directly.
 */
package com.vallevel.standard.service.database.contract;

import java.util.ArrayList;
import java.util.List;

public class SessionEntry {
    String id;
    String name;
    String folder;
    /**
     * Has no getter and is reached only from within the package; it is null until assigned.
     */
    SessionDraft draft;
    List<TagResponse> tags = new ArrayList<TagResponse>();
    List<CourseBookLessonResponse> lessons = new ArrayList<CourseBookLessonResponse>();
    List<String> resources = new ArrayList<String>();
    List<String> contentIds = new ArrayList<String>();

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public List<TagResponse> getTags() {
        return tags;
    }

    public List<CourseBookLessonResponse> getLessons() {
        return lessons;
    }

    public List<String> getResources() {
        return resources;
    }

    public List<String> getContentIds() {
        return contentIds;
    }
}
