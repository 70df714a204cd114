/*
 * Screen where a user types or scans a session code, looks the session up, and is sent to the
 * matching login or content screen. Tapping Go sets hotspot mode from network availability, shows
 * a loading dialog and asks ConnectionManager for a connection; LoginHelper.GoBySession then runs
 * in offline mode when there is none. A found session goes to checkSession, which may confirm it
 * with the server, and then to processSession, which picks the next screen from the session type
 * and visibility. A scanned QR code fills the code field, may switch the app to a temporary
 * server, and closes the scanner. The views are assigned by the subclass
 * LoginBySessionCodeActivity_v3_, while finderRect and savedState carry layout data across
 * configuration changes.
 */
package com.vallevel.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallevel.api.ActivityStart;
import com.vallevel.api.LoginHelper;
import com.vallevel.api.domain.LoginUser;
import com.vallevel.api.domain.Session;
import com.vallevel.core.ApiClient;
import com.vallevel.core.AppUtils;
import com.vallevel.core.BaseActivity;
import com.vallevel.core.ConnectionManager;
import com.vallevel.core.EQLApplication;
import com.vallevel.core.QrCodeParser;
import com.vallevel.core.ResponseCallback;
import com.vallevel.core.RetryingApiClient;
import com.vallevel.core.ServerConfig;
import com.vallevel.domain.QRCodeInfo;
import com.vallevel.standard.activity.sdk.R;
import com.vallevel.standard.service.permission.PermissionUtils;
import com.google.zxing.Result;
import com.nostra13.universalimageloader.core.ImageLoader;

import cz.msebera.android.httpclient.Header;

import java.util.Arrays;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONException;

/**
 * Acts as the scanner's ResultHandler, so each decoded code is delivered to handleResult.
 */
public class LoginBySessionCodeActivity_v3 extends BaseActivity implements ZXingScannerView.ResultHandler {

    EditText sessionCodeText;

    Button mBtnTap;

    LinearLayout bgLayout;

    LinearLayout mLayoutScanBottom;

    Button mBtnBack;

    Button mBtnGo;

    ZXingScannerView scannerView;

    View body;

    /**
     * At most one no-internet dialog is held here. showNoInternetDialog dismisses the previous one
     * before building a new one, and its buttons clear the field after dismissing.
     */
    AlertDialog errorDialog;

    /**
     * Light Lato face, loaded once in InitImpl and reused later by showNoInternetDialog for its
     * text.
     */
    Typeface font;

    /**
     * Scanner view-finder bounds in window coordinates, computed lazily by updateFinderPosition
     * from mBtnTap's position. Null means it must be computed again, which onConfigurationChanged
     * forces.
     */
    Rect finderRect;

    /**
     * Holds the typed code across the layout reload in onConfigurationChanged, and InitImpl writes
     * it back into the field.
     */
    private static class SavedState {
        public String sessionCode;
    }

    private SavedState savedState;

