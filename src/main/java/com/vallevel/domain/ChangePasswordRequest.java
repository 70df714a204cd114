/*
 * Holds the user id, the current password and the new password as a request body. There are only
 * setters, so the exposed fields are read when Gson serialises the object.
 */
package com.vallevel.domain;

import com.google.gson.annotations.Expose;

/**
 * Body of api/account/changePassword and api/account/inner/changePassword.
 */
public class ChangePasswordRequest {
    @Expose
    private String userId;
    @Expose
    private String currentPassword;
    @Expose
    private String newPassword;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setCurrentPassword(String currentPassword) {
        this.currentPassword = currentPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }
}
