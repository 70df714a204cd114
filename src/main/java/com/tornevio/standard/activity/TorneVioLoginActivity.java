/*
 * Login screen that takes a username and password, settles on a school and role, signs in, and
 * then opens either a default session or the session list. Input passes through doLoginByUsername
 * to LoginByUserInfo. That method either reuses the remembered school and role or fetches them and
 * waits for a selection, and then doLogin sends the request and routes the outcome to loginSuccess
 * or loginFailed. Field text, the remember-me flag and the focused field are kept in
 * savedInstanceState across a configuration change; onCreateImpl restores them once and then
 * clears the state. Registration and password recovery are opened from here, and a registration
 * result fills the fields and logs in at once.
 */
package com.tornevio.standard.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.vallevel.activity.view.spinner.NiceSpinner;
import com.vallevel.api.ActivityStart;
import com.vallevel.api.EQLHelper;
import com.vallevel.api.LoginHelper;
import com.vallevel.api.SchoolRoleHelper;
import com.vallevel.api.StartBaseActivity;
import com.vallevel.api.domain.LoginUser;
import com.vallevel.core.EQLApplication;
import com.vallevel.core.LanguageHelper;
import com.vallevel.domain.LoginWithSchoolRoleRequest;
import com.tornevio.standard.R;
import com.tornevio.standard.activity.view.CheckBoxView;
import com.tornevio.standard.application.BaseApplication;
import com.tornevio.standard.core.SettingHelper;
import com.tornevio.standard.core.Utils;

public class TorneVioLoginActivity extends StartBaseActivity {
	EditText usernameText;
	EditText passwordText;
	ViewGroup serviceLayout;
	NiceSpinner serviceSpinner;
	View bodyLayout;
	View bottomLayout;
	Button mBtnGo;
	CheckBoxView rememberMeView;
	NiceSpinner languageSpinner;
	View spinnerLayout;
	Typeface latoLight;
	
	/**
	 * Request code for the registration screen; onActivityResult matches it to read back the new
	 * name and password.
	 */
	protected static final int RegResult = 101;
	
	/**
	 * uses the remembered school and role when isGo is set and both are stored,
	 * otherwise loads the school and role data first and logs in with the selected ones
	 */
	void LoginByUserInfo(final String userName, final String password, boolean isGo) {
		String school = EQLHelper.getRememberSchool();
		String role = EQLHelper.getRememberRole();
		if(!isGo || TextUtils.isEmpty(school) || TextUtils.isEmpty(role)){
			EQLHelper.showProgress(this, "", getString(R.string.action_waiting));
			// Offline status is set to the opposite of network availability before the school and
			// role data are requested.
			EQLHelper.SetOfflineStatus(!EQLHelper.CheckNetworkAvailable(this));
			EQLHelper.getSchoolRoleData(this, false, userName, password, new SchoolRoleHelper.ResultCallBackWithErrorCode<String>() {

				@Override
				public void onSelect(String school, String role) {
					// Only the no-UI dismiss runs here, because doLogin right after shows its own
					// progress indicator.
					EQLHelper.dismissProgressWithNoUI(TorneVioLoginActivity.this);
					doLogin(userName, password, school, role);
				}

				@Override
				public void onSuccess(int status, String response) {
					// A success callback only closes the progress indicator; the login itself goes
					// on only through onSelect.
					EQLHelper.dismissProgress(TorneVioLoginActivity.this);
				}

				@Override
				public void onFailure(int errCode, int statusCode, String response) {
					EQLHelper.dismissProgress(TorneVioLoginActivity.this);
					loginFailed(errCode, response);
				}
			});
		}
		else{
			doLogin(userName, password, school, role);
		}
	}

