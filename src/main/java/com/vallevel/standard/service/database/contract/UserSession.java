/*
 * Holds a login result. The constructor sets the user, the role and the school; classIds stays
 * null until setClassIds is called.
 */
package com.vallevel.standard.service.database.contract;

public class UserSession {
    TeacherInfo user;
    String[] classIds;
    /** The role the login matched (Teacher or Student) in the package's school. */
    String role;
    SchoolBaseInfo school;

    public UserSession(TeacherInfo user, String role, SchoolBaseInfo school) {
        this.user = user;
        this.role = role;
        this.school = school;
    }

    public TeacherInfo getUser() {
        return user;
    }

    public String getRole() {
        return role;
    }

    public SchoolBaseInfo getSchool() {
        return school;
    }

    public void setClassIds(String[] classIds) {
        this.classIds = classIds;
    }
}
