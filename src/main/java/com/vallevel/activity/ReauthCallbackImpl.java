/*
 * Second step: success shows the confirmation and closes. Failure reconnects and posts an inner
 * change with the current password as both values, then RetryCallback shows this step's error.
 */
package com.vallevel.activity;

class ReauthCallbackImpl implements ChangePasswordActivity.PasswordCallback {
    final PasswordChangeCallback parent;

    ReauthCallbackImpl(PasswordChangeCallback parent) {
        this.parent = parent;
    }

    public void onResult(boolean succeeded, int statusCode, String message) {
        if (succeeded) {
            parent.activity.showSuccessAndClose();
        } else {
            ChangePasswordActivity activity = parent.activity;
            String currentPassword = parent.currentPassword;
            activity.reauthAndChangePassword(currentPassword, currentPassword, new RetryCallback(this, statusCode, message));
        }
    }
}
