/*
 * Starts or joins a Zoom meeting through the Zoom SDK once permissions are granted.
 * onStartAfterPermissions reads the SDK key and secret from the school settings, binds the views,
 * takes the meeting id and password from the intent and initializes the SDK.
 * onZoomSDKInitializeResult then registers this activity as a meeting listener and either returns
 * to a running meeting or joins. Students join directly under their full name, while teachers get
 * a login form, and a successful login starts an instant meeting. Logging out ends in
 * onZoomSDKLogoutResult, which either retries the login or finishes the activity.
 */
package com.vallevel.activity.zoom;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.vallevel.core.AppUtils;
import com.vallevel.core.EQLApplication;
import com.vallevel.core.RolePermissions;
import com.vallevel.core.zoom.ZoomStartBaseActivity;
import com.vallevel.domain.SchoolSettings;
import com.vallevel.domain.UserInfo;
import com.vallevel.domain.ZoomSession;
import com.vallevel.standard.activity.sdk.R;

import us.zoom.Constants;
import us.zoom.sdk.InstantMeetingOptions;
import us.zoom.sdk.JoinMeetingOptions;
import us.zoom.sdk.JoinMeetingParams;
import us.zoom.sdk.MeetingService;
import us.zoom.sdk.MeetingServiceListener;
import us.zoom.sdk.MeetingStatus;
import us.zoom.sdk.ZoomSDK;
import us.zoom.sdk.ZoomSDKAuthenticationListener;
import us.zoom.sdk.ZoomSDKInitParams;
import us.zoom.sdk.ZoomSDKInitializeListener;

