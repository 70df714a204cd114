/*
 * Shows one student's login screen for a session and, once a password login succeeds, sends the
 * student into that session. InitImpl fills the name, the prompt and the avatar from fields that
 * StudentItemLoginActivity_ copies from the intent. login() hands off to loginWithPassword, which
 * wipes cookies and user data, posts a JSON login request and, on success, stores the returned
 * user info and a fresh cookie store in the application. The session fields then choose the next
 * step: on-site check-in through a lazily built SessionController2, a Zoom or web live page, or
 * the offline login service followed by startSessionContent. The server base URL depends on
 * isOfflineSession and is recomputed whenever the offline status changes.
 */
package com.vallevel.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallevel.api.ActivityStart;
import com.vallevel.api.LoginHelper;
import com.vallevel.core.ApiClient;
import com.vallevel.core.AppUtils;
import com.vallevel.core.BaseActivity;
import com.vallevel.core.EQLApplication;
import com.vallevel.core.ResponseCallback;
import com.vallevel.core.SessionController2;
import com.vallevel.domain.LoginResponse;
import com.vallevel.domain.LoginWithSchoolRoleRequest;
import com.vallevel.domain.SessionAnim;
import com.vallevel.domain.SessionExtend;
import com.vallevel.domain.SessionStudentRef;
import com.vallevel.domain.UserInfo;
import com.vallevel.domain.ZoomSession;
import com.vallevel.standard.activity.sdk.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.PersistentCookieStore;
import com.nostra13.universalimageloader.core.ImageLoader;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONObject;

/**
 * Every field below is plain state that StudentItemLoginActivity_ fills from intent extras; a key
 * missing from the intent leaves its field null or false.
 */
public class StudentItemLoginActivity extends BaseActivity {

    String mySessionId;
    String mySessionCode;
    /**
     * Compared case-insensitively with "OnSite"; any other value, null included, goes down the
     * live or online path.
     */
    String mySessionType;
    String name;
    String photo;
    String username;
    /**
     * Picks the live branch for sessions that are not on-site; when false, the offline login
     * service runs instead.
     */
    boolean mIsLive;
    String liveUrl;
    String mSessionTitle; //Live session Title,Desc,MeetingId
    String mSessionDesc; //Live session Title,Desc,MeetingId
    String liveMeetingId; //Live session Title,Desc,MeetingId
    /**
     * Only the value "Zoom", in any letter case, opens the live meeting screen; anything else
     * opens the live content page with liveUrl.
     */
    String mRealSessionType;
    SessionAnim mSessionAnim;
    /**
     * Read without a null check in the success handler and in startSessionContent, so it must come
     * in as an extra for a login to get past the success handler.
     */
    SessionExtend mSessionExtend;
    boolean isAllowEditAfterSubmit;
    boolean mSessionIsPortrait;
    String clientShowResult;
    /**
     * Selects the API URL rather than the base URL, and is also passed to setUserData.
     */
    boolean isOfflineSession;

    TextView backButton;
    TextView nameText;
    TextView enterText;
    ImageView userImage;
    EditText passwordInput;
    Button signInButton;
    TextView passwordCheckText;

    /**
     * Set from the id of the logged-in user on each successful response.
     */
    String studentId;
    ImageLoader imageLoader = EQLApplication.getInstance().getImageLoaderInstance();

    /**
     * Created fresh for each login attempt and handed to the application only after a response has
     * parsed.
     */
    PersistentCookieStore cookieStore;
    /**
     * Created on first use by getSessionDialog and reused for later check-ins.
     */
    SessionController2 sessionDialog;

    @Override
    public void InitImpl() {
        // With no session id there is nothing to join, so the screen closes before any view or
        // network work.
        if(TextUtils.isEmpty(mySessionId)){
            finish();
            return;
        }

        // The server base URL must be chosen before any request, because loginWithPassword builds
        // its login URL from baseUrl.
        updateServerUrl();
        nameText.setText(name+" ");
        String enterStr = AppUtils.getString(R.string.enter_your_password_to_join_session_as_name, this);
        enterText.setText(enterStr);
        if (TextUtils.isEmpty(photo)) {
            String imageUri = "drawable://" + R.drawable.avatar;
            imageLoader.displayImage(AppUtils.toImageUrl(imageUri), userImage);
        } else {
            imageLoader.displayImage(AppUtils.toImageUrl(photo), userImage);
        }
    }

    @Override
    public boolean NeedCheckCookie() {
        // The screen carries out the login itself, so it reports that no cookie check is needed.
        return false;
    }

    void goBack() {
        finish();
    }

