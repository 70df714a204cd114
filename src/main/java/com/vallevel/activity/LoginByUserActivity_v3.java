/*
 * Signs a teacher or student in with a username and password, in a normal mode or a session mode
 * chosen by isSessionLogin(), which returns false here. A tap or a registration result calls
 * tryLogin, and startLogin takes a school and role either from the application's stored values or
 * from SchoolRoleHelper. The chosen pair goes through loginAndCacheOnline or loginAndCacheOffline,
 * which set the application's network and hotspot flags and then call doLogin. doLogin calls
 * LoginHelper, and its callbacks end in onLoginSuccess or showLoginError. savedState keeps the
 * typed fields across configuration changes, and onActivityResult routes the results of the
 * screens this one starts by request code.
 */
package com.vallevel.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.vallevel.activity.view.EQLCheckBoxView;
import com.vallevel.activity.view.spinner.NiceSpinner;
import com.vallevel.api.ActivityStart;
import com.vallevel.api.LoginHelper;
import com.vallevel.api.SchoolRoleHelper;
import com.vallevel.api.StartBaseActivity;
import com.vallevel.api.domain.LoginUser;
import com.vallevel.api.domain.Session;
import com.vallevel.core.ActivityDialogHelper;
import com.vallevel.core.AppUtils;
import com.vallevel.core.EQLApplication;
import com.vallevel.core.LanguageHelper;
import com.vallevel.domain.LoginWithSchoolRoleRequest;
import com.vallevel.standard.activity.sdk.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 类描述:老师、学生使用用户名和密码登录页面（老师端、学生端公用）
 */

public class LoginByUserActivity_v3 extends StartBaseActivity {

    /**
     * Request code passed to openHotspotSettings when the Yes button of the internet-error dialog
     * is pressed.
     */
    private final static int REQUEST_CODE_SETTING_HOTSPOT_FALLBACK = 21;
    /**
     * Used when the session-code screen (request 12) returns OK: hotspot settings open with this
     * code, and when they return OK the session-code screen opens again with 12, so OK results
     * alternate between the two screens.
     */
    private final static int REQUEST_CODE_SESSION_CODE_LOGIN = 22;

    /**
     * Request code for RegActivity_v4_; an OK result carrying a "regName" extra fills the fields
     * and logs in at once.
     */
    private final static int ACTIVITY_RESULT_FROM_REGISTER_ACTIVITY = 101;

    /**
     * Snapshot of the inputs taken in onConfigurationChanged, so the re-inflated views can be
     * refilled instead of reloaded from the application's stored credentials.
     */
    private static class SavedLoginState {
        public String username;
        public String password;
        public boolean rememberPassword;
    }

    /**
     * Stays null until the first configuration change and is never reset, so from then on
     * restoreInputFields always reads from it.
     */
    private SavedLoginState savedState;

    @ViewById(R.id.mEdtUser)
    EditText usernameInput;

    @ViewById(R.id.mEdtPass)
    EditText passwordInput;

    @ViewById(R.id.rememberBtnV3Layout)
    View rememberContainer;

    @ViewById(R.id.mBtnGo)
    Button loginButton;

    @ViewById(R.id.signUpV4Layout)
    View signUpContainer;

    @ViewById(R.id.forgetPasswordV4Btn)
    Button forgetPasswordButton;

    @ViewById(R.id.rememberBtnV4)
    EQLCheckBoxView rememberCheckBox;

    @ViewById(R.id.spinnerSelectLanguage)
    NiceSpinner languageSpinner;

    @ViewById(R.id.hotspotLayout)
    View hotspotContainer;

    @ViewById(R.id.onlineOnlyLayout)
    View onlineOnlyContainer;

    @ViewById(R.id.loginV4Parent)
    View languageParent;

    /**
     * May be null; doLogin then sends an empty session code and startSessionRegister does nothing.
     */
    @Extra
    Session session;

    /**
     * In session mode, startLogin passes this as the role argument, with the session state id as
     * the school argument.
     */
    @Extra
    String schoolCode;