    /**
     * Empties both the disk and memory caches of the shared image loader. Failures are only
     * printed, so processSession still goes on to route the session.
     */
    private void clearImageCache() {
        try {
            ImageLoader loader = EQLApplication.getInstance().getImageLoaderInstance();
            loader.clearDiskCache();
            loader.clearMemoryCache();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean NeedCheckCookie() {
        return false;
    }

    /**
     * Needs the views already bound. It sets the hint, fonts and request timeout, restores any
     * saved code, and then configures the scanner.
     */
    @Override
    public void InitImpl() {
        sessionCodeText.setHint(AppUtils.getLocalizedString(R.string.login_v3_session_hint, this));

        // The light face is kept after the first load and is not created again on later calls.
        if (font == null) {
            font = Typeface.createFromAsset(getAssets(), "website/fonts/Lato-Light.ttf");
        }
        Typeface font2 = Typeface.createFromAsset(getAssets(), "website/fonts/Lato-Heavy.ttf");
        Typeface font3 = Typeface.createFromAsset(getAssets(), "website/fonts/Lato-Black.ttf");
        Typeface font4 = Typeface.createFromAsset(getAssets(), "website/fonts/Lato-Semibold.ttf");
        Typeface font5 = Typeface.createFromAsset(getAssets(), "website/fonts/Lato-LightItalic.ttf");
        Typeface font6 = Typeface.createFromAsset(getAssets(), "website/fonts/Lato-Medium.ttf");

        mBtnBack.setTypeface(font6);
        mBtnTap.setTypeface(font2);

        sessionCodeText.setTypeface(font4);

        mBtnGo.setTypeface(font4);

        // Same 15000 timeout that checkSession gives its own client.
        getBaseHelper().setTimeout(15000);
        if (savedState != null) {
            sessionCodeText.setText(savedState.sessionCode);
        }
        setupScanner();
    }

    /**
     * Dismisses the loading dialog and always shows the generic login-failed alert. The subclass
     * runs this on the UI thread.
     */
    void showLoginError(int err_code, String description) {
        getBaseHelper().dismissProgressDialogLater();
        getBaseHelper().showAlert(getString(R.string.error_dialog), getString(R.string.login_failed));
    }

    /**
     * A failed request or a non-200 reply is not shown to the user. The session is still routed
     * through processSession with loadSessionSucceed false, so the screen never stalls on the
     * check.
     */
    public void checkSession(final Session session) {
        // Remote sessions are only verified with the server when the check is enabled.
        if (AppUtils.checkServerSession || session.isLocalSession()) {
            // For example, session id 42 gives ServerConfig.baseUrl followed by api/session/42.
            String url = String.format(ServerConfig.baseUrl + "api/session/%1$s", session.getSessionId());
            final ApiClient client = new RetryingApiClient(true, this);
            client.setTimeout(15000);
            client.getRequest(url, new ResponseCallback() {
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) throws JSONException {
                    processSession(session, false);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    if (statusCode == 200) {
                        processSession(session, true);
                    } else {
                        processSession(session, false);
                    }
                }
            });
        } else {
             processSession(session, false);
        }
    }

    /**
     * Opens LoginExtendActivity_ with auto-login off, the session, and a role string.
     * processSession passes either student or schoolpublicaccount.
     */
    void startLoginActivity(Session sessionData, String loginRole) {
        LoginExtendActivity_
                .intent(this)
                .extra("needAutoLogin", false)
                .extra("sessionData", sessionData)
                .extra("loginRole", loginRole)
                .start();
    }

    /**
     * Routing is by type, then by visibility, with case-insensitive comparisons. SelfPaced and
     * every non-Public type follow the same rules: Private or AllowReg goes to the student list
     * when user icons are shown, and otherwise to student login. For Public type, Public
     * visibility logs in anonymously and PublicWithPwd opens login as schoolpublicaccount. Any
     * other visibility leaves the user on this screen, with the loading dialog already dismissed.
     * Example: type public, visibility AllowReg routes to the student login.
     */
    void processSession(final Session session, boolean loadSessionSucceed) {
        getBaseHelper().dismissProgressDialogLater();
        clearImageCache();
        // Clear local data when on hotspot or when the session is a local one.
        if (EQLApplication.getInstance().isHotspotEnabled() || session.isLocalSession()) {
            AppUtils.clearLocalData(this);
        }

        // Records whether checkSession got a 200 from the server for this session.
        session.setDownloaded(loadSessionSucceed);
        String lessonAc = session.getSessionVisibility();

        if ("SelfPaced".equalsIgnoreCase(session.getSessionType())) {
            if ("Private".equalsIgnoreCase(lessonAc)) {
                if (session.isDisplayUserIcon()) {
                    startStudentList(session);
                } else {
                    startLoginActivity(session, "student");
                }
            } else if ("AllowReg".equalsIgnoreCase(lessonAc)) {
                if (session.isDisplayUserIcon()) {
                    startStudentList(session);
                } else {
                    startLoginActivity(session, "student");
                }
            }
        } else if ("Public".equalsIgnoreCase(session.getSessionType())) {
            if ("Public".equalsIgnoreCase(lessonAc)) {
                loginAnonymously(session);
            } else if ("PublicWithPwd".equalsIgnoreCase(lessonAc)) {
                startLoginActivity(session, "schoolpublicaccount");
            }
        } else {
            if ("Private".equalsIgnoreCase(lessonAc)) {
                if (session.isDisplayUserIcon()) {
                    startStudentList(session);
                } else {
                    startLoginActivity(session, "student");
                }
            } else if ("AllowReg".equalsIgnoreCase(lessonAc)) {
                if (session.isDisplayUserIcon()) {
                    startStudentList(session);
                } else {
                    startLoginActivity(session, "student");
                }
            }
        }
    }

    /**
     * Sends the typed code to LoginHelper.GoBySession, and success continues in checkSession. In
     * offline mode every failure is rewritten to 1002, so handleLoginError takes its 1002 branch
     * instead of acting on the server's code.
     */
    void loginBySession(final boolean offlineMode) {
        LoginHelper.GoBySession(offlineMode, sessionCodeText.getText().toString(), new LoginHelper.GoBySessionCallBack() {
            @Override
            public void onFailure(int err_code, String description) {
                getBaseHelper().dismissProgressDialogLater();
                int errorCode = err_code;
                if(offlineMode){
                    errorCode = 1002;
                }
                handleLoginError(errorCode, description);
            }

            @Override
            public void onSuccess(int status, Session result) {
                checkSession(result);
            }
        }, this);
    }

    /**
     * Maps status codes to alerts. Only 1009 shows the server's description, and unknown codes
     * fall back to login failed. For 1002 the no-internet dialog appears unless a temporary server
     * is enabled; in that case a warning alert is posted instead.
     */
    void handleLoginError(int status, String desc) {
        if (status == 1008) {
            getBaseHelper().showAlert(getString(R.string.dialog_sorry), getString(R.string.message_session_empty));
        } else if (status == 1002) {
            if(!EQLApplication.getInstance().isTempServerEnabled()){
                showNoInternetDialog();
            } else {
                getBaseHelper().postAlert(getResources().getString(R.string.dialog_warning), getResources().getString(R.string.request_error1));
            }
        } else if (status == 1006) {
            getBaseHelper().showRequestErrorQuietly(status);
        } else if(status == 1004) {
            getBaseHelper().showAlert(getString(R.string.dialog_warning), AppUtils.getLocalizedString(R.string.login_sessionCode_status, this));
        } else if(status == 1011) {
            getBaseHelper().showAlert(getString(R.string.dialog_warning), AppUtils.getLocalizedString(R.string.login_sessionCode_status_completed, this));
        } else if (status == 1005) {
            getBaseHelper().showAlert(getString(R.string.error_dialog), AppUtils.getLocalizedString(R.string.activity_session_public_login_error, this));
        } else if (status == 1009) {
            getBaseHelper().showAlert(getString(R.string.dialog_sorry), desc);
        } else {
            getBaseHelper().showAlert(getString(R.string.error_dialog), getString(R.string.login_failed));
        }
    }

    /**
     * The loading dialog shown here is dismissed either by startSessionContent on success or by
     * showLoginError on failure.
     */
    void loginAnonymously(final Session session) {
        getBaseHelper().showLoading("", getString(R.string.action_waiting));
        LoginHelper.LoginAnonymous(new LoginHelper.LoginCallBack() {
            @Override
            public void onFailure(int err_code, String description) {
                showLoginError(err_code, description);
            }

            @Override
            public void onSuccess(int need_complete, LoginUser result, int saveLoginAction) {
                startSessionContent(session);
            }
        }, this, false);
    }

    /**
     * The argument matters only while mBtnTap is hidden. When mBtnTap is visible, the scanner is
     * closed whatever is passed: the background shows, the bottom layout fills the frame, and the
     * camera stops. When it is hidden, the bottom layout wraps its content at the bottom, the
     * scanner shows, and the camera starts only if needScanning is true.
     */
    public void toggleScanner(boolean needScanning) {
        if (mBtnTap.getVisibility() == View.VISIBLE) {
            bgLayout.setVisibility(View.VISIBLE);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.BOTTOM);
            layoutParams.setMargins(0, 0, 0, 0);
            mLayoutScanBottom.setLayoutParams(layoutParams);
            scannerView.setVisibility(View.GONE);
            setScanning(false);
        } else {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            layoutParams.setMargins(0, 0, 0, 0);
            mLayoutScanBottom.setLayoutParams(layoutParams);
            bgLayout.setVisibility(View.GONE);
            scannerView.setVisibility(View.VISIBLE);
            setScanning(needScanning);
        }
    }

