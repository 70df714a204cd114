/*
 * Links one user to one role as a row of the UserRole table, with just the two id columns.
 * BeanConverter.toUserRole lowers both ids before storing them, so any lookup by user or role has
 * to use the lowered form.
 */
package com.vallevel.standard.service.database.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "UserRole")
public class UserRoleBase {
    @DatabaseField(columnName = "UserId")
    private String userId;
    @DatabaseField(columnName = "RoleId")
    private String roleId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }
}