public class SessionContentWithZoomStartActivity extends ZoomStartBaseActivity
    implements
    Constants,
    MeetingServiceListener,
    ZoomSDKInitializeListener,
    ZoomSDKAuthenticationListener,
    View.OnClickListener {

  EQLApplication mApp;
  private String meetingId;

  /**
   * Meeting password from the liveMeetingPwd extra; joinMeeting uses it only when it is non-empty.
   */
  private String meetingNo_s;

  /**
   * Set when login is pressed while a session is already logged in, so the logout result starts a
   * fresh login instead of finishing.
   */
  boolean mbPendingStartMeeting;

  private String displayName;

  View progressBarBody;

  View loginBody;

  TextView mTextTitle;

  TextView mTextZoomUserName;

  TextView mTextZoomPassword;

  EditText mEditTextUserName;

  EditText mEditTextPwd;

  Button mBtnLogin;

  Button mBtnBack;

  /**
   * Cleared while in the waiting room and set again on failure or disconnect; onBackPressed
   * ignores the back key while it is false.
   */
  boolean mbLeaveAllowed = true;

  /**
   * showProgressDialog calls dismissProgress first, which nulls this field, so a new dialog is
   * normally built; the reuse branch runs only if dismissing threw before the field was cleared.
   */
  public ProgressDialog progressDialog;

  /**
   * true hides the progress area and shows the login form, and false does the reverse; the teacher
   * path passes true, while the student and instant-meeting paths pass false.
   */
  private void showLoading(boolean show) {
    if (show) {
      progressBarBody.setVisibility(View.GONE);
      loginBody.setVisibility(View.VISIBLE);

    } else {
      progressBarBody.setVisibility(View.VISIBLE);
      loginBody.setVisibility(View.GONE);
    }
  }

  private void performLogin() {
    String name = mEditTextUserName.getText().toString().trim();
    String pwd = mEditTextPwd.getText().toString().trim();

    // A non-zero return means the login request was not started, so a toast replaces the progress
    // dialog; on zero the dialog stays until onZoomSDKLoginResult dismisses it.
    int ret = ZoomSDK.getInstance().loginWithZoom(name, pwd);
    if (ret != 0) {
      Toast.makeText(
          SessionContentWithZoomStartActivity.this, getString(R.string.zoom_sdk_login_error_sdk_failed), Toast.LENGTH_LONG)
          .show();
      dismissProgress();
    }
  }

  /**
   * Rejects an empty name or password after trimming, so a name of only spaces counts as empty. If
   * already logged in, it logs out first and leaves the login to onZoomSDKLogoutResult through
   * mbPendingStartMeeting.
   */
  private void onLoginButton() {
    String name = mEditTextUserName.getText().toString().trim();
    String pwd = mEditTextPwd.getText().toString().trim();
    if (name.length() == 0 || pwd.length() == 0) {
      Toast.makeText(
          this, getString((R.string.zoom_sdk_login_error_empty)), Toast.LENGTH_LONG)
          .show();
      return;
    }
    showProgress("", "");

    ZoomSDK sdk = ZoomSDK.getInstance();
    if (sdk.isLoggedIn()) {
      mbPendingStartMeeting = true;
      sdk.logoutZoom();
    } else {
      performLogin();

    }
  }

  /**
   * True from view setup until the SDK reports its init result, and onBackPressed ignores the back
   * key while it is set.
   */
  boolean mbInitialized = false;

  /**
   * isLoggedIn is queried only on an initialized SDK. When logged in, finishing is left to
   * onZoomSDKLogoutResult; otherwise the activity finishes at once.
   */
  private void logoutOrFinish() {
    ZoomSDK sdk = ZoomSDK.getInstance();
    boolean b = sdk.isInitialized() ? sdk.isLoggedIn() : false;
    if (b) {
      sdk.logoutZoom();
    } else {
      finish();
    }
  }

  /**
   * Runs after a successful SDK init and registers for meeting status callbacks before resuming or
   * joining, so the first status change reaches onMeetingStatusChanged.
   */
  private void registerMeetingListener() {
    MeetingService meetingService = ZoomSDK.getInstance().getMeetingService();
    if (meetingService != null) {
      meetingService.addListener(this);
    }

    resumeOrJoinMeeting();
  }

  /**
   * Runs after a successful login and swaps the login form for the progress area. The options turn
   * off driving mode and the SDK's own meeting error message, and the return code is only logged.
   */
  private void startInstantMeeting() {
    showLoading(false);

    ZoomSDK zoomSDK = ZoomSDK.getInstance();
    MeetingService meetingService = zoomSDK.getMeetingService();
    InstantMeetingOptions opts = new InstantMeetingOptions();

    opts.no_driving_mode = true;
    opts.no_meeting_error_message = true;

    int ret = meetingService.startInstantMeeting(this, opts);
    Log.i("Acme Zoom", "Start a Meeting, ret=" + ret);
  }

  @Override
  protected void onPermissionDenied() {
    logoutOrFinish();

  }

  public void showProgress(String title, String message) {
    showProgressDialog(title, message, false);
  }

  /**
   * Nothing is shown while the activity is finishing. The dialog gets a transparent window and the
   * progressdialog layout, and its progressText view is visible only for a non-null, non-empty
   * message, so showProgress("", "") shows the layout with no text. Exceptions are caught and
   * printed.
   */
  public void showProgressDialog(String title, String message, boolean cancelable) {
    dismissProgress();
    try {
      if (isFinishing()) {
        return;
      }
      if (progressDialog == null) {
        progressDialog = ProgressDialog.show(this, title, message, true, cancelable);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        progressDialog.setContentView(R.layout.progressdialog);

        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {

          }
        });
      }
      else {
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(cancelable);
        progressDialog.show();
      }
      TextView tv = progressDialog.getWindow().findViewById(R.id.progressText);
      if (message != null && !message.equals("")) {
        tv.setText(message);
        tv.setVisibility(View.VISIBLE);
      }
      else {
        tv.setText("");
        tv.setVisibility(View.GONE);
      }

    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Leaves through logoutOrFinish with a toast when the school settings are missing or have an
   * empty SDK key or secret. mbInitialized is set before initialize so the back key is ignored
   * until the init result arrives. The zoom session from the intent is stored on the application,
   * the regular session is cleared, and the display name falls back to a fixed label when no user
   * data exists.
   */
  @Override
  protected void onStartAfterPermissions() {
    mbLeaveAllowed = true;
    mApp = (EQLApplication) this.getApplicationContext();
    ZoomSDK zoomSDK = ZoomSDK.getInstance();
    SchoolSettings sessionState = EQLApplication.getInstance().getSessionState();
    String sdkKey = "";
    String sdkSecret = "";
    if (sessionState != null) {
      sdkKey = sessionState.getSdkKey();
      sdkSecret = sessionState.getSdkSecret();
    }

    if (TextUtils.isEmpty(sdkKey) ||
            TextUtils.isEmpty(sdkSecret)) {
      Toast.makeText(this, AppUtils.getStringRes(R.string.zoom_initialized_not_successfully, this), Toast.LENGTH_LONG).show();
      logoutOrFinish();
      return;
    }

    Handler mhandler = new Handler();

    progressBarBody = findViewById(R.id.progressBarBody);
    loginBody = findViewById(R.id.loginBody);
    mTextTitle = findViewById(R.id.mTextTitle);
    mTextZoomUserName = findViewById(R.id.mTextZoomUserName);
    mTextZoomPassword = findViewById(R.id.mTextZoomPassword);
    mEditTextUserName = findViewById(R.id.zoomUserNameText);
    mEditTextPwd = findViewById(R.id.zoomPasswordText);
    mBtnLogin = findViewById(R.id.zoomLoginBtn);
    mBtnBack = findViewById(R.id.zoomBtnBack);
    mBtnLogin.setOnClickListener(this);
    mBtnBack.setOnClickListener(this);

    mEditTextUserName.setText(getSavedUserName());

    mbInitialized = true;

    Intent intent = getIntent();
    meetingId = intent.getStringExtra("liveMeetingId");
    meetingNo_s = intent.getStringExtra("liveMeetingPwd");

    UserInfo userData = EQLApplication.getInstance().getUserData();
    displayName = userData != null ? userData.getFullName() : "Acme User";

    mApp.setSession(null);
    mApp.setZoomSession((ZoomSession) intent.getSerializableExtra("zoomSession"));

    ApplyFonts();

    //启动zoom sdk
    ZoomSDKInitParams params = new ZoomSDKInitParams();
    params.domain = "zoom.us";
    params.appKey = sdkKey;
    params.appSecret = sdkSecret;
    // The outcome arrives asynchronously in onZoomSDKInitializeResult, because this activity is
    // passed as the init listener.
    zoomSDK.initialize(this, this, params);

  }

  @Override
  protected void initViewsBeforePermission() {
    setContentView(R.layout.live_meeting_starting_layout);
  }

  /**
   * Turns off the customized meeting UI and registers for authentication callbacks. Any status
   * other than idle returns to the running meeting, and only an idle service leads to joinMeeting.
   * overridePendingTransition(0, 0) removes the transition animation.
   */
  void resumeOrJoinMeeting() {
    ZoomSDK zoomSDK = ZoomSDK.getInstance();

    if (!zoomSDK.isInitialized()) {
      Toast.makeText(this, AppUtils.getStringRes(R.string.zoom_initialized_not_successfully, this), Toast.LENGTH_LONG).show();
      return;
    }

    zoomSDK.getMeetingSettingsHelper().setCustomizedMeetingUIEnabled(false);

    zoomSDK.addAuthenticationListener(this);
    MeetingService meetingService = zoomSDK.getMeetingService();

    if (meetingService == null) {
      return;
    }

    if (meetingService.getMeetingStatus() != MeetingStatus.MEETING_STATUS_IDLE) {
      meetingService.returnToMeeting(this);
    }
    else {
      joinMeeting();
    }
    overridePendingTransition(0, 0);
  }

  /**
   * Does nothing when no dialog is showing; clearing the field makes the next showProgressDialog
   * build a new dialog.
   */
  public void dismissProgress() {
    try {
      if (progressDialog != null) {
        progressDialog.dismiss();
        progressDialog = null;
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }

  }

  public String getSavedUserName() {
    SharedPreferences sharedPref = getSharedPreferences("ZoomSetting", Context.MODE_PRIVATE);
    return sharedPref.getString("ZoomUserName", "");
  }

  void ApplyFonts() {
    Typeface font_Lato_Black = Typeface.createFromAsset(getAssets(),
            "website/fonts/Lato-Black.ttf");
    Typeface font_Lato_Light_Italic = Typeface.createFromAsset(getAssets(),
            "website/fonts/Lato-Semibold.ttf");
    Typeface font_Lato_Reg_Italic = Typeface.createFromAsset(getAssets(),
            "website/fonts/Lato-LightItalic.ttf");
    Typeface font_Lato_Heavy = Typeface.createFromAsset(getAssets(),
            "website/fonts/Lato-Heavy.ttf");

    mBtnBack.setTypeface(font_Lato_Black);
    mTextTitle.setTypeface(font_Lato_Heavy);
    mEditTextUserName.setTypeface(font_Lato_Reg_Italic);
    mEditTextPwd.setTypeface(font_Lato_Reg_Italic);
    mTextZoomUserName.setTypeface(font_Lato_Black);
    mTextZoomPassword.setTypeface(font_Lato_Black);
    mBtnLogin.setTypeface(font_Lato_Light_Italic);

  }

  /**
   * Commits the trimmed name synchronously under the same preferences file and key that
   * getSavedUserName reads, so the form is prefilled next time.
   */
  public void saveUserName() {

    SharedPreferences sharedPref = getSharedPreferences("ZoomSetting", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPref.edit();

    String name = mEditTextUserName.getText().toString().trim();
    editor.putString("ZoomUserName", name);
    editor.commit();
  }

  /**
   * Stops with a toast when the SDK is not initialized or the intent had no liveMeetingId.
   * Students join with the meeting id, an optional password and the display name; teachers only
   * get the login form; any other role does nothing.
   */
  public void joinMeeting() {

    ZoomSDK zoomSDK = ZoomSDK.getInstance();

    if (!zoomSDK.isInitialized()) {
      Toast.makeText(this, AppUtils.getStringRes(R.string.zoom_initialized_not_successfully, this), Toast.LENGTH_LONG).show();
      return;
    }

    if (this.meetingId == null) {
      Toast.makeText(this, AppUtils.getStringRes(R.string.zoom_meeting_id_is_null, this), Toast.LENGTH_LONG).show();
      return;
    }

    MeetingService meetingService = zoomSDK.getMeetingService();

    if (RolePermissions.isStudent()) {
      showLoading(false);

      JoinMeetingOptions opts = new JoinMeetingOptions();

      JoinMeetingParams params = new JoinMeetingParams();
      params.meetingNo = meetingId;
      if (!TextUtils.isEmpty(meetingNo_s)) {
        params.password = meetingNo_s;
      }
      params.displayName = displayName;

      int ret = meetingService.joinMeetingWithParams(this, params, opts);
      Log.i("Acme Zoom", "Join a Meeting, ret=" + ret);
    }
    else if (RolePermissions.isTeacher()) {
      showLoading(true);

    }
  }

  @Override
  public void onBackPressed() {
    // Ignored while SDK init is pending or while in the waiting room; otherwise the activity logs
    // out or finishes.
    if (mbInitialized) {
      return;
    }
    if (!mbLeaveAllowed) {
      return;
    }
    logoutOrFinish();
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.zoomLoginBtn) {
      onLoginButton();
    }
    else if (v.getId() == R.id.zoomBtnBack) {
      logoutOrFinish();

    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

  }

  /**
   * Clears the application's zoom session. If the SDK is initialized, it removes both listeners
   * and leaves the current meeting, ignoring any exception from that call.
   */
  @Override
  protected void onDestroy() {

    if (mApp != null) {
      mApp.setZoomSession(null);
    }

    ZoomSDK zoomSDK = ZoomSDK.getInstance();

    if (zoomSDK.isInitialized()) {
      MeetingService meetingService = zoomSDK.getMeetingService();
      meetingService.removeListener(this);
      zoomSDK.removeAuthenticationListener(this);

      try {
        meetingService.leaveCurrentMeeting(true);
      }
      catch (Exception e) {
      }
    }

    super.onDestroy();

  }

  /**
   * Leaving is allowed again after a failure or disconnect and blocked in the waiting room, and
   * other statuses keep the last value. A failure with error code 4 shows the zoom_sdk_is_to_low
   * message, and a disconnect calls logoutOrFinish. The progress area is hidden only while in the
   * meeting.
   */
  @Override
  public void onMeetingStatusChanged(MeetingStatus meetingStatus, int errorCode,
      int internalErrorCode) {
    Log.d("sessionMeetingStatus", meetingStatus.toString());

    if (meetingStatus == MeetingStatus.MEETING_STATUS_FAILED || meetingStatus == MeetingStatus.MEETING_STATUS_DISCONNECTING) {
      mbLeaveAllowed = true;
    }
    else if (meetingStatus == MeetingStatus.MEETING_STATUS_IN_WAITING_ROOM) {
      mbLeaveAllowed = false;
    }

    if (meetingStatus == MeetingStatus.MEETING_STATUS_FAILED
        && errorCode == 4) {
      Toast.makeText(this, getString(R.string.zoom_sdk_is_to_low), Toast.LENGTH_LONG).show();
    }

    if (meetingStatus == MeetingStatus.MEETING_STATUS_DISCONNECTING) {
      logoutOrFinish();
    }

    if (meetingStatus == MeetingStatus.MEETING_STATUS_FAILED) {

    }
    else {

    }

    if (meetingStatus == MeetingStatus.MEETING_STATUS_INMEETING) {
      progressBarBody.setVisibility(View.INVISIBLE);
    }
    else {
      progressBarBody.setVisibility(View.VISIBLE);

    }
  }

  @Override
  public void onZoomAuthIdentityExpired() {
  }

  @Override
  public void onZoomIdentityExpired() {

  }

  /**
   * Clears mbInitialized so the back key works again. A non-zero errorCode shows a toast and
   * leaves through logoutOrFinish; zero continues with registerMeetingListener.
   */
  @Override
  public void onZoomSDKInitializeResult(int errorCode, int internalErrorCode) {
    Log.i("Acme Zoom", "onZoomSDKInitializeResult, errorCode=" + errorCode + ", internalErrorCode=" +
        internalErrorCode);

    mbInitialized = false;

    if (errorCode != 0) {
      Toast.makeText(this, AppUtils.getStringRes(R.string.zoom_initialized_failed, this), Toast.LENGTH_LONG)
          .show();
      logoutOrFinish();
    }
    else {
      registerMeetingListener();
    }
  }

  /**
   * A result of 0 saves the user name and starts an instant meeting. For failures, 2 maps to the
   * user-not-exist message, 3 to password-incorrect, and any other value to the generic with-code
   * message.
   */
  @Override
  public void onZoomSDKLoginResult(long result) {
    dismissProgress();
    if (result == 0L) {
      Toast.makeText(this, getString(R.string.zoom_sdk_login_success), Toast.LENGTH_SHORT).show();
      saveUserName();
      startInstantMeeting();
    }
    else {
      // If login fails, you need to show the related error message to the
      // user.
      int errorMsg = R.string.zoom_sdk_login_error_sdk_failed_with_code;

      if (result == 2L) {
        errorMsg = R.string.zoom_sdk_login_error_sdk_failed_user_not_exist;
      }
      else if (result == 3L) {
        errorMsg = R.string.zoom_sdk_login_error_sdk_failed_password_incorrect;
      }
      Toast.makeText(this, getString(errorMsg), Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * With a pending login, a logout result of 0 logs in again with the form values, and any other
   * result shows an error and removes the progress dialog. Without a pending login, the activity
   * finishes.
   */
  @Override
  public void onZoomSDKLogoutResult(long result) {
    if (mbPendingStartMeeting) {
      mbPendingStartMeeting = false;
      if (result == 0L) {
        performLogin();
      }
      else {
        Toast.makeText(this, getString(R.string.zoom_sdk_login_error_sdk_failed_with_code), Toast.LENGTH_SHORT)
            .show();
        dismissProgress();
      }
    }
    else {
      finish();
    }
  }

}