    void startStudentList(Session session) {
        ActivityStart.StartStudentListActivity(this, session);
    }

    /**
     * Registers the result handler before starting the camera so that decoded codes reach
     * handleResult.
     */
    public void setScanning(boolean isScanning) {
        if (isScanning) {
            scannerView.setResultHandler(this);
            scannerView.startCamera();
        } else {
            scannerView.stopCamera();
        }
    }

    /**
     * Dismisses the loading dialog before the content screen is opened.
     */
    void startSessionContent(Session session) {
        getBaseHelper().dismissProgressDialogLater();
        ActivityStart.StartSessionContentActivity(this, session, 5);
    }

    void goBack() {
        finish();
    }

    /**
     * Repeated fast taps on Go are ignored. Hotspot mode is set to the inverse of network
     * availability before connecting, and processSession later reads it to decide whether local
     * data is cleared. Only exceptions thrown during this call reach the catch below.
     */
    void onGoClicked() {
        if (getBaseHelper().clickChecker.isFastClick(R.id.mBtnGo)) {
            return;
        }

        try {
            EQLApplication.getInstance().setHotspotEnabled(!EQLApplication.isNetworkAvailable(this));
            checkNetworkAndLogin();
        } catch (Exception e) {
            getBaseHelper().dismissProgressDialogLater();
            getBaseHelper().showAlert(getString(R.string.error_dialog), getString(R.string.login_failed));
        }
    }

