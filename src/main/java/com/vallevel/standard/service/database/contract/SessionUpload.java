/*
 * Gathers what one session upload carries: the school, course, class, subject, draft, session list
 * and a map of files. The class has setters and no getters, so an instance is filled in step by
 * step. Each field keeps the reference it was given.
 */
package com.vallevel.standard.service.database.contract;

import java.util.HashMap;
import java.util.List;

public class SessionUpload {
    SchoolBaseInfo school;
    ResponseBase course;
    ResponseBase classInfo;
    ResponseBase subject;
    HashMap<String,String> files;
    SessionDraft sessionDraft;
    List<CourseBookSessionResponse> sessions;

    public void setSchool(SchoolBaseInfo school) {
        this.school = school;
    }

    public void setCourse(ResponseBase course) {
        this.course = course;
    }

    public void setClassInfo(ResponseBase classInfo) {
        this.classInfo = classInfo;
    }

    public void setSubject(ResponseBase subject) {
        this.subject = subject;
    }

    public void setFiles(HashMap<String,String> files) {
        this.files = files;
    }

    public void setSessionDraft(SessionDraft sessionDraft) {
        this.sessionDraft = sessionDraft;
    }

    public void setSessions(List<CourseBookSessionResponse> sessions) {
        this.sessions = sessions;
    }
}
