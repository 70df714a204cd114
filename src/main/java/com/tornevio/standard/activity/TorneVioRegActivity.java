/*
 * Runs a registration form whose submit handler checks the fields in order, then chains server
 * calls: resolve the entered church to a school, check the email against that school, post the
 * registration. Each call hands its outcome to a matching finish method, and the progress dialog
 * opened for the church lookup stays up until a step ends the chain. Several matching schools open
 * a church-selection screen whose result resumes the chain at the email check. On success the
 * username and password return to the caller as the activity result.
 */
package com.tornevio.standard.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallevel.api.EQLHelper;
import com.vallevel.api.callback.CommCallBackWithOrigErrorCode;
import com.vallevel.core.BaseActivity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.tornevio.standard.R;
import com.tornevio.standard.activity.view.XRadioGroup;
import com.tornevio.standard.bean.MCHSchoolResponse;
import com.tornevio.standard.bean.RegRequest;
import com.tornevio.standard.bean.TeacherClassResponse;
import com.tornevio.standard.core.SettingHelper;
import com.tornevio.standard.core.Utils;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.ViewById;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TorneVioRegActivity extends BaseActivity {

    @ViewById
    View bodyLayout;

    @ViewById(R.id.body)
    View body;

    @ViewById(R.id.bottomLayout)
    ViewGroup bottomLayout;

    @ViewById
    EditText usernameEdit, passEdit, firstNameEdit, lastNameEdit, emailEdit, phoneEdit, churchEdit;

    @ViewById
    XRadioGroup genderRadioGroup;

    @ViewById
    ViewGroup versionLayout;

    @Override
    public boolean NeedCheckCookie(){
        return false;
    }

    @Override
    public void InitImpl(){

        Utils.FormatEditTextChurch(churchEdit);

        initVersion();

        initBodyHeight();
        // This is the inner SavedInstanceState holder filled by onConfigurationChanged, not a
        // framework Bundle; it is null on first start, so the form starts empty.
        if(savedInstanceState!=null){
            usernameEdit.setText(savedInstanceState.username);
            passEdit.setText(savedInstanceState.password);
            firstNameEdit.setText(savedInstanceState.firstName);
            lastNameEdit.setText(savedInstanceState.lastName);
            // A stored id of -1 means nothing was checked, and RadioGroup.check(-1) clears the
            // selection.
            genderRadioGroup.check(savedInstanceState.genderSelectButtonId);
            emailEdit.setText(savedInstanceState.email);
            phoneEdit.setText(savedInstanceState.mobile);
            churchEdit.setText(savedInstanceState.yourChurch);
        }
    }

    /**
     * Sets a minimum height from the y of Utils.getPoint: with a bottom layout the body gets y
     * minus the bar's height, e.g. 1920 - 300 = 1620; without one, body gets y minus twice the
     * spacing dimension.
     */
    void initBodyHeight(){
        Point point = Utils.getPoint(this);
        if(bottomLayout!=null){
            // measure(0, 0) passes UNSPECIFIED specs, giving the bar's natural height before any
            // layout pass has run.
            bottomLayout.measure(0,0);
            int bottomLayoutHeight = bottomLayout.getMeasuredHeight();
            bodyLayout.setMinimumHeight(point.y-bottomLayoutHeight);
        }else {
            body.setMinimumHeight(point.y-getResources().getDimensionPixelSize(R.dimen.tornevio_login_spacing_10)*2);
        }
    }

    /**
     * Keys are lowercase ids; getDataFinish lowercases each class id before the lookup, so the
     * keys must stay lowercase to match.
     */
    public static final HashMap<String,String> ClassTeamMap = new HashMap<String,String>(){
        {
            put("055af629-40a0-42f3-94b2-83dd83e97ab8","SD");
            put("e4b722a1-c8ed-47c7-8688-3684582a920b","SBay");
            put("e0cd9570-8506-47cd-868a-1fb18d1a704a","East");
        }
    };
    public List<TeacherClassResponse> teacherClassList;
    public String teacherClassUrl = "api/teacherclass?$filter=SchoolId+eq+guid'%1$s'";
    void getDataFinish(boolean success,String str){
        EQLHelper.dismissProgress(this);
        if(success){
            GsonBuilder builder = new GsonBuilder();
            builder.excludeFieldsWithoutExposeAnnotation();
            List<TeacherClassResponse> teacherClasses = builder.create().fromJson(str,new TypeToken<List<TeacherClassResponse>>(){}.getType());
            // The list is created once and cleared rather than replaced, so anything holding it
            // sees the new contents.
            if(teacherClassList==null){
                teacherClassList = new ArrayList<TeacherClassResponse>();
            }
            teacherClassList.clear();
            if(teacherClasses!=null&&teacherClasses.size()>0){
                for(TeacherClassResponse tc:teacherClasses){
                    if(ClassTeamMap.containsKey(tc.getId().toLowerCase())){
                        teacherClassList.add(tc);
                    }
                }
            }
        }
    }

    @Click(R.id.btnBack)
    void back(){
        finish();
    }

    /**
     * Validates in screen order and stops at the first problem with a toast and focus on that
     * field. Values are trimmed first, so "  abcd " becomes "abcd", four characters, and fails the
     * five-character password minimum; the church text has the same minimum. Phone and gender may
     * be empty.
     */
    @Click(R.id.regBtn)
    void submitReg(){
        String userName = usernameEdit.getText().toString().trim();
        if(TextUtils.isEmpty(userName)){
            EQLHelper.showToast(this,getString(R.string.mch_reg_empty_username),Toast.LENGTH_LONG);
            usernameEdit.requestFocus();
            return;
        }
        String password = passEdit.getText().toString().trim();
        if(TextUtils.isEmpty(password)){
            EQLHelper.showToast(this,getString(R.string.mch_reg_empty_pass),Toast.LENGTH_LONG);
            passEdit.requestFocus();
            return;
        }
        if(password.length()<5){
            EQLHelper.showToast(this,getString(R.string.mch_reg_short_easy_pass),Toast.LENGTH_LONG);
            passEdit.requestFocus();
            return;
        }

        String firstName = firstNameEdit.getText().toString().trim();
        if(TextUtils.isEmpty(firstName)){
            EQLHelper.showToast(this,getString(R.string.mch_reg_empty_first_name),Toast.LENGTH_LONG);
            firstNameEdit.requestFocus();
            return;
        }
        String lastName = lastNameEdit.getText().toString().trim();
        if(TextUtils.isEmpty(lastName)){
            EQLHelper.showToast(this,getString(R.string.mch_reg_empty_last_name),Toast.LENGTH_LONG);
            lastNameEdit.requestFocus();
            return;
        }
        // -1 when no radio is checked; then neither branch below assigns gender in the request.
        int selectGenderButtonId = genderRadioGroup.getCheckedRadioButtonId();


        String email = emailEdit.getText().toString().trim();
        if(TextUtils.isEmpty(email)){
            EQLHelper.showToast(this,getString(R.string.mch_reg_empty_email),Toast.LENGTH_LONG);
            emailEdit.requestFocus();
            return;
        }
        if(!Utils.checkEmail(email)){
            EQLHelper.showToast(this,getString(R.string.mch_reg_incorrect_email),Toast.LENGTH_LONG);
            emailEdit.requestFocus();
            return;
        }



        String phone = phoneEdit.getText().toString().trim();

        String churchStr = churchEdit.getText().toString().trim();
        if(TextUtils.isEmpty(churchStr)){
            EQLHelper.showToast(this,getString(R.string.mch_reg_empty_your_church),Toast.LENGTH_LONG);
            churchEdit.requestFocus();
            return;
        }
        if(churchStr.length()<5){
            EQLHelper.showToast(this,getString(R.string.mch_reg_short_your_church),Toast.LENGTH_LONG);
            churchEdit.requestFocus();
            return;
        }



        RegRequest rr = new RegRequest();
        rr.userName = userName;
        rr.firstName = firstName;
        rr.lastName = lastName;
        rr.password = password;

        if(selectGenderButtonId==R.id.male_radio){
            rr.gender = "1";
        }else if(selectGenderButtonId==R.id.female_radio){
            rr.gender = "0";
        }

        rr.email = email;
        rr.phoneNumber = phone;

        rr.church = churchStr;

        rr.sourceType = "RegStuFromAppLoginPage";

        // Starts the server chain; every later step runs from a callback.
        checkChurch(rr);

    }
    /**
     * Formatted with the raw church text as the path segment.
     */
    public String Api_School_ZipCode = "api/school/%1$s";
    void checkChurch(final RegRequest regRequest){
        // This dialog stays up through checkEmail and doReg; each failure branch or the final step
        // dismisses it.
        EQLHelper.showProgress(this,"","");
        EQLHelper.resetMyCookieStore(this);
        EQLHelper.doGetData(this, String.format(Api_School_ZipCode, regRequest.church), true, new CommCallBackWithOrigErrorCode<String>() {
            @Override
            public void onSuccess(int i, String s) {
                checkChurchFinish(true, s, regRequest);
            }

            @Override
            public void onFailure(int what, int httpStatusCode, String error, int apiStatusCode) {
                // A failed lookup is passed on with an empty body, which checkChurchFinish reads
                // as no schools.
                checkChurchFinish(false, "", regRequest);
            }
        },false);
    }

    /**
     * Chooses by how many schools came back: none after a failed call ends the chain with a retry
     * toast; none after a successful call falls back to one school built from the app's
     * registration school and class ids; exactly one is used directly; two or more go to the
     * selection screen.
     */
    void checkChurchFinish(boolean success,String s,RegRequest regRequest){
        List<MCHSchoolResponse> mchSchoolResponses = new ArrayList<MCHSchoolResponse>();
        if(!TextUtils.isEmpty(s)){
            List<MCHSchoolResponse> ls = (List<MCHSchoolResponse>) Utils.ClassFromJson(s, new TypeToken<List<MCHSchoolResponse>>() {
            }.getType());
            if(ls!=null){
                mchSchoolResponses = ls;
            }
        }
        if(mchSchoolResponses.size()==0){
            if(!success){
                EQLHelper.dismissProgress(this);
                EQLHelper.showToast(this,getString(R.string.mch_submit_failed_try_again),Toast.LENGTH_LONG);
                return;
            }else {
                MCHSchoolResponse mchSchoolResponse = new MCHSchoolResponse();
                mchSchoolResponse.setId(SettingHelper.getCustomAppData().getRegSchoolId());
                mchSchoolResponse.setChurchDefaultClassId(SettingHelper.getCustomAppData().getRegClassId());
                mchSchoolResponses.add(mchSchoolResponse);
            }
        }
        if(mchSchoolResponses.size()==1){
            MCHSchoolResponse mchSchoolResponse = mchSchoolResponses.get(0);
            regRequest.schoolId = mchSchoolResponse.getId();
            // The school's default class, when present, becomes the only requested teacher class;
            // otherwise teacherClassIds is not assigned.
            if(!TextUtils.isEmpty(mchSchoolResponse.getChurchDefaultClassId())){
                List<String> teacherClassIds = new ArrayList<String>();
                teacherClassIds.add(mchSchoolResponse.getChurchDefaultClassId());
                regRequest.teacherClassIds = teacherClassIds;
            }

            // false because the dialog from checkChurch is still showing.
            checkEmail(regRequest,false);
        }else {
            EQLHelper.dismissProgress(this);
            // The raw JSON and the partly filled request are handed over; the dialog is closed
            // first because the selection screen takes over, and its answer comes back in
            // onActivityResult under SelectChurchRequest.
            TorneVioSelectChurchActivity_.intent(this).extra(RegChurchDataKey,s).extra(RegDataKey,regRequest).startForResult(SelectChurchRequest);
        }
    }



    public String Api_Session_CheckEmail = "api/account/checkemail?email=%1$s&schoolId=%2$s";
    void checkEmail(final RegRequest regRequest,boolean showProgress){
        if(showProgress){
            EQLHelper.showProgress(this,"","");
        }
        // The email passes through Utils.EncodeStr before it goes into the query; the school id is
        // the one settled in checkChurchFinish or on the selection screen.
        EQLHelper.doGetData(this,String.format(Api_Session_CheckEmail,Utils.EncodeStr(regRequest.email),regRequest.schoolId),true,new CommCallBackWithOrigErrorCode<String>() {
            @Override
            public void onSuccess(int i, String s) {
                checkEmailFinish(true,"",regRequest);
            }

            @Override
            public void onFailure(int what, int origErrorCode, String error, int apiStatusCode) {
                // An original error code of 10021 is handled like a pass and registration goes on;
                // any other failure stops with the server's message.
                if(origErrorCode==10021){
                    checkEmailFinish(true,"",regRequest);
                }else {
                    checkEmailFinish(false,error,regRequest);
                }
            }
        },false);
    }
    void checkEmailFinish(boolean success,String err,RegRequest regRequest){
        // On success the dialog stays up for doReg, and regFinish closes it.
        if(success){
            doReg(regRequest);

        }else {
            EQLHelper.dismissProgress(this);
            EQLHelper.showToast(this, TextUtils.isEmpty(err)?getString(R.string.mch_email_check_failed):err, Toast.LENGTH_LONG);
        }
    }

    /**
     * Extra keys and request code shared with the church-selection screen; onActivityResult
     * matches the same values.
     */
    public static final String RegDataKey = "data";
    public static final String RegChurchDataKey = "churchData";
    public static final int SelectChurchRequest = 10;

    public String Api_Session_RegisterStudent = "api/student/registerStudent";



    void doReg(RegRequest regRequest){
        StringEntity param = null;
        // Gson reads only @Expose fields; if building the UTF-8 entity throws, param stays null
        // and the user sees the generic failure dialog with no request sent.
        try {
            GsonBuilder builder = new GsonBuilder();
            builder.excludeFieldsWithoutExposeAnnotation();
            Gson gson = builder.create();
            param = new StringEntity(gson.toJson(regRequest), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(param == null) {
            regFinish(false, "");
            return;
        }else {
            EQLHelper.doPostData(this,Api_Session_RegisterStudent,param,true,new CommCallBackWithOrigErrorCode<String>() {
                @Override
                public void onSuccess(int i, String s) {
                    regFinish(true,s);
                }

                @Override
                public void onFailure(int what, int httpStatusCode, String error, int apiStatusCode) {
                    regFinish(false,error);
                }
            },true);
        }
    }
    void regFinish(boolean success,String err){
        EQLHelper.dismissProgress(this);

        if(success){
            EQLHelper.showToast(this,getString(R.string.mch_reg_success),Toast.LENGTH_LONG);
            Intent data = new Intent();
            // The credentials are read again from the fields and trimmed the same way as in
            // submitReg.
            data.putExtra("regName",usernameEdit.getText().toString().trim());
            data.putExtra("regPass",passEdit.getText().toString().trim());
            setResult(Activity.RESULT_OK,data);
            finish();
        }else {
            EQLHelper.showAlertDialog(this,getString(R.string.dialog_sorry),TextUtils.isEmpty(err)?getString(R.string.mch_reg_failed):err);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for SelectChurchRequest that carries the request extra resumes the
        // chain; anything else leaves the form as it is with no dialog showing.
        if(resultCode== Activity.RESULT_OK){
            if(requestCode==SelectChurchRequest){
                if(data.hasExtra(RegDataKey)){
                    RegRequest rr = (RegRequest)data.getSerializableExtra(RegDataKey);
                    // true reopens the progress dialog that was closed before the selection screen
                    // opened.
                    checkEmail(rr,true);
                }
            }
        }
    }

    void initVersion(){
        TextView tv = new TextView(this);
        tv.setTextColor(Color.BLACK);
        // getDimension already returns pixels, so the size is set in PX to avoid scaling it a
        // second time.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.login_by_user_v3_back_text_size));
        int strokeWidth = getResources().getDimensionPixelSize(R.dimen.login_by_user_v3_back_padding);
        tv.setPadding(strokeWidth,strokeWidth,strokeWidth,strokeWidth);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        // These rules pin the label to the bottom-right corner, and they only apply when
        // versionLayout is a RelativeLayout.
        rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
        tv.setLayoutParams(rlp);
        String versionInfo = getVersionInfo();
        tv.setText(versionInfo);
        versionLayout.addView(tv);
    }

    /**
     * Gives "V " followed by the package's version name, e.g. name x becomes "V x"; if the lookup
     * throws, the empty string is returned unchanged.
     */
    String getVersionInfo() {
        String versionName = "";
        try {
            String pkName = this.getPackageName();
            versionName = this.getPackageManager().getPackageInfo(pkName, 0).versionName;
        } catch (Exception e) {
        }
        if (!"".equals(versionName)) {
            return "V " + versionName;
        } else {
            return versionName;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Setting the layout again below creates new empty views, so the current text and gender
        // choice are copied out first for InitImpl to restore.
        savedInstanceState = new SavedInstanceState();
        savedInstanceState.username= usernameEdit.getText().toString();
        savedInstanceState.password = passEdit.getText().toString();
        savedInstanceState.firstName = firstNameEdit.getText().toString();
        savedInstanceState.lastName = lastNameEdit.getText().toString();
        savedInstanceState.genderSelectButtonId = genderRadioGroup.getCheckedRadioButtonId();
        savedInstanceState.email = emailEdit.getText().toString();
        savedInstanceState.mobile = phoneEdit.getText().toString();
        savedInstanceState.yourChurch = churchEdit.getText().toString();


        setContentView(R.layout.activity_tornevio_reg);
    }

    SavedInstanceState savedInstanceState;
    /**
     * Defaults match an empty form: blank strings and -1 for no gender selected.
     */
    public class SavedInstanceState{
        public String username = "",password = "",firstName = "",lastName = "";
        public int genderSelectButtonId = -1;
        public String email = "",mobile = "",yourChurch = "";
        public int focus_view;
    }


}