    /**
     * On a successful parse it may enable a temporary server from the code's host and port when
     * settings are allowed, then fills in the code and closes the scanner. A failed parse or any
     * exception clears the field, resumes the preview so scanning continues, and shows a
     * format-error toast.
     */
    @Override
    public void handleResult(Result result) {
        boolean parseSuccess;
        try {
            QRCodeInfo qrInfo = QrCodeParser.parse(result.getText());
            if (qrInfo.isSuccess) {
                if (getBaseHelper().app.isCanSetting()) {
                    EQLApplication.getInstance().enableTempServer(qrInfo.host, String.valueOf(qrInfo.port));
                }
                offlineStatusChange();
                sessionCodeText.requestFocus();
                sessionCodeText.setText(qrInfo.sessionCode);
                // The button must be visible before toggleScanner runs, because a visible mBtnTap
                // is what makes toggleScanner take its closing branch.
                mBtnTap.setVisibility(View.VISIBLE);
                parseSuccess = true;
                try {
                    // An error while closing the scanner does not undo the parse, which has
                    // already filled in the code.
                    toggleScanner(false);
                } catch (Exception ignored) {
                }
            } else {
                parseSuccess = false;
            }
        } catch (Exception e) {
            parseSuccess = false;
        }
        if (!parseSuccess) {
            sessionCodeText.setText("");
            scannerView.resumeCameraPreview(this);
            getBaseHelper().showToast(getString(R.string.scan_qrcode_format_error), android.widget.Toast.LENGTH_SHORT);
        }
    }

    /**
     * The finder is square, keeps its size and uses a green border.
     */
    public void setupScanner() {
        // Keep the screen on while scanning.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        scannerView.setIsAutoEnlarged(false);
        scannerView.setSquareViewFinder(true);
        scannerView.setBorderColor(getResources().getColor(R.color.qrcode_green));
    }

    /**
     * The loading dialog stays up until a later step dismisses it. An unconnected result makes
     * loginBySession run in offline mode.
     */
    void checkNetworkAndLogin() {
        getBaseHelper().showLoading("", getString(R.string.action_waiting));
        ConnectionManager.getInstance(LoginBySessionCodeActivity_v3.this).connect(new ConnectionManager.ConnectCallback() {
            @Override
            public void onResult(boolean connected) {
                loginBySession(!connected);
            }
        }, false);
    }

