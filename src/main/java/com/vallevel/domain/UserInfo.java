/*
 * Carries the signed-in user's identity, roles, tokens, status and per-kind counts as one Gson
 * object that the app reads through getters and updates through setters. Every field carries
 * @Expose, so the local password, the tokens and the local and offline flags are serialized along
 * with the server data. getEmptyData builds or resets an instance whose text fields are "" and
 * whose roles array is empty, so on that instance the string getters return "" rather than null.
 */
package com.vallevel.domain;

import com.google.gson.annotations.Expose;

/**
 * The signed-in user as the server sends it (Gson, exposed fields only), plus the local
 * password, tokens and flags the app keeps beside it.
 */
public class UserInfo {
    @Expose
    private String id;
    @Expose
    private String userName;
    @Expose
    private String fullName;
    @Expose
    private String photo;
    @Expose
    private String schoolId;
    @Expose
    private String[] roles;
    /**
     * token, eqlToken and localToken are kept apart; setToken and setLocalToken each replace one
     * without touching the others.
     */
    @Expose
    private String token;
    @Expose
    private String eqlToken;
    @Expose
    private String localToken;
    @Expose
    private String sessionStudentStatus;
    @Expose
    private boolean onlyCourseBook;
    /**
     * Exposed like the server fields, so any Gson output of this object holds the password as it
     * is stored here.
     */
    @Expose
    private String password;
    @Expose
    private boolean localUser;
    @Expose
    private boolean offlineUser;
    @Expose
    private int courseBookCount;
    @Expose
    private int interactiveSessionCount;
    @Expose
    private int selfPacedSessionCount;
    @Expose
    private int publicSessionCount;
    @Expose
    private int offlineSessionCount;
    @Expose
    private int surverySessionCount;
    @Expose
    private int certificateNewCount;
    @Expose
    private int certificateCount;

    /**
     * Builds a new instance and blanks it; the booleans stay false and the counts 0 from Java's
     * defaults.
     */
    public static UserInfo getEmptyData() {
        return getEmptyData(new UserInfo());
    }

    /**
     * Blanks the text fields of the given instance (no nulls) and returns it.
     */
    public static UserInfo getEmptyData(UserInfo user) {
        user.id = "";
        user.userName = "";
        user.fullName = "";
        user.photo = "";
        user.schoolId = "";
        // An empty array rather than null, so getRoles().length is 0 and getFirstRole returns "".
        user.roles = new String[0];
        user.token = "";
        user.eqlToken = "";
        user.localToken = "";
        user.sessionStudentStatus = "";
        // Only the text fields and roles are touched: a reused instance keeps its local, offline
        // and course-book flags and all its counts, while its password and tokens are cleared.
        user.password = "";
        return user;
    }

    public String getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public String[] getRoles() {
        return roles;
    }

    /**
     * The first role, or "" when there is none.
     */
    public String getFirstRole() {
        // Checks null as well as length, since Gson leaves roles null when the JSON has none; for
        // roles {"A", "B"} the result is "A".
        return roles != null && roles.length > 0 ? roles[0] : "";
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getEqlToken() {
        return eqlToken;
    }

    public void setLocalToken(String localToken) {
        this.localToken = localToken;
    }

    public String getSessionStudentStatus() {
        return sessionStudentStatus;
    }

    public boolean isOnlyCourseBook() {
        return onlyCourseBook;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isLocalUser() {
        return localUser;
    }

    public void setLocalUser(boolean localUser) {
        this.localUser = localUser;
    }

    public boolean isOfflineUser() {
        return offlineUser;
    }

    public void setOfflineUser(boolean offlineUser) {
        this.offlineUser = offlineUser;
    }

    public void setCourseBookCount(int courseBookCount) {
        this.courseBookCount = courseBookCount;
    }

    public void setInteractiveSessionCount(int interactiveSessionCount) {
        this.interactiveSessionCount = interactiveSessionCount;
    }

    public void setSelfPacedSessionCount(int selfPacedSessionCount) {
        this.selfPacedSessionCount = selfPacedSessionCount;
    }

    public void setPublicSessionCount(int publicSessionCount) {
        this.publicSessionCount = publicSessionCount;
    }

    public void setOfflineSessionCount(int offlineSessionCount) {
        this.offlineSessionCount = offlineSessionCount;
    }

    public void setSurverySessionCount(int surverySessionCount) {
        this.surverySessionCount = surverySessionCount;
    }

    public void setCertificateNewCount(int certificateNewCount) {
        this.certificateNewCount = certificateNewCount;
    }

    public void setCertificateCount(int certificateCount) {
        this.certificateCount = certificateCount;
    }
}
