/*
 * Model for a logged-in user that adds custom labels, a default session for student signup and a
 * login summary to the fields inherited from UserInfo. The @Expose marks matter only to a Gson
 * instance built to honour them; the accessors just read and write the fields.
 */
package com.vallevel.api.domain;

import com.vallevel.domain.SessionCounts;
import com.vallevel.domain.Session2;
import com.vallevel.domain.UserInfo;
import com.google.gson.annotations.Expose;

import java.util.List;

public class LoginUser extends UserInfo {

    /**
     * Starts as null, so getCustomizeLabels returns null until it is set or filled in.
     */
    @Expose
    private List<Object> customizeLabels = null;
    @Expose
    private Session2 defaultSessionForSignupStudent;
    @Expose
    private SessionCounts loginSummary;


    /**
     * Passes a new LoginUser to UserInfo.getEmptyData and casts the result, so the cast succeeds
     * only if getEmptyData returns a LoginUser, such as the instance passed in.
     */
    public static LoginUser getEmptyLoginData(){
        return (LoginUser) UserInfo.getEmptyData(new LoginUser());
    }

    /**
     * 
     * @return
     *     The customizeLabels
     */
    public List<Object> getCustomizeLabels() {
        return customizeLabels;
    }

    /**
     * 
     * @param customizeLabels
     *     The customizeLabels
     */
    public void setCustomizeLabels(List<Object> customizeLabels) {
        this.customizeLabels = customizeLabels;
    }

    /**
     * 
     * @return
     *     The defaultSessionForSignupStudent
     */
    public Session2 getDefaultSessionForSignupStudent() {
        return defaultSessionForSignupStudent;
    }

    /**
     * 
     * @param defaultSessionForSignupStudent
     *     The defaultSessionForSignupStudent
     */
    public void setDefaultSessionForSignupStudent(Session2 defaultSessionForSignupStudent) {
        this.defaultSessionForSignupStudent = defaultSessionForSignupStudent;
    }

    /**
     * 
     * @return
     *     The loginSummary
     */
    public SessionCounts getLoginSummary() {
        return loginSummary;
    }

    /**
     * 
     * @param loginSummary
     *     The loginSummary
     */
    public void setLoginSummary(SessionCounts loginSummary) {
        this.loginSummary = loginSummary;
    }

}
