/*
 * Holds one content item's id, its questions and a map of file entries keyed by string; both
 * collections start empty and are returned directly, so callers read or fill them in place.
 */
package com.vallevel.standard.service.database.contract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CourseContentItem {
    String id;
    HashMap<String,String> files = new HashMap<String, String>();
    List<QuestionResponse> questions = new ArrayList<QuestionResponse>();

    public String getId() {
        return id;
    }

    public HashMap<String,String> getFiles() {
        return files;
    }

    public List<QuestionResponse> getQuestions() {
        return questions;
    }
}
