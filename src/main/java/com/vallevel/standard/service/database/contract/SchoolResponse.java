/*
 * A validated response carrying a school, its teacher and its students; the student list has no
 * initializer and stays null until set.
 */
package com.vallevel.standard.service.database.contract;

import java.util.List;

public class SchoolResponse extends ValidatedResponse {
    SchoolBaseInfo school;
    TeacherInfo teacher;
    List<StudentResponse> students;

    public SchoolBaseInfo getSchool() {
        return school;
    }

    public TeacherInfo getTeacher() {
        return teacher;
    }

    public List<StudentResponse> getStudents() {
        return students;
    }
}
