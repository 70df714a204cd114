/*
 * First step of the chain: after a successful inner change it posts the same change to the public
 * endpoint and hands the result to ReauthCallbackImpl; on failure it shows the error.
 */
package com.vallevel.activity;

class PasswordChangeCallback implements ChangePasswordActivity.PasswordCallback {
    final ChangePasswordActivity activity;
    final String currentPassword;
    final String newPassword;

    PasswordChangeCallback(ChangePasswordActivity activity, String currentPassword, String newPassword) {
        this.activity = activity;
        this.currentPassword = currentPassword;
        this.newPassword = newPassword;
    }

    public void onResult(boolean succeeded, int statusCode, String message) {
        if (succeeded) {
            activity.requestPasswordChange(currentPassword, newPassword, new ReauthCallbackImpl(this));
        } else {
            activity.showError(statusCode, message);
        }
    }
}
