/*
 * Collects a student's registration form, checks it locally, then runs a chain of asynchronous
 * server calls: it looks up the school by its code, checks the email for that school, and posts
 * the registration. Each request's callback hands its result to an onXxxResult method. That method
 * either stops with a toast or dialog, or starts the next request. One progress dialog stays open
 * from the first request until a failure, the school picker or the final result closes it. When
 * the code matches several schools, a picker screen opens for a result, and the chain resumes in
 * onActivityResult.
 */
package com.vallevel.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.vallevel.api.EQLHelper;
import com.vallevel.api.callback.CommCallBackWithOrigErrorCode;
import com.vallevel.core.AppUtils;
import com.vallevel.core.BaseActivity;
import com.vallevel.core.ChannelSelection;
import com.vallevel.domain.ChannelSchoolResponse;
import com.vallevel.domain.RegRequest;
import com.vallevel.standard.activity.sdk.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegActivity_v4 extends BaseActivity {
    static Map<String, String> churchAlias = new HashMap<String, String>() {{
        put("055af629-40a0-42f3-94b2-83dd83e97ab8", "SD");
        put("e4b722a1-c8ed-47c7-8688-3684582a920b", "SBay");
        put("e0cd9570-8506-47cd-868a-1fb18d1a704a", "East");
    }};

    EditText userNameInput;
    EditText passwordInput;
    EditText lastNameInput;
    EditText firstNameInput;
    EditText emailInput;
    EditText phoneInput;
    EditText schoolCodeInput;

    void goBack() {
        finish();
    }

    /**
     * Checks the fields in screen order and stops at the first problem, showing a toast and
     * focusing that field. Values are trimmed first, so input of only spaces counts as empty.
     * Phone is the one field with no check and may be sent empty. Passwords shorter than five
     * characters after trimming are refused: "abcd" fails, "abcde" passes.
     */
    void validateAndSubmit() {
        String userName = userNameInput.getText().toString().trim();
        if (TextUtils.isEmpty(userName)) {
            EQLHelper.showToast(this, getString(R.string.reg_v4_empty_username), Toast.LENGTH_LONG);
            userNameInput.requestFocus();
            return;
        }
        String password = passwordInput.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            EQLHelper.showToast(this, getString(R.string.reg_v4_empty_pass), Toast.LENGTH_LONG);
            passwordInput.requestFocus();
            return;
        } else if (password.length() < 5) {
            EQLHelper.showToast(this, getString(R.string.reg_v4_short_easy_pass), Toast.LENGTH_LONG);
            passwordInput.requestFocus();
            return;
        }

        String firstName = firstNameInput.getText().toString().trim();
        if (TextUtils.isEmpty(firstName)) {
            EQLHelper.showToast(this, getString(R.string.reg_v4_empty_first_name), Toast.LENGTH_LONG);
            firstNameInput.requestFocus();
            return;
        }
        String lastName = lastNameInput.getText().toString().trim();
        if (TextUtils.isEmpty(lastName)) {
            EQLHelper.showToast(this, getString(R.string.reg_v4_empty_last_name), Toast.LENGTH_LONG);
            lastNameInput.requestFocus();
            return;
        }

        String emailValue = emailInput.getText().toString().trim();
        if (TextUtils.isEmpty(emailValue)) {
            EQLHelper.showToast(this, getString(R.string.reg_v4_empty_email), Toast.LENGTH_LONG);
            emailInput.requestFocus();
            return;
        } else if (!AppUtils.isValidEmail(emailValue)) {
            EQLHelper.showToast(this, getString(R.string.reg_v4_incorrect_email), Toast.LENGTH_LONG);
            emailInput.requestFocus();
            return;
        }

        String phone = phoneInput.getText().toString().trim();
        String schoolCode = schoolCodeInput.getText().toString().trim();
        if (TextUtils.isEmpty(schoolCode)) {
            EQLHelper.showToast(this, getString(R.string.reg_v4_empty_your_school_code), Toast.LENGTH_LONG);
            schoolCodeInput.requestFocus();
            return;
        }
        // schoolId is still unset here; onSchoolLookupResult adds it, or the request goes to the
        // school picker without it.
        RegRequest data = new RegRequest();
        data.userName = userName;
        data.firstName = firstName;
        data.lastName = lastName;
        data.password = password;
        data.email = emailValue;
        data.phoneNumber = phone;
        data.schoolCode = schoolCode;
        data.sourceType = "RegStuFromAppLoginPage";

        // 0) resolve the school code to a school id
        // 1) check the email via api/account/checkemail
        // 2) register via api/student/registerStudent
        fetchSchoolByCode(data);
    }

    @Override
    public void InitImpl() {
        // Uses the bound inputs directly, so it must not run before the layout's views are
        // assigned to these fields.
        AppUtils.setupEditText(schoolCodeInput);
        setupViews();
        // savedForm is set only by onConfigurationChanged, so on a first start it is null and the
        // fields keep the layout's contents; after a rotation the untrimmed text typed before is
        // put back.
        if (savedForm != null) {
            userNameInput.setText(savedForm.userName);
            passwordInput.setText(savedForm.password);
            firstNameInput.setText(savedForm.firstName);
            lastNameInput.setText(savedForm.lastName);
            emailInput.setText(savedForm.email);
            phoneInput.setText(savedForm.phone);
            schoolCodeInput.setText(savedForm.schoolCode);
        }
    }

    void setupViews() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10 is the school picker started by onSchoolLookupResult. Its returned
        // RegRequest resumes the chain at the email check with showProgress true, because the
        // dialog was dismissed before the picker opened.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 10) {
                if (data.hasExtra("data")) {
                    RegRequest regData = (RegRequest) data.getSerializableExtra("data");
                    checkEmailAvailable(regData, true);
                }
            }
        }
    }

    @Override
    public boolean NeedCheckCookie() {
        return false;
    }

    /**
     * Last step of the chain, so it closes the progress dialog first. On success it returns the
     * trimmed name and password as regName and regPass, read again from the inputs, and finishes.
     * On failure it shows the server's message, or a generic one when that is empty.
     */
    void onRegisterResult(boolean success, String body) {
        EQLHelper.dismissProgress(this);
        if (success) {
            EQLHelper.showToast(this, getString(R.string.reg_v4_success), Toast.LENGTH_LONG);
            Intent intent = new Intent();
            intent.putExtra("regName", userNameInput.getText().toString().trim());
            intent.putExtra("regPass", passwordInput.getText().toString().trim());
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            EQLHelper.showAlertDialog(this, getString(R.string.dialog_sorry), TextUtils.isEmpty(body) ? getString(R.string.reg_v4_failed) : body);
        }
    }

    /**
     * Parses the body as a JSON list of schools; an empty body or a null parse leaves an empty
     * list. The size picks the path. Zero falls back to ChannelSelection, one continues to the
     * email check, and two or more open the picker. For example, a code matching two schools
     * closes the dialog and passes the raw body and the form to the picker.
     */
    void onSchoolLookupResult(boolean success, String body, RegRequest data) {
        List<ChannelSchoolResponse> churchList = new ArrayList<>();
        if (!TextUtils.isEmpty(body)) {
            List<ChannelSchoolResponse> tmpList = (List<ChannelSchoolResponse>) AppUtils.fromJson(body, new TypeToken<List<ChannelSchoolResponse>>(){}.getType());
            if (tmpList != null) {
                churchList = tmpList;
            }
        }

        if (churchList.size() == 0) {//no result
            // A failed request always arrives with an empty body, so failures end here with a
            // retry message instead of "not found".
            if (!success) {
                EQLHelper.dismissProgress(RegActivity_v4.this);
                EQLHelper.showToast(this, getString(R.string.forget_v4_submit_failed_try_again), Toast.LENGTH_LONG);
                return;
            }
            // A successful lookup with no match uses the school held in ChannelSelection, if any,
            // as a one-entry list so the single-school branch handles it.
            String tmpSchoolId = ChannelSelection.getInstance().getSchoolId();
            if (TextUtils.isEmpty(tmpSchoolId)) {
                EQLHelper.dismissProgress(RegActivity_v4.this);
                EQLHelper.showToast(this, getString(R.string.reg_v4_school_not_found), Toast.LENGTH_LONG);
                return;
            } else {
                ChannelSchoolResponse tmp = new ChannelSchoolResponse();
                tmp.setId(tmpSchoolId);
                tmp.setChurchDefaultClassId(ChannelSelection.getInstance().getDefaultClassId());
                churchList.add(tmp);
            }
        }
        if (churchList.size() == 1) {
            ChannelSchoolResponse realSchool = churchList.get(0);
            data.schoolId = realSchool.getId();
            if (!TextUtils.isEmpty(realSchool.getChurchDefaultClassId())) {
                List<String> classIds = new ArrayList<>();
                classIds.add(realSchool.getChurchDefaultClassId());
                data.teacherClassIds = classIds;
            }
            checkEmailAvailable(data, false);
        } else {
            EQLHelper.dismissProgress(RegActivity_v4.this);
            SelectSchoolActivity_.intent(this).extra("churchData", body).extra("data", data).startForResult(10);
        }
    }

    /**
     * On success the dialog stays open, because postRegistration continues the chain and
     * onRegisterResult closes it.
     */
    void onEmailCheckResult(boolean success, String errorMsg, RegRequest data) {
        if (!success) {
            EQLHelper.dismissProgress(RegActivity_v4.this);
            EQLHelper.showToast(this, TextUtils.isEmpty(errorMsg) ? getString(R.string.forget_v4_email_check_failed) : errorMsg, Toast.LENGTH_LONG);
        } else {
            postRegistration(data);
        }
    }

    public class FormState {
        public String userName = "";
        public String password = "";
        public String firstName = "";
        public String lastName = "";
        public String email = "";
        public String phone = "";
        public String schoolCode = "";
    }

    FormState savedForm;

    /**
     * Text is copied out before setContentView, because inflating the layout again creates new,
     * empty EditTexts that the subclass rebinds these fields to.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        savedForm = new FormState();
        savedForm.userName = userNameInput.getText().toString();
        savedForm.password = passwordInput.getText().toString();
        savedForm.firstName = firstNameInput.getText().toString();
        savedForm.lastName = lastNameInput.getText().toString();
        savedForm.email = emailInput.getText().toString();
        savedForm.phone = phoneInput.getText().toString();
        savedForm.schoolCode = schoolCodeInput.getText().toString();
        setContentView(R.layout.activity_reg_v4);
    }

    public String registerUrl = "api/student/registerStudent";
    public String checkEmailUrl = "api/account/checkemail?email=%1$s&schoolId=%2$s";
    public String schoolUrl = "api/school/%1$s?schoolMode=3";

    /**
     * Starts the chain: it opens the progress dialog, resets the helper's cookie store and
     * requests the path-encoded school code. The failure branch passes an empty body, so the
     * handler tells the cases apart by the success flag.
     */
    void fetchSchoolByCode(RegRequest data) {
        EQLHelper.showProgress(this, "", "");
        EQLHelper.resetMyCookieStore(this);
        EQLHelper.doGetData(this, String.format(schoolUrl, AppUtils.encodePathParam(data.schoolCode)), true, new CommCallBackWithOrigErrorCode<String>() {
            @Override
            public void onSuccess(int statusCode, String response) {
                onSchoolLookupResult(true, response, data);
            }

            @Override
            public void onFailure(int statusCode, int type, String errorMessage, int errorCode) {
                onSchoolLookupResult(false, "", data);
            }
        }, false);
    }

    /**
     * showProgress is false on the single-school path, where the dialog is still open, and true
     * when resuming from the picker.
     */
    void checkEmailAvailable(RegRequest data, boolean showProgress) {
        if (showProgress) EQLHelper.showProgress(this, "", "");
        EQLHelper.doGetData(this, String.format(checkEmailUrl, AppUtils.encodeQueryParam(data.email), data.schoolId), true, new CommCallBackWithOrigErrorCode<String>() {
            @Override
            public void onSuccess(int statusCode, String response) {
                onEmailCheckResult(true, "", data);
            }

            @Override
            public void onFailure(int statusCode, int type, String errorMessage, int errorCode) {
                // A failure of type 10021 is handled exactly like success; any other failure
                // passes the server's message on.
                if (type == 10021) {
                    onEmailCheckResult(true, "", data);
                } else {
                    onEmailCheckResult(false, errorMessage, data);
                }
            }
        }, false);
    }

    void postRegistration(RegRequest data) {
        StringEntity entity = null;
        try {
            GsonBuilder builder = new GsonBuilder();
            builder.excludeFieldsWithoutExposeAnnotation();
            Gson gson = builder.create();
            entity = new StringEntity(gson.toJson(data), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (entity == null) {
            onRegisterResult(false, "");
        } else {
            EQLHelper.doPostData(this, registerUrl, entity, true, new CommCallBackWithOrigErrorCode<String>() {
                @Override
                public void onSuccess(int statusCode, String response) {
                    onRegisterResult(true, response);
                }

                @Override
                public void onFailure(int statusCode, int type, String errorMessage, int errorCode) {
                    onRegisterResult(false, errorMessage);
                }
            }, true);
        }
    }
}
