/*
 * Carries the account name, password, session code, school id and role as a fixed request body,
 * each field marked @Expose for Gson. The getters only read back what the constructor was given.
 */
package com.vallevel.domain;

import com.google.gson.annotations.Expose;

/**
 * Body of POST api/app/login. Empty schoolId and role let the server pick or list them.
 */
public class LoginWithSchoolRoleRequest {
    @Expose
    private String accountName;
    @Expose
    private String password;
    @Expose
    private String sessionCode;
    @Expose
    private String schoolId;
    @Expose
    private String role;

    /**
     * Values are stored exactly as passed, with no null, empty or trimming checks.
     */
    public LoginWithSchoolRoleRequest(String accountName, String password, String sessionCode, String schoolId, String role) {
        this.accountName = accountName;
        this.password = password;
        this.sessionCode = sessionCode;
        this.schoolId = schoolId;
        this.role = role;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getPassword() {
        return password;
    }

    public String getSessionCode() {
        return sessionCode;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public String getRole() {
        return role;
    }
}
