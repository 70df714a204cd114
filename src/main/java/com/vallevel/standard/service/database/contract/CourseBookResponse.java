/*
 * Describes a course book with its title, owner, school, image, tags, tag ids, lessons and
 * resource paths, adding these to the id and name from ResponseBase.
 */
package com.vallevel.standard.service.database.contract;

import java.util.ArrayList;
import java.util.List;

public class CourseBookResponse extends ResponseBase {
    String title;
    String ownerId;
    String schoolId;
    String image;
    /**
     * Every list starts empty, so for an object built in code the three getters return a list
     * rather than null.
     */
    List<TagResponse> tags = new ArrayList<TagResponse>();
    List<String> tagIds = new ArrayList<String>();
    List<CourseBookLessonResponse> lessons = new ArrayList<CourseBookLessonResponse>();
    List<String> resources = new ArrayList<String>();

    public List<TagResponse> getTags() {
        return tags;
    }

    public List<String> getTagIds() {
        return tagIds;
    }

    public List<CourseBookLessonResponse> getLessons() {
        return lessons;
    }
}
