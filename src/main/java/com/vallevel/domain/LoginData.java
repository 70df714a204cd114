/*
 * Gson-bound login response grouping the signed-in user, a default session for a newly signed-up
 * student, and summary counts; each getter returns null when its field was absent.
 */
package com.vallevel.domain;

import com.vallevel.api.domain.LoginUser;
import com.google.gson.annotations.Expose;

public class LoginData {
    @Expose
    private LoginUser userInfo;
    @Expose
    private Session2 defaultSessionForSignupStudent;
    @Expose
    private SessionCounts loginSummary;

    public Session2 getDefaultSessionForSignupStudent() {
        return defaultSessionForSignupStudent;
    }

    public SessionCounts getLoginSummary() {
        return loginSummary;
    }

    public LoginUser getUserInfo() {
        return userInfo;
    }
}
