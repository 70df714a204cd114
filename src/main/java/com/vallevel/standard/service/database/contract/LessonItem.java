package com.vallevel.standard.service.database.contract;

import com.google.gson.annotations.Expose;

/** A lesson of a course book; hidden lessons are not offered to the class. */
public class LessonItem {
    @Expose
    String id;
    @Expose
    String title;
    @Expose
    boolean visible = true;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isVisible() {
        return visible;
    }
}
