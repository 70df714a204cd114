package com.vallevel.domain;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * A course book's detail (api/coursebook/{id}?owner=...): its lessons.
 */
public class CourseBookResponse {
    @Expose
    private List<Deck2> lessons;

    public List<Deck2> getLessons() {
        return lessons;
    }
}