	void doLogin(final String userName,final String password, final String school, final String role){
		EQLHelper.showProgress(TorneVioLoginActivity.this, "", getString(R.string.action_waiting));
		LoginWithSchoolRoleRequest request = new LoginWithSchoolRoleRequest(userName, password, "", school, role);
		// The remember-me state is read when the request is built and again on success, so
		// changing it while the request is pending changes what is stored.
		LoginHelper.Login(getRememberMeChecked(), request, new LoginHelper.LoginCallBack() {
			
			@Override
			public void onSuccess(int status, LoginUser user, int requestCode) {
				EQLHelper.dismissProgress(TorneVioLoginActivity.this);
				// Credentials, school, role and the remember-me flag are stored before the screen
				// moves on.
				EQLHelper.RememberUserLoginInfo(TorneVioLoginActivity.this, userName, password, school, role, getRememberMeChecked());
				loginSuccess(user, requestCode);
			}
			
			@Override
			public void onFailure(int errCode, String response) {
				EQLHelper.dismissProgress(TorneVioLoginActivity.this);
				loginFailed(errCode, response);
			}
		},TorneVioLoginActivity.this);
	}

	void reg(){
		// Registration is started for a result under RegResult, while password recovery below is
		// started without one.
		TorneVioRegActivity_.intent(TorneVioLoginActivity.this).startForResult(RegResult);
	}
	
	void forgetPass(){
		TorneVioForgetActivity_.intent(TorneVioLoginActivity.this).start();
	}
	
	void loginByUsername(){
		doLoginByUsername(false);
	}
	
	void doLoginByUsername(boolean isGo){
		LoginByUserInfo(usernameText.getText().toString(),
				passwordText.getText().toString(), isGo);
	}
	/**
	 * 获取上次登陆的username
	 */
	private void setUserName() {
		if (savedInstanceState == null) {
			String rememberUserName = EQLHelper.getRememberUserName();
			usernameText.setText(rememberUserName);
		} else {
			usernameText.setText(savedInstanceState.username);
			passwordText.setText(savedInstanceState.password);
		}
	}
	private void setRememberMe() {
		if(savedInstanceState !=null){//state saved on configuration change
			setRememberMeChecked(savedInstanceState.rememberMeChecked);
		}
		else if(!TextUtils.isEmpty(EQLHelper.getRememberUserName())){//a user name was remembered
			setRememberMeChecked(EQLHelper.IsRemember());
		}
		else{
			// With no saved state and no remembered user name, remember-me starts checked.
			setRememberMeChecked(true);
		}
	}
	/**
	 * 从上次登陆记录中获取密码展示在PasswordText中
	 */
	private void setPassword() {
		String rememberPassword = EQLHelper.getRememberPassword();
		passwordText.setText(rememberPassword);
	}
	void loginFailed(int errCode, String response){
	
		// Error codes map to dialogs: 1001 the username message, 1002 the no-internet message,
		// 1006 goes to checkResponseStatusCode, 1003 the student role message, 1009 the server
		// response text as given, and any other code a generic login failure.
		if(errCode == 1001){
			EQLHelper.showAlertDialog(TorneVioLoginActivity.this, getString(R.string.error_dialog), getString(R.string.login_error_username_msg));
		}
		else if(errCode == 1002){
			EQLHelper.showAlertDialog(this, getString(R.string.dialog_sorry), getString(R.string.setting_hs_cannot_access_internet));
		}
		else if(errCode == 1006){
			EQLHelper.checkResponseStatusCode(this, errCode);
		}
		else if(errCode == 1003){
			EQLHelper.showAlertDialog(this, getString(R.string.dialog_sorry),
					EQLHelper.getString(this,
							R.string.login_student_role_error));
		}
		else if(errCode == 1009){
			EQLHelper.showAlertDialog(this, getString(R.string.dialog_sorry), response);
		}
		else{
			EQLHelper.showAlertDialog(this, getString(R.string.error_dialog), getString(R.string.login_failed));
		}
	}
	
	void loginSuccess(LoginUser user, int requestCode){
		BaseApplication.ClearImageCache();
		// A user with a default signup session goes straight to that session's content; everyone
		// else gets the session list, started for a result with the login's requestCode.
		if (user.getDefaultSessionForSignupStudent() != null) {
			ActivityStart.StartSessionContentWithDefaultActivity(this, user.getDefaultSessionForSignupStudent());
		} else {
			ActivityStart.StartSessionListActivityForResult(this, user.getId(), requestCode, user.getUserName(), user.getPassword(), user.getSchoolId(), user.getFirstRole());
		}
	}

