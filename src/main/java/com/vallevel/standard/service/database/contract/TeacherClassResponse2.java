/*
 * Describes a teacher's class: its id, its name and its grade.
 */
package com.vallevel.standard.service.database.contract;

public class TeacherClassResponse2 {
    String id;
    String name;
    GradeResponse grade;

    public GradeResponse getGrade() {
        return grade;
    }
}
