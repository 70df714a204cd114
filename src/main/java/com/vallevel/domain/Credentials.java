/*
 * Holds an account name and a password that are set through setters and exposed to Gson. It has no
 * getters, so it is only written and serialized.
 */
package com.vallevel.domain;

import com.google.gson.annotations.Expose;

public class Credentials {
    @Expose
    private String accountName;
    @Expose
    private String password;

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
