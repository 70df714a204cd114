/*
 * One row of the Users table, holding the login name, display name and owning school for a user
 * id. BeanConverter builds it either from a TeacherInfo or from a StudentResponse, lowering the id
 * and school id, and toUserInfo reads it back out.
 */
package com.vallevel.standard.service.database.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Users")
public class UsersBase {
    @DatabaseField(columnName = "Id")
    private String id;
    @DatabaseField(columnName = "UserName")
    private String userName;
    /**
     * For teachers this falls back to the login name when the TeacherInfo has no person name, so
     * it is not null in that case.
     */
    @DatabaseField(columnName = "FullName")
    private String fullName;
    @DatabaseField(columnName = "SchoolId")
    private String schoolId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }
}