    @ViewById(R.id.qrCodeLayout)
    View qrCodeContainer;

    @ViewById(R.id.forgetLoginV4Layout)
    View forgetContainer;

    @ViewById(R.id.registerV4Layout)
    View registerContainer;

    @ViewById(R.id.statusIconText)
    TextView statusText;

    @ViewById(R.id.statusTextLayout)
    View statusContainer;

    @ViewById(R.id.viewError)
    View noticeView;

    @ViewById(R.id.statusBackgroundView)
    View statusIconView;

    /**
     * Non-null while the internet-error dialog is held; each of its buttons clears it, and if it
     * is still set after a configuration change onCreateImpl shows it again.
     */
    AlertDialog internetErrorDialog;
    /**
     * Light face loaded once and applied to the two text views of the internet-error dialog.
     */
    Typeface fontTypeface;

    @Override
    protected boolean canCheckVersion() {
        // Version checks are turned off in session mode.
        return !isSessionLogin();
    }

    @Override
    protected boolean canResume() {
        return !isSessionLogin();
    }
    /**
     * Only read in session mode, where it decides whether the sign-up row is shown; normal mode
     * always shows it.
     */
    protected boolean shouldShowSignUp() {
        return false;
    }

    /**
     * Every mode switch in the class reads this: view visibility, which login path startLogin
     * takes, whether onResume clears session data, and what happens after a successful login.
     */
    protected boolean isSessionLogin() {
        return false;
    }

    @Override
    protected void goImpl() {
        // ignoreConfirm true: no loading dialog, and stored school and role are reused when both
        // are set.
        tryLogin(true);
    }

    @Click(R.id.closeLoginV4Btn)
    void closeScreen() {
        finish();
    }

    void startStudentRegister() {
        ActivityStart.StartStudentRegisterActivity(this, session, 1, 2);
    }

    @Click(R.id.forgetPasswordV4Btn)
    void openForgetPassword() {
        // Rapid repeated taps are dropped by the helper's click checker, keyed by the button id.
        if (getBaseHelper().clickChecker.isFastClick(R.id.forgetPasswordV4Btn))
            return;

        ForgetActivity_v4_.intent(LoginByUserActivity_v3.this).start();
    }

    @Click(R.id.mBtnGo)
    void onLoginClick() {
        // Passing false always shows the loading dialog and, in normal mode, always asks
        // SchoolRoleHelper for school and role.
        AppUtils.prepareForLogin(this);
        tryLogin(false);
    }

    @Click(R.id.qrCodeLayout)
    void openQrCodeLogin() {
        if (getBaseHelper().clickChecker.isFastClick(R.id.qrCodeLayout))
            return;

        // An OK result with code 12 leads to openHotspotSettings with
        // REQUEST_CODE_SESSION_CODE_LOGIN.
        LoginBySessionCodeActivity_v3_.intent(LoginByUserActivity_v3.this).startForResult(12);
    }

    @Click(R.id.signUpV4Layout)
    void onSignUpClick() {
        if (getBaseHelper().clickChecker.isFastClick(R.id.signUpV4Btn))
            return;

        // Session mode registers a student for the current session; normal mode opens the
        // registration screen whose result comes back under code 101.
        if (isSessionLogin()) {
            startSessionRegister();
        } else {
            RegActivity_v4_.intent(LoginByUserActivity_v3.this).startForResult(ACTIVITY_RESULT_FROM_REGISTER_ACTIVITY);
        }
    }

    void startSessionRegister() {
        if (session == null)
            return;

        startStudentRegister();
    }