    void updateServerUrl(){
        // Offline sessions use the application's API URL; all others use the base URL resolved
        // with this context.
        getBaseHelper().baseUrl = isOfflineSession ? EQLApplication.getInstance().getApiUrl() :  EQLApplication.getInstance().getBaseUrl(this);
    }

    /**
     * Runs one login attempt; the request reads the username field and the typed password, not the
     * name and photo arguments.
     */
    void loginWithPassword(final String name, final String photo, String username) {
        // Old cookies and user data are cleared before the password is even checked, so an empty
        // password or a failed request still leaves the app with no user set.
        EQLApplication.getInstance().resetCookieStore(this);
        EQLApplication.getInstance().setUserData(null, false);
        this.cookieStore = new PersistentCookieStore(this);
        this.cookieStore.clear();

        // Hides the password-check hint left from an earlier failed attempt.
        passwordCheckText.setVisibility(View.INVISIBLE);

        // Trimmed, so input made only of spaces counts as empty and stops with an alert.
        String password = passwordInput.getText().toString().trim();

        if (password.isEmpty()) {
            getBaseHelper().postAlert(getString(R.string.error_dialog), getString(R.string.login_error_msg_password));
            return;
        }

        StringEntity params = null;
        // The same session token goes into this request and, on the non-live path, into the
        // offline login service.
        String sessionToken = EQLApplication.getInstance().getSessionState().getId();
        try {
            String json = AppUtils.toJson(new LoginWithSchoolRoleRequest(
                    this.username
                    , password
                    , mySessionCode
                    , sessionToken
                    , "student"));

            params = new StringEntity(json, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A serialization failure ends the attempt after printing the stack trace, with no loading
        // dialog shown.
        if (params == null) return;

        getBaseHelper().showLoading("",getString(R.string.action_waiting));


        String url = getBaseHelper().baseUrl+"api/app/login";
        final ApiClient client = new ApiClient(StudentItemLoginActivity.this);
        client.setLoginRequired(false);
        // 15 * 1000 = 15000 ms request timeout.
        client.setTimeout(15 * 1000);
        client.setCookieStore(cookieStore);
        // In hotspot mode the request carries the header loginType: 1.
        if(EQLApplication.getInstance().isHotspotEnabled()){
            client.addHeader("loginType", "1");
        }
        client.post(this, url, params, "application/json", new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] res) {
                try {
                    passwordCheckText.setVisibility(View.INVISIBLE);
                    final String json = new String(res);
                    GsonBuilder builder = new GsonBuilder();
                    // Only fields marked @Expose are read from the response.
                    builder.excludeFieldsWithoutExposeAnnotation();
                    Gson gson = builder.create();
                    UserInfo info=null;
                    // The response shape depends on the base URL: for some URLs the body is a bare
                    // UserInfo, for others it is wrapped in a LoginResponse.
                    if (AppUtils.isPlainLoginResponseUrl(getBaseHelper().baseUrl)) {
                        info = gson.fromJson(json, UserInfo.class);
                    } else {
                        LoginResponse logInResponse = gson.fromJson(json, LoginResponse.class);
                        info = logInResponse.getUserInfo();
                    }

                    studentId = info.getId();
                    // The trimmed password is kept on the user info before it is stored in the
                    // application.
                    info.setPassword(password);

                    mSessionExtend.setSessionStudentStatus(info.getSessionStudentStatus());
                    // User data and the cookie store are published only after parsing worked; an
                    // exception anywhere in this block drops to the catch below.
                    EQLApplication.getInstance().setUserData(info, isOfflineSession);
                    EQLApplication.getInstance().setCookieStore(cookieStore);

                    // Case-insensitive, so "onsite" or "ONSITE" also go to check-in.
                    if ("OnSite".equalsIgnoreCase(mySessionType)) {
                        getSessionDialog().checkIn(new SessionStudentRef(mySessionId, info.getId()));
                    } else {//Live or online
                        if (mIsLive) {
                            if ("Zoom".equalsIgnoreCase(mRealSessionType)) {
                                ActivityStart.StartLiveMeetingActivity(StudentItemLoginActivity.this, liveMeetingId, mSessionExtend.getZoomMeetingPwd(), mySessionId, mSessionTitle, mSessionDesc);
                            } else {
                                ActivityStart.StartLiveSessionContentActivity(StudentItemLoginActivity.this, liveUrl, mySessionId, mSessionTitle, mSessionDesc);
                            }
                            // Live paths close this screen at once; the offline-service path
                            // closes it later through startSessionContent.
                            getBaseHelper().dismissProgressDialogLater();
                            finish();
                        } else {
                            LoginHelper.LoginWithOfflineService(StudentItemLoginActivity.this.username, password,
                                    sessionToken,
                                    "student",
                                    false, StudentItemLoginActivity.this, new LoginHelper.LoginWithOfflineServiceCallBack() {
                                        @Override
                                        public void onFinish() {
                                            getBaseHelper().dismissProgressDialogLater();
                                            startSessionContent();
                                        }
                                    });


                        }

                    }

                } catch (Exception e) {
                    // Any parse error or null along the success path ends up here: the loading
                    // dialog is dismissed and a request error is shown.
                    getBaseHelper().dismissProgressDialogLater();
                    getBaseHelper().showRequestErrorQuietly(statusCode);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                try {
                    // The error body is parsed as JSON; a null or non-JSON body throws into the
                    // catch, which shows a generic request error.
                    String errorMsg = new String(bytes);

                    final JSONObject response = new JSONObject(errorMsg);

                    // Code 10010 shows the inline password-check text instead of a dialog; any
                    // other code shows the server's "message" in an alert.
                    if (response.has("code") && response.getInt("code") == 10010) {
                        passwordCheckText.setVisibility(View.VISIBLE);
                    } else {
                        final String message = response.getString("message");
                        getBaseHelper().postAlert(getString(R.string.dialog_sorry), message);
                    }
                } catch (Exception e) {
                    getBaseHelper().dismissProgressDialogLater();
                    getBaseHelper().showRequestErrorQuietly(statusCode);
                } finally {
                    // Runs on every outcome, so the loading dialog is dismissed even after an
                    // alert.
                    getBaseHelper().dismissProgressDialogLater();
                }
            }
        });
    }

