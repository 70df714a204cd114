/*
 * Lets a user request a password-reset email by user name or email and shows the outcome on the
 * same screen. requestReset validates the input and sends a GET request whose callbacks go through
 * handleResult to showResult, which sets the info text, the submit area and any alert.
 * ForgetActivity_v4_ binds the view fields, and onConfigurationChanged copies their contents into
 * formState before reloading the layout so that InitImpl can restore them.
 */
package com.vallevel.activity;

import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.vallevel.api.EQLHelper;
import com.vallevel.api.callback.CommCallBackWithOrigErrorCode;
import com.vallevel.core.AppUtils;
import com.vallevel.core.BaseActivity;
import com.vallevel.domain.ChannelSchoolResponse;
import com.vallevel.standard.activity.sdk.R;

public class ForgetActivity_v4 extends BaseActivity {

    EditText usernameEdit;
    TextView infoText;
    View submitLayout;
    /**
     * Snapshot from the last configuration change; while it is null, InitImpl treats the screen as
     * fresh.
     */
    FormState formState;
    /**
     * The first placeholder gets the URL-encoded user name and the second gets the school id,
     * which requestReset fills with an empty string.
     */
    public String resetUrlFormat = "api/account/ResetPasswordByEmail/v2?userNameOrEmail=%1$s&schoolId=%2$s";

    @Override
    public void InitImpl() {
        if(formState == null)
        {
            // For a fresh screen, noResponseShowMsg false means no dialog appears; the text is
            // cleared and the submit area is shown.
            showResult(false, 0, "", false);
        }
        else
        {
            usernameEdit.setText(formState.username);
            infoText.setText(formState.info);
            submitLayout.setVisibility(formState.submitVisibility);
        }
    }

    @Override
    public boolean NeedCheckCookie()
    {
        return false;
    }

    void handleResult(boolean success, int errorCode, String errorMsg)
    {
        // Closes the spinner opened in requestReset, whichever callback fired.
        EQLHelper.dismissProgress(ForgetActivity_v4.this);
        showResult(success, errorCode, errorMsg, true);
    }

    void showResult(boolean success, int errorCode, String errorMsg, boolean noResponseShowMsg)
    {
        infoText.setText("");
        if(success)
        {

            submitLayout.setVisibility(View.GONE);

            String contract = "";
            // On success errorMsg carries the response body, which is parsed here only to find a
            // contract string.
            ChannelSchoolResponse response = AppUtils.parseJson(errorMsg, ChannelSchoolResponse.class);
            if(response != null)
                contract = response.getContractStr();
            // With no contract the default wording is used; otherwise the contract is wrapped in
            // its own format string before it goes into the sent message.
            if(TextUtils.isEmpty(contract))
                contract = getString(R.string.forget_v4_info_email_contract_default);
            else
                contract = String.format(getString(R.string.forget_v4_info_email_contract_format), contract);
            infoText.setText(String.format(getString(R.string.forget_v4_info_email_sended), contract));
        }
        else
        {
            submitLayout.setVisibility(View.VISIBLE);
            // errorCode holds the HTTP status, so 400 means an unknown name and is shown inline.
            // For example, a 500 with noResponseShowMsg true opens an alert with the server text
            // or the stock failure message.
            if(errorCode == 400)
                infoText.setText(getString(R.string.forget_v4_info_username_not_found));
            else{
                infoText.setText("");
                if(noResponseShowMsg)
                    EQLHelper.showAlertDialog(ForgetActivity_v4.this,
                        getString(R.string.dialog_sorry),
                        TextUtils.isEmpty(errorMsg) ? getString(R.string.forget_v4_submit_failed) : errorMsg);
            }

        }
    }

    void goBack()
    {
        finish();
    }

    void requestReset()
    {
        String username = usernameEdit.getText().toString().trim();
        if(TextUtils.isEmpty(username))
        {
            EQLHelper.showToast(ForgetActivity_v4.this, getString(R.string.reg_v4_empty_email), Toast.LENGTH_LONG);
            usernameEdit.requestFocus();
            return;
        }

        EQLHelper.showProgress(ForgetActivity_v4.this, "", "");
        EQLHelper.resetMyCookieStore(ForgetActivity_v4.this);
        EQLHelper.doGetData(ForgetActivity_v4.this, String.format(resetUrlFormat, AppUtils.urlEncode(username), ""), true, new CommCallBackWithOrigErrorCode<String>() {
            @Override
            public void onSuccess(int statusCode, String response) {
                handleResult(true, 0, response);
            }

            @Override
            public void onFailure(int statusCode, int errorCode, String response, int originalStatusCode) {
                // originalStatusCode is passed instead of errorCode so that showResult can test
                // for 400.
                handleResult(false, originalStatusCode, response);
            }
        }, false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The state is captured before setContentView replaces the views, because the new views
        // come back with layout defaults.
        formState = new FormState();
        formState.username = usernameEdit.getText().toString();
        formState.info = infoText.getText().toString();
        formState.submitVisibility = submitLayout.getVisibility();
        setContentView(R.layout.activity_forget_v4);
    }

    public  class FormState {

        public String username = "";
        public String info = "";
        public int submitVisibility = View.VISIBLE;
    }
}
