/*
 * Holds a signed-in user's record for one school. The create method fills the identity and school
 * fields, and code in the same package sets the other fields directly.
 */
package com.vallevel.standard.service.database.contract;

public class TeacherInfo {
    String userId;
    String userName;
    String loginName;
    String personName;
    String token;
    String schoolId;
    String schoolName;
    int syncFlag;

    public static TeacherInfo create(String userId, String schoolId, String schoolName) {
        TeacherInfo info = new TeacherInfo();
        info.userId = userId;
        // userName starts out as the userId, so it is null only when userId is;
        // StudentResponse.toUser later overwrites it with the login name.
        info.userName = userId;
        info.schoolId = schoolId;
        info.schoolName = schoolName;
        return info;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getPersonName() {
        return personName;
    }

    public String getToken() {
        return token;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSyncFlag(int syncFlag) {
        this.syncFlag = syncFlag;
    }
}
