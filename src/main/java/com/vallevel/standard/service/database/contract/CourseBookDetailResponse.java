/*
 * A ValidatedResponse carrying a course book's folder, its teacher, its students and its session
 * entries. Only the folder has a setter. sessions starts empty, while students is not initialised
 * here and may be null.
 */
package com.vallevel.standard.service.database.contract;

import java.util.ArrayList;
import java.util.List;

public class CourseBookDetailResponse extends ValidatedResponse {
    String folder;
    TeacherInfo teacher;
    List<StudentResponse> students;
    List<SessionEntry> sessions = new ArrayList<SessionEntry>();

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public TeacherInfo getTeacher() {
        return teacher;
    }

    public List<StudentResponse> getStudents() {
        return students;
    }

    public List<SessionEntry> getSessions() {
        return sessions;
    }
}
