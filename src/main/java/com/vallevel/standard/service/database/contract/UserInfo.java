/*
 * Holds a user's id, the user's names and the groups the user belongs to.
 */
package com.vallevel.standard.service.database.contract;

public class UserInfo {
    String id;
    String userName;
    String fullName;
    String[] groups;

    public String[] getGroups() {
        return groups;
    }
}
