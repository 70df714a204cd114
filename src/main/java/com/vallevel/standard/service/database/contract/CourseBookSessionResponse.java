/*
 * Bundles a session with its questions and a course book lesson; the lesson can be set through
 * this class but not read back.
 */
package com.vallevel.standard.service.database.contract;

import java.util.ArrayList;
import java.util.List;

public class CourseBookSessionResponse {
    SessionResponse session;
    /**
     * Starts as an empty list; setQuestions replaces the list itself rather than copying its
     * elements into it.
     */
    List<QuestionResponse> questions = new ArrayList<QuestionResponse>();
    CourseBookLessonResponse lesson;

    public SessionResponse getSession() {
        return session;
    }

    public void setSession(SessionResponse session) {
        this.session = session;
    }

    public List<QuestionResponse> getQuestions() {
        return questions;
    }

    public void setQuestions(List<QuestionResponse> questions) {
        this.questions = questions;
    }

    public void setLesson(CourseBookLessonResponse lesson) {
        this.lesson = lesson;
    }
}