    /**
     * Replaces any dialog already open and returns early if the activity is finishing. Yes
     * dismisses the dialog and, when settings are allowed, finishes this screen with RESULT_OK; No
     * only dismisses it. Any exception while building the dialog is swallowed.
     */
    public void showNoInternetDialog() {
        try {
            if (errorDialog != null) {
                errorDialog.dismiss();
                errorDialog = null;
            }
            if (this.isFinishing()) {
                return;
            }

            errorDialog = new AlertDialog.Builder(this, R.style.Dialog_NotTitle).create();
            errorDialog.show();
            errorDialog.setCancelable(false);
            Window window = errorDialog.getWindow();
            errorDialog.setContentView(R.layout.activity_login_suggest_dialog);
            TextView dialog_internet_error = errorDialog.findViewById(R.id.dialog_internet_error);
            dialog_internet_error.setTypeface(font);
            TextView dialog_intenet_suggest = errorDialog.findViewById(R.id.dialog_intenet_suggest);
            dialog_intenet_suggest.setTypeface(font);
            // When the app's port is 8886, the layout's texts are replaced with the no-hotspot
            // messages.
            if ((EQLApplication.getInstance().getPort()).equals("8886")) {
                ((TextView) errorDialog.findViewById(R.id.dialog_internet_error)).setText(getString(R.string.setting_hs_cannot_access_internet_no_hotspot));
                ((TextView) errorDialog.findViewById(R.id.dialog_intenet_suggest)).setText(getString(R.string.setting_hs_use_lesson_no_hotspot));
            }
            View btnEnable = window.findViewById(R.id.btn_yes);
            btnEnable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    errorDialog.dismiss();
                    errorDialog = null;
                    if (getBaseHelper().app.isCanSetting()) {
                        setResult(RESULT_OK);
                        LoginBySessionCodeActivity_v3.this.finish();
                    }
                }
            });
            final View walkthrough = window.findViewById(R.id.btn_what);
            walkthrough.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            View btnIgnore = window.findViewById(R.id.btn_no);
            btnIgnore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    errorDialog.dismiss();
                    errorDialog = null;
                }
            });

            // Dialog size is a fraction of the display. For example, portrait 1080x1920 gives
            // 972x1536, and landscape 1920x1080 gives 1728x1026.
            Display display = getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams lp = errorDialog.getWindow().getAttributes();
            Point size = new Point();
            display.getSize(size);
            // Landscape takes more of the screen height than portrait
            if (size.x > size.y) {
                lp.width = (int) (size.x * 0.9);
                lp.height = (int) (size.y * 0.95);
            } else {
                lp.width = (int) (size.x * 0.9);
                lp.height = (int) (size.y * 0.8);
            }
            errorDialog.getWindow().setAttributes(lp);
        } catch (Exception e) {

        }
    }

    /**
     * Runs only once the camera permission is granted. It tells whether the soft keyboard is up by
     * comparing the visible frame with the root view height; if the keyboard is up, it hides it
     * and goes through onKeyboardShown, which the subclass delays by 500 ms. Otherwise the finder
     * is positioned at once.
     */
    void requestCameraPermission() {

        PermissionUtils.Start(LoginBySessionCodeActivity_v3.this, Arrays.asList(Manifest.permission.CAMERA), false, new PermissionUtils.PermissionListener() {

            @Override
            public void Success() {
                Rect r = new Rect();
                body.getWindowVisibleDisplayFrame(r);
                int screenHeight = body.getRootView().getHeight();
                // Example: a root height of 1920 with a visible frame of 1000 gives 920, which is
                // more than 480, so the keyboard counts as shown.
                int heightDiff = screenHeight - (r.bottom - r.top);
                // The keyboard is taken as shown when it covers more than a quarter of the screen
                if (heightDiff > screenHeight / 4) {
                    AppUtils.hideKeyboard(LoginBySessionCodeActivity_v3.this);
                    onKeyboardShown();
                } else {
                    updateFinderPosition();
                }
            }

            @Override
            public void Failed() {

            }
        });

    }

    void onKeyboardShown() {
        updateFinderPosition();
    }

    /**
     * Converts mBtnTap's screen location to window coordinates by subtracting the gap between
     * screen and window size. Example: with a 1080x1920 screen, a 1080x1800 window and the button
     * at (100, 900), left is 100 and top is 780. The result is cached until finderRect is reset.
     */
    void updateFinderPosition() {
        if (finderRect == null) {
            int[] location = new int[2];
            mBtnTap.getLocationOnScreen(location);
            Point windowSize = AppUtils.getWindowSize(this);
            Point screenSize = AppUtils.getScreenSize(this);
            int left = location[0] - (screenSize.x - windowSize.x);
            int top = location[1] - (screenSize.y - windowSize.y);

            finderRect = new Rect(left, top, left + mBtnTap.getWidth(), top + mBtnTap.getHeight());
        }
        // Hiding the button first lets toggleScanner open the scanner. INVISIBLE keeps its layout
        // space, so the cached rectangle still matches.
        mBtnTap.setVisibility(View.INVISIBLE);
        scannerView.setFinderViewPosition(finderRect);
        toggleScanner(true);
    }

    /**
     * Both branches of toggleScanner stop the camera, so it is released whenever the screen leaves
     * the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        toggleScanner(false);
    }

    /**
     * Clears app-wide user data, session state, extra objects and entities each time this screen
     * comes back. toggleScanner(true) restarts the camera only if the scanner was open, which
     * means mBtnTap is still hidden; otherwise the scanner stays closed.
     */
    @Override
    protected void onResume() {
        EQLApplication.getInstance().setNetworkDisabled(false);
        EQLApplication.getInstance().setUserData(null, false);
        EQLApplication.getInstance().setSessionState(null);
        ((EQLApplication) getApplicationContext()).setExtraObjects(null);
        ((EQLApplication) getApplicationContext()).setEntities(null);

        toggleScanner(true);
        super.onResume();
    }

    /**
     * Saves the typed code and forgets the cached finder. It shows mBtnTap so toggleScanner closes
     * the scanner, then reloads the layout, which the subclass's setContentView rebinds.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        savedState = new SavedState();
        savedState.sessionCode = sessionCodeText.getText().toString();
        finderRect = null;
        mBtnTap.setVisibility(View.VISIBLE);
        toggleScanner(false);
        setContentView(R.layout.activity_login_by_session_code_v3);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
