/*
 * Gson-mapped user profile whose getters expose names, photo, user id and user name. Each returns
 * its field as stored, so any may be null when the JSON left it out.
 */
package com.vallevel.domain;

import com.google.gson.annotations.Expose;

public class UserProfile {

    @Expose
    private String firstName;

    @Expose
    private String fullName;

    @Expose
    private String lastName;

    @Expose
    private String middleName;

    @Expose
    private String password;

    @Expose
    private String photo;

    @Expose
    private String studentId;

    @Expose
    private String userId;

    @Expose
    private String userName;

    public String getFirstName() {
        return firstName;
    }

    public String getFullName() {
        return fullName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPhoto() {
        return photo;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

}
