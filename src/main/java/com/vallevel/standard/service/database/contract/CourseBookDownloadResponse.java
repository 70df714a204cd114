/*
 * Everything one course book download carries: the school, its profiles, the students, the course
 * book, its sessions, culture strings and a string-to-string file map. students and files start
 * empty. profiles, sessions and culture are not initialised here and may be null, so callers must
 * check them.
 */
package com.vallevel.standard.service.database.contract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CourseBookDownloadResponse {
    SchoolBaseInfo school;
    List<ProfileResponse> profiles;
    List<StudentResponse> students = new ArrayList<StudentResponse>();
    CourseBookResponse courseBook;
    List<CourseBookSessionResponse> sessions;
    List<CultureGroup> culture;
    /**
     * getFiles returns this same map, so changes a caller makes through it change the response.
     */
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

    public CourseBookResponse getCourseBook() {
        return courseBook;
    }

    public List<CourseBookSessionResponse> getSessions() {
        return sessions;
    }

    public List<CultureGroup> getCulture() {
        return culture;
    }

    public HashMap<String,String> getFiles() {
        return files;
    }
}