	@Override
	protected void onCreateImpl() {
		SettingHelper.initServiceSpinner(serviceLayout, serviceSpinner, bodyLayout, TorneVioLoginActivity.this);
		initBodyHeight();
		EQLHelper.addStartActivity(this);
		usernameText.requestFocus();
		setUserName();
		setRememberMe();
		// A focus_view of 0 means neither field had focus when state was saved, so the default
		// focus on the username stays.
		if(savedInstanceState != null && savedInstanceState.focus_view != 0){
			findViewById(savedInstanceState.focus_view).requestFocus();
		}
		// Clearing the state makes later setUserName and setRememberMe calls, such as those from
		// onActivityResult, read the stored login instead of old configuration-change data.
		savedInstanceState = null;
		// The language spinner is shown and filled only when the application allows language
		// changes; otherwise it is hidden.
		if(((EQLApplication)getApplicationContext()).isCanChangeLanguage()){
			languageSpinner.setPopupWindowParent(spinnerLayout);
			LanguageHelper.initLanguageSpinner(this, languageSpinner);
			languageSpinner.setVisibility(View.VISIBLE);
		}
		else{
			languageSpinner.setVisibility(View.GONE);
		}
	}

	void initBodyHeight(){
		if(bottomLayout != null){
			Point point = Utils.getPoint(this);
			// measure(0, 0) passes unspecified specs, so the bottom layout reports its natural
			// height. Example: a point y of 1920 and a bottom height of 320 give the body a
			// minimum height of 1600.
			bottomLayout.measure(0, 0);
			int height = bottomLayout.getMeasuredHeight();
			bodyLayout.setMinimumHeight(point.y - height);
		}
	}
	@Override
	protected boolean canResume() {
		return true;
	}
	
	@Override
	protected boolean canCheckVersion() {
		/**
		 * 返回是否支持检测更新
		 */
		return true;
	}
	
	@Override
	protected boolean NeedOpenLive() {
		return false;
	}
	@Override
	protected void goImpl() {
		// The remembered password is loaded first because doLoginByUsername reads it from the
		// field; isGo true lets a remembered school and role skip the fetch.
		setPassword();
		doLoginByUsername(true);
	}
	//================================configurationchange===========================================
	public class SavedInstanceState{
		public String username = "";
		public String password = "";
		public boolean rememberMeChecked = false;
		public int focus_view;
	}
	SavedInstanceState savedInstanceState;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		savedInstanceState = new SavedInstanceState();
		//save content
		savedInstanceState.username = usernameText.getText().toString();
		savedInstanceState.password = passwordText.getText().toString();
		savedInstanceState.rememberMeChecked = rememberMeView.getChecked();
		// If neither field has focus, focus_view stays 0; the checks run in this order, so the
		// password field would win if both reported focus.
		if(usernameText.hasFocus()){
			savedInstanceState.focus_view = usernameText.getId();
		}
		if(passwordText.hasFocus()){
			savedInstanceState.focus_view = passwordText.getId();
		}
		// The values are read before this reload, because the reload replaces the views that hold
		// them.
		setContentView(R.layout.activity_tornevio_login_by_user_v3);
	}
	
	void setRememberMeChecked(boolean checked){
		rememberMeView.setChecked(checked);
	}
	
	boolean getRememberMeChecked(){
		return rememberMeView.getChecked();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK){
			// Request code 1001 reloads the name, password and remember-me flag from the stored
			// login data.
			if(requestCode == 1001){
				setUserName();
				setPassword();
				setRememberMe();
			}
			else if(requestCode == RegResult && data.hasExtra("regName")){
				usernameText.setText(data.getStringExtra("regName"));
				passwordText.setText(data.getStringExtra("regPass"));
				setRememberMeChecked(true);
				loginByUsername();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
