/*
 * Pairs a numeric login state with the user session; both are set by setters and read by getters,
 * and the session is null until set.
 */
package com.vallevel.standard.service.database.contract;

public class LoginResult {
    int state;
    UserSession session;

    public void setState(int state) {
        this.state = state;
    }

    public void setSession(UserSession session) {
        this.session = session;
    }

    public int getState() {
        return state;
    }

    public UserSession getSession() {
        return session;
    }
}
