/*
 * Describes a teacher package read from storage. It inherits validate from ValidatedResponse and
 * carries the teacher, school, course, class, subject, sessions and a string-to-string files map.
 */
package com.vallevel.standard.service.database.contract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TeacherResponse extends ValidatedResponse {
    TeacherInfo teacher;
    SchoolBaseInfo school;
    ResponseBase course;
    ResponseBase classInfo;
    ResponseBase subject;
    /**
     * sessions and files start out empty rather than null, so getSessions and getFiles return
     * empty collections while the defaults are left in place.
     */
    List<SessionInfo> sessions = new ArrayList<SessionInfo>();
    HashMap<String,String> files = new HashMap<String, String>();

    public TeacherInfo getTeacher() {
        return teacher;
    }

    public SchoolBaseInfo getSchool() {
        return school;
    }

    public ResponseBase getCourse() {
        return course;
    }

    public ResponseBase getClassInfo() {
        return classInfo;
    }

    public ResponseBase getSubject() {
        return subject;
    }

    public List<SessionInfo> getSessions() {
        return sessions;
    }

    public HashMap<String,String> getFiles() {
        return files;
    }
}