    @Override
    public void offlineStatusChange() {
        super.offlineStatusChange();
        // The base URL and status text are recomputed, then the hotspot row is shown or hidden to
        // match the new status.
        refreshSessionState();
        updateOfflineVisibility();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results are acted on; any other result just goes to the base class.
        if (resultCode == RESULT_OK) {
            // Code 2 is the one MainActivityV4_ is started with: the application's current
            // password replaces the saved one, remember is unticked, and the fields are refilled.
            if (requestCode == 2) {
                if (savedState != null) {
                    savedState.password = EQLApplication.getInstance().getPassword();
                }
                setRememberChecked(false);
                restoreInputFields();
            } else if (requestCode == 1) {
                refreshSessionState();
            } else if (requestCode == 1) {
                finish();
            } else if (requestCode == 12) {
                openHotspotSettings(REQUEST_CODE_SESSION_CODE_LOGIN);
            } else if ((requestCode == ACTIVITY_RESULT_FROM_REGISTER_ACTIVITY && data.hasExtra("regName"))) {
                usernameInput.setText(data.getStringExtra("regName"));
                passwordInput.setText(data.getStringExtra("regPass"));
                setRememberChecked(true);
                tryLogin(false);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);

        // This second block runs after super.onActivityResult has handled the result.
        if (resultCode == RESULT_OK) {
            // A waiting indicator is shown here, and handleActivityResultCode asks for it to be
            // dismissed before it reopens the session-code screen.
            if (requestCode == REQUEST_CODE_SESSION_CODE_LOGIN) {
                getBaseHelper().showWaiting();
                handleActivityResultCode(requestCode);
            }
        }
    }

    @Override
    public boolean NeedCheckCookie() {
        return false;
    }

    protected void handleActivityResultCode(int requestCode) {
        getBaseHelper().dismissProgressDialogLater();

        // Any other code only dismisses the progress dialog.
        if (requestCode == REQUEST_CODE_SESSION_CODE_LOGIN) {
            LoginBySessionCodeActivity_v3_.intent(LoginByUserActivity_v3.this).startForResult(12);
            return;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The inputs are captured before setContentView replaces the views; if the check box is
        // missing, rememberPassword stays false.
        savedState = new SavedLoginState();
        savedState.username = usernameInput.getText().toString();
        savedState.password = passwordInput.getText().toString();
        if (rememberCheckBox != null) {
        	savedState.rememberPassword = rememberCheckBox.getChecked();
        }
        
        // Re-inflating binds the views again, and the @AfterViews method then sees a non-null
        // savedState and restores from it.
        setContentView(R.layout.activity_login_by_user_v3);
    }

    @AfterViews
    @Override
    protected void onCreateImpl() {
        // Loaded only on the first pass, so later re-inflations reuse the same typeface.
        if (fontTypeface == null) {
            fontTypeface =Typeface.createFromAsset(getAssets(), "website/fonts/Lato-Light.ttf");
        }
        Typeface typefaceBlack = Typeface.createFromAsset(getAssets(), "website/fonts/Lato-Black.ttf");
        Typeface typefaceSemiBold = Typeface.createFromAsset(getAssets(), "website/fonts/Lato-Semibold.ttf");
        Typeface typefaceRegular = Typeface.createFromAsset(getAssets(), "website/fonts/Lato-LightItalic.ttf");
        Typeface typefaceMedium = Typeface.createFromAsset(getAssets(), "website/fonts/Lato-Medium.ttf");
        Typeface typefaceBold = Typeface.createFromAsset(getAssets(), "website/fonts/Lato-Heavy.ttf");

        loginButton.setTypeface(typefaceMedium);
        usernameInput.setTypeface(typefaceSemiBold);
        passwordInput.setTypeface(typefaceSemiBold);
        languageSpinner.setTextColor(getResources().getColor(R.color.login_v4_text_color_orange));
        languageSpinner.setTypeface(null);
        languageSpinner.setTextSize(getResources().getDimension(R.dimen.login_by_user_v4_text_size_12));
        forgetPasswordButton.setTypeface(typefaceSemiBold);

        getBaseHelper().setTimeout(15000);

        // Sign-up is always visible in normal mode; in session mode it is gone unless
        // shouldShowSignUp() returns true.
        if(isSessionLogin()){
            signUpContainer.setVisibility(shouldShowSignUp() ? View.VISIBLE : View.GONE);
        }else {
            signUpContainer.setVisibility(View.VISIBLE);
        }
        //V3 remember button
        rememberContainer.setVisibility(isSessionLogin() ? View.GONE : View.VISIBLE);
        // The login button shows only in session mode; in normal mode it is gone, so login starts
        // through goImpl or a registration result instead.
        loginButton.setVisibility(isSessionLogin() ? View.VISIBLE : View.GONE);

        // Null checks let a layout without these ids still load.
        if (qrCodeContainer != null) {
            qrCodeContainer.setVisibility(isSessionLogin() ? View.GONE : View.VISIBLE);
        }
        if (forgetContainer != null) {
            forgetContainer.setVisibility(isSessionLogin() ? View.GONE : View.VISIBLE);
        }
        if (registerContainer != null) {
            registerContainer.setVisibility(isSessionLogin() ? View.GONE : View.VISIBLE);
        }

        updateOfflineVisibility();

        // First creation takes the remember flag from AppUtils with a default of true and fills
        // the fields from the application's stored user name and password; after a configuration
        // change the snapshot is used instead.
        if (savedState == null) {
	        setRememberChecked(AppUtils.isRememberPassword(this, true));

	        EQLApplication.getInstance().trackActivity(this);

	        restoreInputFields();
        } else {
        	setRememberChecked(savedState.rememberPassword);
        	restoreInputFields();

            // showInternetErrorDialog dismisses the old dialog and builds a new one bound to the
            // re-inflated activity.
            if (internetErrorDialog != null) {
                showInternetErrorDialog();
            }
        }

        updateStatusText();

        EQLApplication app = (EQLApplication) getApplicationContext();
        // The language picker appears only when the application allows changing language; it opens
        // its popup over languageParent.
        if (app.isCanChangeLanguage()) {
            languageSpinner.setPopupWindowParent(languageParent);
            LanguageHelper.initLanguageSpinner(this, languageSpinner);
            languageSpinner.setVisibility(View.VISIBLE);
        } else {
            languageSpinner.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        // Normal mode turns network access back on and clears the session state, extra objects and
        // entities; user data is cleared in both modes, and session mode keeps its session state.
        if (!isSessionLogin()) {
            EQLApplication.getInstance().setNetworkDisabled(false);
        }
        EQLApplication.getInstance().setUserData(null, false);
        if (!isSessionLogin()) {
            EQLApplication.getInstance().setSessionState(null);
            ((EQLApplication) getApplicationContext()).setExtraObjects(null);
            ((EQLApplication) getApplicationContext()).setEntities(null);
        }

        super.onResume();
    }

    boolean isRememberChecked() {
        // Returns false when the box is missing or its row is hidden, so in session mode
        // remembering is never requested.
        if ((rememberCheckBox != null) && (rememberContainer.getVisibility() == View.VISIBLE)) {

            return rememberCheckBox.getChecked();
        }

        return false;
    }

    void setRememberChecked(boolean checked) {
        // Ignored under the same conditions as isRememberChecked, so in session mode calls to it
        // change nothing.
        if ((rememberCheckBox != null) && (rememberContainer.getVisibility() == View.VISIBLE)) {
            rememberCheckBox.setChecked(checked);
        }
    }

    @Click(R.id.mBtnSetting)
    void openSettingHotspot() {
        // Does nothing unless the application allows settings; the screen opens with mNeedSetting
        // true and returns under code 1.
        if (!getBaseHelper().app.isCanSetting())
            return;

        if (getBaseHelper().clickChecker.isFastClick(R.id.mBtnSetting))
            return;

        SettingHotspotActivity_.intent(this)
                .extra("mNeedSetting", true)
                .startForResult(1);
    }

    protected void updateOfflineVisibility() {
        // The hotspot row mirrors the application's isCanSetting flag, and updateOfflineVisibility
        // runs again on every offline status change.
        if (!getBaseHelper().app.isCanSetting())
            hotspotContainer.setVisibility(View.GONE);
        else
            hotspotContainer.setVisibility(View.VISIBLE);
    }

    void restoreInputFields() {
        // Values come from the snapshot once one exists, otherwise from the application's stored
        // user name and password.
        usernameInput.setText(savedState == null ? EQLApplication.getInstance().getUserName() : savedState.username);
        passwordInput.setText(savedState == null ? EQLApplication.getInstance().getPassword() : savedState.password);

        usernameInput.invalidate();
        passwordInput.invalidate();
    }

    protected void refreshSessionState() {
        getBaseHelper().baseUrl = EQLApplication.getInstance().getBaseUrl(this);

        updateStatusText();
    }

    public void showInternetErrorDialog() {
        // Any exception while building the dialog is swallowed, which leaves no dialog on screen
        // and no error shown.
        try {
            // Any earlier dialog is dismissed first, so at most one is held.
            if (internetErrorDialog != null) {
                internetErrorDialog.dismiss();
                internetErrorDialog = null;
            }

            if (isFinishing())
                return;
            internetErrorDialog = new AlertDialog.Builder(this, R.style.Dialog_NotTitle).create();
            // show is called before setContentView because AlertDialog installs its own content
            // the first time it is shown, which would replace a layout set earlier.
            internetErrorDialog.show();
            internetErrorDialog.setCancelable(false);

            Window window = internetErrorDialog.getWindow();
            internetErrorDialog.setContentView(R.layout.activity_login_suggest_dialog);
            ((TextView) (internetErrorDialog.findViewById(R.id.dialog_internet_error))).setTypeface(fontTypeface);
            ((TextView) (internetErrorDialog.findViewById(R.id.dialog_intenet_suggest))).setTypeface(fontTypeface);

            // When the application port is "8886", both texts change to the variants for lessons
            // without a hotspot.
            if (EQLApplication.getInstance().getPort().equals("8886")) {
                ((TextView) (internetErrorDialog.findViewById(R.id.dialog_internet_error))).setText(getString(R.string.setting_hs_cannot_access_internet_no_hotspot));
                ((TextView) (internetErrorDialog.findViewById(R.id.dialog_intenet_suggest))).setText(getString(R.string.setting_hs_use_lesson_no_hotspot));
            }

            // Yes closes the dialog and, if settings are allowed, opens hotspot settings under
            // code 21.
            window.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    internetErrorDialog.dismiss();
                    internetErrorDialog = null;
                    if (getBaseHelper().app.isCanSetting()) {
                        openHotspotSettings(REQUEST_CODE_SETTING_HOTSPOT_FALLBACK);
                    }
                }
            });
            window.findViewById(R.id.btn_what).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
            // No only closes the dialog and clears the field.
            window.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    internetErrorDialog.dismiss();
                    internetErrorDialog = null;
                }
            });
            // The dialog takes 90% of the screen width, and 95% of the height in landscape or 80%
            // in portrait; a 1920x1080 landscape screen gives 1728x1026, and a 1080x1920 portrait
            // screen gives 972x1536, with the int cast truncating.
            Display display = LoginByUserActivity_v3.this.getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams lp = internetErrorDialog.getWindow().getAttributes();
            Point point = new Point();
            display.getSize(point);
            if (point.x > point.y) {
                lp.width = (int) (point.x * 0.9);
                lp.height = (int) (point.y * 0.95);
            } else {
                lp.width = (int) (point.x * 0.9);
                lp.height = (int) (point.y * 0.8);
            }

            internetErrorDialog.getWindow().setAttributes(lp);
        } catch (Exception ignored) {
        }
    }

    void updateStatusText() {
        // Without cloud use, the status row is hidden, and the icon is INVISIBLE when there is no
        // notice view or GONE when there is one.
        if (!getBaseHelper().app.isUseCloud()) {
            statusText.setText(getString(R.string.status_offline));
            statusContainer.setVisibility(View.GONE);
            statusIconView.setVisibility(noticeView == null ? View.INVISIBLE : View.GONE);
        } else {
            statusContainer.setVisibility(View.VISIBLE);
            statusIconView.setVisibility(View.VISIBLE);
            int serverMode = EQLApplication.getInstance().getSourceModel();
            String address = EQLApplication.getInstance().getCloudHost();
            String serverPort = EQLApplication.getInstance().getCloudPort();
            int hotspotIp = EQLApplication.getInstance().getHotspotIp();
            String modeName = EQLApplication.getHotspotSourceName(this, serverMode);
            // Mode 1 shows the cloud host as it is. Mode 2 appends the port unless it is "80" or
            // "443", so host h with port 8080 gives h:8080 and port 443 gives h. Any other mode
            // shows the formatted hotspot IP.
            if (serverMode != 1) {
                if (serverMode == 2) {
                    // default http/https ports are not shown
                    if (!"80".equalsIgnoreCase(serverPort) && !"443".equalsIgnoreCase(serverPort)) {
                        address = address + ":" + serverPort;
                    }
                } else {
                    address = EQLApplication.formatIp(hotspotIp);
                }
            }
            // Produces "mode name: address".
            statusText.setText(String.format("%1$s: %2$s", modeName, address));
        }
    }

    void openHotspotSettings(int requestCode) {
        // With port "8886", the default hotspot is applied and the screen opens with mNeedSetting
        // false; otherwise the fallback hotspot is applied and mNeedSetting is true. The caller's
        // request code is passed through either way.
        boolean needSetting = true;

        if (EQLApplication.getInstance().getPort().equals("8886")) {
            needSetting = false;

            SettingHotspotActivity.applyDefaultHotspot(LoginByUserActivity_v3.this);
        } else {
            SettingHotspotActivity.applyFallbackHotspot(LoginByUserActivity_v3.this);
        }

        SettingHotspotActivity_.intent(this)
                .extra("mNeedSetting", needSetting)
                .startForResult(requestCode);
    }

    void startLogin(final boolean ignoreConfirm) {
        // True only when the remember row is visible and the application is not using the cloud;
        // the row is hidden in session mode, so this is false there.
        boolean saveOnline = (rememberContainer.getVisibility() == View.VISIBLE) && !getBaseHelper().app.isUseCloud();
        // Session mode skips the school/role lookup and passes the session state id and schoolCode
        // instead.
        if (isSessionLogin()) {
            if (saveOnline) {
                loginAndCacheOnline(EQLApplication.getInstance().getSessionState().getId(), schoolCode, ignoreConfirm);
            } else {
                loginAndCacheOffline(EQLApplication.getInstance().getSessionState().getId(), schoolCode, ignoreConfirm);
            }
        } else {
            String school = EQLApplication.getInstance().getSchool();
            String role = EQLApplication.getInstance().getRole();
            // The lookup is skipped only for calls with ignoreConfirm that have both a stored
            // school and role; every user-initiated call goes through SchoolRoleHelper.
            if (ignoreConfirm && !TextUtils.isEmpty(school) && !TextUtils.isEmpty(role)) {
                if (saveOnline) {
                    loginAndCacheOnline(school, role, ignoreConfirm);
                } else {
                    loginAndCacheOffline(school, role, ignoreConfirm);
                }
            } else {
                if (!ignoreConfirm) {
                    getBaseHelper().showLoading("", getString(R.string.action_waiting));
                }

                // In normal mode useOnlineLogin is always true, so here the hotspot flag becomes
                // the opposite of network availability.
                if (!saveOnline && useOnlineLogin()) {
                    EQLApplication.getInstance().setHotspotEnabled(!EQLApplication.isNetworkAvailable(this));
                }

                // Copied into a final local so the anonymous callback can read it.
                final boolean useLiveHelper = saveOnline;

                (new SchoolRoleHelper(LoginByUserActivity_v3.this)).getData(saveOnline, usernameInput.getText().toString(),
                        passwordInput.getText().toString(), new SchoolRoleHelper.ResultCallBackWithErrorCode<String>() {
                    // Success just dismisses the progress; the login continues only through
                    // onSelect.
                    @Override
                    public void onSuccess(int code, String result) {
                        getBaseHelper().dismissProgressDialogLater();
                    }

                    @Override
                    public void onFailure(int code, int errorCode, String msg) {
                        // The first int, code, is what showLoginError gets; errorCode is not used.
                        getBaseHelper().dismissProgressDialogLater();

                        showLoginError(code, msg);
                    }

                    @Override
                    public void onSelect(String school, String role) {
                        // Dismissed at once, before doLogin may open its own loading dialog.
                        getBaseHelper().dismissProgress();

                        if (useLiveHelper) {
                            loginAndCacheOnline(school, role, ignoreConfirm);
                        } else {
                            loginAndCacheOffline(school, role, ignoreConfirm);
                        }
                    }
                });
            }
        }
    }

    void tryLogin(final boolean ignoreConfirm) {
        // Every path into login, including goImpl and a registration result, shares the mBtnGo
        // click throttle, so a call inside that window is dropped.
        if (getBaseHelper().clickChecker.isFastClick(R.id.mBtnGo))
            return;

        startLogin(ignoreConfirm);
    }

    /**
     * Runs on each successful login and clears both the disk and memory caches of the image
     * loader; exceptions are only printed.
     */
    private void clearImageCache() {
        try {
            ImageLoader imageLoader = EQLApplication.getInstance().getImageLoaderInstance();
            imageLoader.clearDiskCache();
            imageLoader.clearMemoryCache();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean useOnlineLogin() {
        // True in normal mode; in session mode, true only when the session has not been
        // downloaded, and session must then be non-null.
        return !isSessionLogin() || (isSessionLogin() && !session.isDownloaded());
    }

    void loginAndCacheOnline(String school, String role, boolean ignoreConfirm) {
        // Does nothing in session mode. Otherwise it marks the network disabled and the hotspot
        // enabled before logging in.
        if (isSessionLogin())
            return;

        EQLApplication.getInstance().setNetworkDisabled(true);
        EQLApplication.getInstance().setHotspotEnabled(true);

        // Only exceptions thrown synchronously by doLogin get here and become a generic failure
        // alert; failures reported later go through the callbacks to showLoginError.
        try {
            doLogin(school, role, ignoreConfirm);
        } catch (Exception e) {
            getBaseHelper().dismissProgressDialogLater();
            getBaseHelper().showAlert(getString(R.string.error_dialog), getString(R.string.login_failed));
        }
    }


    void loginAndCacheOffline(String school, String role, boolean ignoreConfirm) {
        // Network access is switched back on only in normal mode, and the hotspot flag follows
        // network availability when online login applies.
        if (!isSessionLogin() ) {
            EQLApplication.getInstance().setNetworkDisabled(false);
        }

        if (useOnlineLogin()) {
            EQLApplication.getInstance().setHotspotEnabled(!EQLApplication.isNetworkAvailable(this));
        }

        try {
            doLogin(school, role, ignoreConfirm);
        } catch (Exception e) {
            getBaseHelper().dismissProgressDialogLater();
            getBaseHelper().showAlert(getString(R.string.error_dialog), getString(R.string.login_failed));
        }
    }

    void doLogin(final String school, final String role, boolean ignoreConfirm) {
        // Credentials are read from the fields at call time, not from the school/role lookup.
        final String username = usernameInput.getText().toString();
        final String password = passwordInput.getText().toString();
        final String sessionCode;
        if (session == null) {
            sessionCode = "";
        } else {
            sessionCode = session.getSessionCode();
        }

        if (!ignoreConfirm) {
            getBaseHelper().showLoading("", getString(R.string.action_waiting));
        }

        // Online login uses LoginHelper.Login and otherwise LoginOffline; both get the remember
        // flag and the same request, and their callbacks are handled the same way.
        if (useOnlineLogin()) {
            LoginHelper.Login(
                    isRememberChecked(),
                    new LoginWithSchoolRoleRequest(username, password, sessionCode, school, role),
                    new LoginHelper.LoginCallBack() {
                        @Override
                        public void onFailure(int code, String errorMessage) {
                            getBaseHelper().dismissProgressDialogLater();

                            showLoginError(code, errorMessage);
                        }

                        @Override
                        public void onSuccess(int code, LoginUser loginUser, int fromListType) {
                          getBaseHelper().dismissProgressDialogLater();
                            onLoginSuccess(loginUser, fromListType);
                        }
                    }, LoginByUserActivity_v3.this);
        } else {
            LoginHelper.LoginOffline(
                    isRememberChecked(),
                    new LoginWithSchoolRoleRequest(username, password, sessionCode, school, role),
                    new LoginHelper.LoginCallBack() {
                        @Override
                        public void onSuccess(int code, LoginUser loginUser, int fromListType) {
                            getBaseHelper().dismissProgressDialogLater();

                            onLoginSuccess(loginUser, fromListType);
                        }

                        @Override
                        public void onFailure(int code, String errorMessage) {
                            getBaseHelper().dismissProgressDialogLater();

                            showLoginError(code, errorMessage);
                        }
                    }, LoginByUserActivity_v3.this);
        }
    }

    /**
     * Codes are mapped to dialogs: 1002 opens the internet-error dialog; 1009 shows the server's
     * message under the login-failed title; 1001 and 1003 show fixed username and role messages;
     * 1006 is passed to showRequestErrorQuietly. Any other code gets the generic login-failed
     * alert.
     */
    void showLoginError(int errorCode, String errorMessage) {
        ActivityDialogHelper helper = getBaseHelper();
        String title = "";
        String errorMsg = "";
        if (errorCode == 1002) {
            showInternetErrorDialog();
            return;
        } else if (errorCode == 1009) {
            helper.showAlert(getString(R.string.dialog_login_failed), errorMessage);
            return;
        } else if (errorCode == 1001) {
            title = getString(R.string.error_dialog);
            errorMsg = getString(R.string.login_error_username_msg);
        } else if (errorCode == 1003) {
            title = getString(R.string.dialog_sorry);
            errorMsg = AppUtils.getLocalizedString(R.string.login_role_error, this);
        } else if(errorCode == 1006){
        	helper.showRequestErrorQuietly(errorCode);
            return;
		} else {
            title = getString(R.string.error_dialog);
            errorMsg = getString(R.string.login_failed);
        }
        helper.showAlert(title, errorMsg);
    }

    void onLoginSuccess(LoginUser loginUser, int fromListType) {
        // The local network check runs when the hotspot is enabled or the user is a local user.
        clearImageCache();
        if (EQLApplication.getInstance().isHotspotEnabled() || loginUser.isLocalUser()) {
            AppUtils.checkLocalNetwork(this);
        }

        // In normal mode, a default session for a signed-up student opens that session, a
        // course-book-only user opens the course book list, and anyone else opens MainActivityV4_
        // under code 2; an OK result with code 2 later refills the fields here.
        if (!isSessionLogin()) {
            if (loginUser.getDefaultSessionForSignupStudent() != null) {
                ActivityStart.StartSessionContentWithDefaultActivity(this, loginUser.getDefaultSessionForSignupStudent());
            } else  if (loginUser.isOnlyCourseBook()) {
                ActivityStart.StartCourseBookListActivityForResult(this, loginUser.getUserName(), loginUser.getPassword(),
                        loginUser.getSchoolId(), loginUser.getFirstRole(), true,
										loginUser.getId(), fromListType, 2);
            } else {
	            MainActivityV4_.intent(this).extra("myStudentId", loginUser.getId())
			            .extra("listType", fromListType).extra("loginUserName", loginUser.getUserName())
			            .extra("loginPassword", loginUser.getPassword()).extra("loginSchool", loginUser.getSchoolId())
			            .extra("loginRole", loginUser.getFirstRole()).startForResult(2);
            }
        } else {
            // Session mode copies the student's session status into the session extension, opens
            // the session content and closes this screen.
            session.getSessionExtend().setSessionStudentStatus(loginUser.getSessionStudentStatus());
            ActivityStart.StartSessionContentActivity(this, session, 4);
            finish();
        }
    }
}
