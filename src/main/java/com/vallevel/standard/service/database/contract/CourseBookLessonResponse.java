/*
 * Holds the id and name of one lesson, each read by its getter.
 */
package com.vallevel.standard.service.database.contract;

public class CourseBookLessonResponse {
    String id;
    String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
