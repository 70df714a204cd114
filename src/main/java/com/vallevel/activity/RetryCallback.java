/*
 * Last step of the chain: it shows the status code and message saved from the failed public
 * request, whatever the retry returns.
 */
package com.vallevel.activity;

class RetryCallback implements ChangePasswordActivity.PasswordCallback {
    final ReauthCallbackImpl owner;
    final int statusCode;
    final String message;

    RetryCallback(ReauthCallbackImpl owner, int statusCode, String message) {
        this.owner = owner;
        this.statusCode = statusCode;
        this.message = message;
    }

    /**
     * The retry's own status and message are not used.
     */
    public void onResult(boolean succeeded, int retryStatusCode, String retryMessage) {
        owner.parent.activity.showError(this.statusCode, this.message);
    }
}
