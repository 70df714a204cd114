/*
 * Holds a session draft's id, name, image, tags, lessons and resources, and builds new drafts from
 * the draft stored on a SessionEntry.
 */
package com.vallevel.standard.service.database.contract;

import java.util.ArrayList;
import java.util.List;

public class SessionDraft {
    String id;
    String name;
    String image;
    List<TagResponse> tags = new ArrayList<TagResponse>();
    List<CourseBookLessonResponse> lessons = new ArrayList<CourseBookLessonResponse>();
    List<String> resources = new ArrayList<String>();

    /** A new draft from the one the session was made from, or an empty one. */
    public static SessionDraft from(SessionEntry entry) {
        SessionDraft draft = new SessionDraft();
        // A null entry, or an entry with no draft, leaves the new draft with null fields and three
        // empty lists.
        SessionDraft source = entry == null ? null : entry.draft;
        if (source != null) {
            draft.id = source.id;
            draft.name = source.name;
            draft.image = source.image;
            // addAll copies element references into the new lists, so adding to the copy leaves
            // the source lists alone, but the tag and lesson objects themselves are shared.
            draft.tags.addAll(source.tags);
            draft.lessons.addAll(source.lessons);
            draft.resources.addAll(source.resources);
        }
        return draft;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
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
}
