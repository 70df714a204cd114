package com.vallevel.standard.service.database.contract;

public class UserSession {
    TeacherInfo user;
    String[] classIds;

    public UserSession(TeacherInfo user) {
        this.user = user;
    }

    public TeacherInfo getUser() {
        return user;
    }

    public void setClassIds(String[] classIds) {
        this.classIds = classIds;
    }
}
