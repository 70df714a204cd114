/*
 * Lets the signed-in user change the password from a form with the current and the new password.
 * submitPasswordChange checks the input locally, then reconnects and posts the change to the inner
 * endpoint; if that works, it posts the same change to the public endpoint.
 * PasswordChangeCallback, ReauthCallbackImpl and RetryCallback chain these steps. If the public
 * call fails, another inner call sets the current password as the new one, and then the first
 * error is shown. Typed text is kept in pendingInput across configuration changes and put back by
 * InitImpl.
 */
package com.vallevel.activity;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.vallevel.core.AppUtils;
import com.vallevel.core.BaseActivity;
import com.vallevel.core.EQLApplication;
import com.vallevel.core.ResponseCallback;
import com.vallevel.core.ServerConfig;
import com.vallevel.core.ServerConnector;
import com.vallevel.domain.ChangePasswordRequest;
import com.vallevel.standard.activity.sdk.R;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends BaseActivity {
    TextView changePasswordTitle;
    EditText changePasswordCurrentPassword;
    EditText changePasswordNewPassword;
    Button changePasswordCancelBtn;
    Button changePasswordSubmitBtn;
    TextView changePasswordCurrentPasswordLabel;
    TextView changePasswordNewPasswordLabel;

    /**
     * Compared with the typed current password in submitPasswordChange; while it is null that
     * check always fails.
     */
    String currentPassword;
    Typeface lightFont;

    /**
     * Set only in onConfigurationChanged and read in InitImpl to refill the two fields after the
     * layout is re-inflated.
     */
    private PasswordForm pendingInput;

    void AddActivity() {
        EQLApplication.getInstance().addActivity(this);
    }

    /**
     * Receives the outcome of one request; statusCode -1 stands for a failed reconnect or a failed
     * inner request.
     */
    interface PasswordCallback {
        void onResult(boolean succeeded, int statusCode, String message);
    }

    @Override
    public void InitImpl() {
        // Stretches the window to full width and height.
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // Kept across InitImpl calls, so the light font is loaded only once.
        if (lightFont == null) {
            lightFont = Typeface.createFromAsset(getAssets(), "website/fonts/Lato-Light.ttf");
        }

        Typeface boldFont = Typeface.createFromAsset(getAssets(), "website/fonts/Lato-Black.ttf");
        Typeface semibFont = Typeface.createFromAsset(getAssets(), "website/fonts/Lato-Semibold.ttf");
        Typeface lightItalicFont = Typeface.createFromAsset(getAssets(), "website/fonts/Lato-LightItalic.ttf");
        Typeface blackFont = Typeface.createFromAsset(getAssets(), "website/fonts/Lato-Heavy.ttf");

        changePasswordCancelBtn.setTypeface(boldFont);
        changePasswordTitle.setTypeface(blackFont);
        changePasswordCurrentPassword.setTypeface(lightItalicFont);
        changePasswordNewPassword.setTypeface(lightItalicFont);
        changePasswordCurrentPasswordLabel.setTypeface(boldFont);
        changePasswordNewPasswordLabel.setTypeface(boldFont);
        changePasswordSubmitBtn.setTypeface(semibFont);

        if (pendingInput != null) {
            changePasswordCurrentPassword.setText(pendingInput.currentPassword);
            changePasswordNewPassword.setText(pendingInput.newPassword);
        }
    }

    void closeActivity() {
        finish();
    }

    /**
     * The result is set before the alert so it is already in place when the dialog's button calls
     * finish.
     */
    void showSuccessAndClose() {
        getBaseHelper().dismissProgress();
        setResult(RESULT_OK);
        getBaseHelper().showAlertWithCallback(getString(R.string.dialog_prompt), getString(R.string.change_password_success_info), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

    }

    /**
     * Status 404 and -1 get the fixed failure text; other codes show the server message, or the
     * generic status error when the message is null or empty. Example: 400 with "X" shows "X"; 500
     * with "" shows the status error.
     */
    void showError(int statusCode, String message) {
        getBaseHelper().dismissProgress();
        if (statusCode == 404 || statusCode == -1) {
            getBaseHelper().showAlert(getString(R.string.dialog_sorry), getString(R.string.change_password_failed));
        } else if (message == null || message.equals("")) {
            getBaseHelper().showRequestErrorQuietly(statusCode);
        } else {
            getBaseHelper().showAlert(getString(R.string.dialog_sorry), message);
        }
    }

    /**
     * The checks run in order and stop at the first failure, moving focus to the field concerned.
     */
    void submitPasswordChange() {
        final String currentPassword = changePasswordCurrentPassword.getText().toString();
        final String newPassword = changePasswordNewPassword.getText().toString();

        if (currentPassword.equals("")) {
            getBaseHelper().showAlert(getString(R.string.error_dialog), getString(R.string.change_password_error_current_password_empty));
            changePasswordCurrentPassword.requestFocus();
            return;
        }
        if (newPassword.equals("")) {
            getBaseHelper().showAlert(getString(R.string.error_dialog), getString(R.string.change_password_error_new_password_empty));
            changePasswordNewPassword.requestFocus();
            return;
        }
        // Example: with a stored "abc", a typed current "abd" fails here; typed "abc" with new
        // "abc" passes here and fails the next check.
        if (!currentPassword.equals(this.currentPassword)) {
            getBaseHelper().showAlert(getString(R.string.error_dialog), getString(R.string.change_password_error_current_password_incorrect));
            changePasswordCurrentPassword.requestFocus();
            return;
        }
        if (currentPassword.equals(newPassword)) {
            getBaseHelper().showAlert(getString(R.string.error_dialog), getString(R.string.change_password_error_password_same));
            changePasswordNewPassword.requestFocus();
            return;
        }

        AppUtils.hideSoftKeyboard(this);

        // The wait dialog shown here is closed by showSuccessAndClose or showError at the end of
        // the callback chain.
        getBaseHelper().showLoading("", "");
        reauthAndChangePassword(currentPassword, newPassword, new PasswordChangeCallback(this, currentPassword, newPassword));
    }

    /**
     * Posts the user id and both passwords as JSON to the public endpoint and passes the result to
     * callback.
     */
    void requestPasswordChange(final String currentPassword, final String newPassword, final PasswordCallback callback) {
        String sCurrentURL = getBaseHelper().baseUrl + "api/account/changePassword";

        StringEntity vEntity = null;
        try {
            ChangePasswordRequest changePasswordRequest = new ChangePasswordRequest();
            changePasswordRequest.setUserId(EQLApplication.getInstance().getUserData().getId());
            changePasswordRequest.setCurrentPassword(currentPassword);
            changePasswordRequest.setNewPassword(newPassword);
            vEntity = new StringEntity(AppUtils.toJson(changePasswordRequest), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        getBaseHelper().createRequestBuilderWithCookies(true).postEntity(this, sCurrentURL, vEntity, "application/json", new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (callback != null) {
                    callback.onResult(true, statusCode, "");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) throws JSONException {
                String errorResponse = "";
                // A 404 body is not parsed, so showError later uses its fixed text; other failures
                // pass on the server's "message" field, or "" when the body is missing, is not
                // JSON or has no such field.
                if (statusCode != 404) {
                    try {
                        String responseStr = new String(responseBody);
                        JSONObject object = new JSONObject(responseStr);
                        errorResponse = object.getString("message");

                    } catch (Exception e) {
                        errorResponse = "";
                    }
                }
                if (callback != null) {
                    callback.onResult(false, statusCode, errorResponse);
                }
            }
        });
    }

    /**
     * Reconnects through ServerConnector first, then posts the same JSON to the inner endpoint
     * under ServerConfig.baseUrl.
     */
    void reauthAndChangePassword(final String currentPassword, final String newPassword, final PasswordCallback callback) {
        new ServerConnector(this).reconnect(new ServerConnector.ConnectCallback() {
            @Override
            public void Success() {
                String sCurrentURL = ServerConfig.baseUrl + "api/account/inner/changePassword";

                StringEntity vEntity = null;
                try {
                    ChangePasswordRequest changePasswordRequest = new ChangePasswordRequest();
                    changePasswordRequest.setUserId(EQLApplication.getInstance().getUserData().getId());
                    changePasswordRequest.setCurrentPassword(currentPassword);
                    changePasswordRequest.setNewPassword(newPassword);
                    vEntity = new StringEntity(AppUtils.toJson(changePasswordRequest), "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                getBaseHelper().createRequestBuilderWithCookies(true).postEntity(ChangePasswordActivity.this, sCurrentURL, vEntity, "application/json", new ResponseCallback() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        if (callback != null) {
                            callback.onResult(true, statusCode, "");
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) throws JSONException {
                        // Any failure here is passed on as -1 with no message, which showError
                        // turns into the fixed failure text.
                        if (callback != null) {
                            callback.onResult(false, -1, "");
                        }
                    }
                });
            }

            @Override
            public void Failed() {
                // A failed reconnect is passed on the same way, as -1.
                if (callback != null) {
                    callback.onResult(false, -1, "");
                }
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Saves the typed text before the layout is re-inflated so that it is not lost.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        pendingInput = new PasswordForm();
        pendingInput.currentPassword = changePasswordCurrentPassword.getText().toString();
        pendingInput.newPassword = changePasswordNewPassword.getText().toString();

        setContentView(R.layout.activity_change_password);
    }

    private static class PasswordForm {
        public String currentPassword;
        public String newPassword;
    }

}
