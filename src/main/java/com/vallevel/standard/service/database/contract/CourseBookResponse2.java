package com.vallevel.standard.service.database.contract;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/** A course book with its lessons, as the course book page reads it. */
public class CourseBookResponse2 {
    @Expose
    List<LessonItem> lessons = new ArrayList<LessonItem>();

    public List<LessonItem> getLessons() {
        return lessons;
    }
}
