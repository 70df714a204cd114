/*
 * A group with an id, a name and the teacher class it points to.
 */
package com.vallevel.standard.service.database.contract;

public class GroupResponse {
    String id;
    String name;
    TeacherClassResponse2 teacherClass;

    public TeacherClassResponse2 getTeacherClass() {
        return teacherClass;
    }
}
