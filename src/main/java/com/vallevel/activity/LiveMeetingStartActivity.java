/*
 * Starts or joins a Zoom meeting for a live session passed in through intent extras. After the
 * base class grants permissions, it reads the SDK key and secret from the school settings, records
 * the session on the application and initializes the Zoom SDK. When initialization succeeds, it
 * registers for meeting and authentication callbacks. A student then joins the given meeting
 * directly, while a teacher is shown a Zoom login form whose successful login starts an instant
 * meeting. Leaving always goes through exitZoomLogin: the activity logs out when logged in, and
 * finishes in the logout callback. The flags initInProgress, canLeave and logoutPending connect
 * these asynchronous callbacks.
 */
package com.vallevel.activity;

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

import com.vallevel.core.EQLApplication;
import com.vallevel.core.RolePermissions;
import com.vallevel.core.AppUtils;
import com.vallevel.core.zoom.ZoomStartBaseActivity;
import com.vallevel.domain.LiveSessionInfo;
import com.vallevel.domain.UserInfo;
import com.vallevel.domain.SchoolSettings;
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

/**
 * Zoom Live Meeting
 */

public class LiveMeetingStartActivity extends ZoomStartBaseActivity
        implements Constants, MeetingServiceListener, ZoomSDKInitializeListener, ZoomSDKAuthenticationListener,
        View.OnClickListener{


    /**
     * Application object cast from the application context in onStartAfterPermissions; it stays
     * null until then, so onDestroy checks it before clearing the session.
     */
    EQLApplication app;
    View progressBody;
    View loginBody;
    TextView titleView;
    TextView zoomUserNameView;
    TextView zoomPasswordView;
    EditText zoomUserNameInput;
    EditText zoomPasswordInput;
    Button loginButton;
    Button backButton;
    public ProgressDialog progressDialog;

    /**
     * True from the moment SDK initialization is requested until its result arrives; the back
     * button is ignored meanwhile.
     */
    boolean initInProgress = false;
    /**
     * False only while the meeting status is waiting room, which blocks the back button. Failed or
     * disconnecting status sets it back to true.
     */
    boolean canLeave = true;
    /**
     * Marks that the next logout was started by a login attempt, so the logout callback logs in
     * again instead of finishing the activity.
     */
    boolean logoutPending = false;

    private void toggleLoadingView(boolean isLoading) {
        // Passing true shows the login form and hides the progress area; false does the reverse.
        // The teacher path uses true, and the student join and instant meeting use false.
        progressBody.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        loginBody.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    private void loginToZoom() {
        String name = zoomUserNameInput.getText().toString().trim();
        String password = zoomPasswordInput.getText().toString().trim();

        // A nonzero return means the login request failed at once, so no login callback will
        // dismiss the dialog, and it is dismissed here; on zero the outcome arrives in
        // onZoomSDKLoginResult.
        if(ZoomSDK.getInstance().loginWithZoom(name, password) != 0) {
            Toast.makeText(this, getString(R.string.zoom_sdk_login_error_sdk_failed), Toast.LENGTH_LONG).show();
            dismissProgressDialog();
        }
    }

    private void handleLoginClick() {
        String name = zoomUserNameInput.getText().toString().trim();
        String password = zoomPasswordInput.getText().toString().trim();

        // Both fields are trimmed first, so input made only of spaces counts as empty and is
        // rejected before any SDK call.
        if(name.length() == 0 || password.length() == 0) {
            Toast.makeText(this, getString(R.string.zoom_sdk_login_error_empty), Toast.LENGTH_LONG).show();
            return;
        }

        showProgressMessage("", "");
        ZoomSDK zoomSDK = ZoomSDK.getInstance();

        // An existing session is logged out first. onZoomSDKLogoutResult sees logoutPending and
        // then calls loginToZoom with the fields' values at that time.
        if(zoomSDK.isLoggedIn()) {
            logoutPending = true;
            zoomSDK.logoutZoom();
        } else {
            loginToZoom();
        }
    }

    private void exitZoomLogin() {
        ZoomSDK zoomSDK = ZoomSDK.getInstance();
        // The isInitialized check comes first, so the SDK is not asked for login state before
        // initialization. When logged in, finish happens later in onZoomSDKLogoutResult, not here.
        boolean loggedIn = zoomSDK.isInitialized() && zoomSDK.isLoggedIn();

        if(loggedIn) {
            zoomSDK.logoutZoom();
        } else {
            finish();
        }
    }

    private void onInitSuccess() {
        MeetingService meetingService = ZoomSDK.getInstance().getMeetingService();
        if (meetingService != null) {
            // Registers for meeting status before any join or start, so the first status changes
            // from that call reach onMeetingStatusChanged.
            meetingService.addListener(this);
        }

        checkSdkAndProceed();
    }

    private void startInstantMeeting() {
        toggleLoadingView(false);

        MeetingService meetingService = ZoomSDK.getInstance().getMeetingService();
        // The options turn off the SDK's driving mode and its own error messages. The return code
        // is only logged; progress is reported through onMeetingStatusChanged.
        InstantMeetingOptions opts = new InstantMeetingOptions();
        opts.no_driving_mode = true;
        opts.no_meeting_error_message = true;

        int ret = meetingService.startInstantMeeting(this, opts);
        Log.i("EQL Zoom", "Start a Meeting, ret=" + ret);
    }

    @Override
    protected void onPermissionDenied() {
        exitZoomLogin();
    }

    public void showProgressMessage(String title, String message) {
        showProgressDialog(title, message, false);
    }

    public void showProgressDialog(String title, String message, boolean cancelable) {
        // Any open dialog is dismissed first, so at most one progress dialog is on screen.
        dismissProgressDialog();

        try {
            // Skips showing a dialog on an activity that is finishing. Window errors are caught
            // below, so a failed dialog never ends the flow.
            if(! isFinishing()) {
                if(progressDialog == null) {
                    progressDialog = ProgressDialog.show(this, title, message, true, cancelable);
                    // A transparent background, because ColorDrawable(0) is fully transparent,
                    // lets the custom progressdialog layout set the look.
                    progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                    progressDialog.setContentView(R.layout.progressdialog);
                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {

                        }
                    });

                } else {
                    progressDialog.setTitle(title);
                    progressDialog.setMessage(message);
                    progressDialog.setCancelable(cancelable);
                    progressDialog.show();
                }

                TextView textView = progressDialog.getWindow().findViewById(R.id.progressText);
                // A null or empty message hides the text view completely instead of leaving a
                // blank line; showProgressMessage("", "") used by login therefore shows only the
                // spinner.
                if(message != null && !message.equals("")) {
                    textView.setText(message);
                    textView.setVisibility(View.VISIBLE);
                } else {
                    textView.setText("");
                    textView.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onStartAfterPermissions() {
        // Reset on every start, so a blocked state from an earlier waiting room does not carry
        // over.
        canLeave = true;
        app = (EQLApplication)getApplicationContext();
        ZoomSDK zoomSDK = ZoomSDK.getInstance();
        SchoolSettings settings = EQLApplication.getInstance().getSessionState();

        String sdkKey = "";
        String sdkSecret = "";
        if(settings != null) {
            sdkKey = settings.getSdkKey();
            sdkSecret = settings.getSdkSecret();
        }
        // Without both credentials the SDK cannot be initialized. The user sees a toast and the
        // activity exits before any view is bound or any session is recorded.
        if(TextUtils.isEmpty(sdkKey) || TextUtils.isEmpty(sdkSecret)) {
            Toast.makeText(this, AppUtils.getLocalizedString(R.string.zoom_initialized_not_successfully, this), Toast.LENGTH_LONG).show();
            exitZoomLogin();
            return;
        }

        Handler handler = new Handler();

        progressBody = findViewById(R.id.progressBarBody);
        loginBody = findViewById(R.id.loginBody);

        //views from zoom login
        titleView = findViewById(R.id.mTextTitle);
        zoomUserNameView = findViewById(R.id.mTextZoomUserName);
        zoomPasswordView = findViewById(R.id.mTextZoomPassword);
        zoomUserNameInput = findViewById(R.id.zoomUserNameText);
        zoomPasswordInput = findViewById(R.id.zoomPasswordText);
        loginButton = findViewById(R.id.zoomLoginBtn);
        backButton = findViewById(R.id.zoomBtnBack);
        loginButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // Prefills the user name from the last successful login; the password is never stored.
        zoomUserNameInput.setText(getSavedZoomUserName());

        // Set before the initialize call below, so a back press cannot leave during
        // initialization.
        initInProgress = true;

        Intent intent = getIntent();
        // The meeting number and password come from intent extras; joinMeeting refuses a null
        // meeting id but accepts a missing password.
        meetingId = intent.getStringExtra("liveMeetingId");
        meetingPassword = intent.getStringExtra("liveMeetingPwd");
        UserInfo userData = EQLApplication.getInstance().getUserData();

        // Falls back to a fixed display name when no user data is loaded.
        userDisplayName = userData != null ? userData.getFullName() : "Vallevel User";
        // Clears any Zoom session left from an earlier meeting before the new session info is
        // stored.
        app.setZoomSession(null);
        String sessionID = intent.getStringExtra("mySessionId");
        String sessionTitle = intent.getStringExtra("mSessionTitle");
        String sessionDesc = intent.getStringExtra("mSessionDesc");

        app.setSession(new LiveSessionInfo(sessionID, sessionTitle, sessionDesc));

        // Must run after the views above are bound, because it sets typefaces on them directly.
        applyFonts();

        ZoomSDKInitParams params = new ZoomSDKInitParams();
        params.domain = "zoom.us";
        params.appKey = sdkKey;
        params.appSecret = sdkSecret;
        // This activity is both context and init listener; the result arrives in
        // onZoomSDKInitializeResult, which clears initInProgress.
        zoomSDK.initialize(this, this, params);
    }

    @Override
    protected void initViewsBeforePermission() {
        setContentView(R.layout.live_meeting_starting_layout);
    }

    /**
     * Once the SDK is initialized, joins a new meeting or returns to the current one.
     */
    void checkSdkAndProceed() {
        ZoomSDK zoomSDK = ZoomSDK.getInstance();
        if (!zoomSDK.isInitialized()) {
            Toast.makeText(this, AppUtils.getLocalizedString(R.string.zoom_initialized_not_successfully, this), Toast.LENGTH_LONG).show();
            return;
        }

        // Turns off the customized meeting UI, so the SDK's own meeting screens are used.
        zoomSDK.getMeetingSettingsHelper().setCustomizedMeetingUIEnabled(false);

        // Added here, after successful initialization, so login and logout results reach
        // onZoomSDKLoginResult and onZoomSDKLogoutResult; onDestroy removes it.
        zoomSDK.addAuthenticationListener(this);

        MeetingService meetingService = zoomSDK.getMeetingService();
        if (meetingService == null) {
            return;
        }

        // Only an idle SDK starts a new join; otherwise the user is returned to the meeting
        // already running, e.g. when the activity is opened again during a call.
        if (meetingService.getMeetingStatus() == MeetingStatus.MEETING_STATUS_IDLE){
            joinMeeting();
        } else {
            meetingService.returnToMeeting(this);
        }
        // Passing 0 for both animations removes the transition to and from the meeting screen.
        overridePendingTransition(0, 0);
    }

    public void dismissProgressDialog() {
        try {
            if(progressDialog != null) {
                progressDialog.dismiss();
                // Nulled after dismissal, so the next showProgressDialog builds a new dialog
                // instead of reusing a dismissed one.
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //======Live Meeting Data=====
    private String meetingId;
    private String meetingPassword;
    private String userDisplayName;

    public String getSavedZoomUserName(){
        // Private preferences file with mode 0; returns an empty string when no name has been
        // saved yet.
        SharedPreferences settings = getSharedPreferences("ZoomSetting", 0);
        return settings.getString("ZoomUserName", "");
    }

    void applyFonts(){
        final Typeface blackTypeface = Typeface.createFromAsset(getAssets(), "website/fonts/Lato-Black.ttf");
        final Typeface semiboldTypeface = Typeface.createFromAsset(getAssets(), "website/fonts/Lato-Semibold.ttf");
        final Typeface italicTypeface = Typeface.createFromAsset(getAssets(), "website/fonts/Lato-LightItalic.ttf");
        final Typeface heavyTypeface = Typeface.createFromAsset(getAssets(), "website/fonts/Lato-Heavy.ttf");
        backButton.setTypeface(blackTypeface);
        titleView.setTypeface(heavyTypeface);
        zoomUserNameInput.setTypeface(italicTypeface);
        zoomPasswordInput.setTypeface(italicTypeface);
        zoomUserNameView.setTypeface(blackTypeface);
        zoomPasswordView.setTypeface(blackTypeface);
        loginButton.setTypeface(semiboldTypeface);
    }

    public void saveZoomUserName(){
        SharedPreferences settings = getSharedPreferences("ZoomSetting", 0);
        SharedPreferences.Editor editer = settings.edit();
        String userName = zoomUserNameInput.getText().toString().trim();
        editer.putString("ZoomUserName", userName);
        // commit writes synchronously; it is reached only after a successful login, so failed
        // attempts never replace the saved name.
        editer.commit();
    }

    //==Join Meeting===
    public void joinMeeting() {
        ZoomSDK zoomSDK = ZoomSDK.getInstance();
        if (!zoomSDK.isInitialized()) {
            Toast.makeText(this, AppUtils.getLocalizedString(R.string.zoom_initialized_not_successfully, this), Toast.LENGTH_LONG).show();

            return;
        }

        if (null == meetingId) {
            Toast.makeText(this, AppUtils.getLocalizedString(R.string.zoom_meeting_id_is_null, this), Toast.LENGTH_LONG).show();

            return;
        }

        MeetingService meetingService = zoomSDK.getMeetingService();
        // Students join the given meeting directly; teachers are shown the login form to host. A
        // user with neither role sees no change here.
        if (RolePermissions.isStudent()) {
            toggleLoadingView(false);
            JoinMeetingOptions options = new JoinMeetingOptions();
            options.no_driving_mode = true;

            options.no_titlebar = true;

            options.no_meeting_error_message = true;

            JoinMeetingParams params = new JoinMeetingParams();
            params.displayName = userDisplayName;
            params.meetingNo = meetingId;

            // The password is set only when one was supplied, so an empty extra does not replace
            // the params' default.
            if(!TextUtils.isEmpty(meetingPassword)) {
                params.password = meetingPassword;
            }

            // The return code is only logged; success or failure is reported later through
            // onMeetingStatusChanged.
            int ret = meetingService.joinMeetingWithParams(this, params, options);
            Log.i("EQL Zoom", "Join a Meeting, ret=" + ret);
        } else if (RolePermissions.isTeacher()) {
            toggleLoadingView(true);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored during SDK initialization and in the waiting room; otherwise it goes
        // through the same logout-then-finish path as the back button.
        if(initInProgress || ! canLeave) {
            return;
        }

        exitZoomLogin();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.zoomLoginBtn) {
            handleLoginClick();
        } else if(v.getId() == R.id.zoomBtnBack) {
            exitZoomLogin();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Clears the session stored on the application in onStartAfterPermissions, so other
        // screens no longer see this meeting.
        if(app != null) app.setSession(null);

        ZoomSDK zoomSDK = ZoomSDK.getInstance();
        if(zoomSDK.isInitialized()) {
            MeetingService meetingService = zoomSDK.getMeetingService();
            // Listeners are removed before leaving, so the status changes caused by leaving do not
            // call back into a destroyed activity.
            meetingService.removeListener(this);
            zoomSDK.removeAuthenticationListener(this);

            try {
                // Exceptions from leaving are ignored, so super.onDestroy always runs.
                meetingService.leaveCurrentMeeting(true);
            } catch(Exception ex) {}
        }

        super.onDestroy();
    }

    @Override
    public void onMeetingStatusChanged(MeetingStatus meetingStatus, int errorCode, int internalErrorCode) {
        Log.d("meetingStatus",meetingStatus.toString());
        // Statuses other than these three leave canLeave unchanged.
        if (meetingStatus == MeetingStatus.MEETING_STATUS_FAILED || meetingStatus == MeetingStatus.MEETING_STATUS_DISCONNECTING) {
            canLeave = true;
        } else if (meetingStatus == MeetingStatus.MEETING_STATUS_IN_WAITING_ROOM) {
            canLeave = false;
        }

        // error code 4: the client is incompatible with the meeting
        if (meetingStatus == MeetingStatus.MEETING_STATUS_FAILED && errorCode == 4) {
            Toast.makeText(this, getString(R.string.zoom_sdk_is_to_low), Toast.LENGTH_LONG).show();
        }

        if (meetingStatus == MeetingStatus.MEETING_STATUS_DISCONNECTING){
            // A disconnect ends this screen: logout and finish in the logout callback, or finish
            // at once when not logged in.
            exitZoomLogin();
        }

        //Join a meeting fail.
        if (meetingStatus == MeetingStatus.MEETING_STATUS_FAILED) {
        }

        // The progress area is hidden only while in the meeting and shown for every other status,
        // including failure and waiting room.
        if(meetingStatus == MeetingStatus.MEETING_STATUS_INMEETING) {
            progressBody.setVisibility(View.INVISIBLE);
        } else {
            progressBody.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onZoomAuthIdentityExpired() {}

    @Override
    public void onZoomIdentityExpired() {
        /* do nothing*/
    }

    @Override
    public void onZoomSDKInitializeResult(int errorCode, int internalErrorCode) {
        Log.i("EQL Zoom", "onZoomSDKInitializeResult, errorCode=" + errorCode + ", internalErrorCode=" + internalErrorCode);
        // Cleared before the error check, so the back button works again after both success and
        // failure.
        initInProgress = false;

        if (errorCode != 0) {
            Toast.makeText(this, AppUtils.getLocalizedString(R.string.zoom_initialized_failed, this), Toast.LENGTH_LONG).show();
            exitZoomLogin();
        } else {
            onInitSuccess();
        }
    }

    @Override
    public void onZoomSDKLoginResult(long result) {
        dismissProgressDialog();

        // 0: success, 2: user does not exist, 3: wrong password
        if(result == 0L) {
            Toast.makeText(this, getString(R.string.zoom_sdk_login_success), Toast.LENGTH_SHORT).show();
            // The name is saved before the instant meeting starts, so the next visit prefills the
            // account that worked.
            saveZoomUserName();
            // Other results only show a toast and leave the login form open for another attempt.
            startInstantMeeting();
        } else if(result == 2L) {
            Toast.makeText(this, getString(R.string.zoom_sdk_login_error_sdk_failed_user_not_exist), Toast.LENGTH_SHORT).show();
        } else if(result == 3L) {
            Toast.makeText(this, getString(R.string.zoom_sdk_login_error_sdk_failed_password_incorrect), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, getString(R.string.zoom_sdk_login_error_sdk_failed_with_code), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onZoomSDKLogoutResult(long result) {
        // A logout requested by handleLoginClick continues into a fresh login; any other logout,
        // such as one from exitZoomLogin, finishes the activity, whatever the result.
        if(logoutPending) {
            logoutPending = false;

            if (result == 0L) {
                loginToZoom();
            } else {
                // A failed pre-login logout stops the attempt here and dismisses the dialog shown
                // by handleLoginClick.
                Toast.makeText(this, getString(R.string.zoom_sdk_login_error_sdk_failed_with_code), Toast.LENGTH_SHORT).show();
                dismissProgressDialog();
            }

        } else {
            finish();
        }
    }
}
