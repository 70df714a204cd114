/*
 * Holds a student's login answer, which toUser turns into a TeacherInfo for the school it is
 * given.
 */
package com.vallevel.standard.service.database.contract;

public class StudentResponse {
    String userId;
    String loginName;
    String studentName;
    String token;

    public TeacherInfo toUser(String schoolId, String schoolName) {
        TeacherInfo user = TeacherInfo.create(userId, schoolId, schoolName);
        // This replaces the userName that create set to the userId, so the user name becomes the
        // login name and equals loginName.
        user.userName = loginName;
        user.loginName = loginName;
        user.personName = studentName;
        user.token = token;
        return user;
    }

    public String getUserId() {
        return userId;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getStudentName() {
        return studentName;
    }

    public String getToken() {
        return token;
    }
}