    /**
     * Builds the controller once; when a session finishes, its callback hands off to
     * AppUtils.handleSessionFinish for this activity.
     */
    private SessionController2 getSessionDialog() {
        if (this.sessionDialog == null) {
            sessionDialog = new SessionController2(this, getBaseHelper(), new SessionController2.FinishCallback() {

                @Override
                public void onFinish() {
                    AppUtils.handleSessionFinish(StudentItemLoginActivity.this);
                }
            });
        }

        return sessionDialog;
    }

    /**
     * isUseZoom chooses between the Zoom start screen, which receives a ZoomSession, and
     * SessionContentV3Activity_, which receives extras; both pass goBack type 1 and the same
     * session values.
     */
    public void startSessionContent() {
        if(mSessionExtend.isUseZoom()){
            ZoomSession session = new ZoomSession();
            session.setMySessionId(mySessionId);
            session.setMySessionType(mySessionType);
            session.setmScreenRatio(getBaseHelper().getOrientation());
            session.setmSessionContentGoBackType(1);
            session.setAllowEditAfterSubmit(isAllowEditAfterSubmit);
            session.setClientShowResult(clientShowResult);
            // In hotspot mode the Zoom route always marks the session offline, while the other
            // route passes isOfflineSession unchanged.
            session.setOfflineSession(EQLApplication.getInstance().isHotspotEnabled() ? true : isOfflineSession);
            session.setmSessionTitle(mSessionTitle);
            session.setmSessionAnim(mSessionAnim);
            session.setmSessionIsPortrait(mSessionIsPortrait);

            session.setBusiness(EQLApplication.getInstance().isSessionValid());
            session.setSchoolLogo(EQLApplication.getInstance().getSessionState().getLogo());
            session.setCourseBookLogoUrl("");
            session.setSessionExtend(mSessionExtend);

            ActivityStart.StartSessionContentWithZoomStartActivity(this,mSessionExtend.getZoomMeetingID(),mSessionExtend.getZoomMeetingPwd(),session);
        }else{
            SessionContentV3Activity_.intent(this)
                    .extra("mySessionId", mySessionId)
                    .extra("mySessionType", mySessionType)
                    .extra("screenRatio", getBaseHelper().getOrientation())
                    .extra("sessionContentGoBackType", 1)
                    .extra("isAllowEditAfterSubmit", isAllowEditAfterSubmit)
                    .extra("clientShowResult", clientShowResult)
                    .extra("isOfflineSession", isOfflineSession)
                    .extra("mSessionTitle", mSessionTitle)
                    .extra("mSessionAnim", mSessionAnim)
                    .extra("mSessionIsPortrait", mSessionIsPortrait)
                    .extra("mSessionExtend", mSessionExtend)
                    .start();
        }

        // Finishing removes this login screen from the back stack on both routes.
        finish();

    }

    /**
     * Called by the sign-in button listener that StudentItemLoginActivity_ attaches.
     */
    void login() {
        loginWithPassword(name, photo, username);
    }

    @Override
    public void offlineStatusChange() {
        super.offlineStatusChange();
        updateServerUrl();
    }
}
