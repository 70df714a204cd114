/*
 * Collects what a downloaded session needs: the school, profiles, students, questions, the session
 * itself, culture groups and a map of files keyed by string.
 */
package com.vallevel.standard.service.database.contract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SessionDownloadResponse {
    SchoolBaseInfo school;
    List<ProfileResponse> profiles;
    /**
     * students, questions and files start empty, while school, profiles, session and culture have
     * no initializer and stay null until set.
     */
    List<StudentResponse> students = new ArrayList<StudentResponse>();
    List<QuestionResponse> questions = new ArrayList<QuestionResponse>();
    SessionResponse session;
    List<CultureGroup> culture;
    HashMap<String,String> files = new HashMap<String, String>();

    public SchoolBaseInfo getSchool() {
        return school;
    }

    public List<ProfileResponse> getProfiles() {
        return profiles;
    }

    public List<StudentResponse> getStudents() {
        return students;
    }

    public List<QuestionResponse> getQuestions() {
        return questions;
    }

    public SessionResponse getSession() {
        return session;
    }

    public List<CultureGroup> getCulture() {
        return culture;
    }

    public HashMap<String,String> getFiles() {
        return files;
    }
}
