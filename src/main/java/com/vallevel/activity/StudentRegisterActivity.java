/*
 * Registers a student from a session screen and then carries them into that session. A sign-up tap
 * checks the form and posts a registration. Its reply gives studentId, and the same user name and
 * password are then sent to the login endpoint. The user and a fresh cookie store are saved in the
 * application, and the student is enrolled in sessionId with those cookies. A successful
 * enrollment opens the session content (live, Zoom or standard) unless regType is 3, and then the
 * screen finishes with RESULT_OK. The steps pass the typed credentials, studentId and cookieStore
 * along through fields, so each step relies on the one before having stored them.
 */
package com.vallevel.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.vallevel.api.ActivityStart;
import com.vallevel.api.LoginHelper;
import com.vallevel.core.ApiClient;
import com.vallevel.core.AppUtils;
import com.vallevel.core.BaseActivity;
import com.vallevel.core.EQLApplication;
import com.vallevel.core.ResponseCallback;
import com.vallevel.domain.LoginResponse;
import com.vallevel.domain.LoginWithSchoolRoleRequest;
import com.vallevel.domain.SessionAnim;
import com.vallevel.domain.SessionExtend;
import com.vallevel.domain.UserInfo;
import com.vallevel.domain.ZoomSession;
import com.vallevel.standard.activity.sdk.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.PersistentCookieStore;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields below are filled from intent extras and from views bound by the subclass, and most
 * methods assume both are already set; for example, onCreate calls sessionExtend before any view
 * exists.
 */
public class StudentRegisterActivity extends BaseActivity {

    @Override
    public void InitImpl(){
        // This also picks getBaseHelper().baseUrl, which every request URL below is built from,
        // so it has to run before any request.
        restoreFormState();
        // Only the email-registration layout gets the bundled Lato fonts: heavy for the title and
        // labels, medium for the back button, semibold for the inputs and sign-up button.
        if (sessionExtend.isUseEmailRegister()) {
            Typeface latoRegular = Typeface.createFromAsset(getAssets(), "website/fonts/Lato-Semibold.ttf");
            Typeface latoRegularMedium = Typeface.createFromAsset(getAssets(), "website/fonts/Lato-Medium.ttf");
            Typeface latoRegularHeavy = Typeface.createFromAsset(getAssets(), "website/fonts/Lato-Heavy.ttf");
            signUpText.setTypeface(latoRegularHeavy);
            nameLabel.setTypeface(latoRegularHeavy);
            emailLabel.setTypeface(latoRegularHeavy);
            passwordLabel.setTypeface(latoRegularHeavy);
            backButton.setTypeface(latoRegularMedium);
            firstNameInput.setTypeface(latoRegular);
            userNameInput.setTypeface(latoRegular);
            passwordInput.setTypeface(latoRegular);
            signUpButton.setTypeface(latoRegular);
        }
    }

    /**
     * Always answers false: cookieStore is only created by loginStudent after registering, so no
     * login cookie exists when this screen opens.
     */
    @Override
    public boolean NeedCheckCookie() {
        return false;
    }

    TextView backLink;
    EditText firstNameInput;
    EditText lastNameInput;
    EditText userNameInput;
    EditText passwordInput;
    Button signUpButton;

    TextView signUpText;
    TextView nameLabel;
    TextView emailLabel;
    TextView passwordLabel;
    Button backButton;


    String sessionId;
    String schoolId;
    String sessionType;
    boolean allowEditAfterSubmit;

    boolean sessionIsPortrait;
    boolean isLive;
    String liveUrl;
    String sessionTitle;
    String sessionDesc;
    String liveMeetingId;
    String realSessionType;
    SessionAnim sessionAnim;

    SessionExtend sessionExtend;
    String clientShowResult;
    boolean isOfflineSession;
    /**
     * Read once, when the activity object is built, from the application's session state; it is
     * sent as the client key in both login calls.
     */
    final String clientKey = EQLApplication.getInstance().getSessionState().getId();
    /**
     * Launch mode from the mRegType extra: 1 and 2 send sourceType RegStuFromSession, 3 sends
     * RegStuAtPublicSessionEnd and opens no session afterwards, and 2 also frees the screen
     * orientation.
     */
    int regType;
    /**
     * Set, trimmed, by submitRegistration and reused by loginStudent, so the login always uses the
     * credentials that were just registered.
     */
    String userNameValue;
    String passwordValue;

    /**
     * Taken from the registration reply and posted by enrollStudent.
     */
    String studentId;

    /**
     * Snapshot of the trimmed text in the inputs, kept across the layout reload in
     * onConfigurationChanged.
     */
    private static class FormState {
        String firstName;
        String lastName;
        String userName;
        String password;
    }

    /**
     * Null until the first configuration change; while it is null, restoreFormState leaves the
     * inputs alone.
     */
    protected FormState savedFormState;

    /**
     * Reached once LoginWithOfflineService reports it has finished. It clears the login spinner
     * before enrollStudent shows its own.
     */
    void onLoginFinished(UserInfo user) {
        getBaseHelper().dismissProgress();
        enrollStudent();
    }

    /**
     * Last step of the flow: marks the result OK for the caller, shows the success toast, opens
     * the session that fits the extras, then closes this screen.
     */
    void navigateToSession() {
        setResult(RESULT_OK);
        getBaseHelper().showToast(getString(R.string.register_success), Toast.LENGTH_SHORT);
        // With regType 3 only the toast is shown before finishing.
        if (regType != 3) {
            if (isLive) {
                // Zoom live sessions are joined by meeting id and password; any other live session
                // opens liveUrl.
                if ("Zoom".equalsIgnoreCase(realSessionType))
                    ActivityStart.StartLiveMeetingActivity(this, liveMeetingId, sessionExtend.getZoomMeetingPwd(), sessionId, sessionTitle, sessionDesc);
                else
                    ActivityStart.StartLiveSessionContentActivity(this, liveUrl, sessionId, sessionTitle, sessionDesc);
            } else {
                if (sessionExtend.isUseZoom()) {
                    ZoomSession zoomSession = new ZoomSession();
                    zoomSession.setMySessionId(sessionId);
                    zoomSession.setMySessionType(sessionType);
                    zoomSession.setmScreenRatio(getBaseHelper().getOrientation());
                    // regType 1 maps to go-back type 1, and every other value reaching here (for
                    // example 2) maps to 4.
                    zoomSession.setmSessionContentGoBackType(regType == 1 ? 1 : 4);
                    zoomSession.setAllowEditAfterSubmit(allowEditAfterSubmit);
                    zoomSession.setClientShowResult(clientShowResult);
                    // App-wide offline mode forces the Zoom session offline; otherwise the flag
                    // from the intent is kept.
                    zoomSession.setOfflineSession(EQLApplication.getInstance().isOfflineMode() ? true : isOfflineSession);
                    zoomSession.setmSessionTitle(sessionTitle);
                    zoomSession.setmSessionAnim(sessionAnim);
                    zoomSession.setmSessionIsPortrait(sessionIsPortrait);
                    zoomSession.setBusiness(EQLApplication.getInstance().isSessionValid());
                    zoomSession.setSchoolLogo(EQLApplication.getInstance().getSessionState().getLogo());
                    zoomSession.setCourseBookLogoUrl("");
                    zoomSession.setSessionExtend(sessionExtend);
                    ActivityStart.StartSessionContentWithZoomStartActivity(this, sessionExtend.getZoomMeetingID(), sessionExtend.getZoomMeetingPwd(), zoomSession);
                } else {
                    SessionContentV3Activity_.intent(this)
                            .extra("mySessionId", sessionId)
                            .extra("mySessionType", sessionType)
                            .extra("screenRatio", getBaseHelper().getOrientation())
                            .extra("sessionContentGoBackType", regType == 1 ? 1 : 4)
                            .extra("isAllowEditAfterSubmit", allowEditAfterSubmit)
                            .extra("clientShowResult", clientShowResult)
                            .extra("isOfflineSession", isOfflineSession)
                            .extra("mSessionTitle", sessionTitle)
                            .extra("mSessionAnim", sessionAnim)
                            .extra("mSessionIsPortrait", sessionIsPortrait)
                            .extra("mSessionExtend", sessionExtend)
                            .start();
                }
            }
        }
        // Runs on every path, including regType 3, so this screen never stays underneath the
        // session it opened.
        finish();
    }

    /**
     * Adds the registered student to sessionId by posting a JSON array holding only studentId,
     * e.g. ["s1"] to baseUrl + "api/Session/42/students" for session 42.
     */
    void enrollStudent() {
        getBaseHelper().showLoading("", getString(R.string.action_waiting));

        // The path is appended directly to baseUrl, so baseUrl must already end with a
        // separator.
        String apiUrl = String.format(getBaseHelper().baseUrl + "api/Session/%1$s/students", sessionId);
        StringEntity commentPostEntity = null;
        JSONArray argsAjax = new JSONArray();
        argsAjax.put(studentId);
        try {
            commentPostEntity = new StringEntity(argsAjax.toString(), "UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        ApiClient client = new ApiClient(StudentRegisterActivity.this);
        // Reuses the cookies kept from loginStudent, so the post is made as the student who has
        // just logged in.
        client.setCookieStore(cookieStore);
        client.post(this, apiUrl, commentPostEntity, "application/json", new ResponseCallback() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) throws JSONException {
                // Shows the server's message field when the body is JSON with one. An empty,
                // non-JSON or message-less body makes the constructor or getString throw, which
                // leads to the generic error for the status code.
                try {
                    String json = new String(responseBody);
                    JSONObject object = new JSONObject(json);
                    String message = object.getString("message");
                    getBaseHelper().showAlert(getString(R.string.dialog_sorry), message);
                } catch (Exception ex) {
                    getBaseHelper().dismissProgressDialogLater();
                    getBaseHelper().showRequestErrorQuietly(statusCode);
                } finally {
                    getBaseHelper().dismissProgressDialogLater();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Success needs no reply body; only the status matters.
                getBaseHelper().dismissProgressDialogLater();
                navigateToSession();
            }
        });
    }

    void goBack() {
        finish();
    }

    void onSignUpClicked() {
        // Ignores a tap that comes too soon after the previous one on the same button id, so one
        // registration is not posted twice.
        if (getBaseHelper().clickChecker.isFastClick(R.id.btn_sgin_up)) return;
        // Both branches end in submitRegistration; the else branch goes through submitSignUp,
        // which the subclass runs on the UI thread.
        if (regType == 3)
            submitRegistration();
        else
            submitSignUp();
    }

    void submitSignUp() {
        submitRegistration();
    }

    void onBackClicked() {
        finish();
    }

    void restoreFormState() {
        // Offline sessions use the application's API URL, and all others use its base URL for this
        // context.
        if (isOfflineSession) getBaseHelper().baseUrl = EQLApplication.getInstance().getApiUrl();
        else getBaseHelper().baseUrl = EQLApplication.getInstance().getBaseUrl(this);
        // Only after a configuration change is there anything to restore; lastNameInput is checked
        // because it can be null in the bound layout.
        if(savedFormState != null) {
            firstNameInput.setText(savedFormState.firstName);
            if(lastNameInput != null)
                lastNameInput.setText(savedFormState.lastName);
            userNameInput.setText(savedFormState.userName);
            passwordInput.setText(savedFormState.password);
        }
    }

    /**
     * Checks first name, last name (name layout only), user name and password in that order. It
     * stops at the first empty one with a toast and focus on that field, then posts the
     * registration.
     */
    void submitRegistration() {
        String firstName = firstNameInput.getText().toString().trim();
        String lastName = "";
        userNameValue = userNameInput.getText().toString().trim();
        passwordValue = passwordInput.getText().toString().trim();

        if (firstName.isEmpty()) {
            getBaseHelper().showToast(getString(sessionExtend.isUseEmailRegister() ? R.string.name_isEmpty : R.string.first_name_isEmpty), Toast.LENGTH_SHORT);
            firstNameInput.requestFocus();
            return;
        }
        if (!sessionExtend.isUseEmailRegister()) {
            lastName = lastNameInput.getText().toString().trim();
            if (lastName.isEmpty()) {
                getBaseHelper().showToast(getString(R.string.last_name_isEmpty), Toast.LENGTH_SHORT);
                lastNameInput.requestFocus();
                return;
            }
        } else {
            // Email registration has a single name field: split it into first and last name
            String username = firstName;
            // Splits on single spaces: "Ana Maria Lopez" gives ["Ana","Maria","Lopez"], so
            // firstName becomes "Ana".
            String[] nameArray = username.trim().split(" ");
            if(nameArray.length > 1){
                firstName = nameArray[0];
                // The rest after the first word is the last name: "Ana Maria Lopez" gives "Maria
                // Lopez". A single word such as "Ana" keeps lastName "".
                lastName = username.substring(nameArray[0].length()).trim();
            }
        }
        if (userNameValue.isEmpty()) {
            getBaseHelper().showToast(getString(sessionExtend.isUseEmailRegister() ? R.string.email_isEmpty : R.string.username_isEmpty), Toast.LENGTH_SHORT);
            userNameInput.requestFocus();
            return;
        }
        if (passwordValue.isEmpty()) {
            getBaseHelper().showToast(getString(R.string.password_isEmpty), Toast.LENGTH_SHORT);
            passwordInput.requestFocus();
            return;
        }

        JSONObject userInfo = new JSONObject();
        {
            try {
                // regType 1 or 2 gives "RegStuFromSession", 3 gives "RegStuAtPublicSessionEnd",
                // and any other value sends an empty string.
                String sourceType = regType == 1 || regType == 2 ? "RegStuFromSession" : (regType == 3 ? "RegStuAtPublicSessionEnd" : "");
                userInfo.put("sourceType", sourceType);
                userInfo.put("userName", userNameValue);
                userInfo.put("firstName", firstName);
                userInfo.put("lastName", lastName);
                userInfo.put("password", passwordValue);
                userInfo.put("schoolId", schoolId);
                userInfo.put("sessionId", sessionId);
                // In email registration the user name is the email, so it goes in both fields;
                // otherwise email is sent empty.
                if(sessionExtend.isUseEmailRegister())
                    userInfo.put("email", userNameValue);
                else
                    userInfo.put("email", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        StringEntity commentPostEntity = null;
        try {
            commentPostEntity = new StringEntity(userInfo.toString(), "UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // This spinner stays up until loginAfterRegister or a failure handler dismisses it.
        getBaseHelper().showLoading("", getString(R.string.action_waiting));

        String apiUrl = getBaseHelper().baseUrl + "api/student/registerStudent";
        ApiClient client = new ApiClient(StudentRegisterActivity.this);
        // No cookie store is set here, since registration happens before any login.
        client.post(this, apiUrl, commentPostEntity, "application/json", new ResponseCallback() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) throws JSONException {
                try {
                    String json = new String(responseBody);
                    JSONObject object = new JSONObject(json);
                    String message = object.getString("message");
                    getBaseHelper().showAlert(getString(R.string.dialog_sorry), message);
                } catch (Exception ex) {
                    getBaseHelper().dismissProgressDialogLater();
                    getBaseHelper().showRequestErrorQuietly(statusCode);
                } finally {
                    getBaseHelper().dismissProgressDialogLater();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String json = new String(responseBody);
                try {
                    JSONObject object = new JSONObject(json);
                    // enrollStudent needs this id. If the field is missing, the flow stops with the
                    // request error.
                    studentId = object.getString("studentId");
                    // Only reached when studentId was read, so the login and the enrollment after
                    // it always have an id to post.
                    loginAfterRegister();
                } catch (Exception ex) {
                    getBaseHelper().dismissProgressDialogLater();
                    getBaseHelper().showRequestErrorQuietly(statusCode);
                }
            }
        });
    }

    /**
     * Drops the registration spinner; loginStudent puts up a new one.
     */
    void loginAfterRegister() {
        getBaseHelper().dismissProgress();
        loginStudent();
    }


    @Override
    public void offlineStatusChange() {
        super.offlineStatusChange();
        // The server may have changed, so baseUrl is re-picked. The saved form, if any, is put
        // back into the inputs.
        restoreFormState();
    }

    /**
     * Saves the typed text before the layout reload below, which rebinds every view field to
     * fresh, empty views.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        savedFormState = new FormState();
        savedFormState.firstName = firstNameInput.getText().toString().trim();
        savedFormState.lastName = lastNameInput == null ? "" : lastNameInput.getText().toString().trim();
        savedFormState.userName = userNameInput.getText().toString().trim();
        savedFormState.password = passwordInput.getText().toString().trim();
        // The same layout choice as onCreate; the subclass's setContentView rebinds the fields and
        // their click handlers to the new views.
        setContentView(!sessionExtend.isUseEmailRegister() ? R.layout.activity_student_register : R.layout.activity_student_register_with_email);
    }

    /**
     * sessionExtend must already be set from the intent extras when this runs, because the layout
     * choice calls it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(!sessionExtend.isUseEmailRegister() ? R.layout.activity_student_register : R.layout.activity_student_register_with_email);
        // Mode 2 clears any requested orientation, so the system decides it.
        if (regType == 2)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }



    /**
     * Created fresh in loginStudent, handed to the application after a successful login, and
     * reused by enrollStudent.
     */
    PersistentCookieStore cookieStore;

    /**
     * Logs the new student in as "student" with the registered credentials. On success it saves
     * the user and cookies in the application, then runs the offline-service login, which leads on
     * to onLoginFinished.
     */
    void loginStudent() {
        StringEntity s = null;
        try {
            LoginWithSchoolRoleRequest loginRequest = new LoginWithSchoolRoleRequest(userNameValue, passwordValue, "", clientKey, "student");
            s = new StringEntity(AppUtils.toJson(loginRequest), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If the request body cannot be built, nothing is sent and no message is shown.
        if (s == null) return;
        getBaseHelper().showLoading("", getString(R.string.action_waiting));

        String url = getBaseHelper().baseUrl + "api/app/login";
        cookieStore = new PersistentCookieStore(this);
        // Cleared first so that no cookies from an earlier login are sent with this request or
        // kept after it.
        cookieStore.clear();
        ApiClient apiClient = new ApiClient(StudentRegisterActivity.this);
        apiClient.setRetryEnabled(false);
        // 15000 ms, i.e. 15 seconds, with retries off so the login is tried only once.
        apiClient.setTimeout(15000);
        apiClient.setCookieStore(cookieStore);
        if (EQLApplication.getInstance().isOfflineMode()) {
            // In application offline mode the login carries the header loginType 1.
            apiClient.addHeader("loginType","1");
        }
        apiClient.post(this, url, s, "application/json", new ResponseCallback() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                try {
                    String json = new String(responseBody);
                    JSONObject object = new JSONObject(json);
                    String message = object.getString("message");
                    getBaseHelper().showAlert(getString(R.string.dialog_sorry), message);
                } catch (Exception ex) {
                    getBaseHelper().dismissProgressDialogLater();
                    getBaseHelper().showRequestErrorQuietly(statusCode);
                } finally {
                    getBaseHelper().dismissProgressDialogLater();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String json = new String(responseBody);
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    // Only fields marked with Gson's @Expose are read from the reply.
                    gsonBuilder.excludeFieldsWithoutExposeAnnotation();
                    Gson gson = gsonBuilder.create();
                    final UserInfo user;
                    // A local server returns the user object itself; other servers wrap it, and
                    // getUser unwraps it. A missing user ends in the catch below when setPassword
                    // is called.
                    if (AppUtils.isLocalServer(getBaseHelper().baseUrl))
                        user = gson.fromJson(json, UserInfo.class);
                    else {
                        LoginResponse loginResponse = gson.fromJson(json, LoginResponse.class);
                        user = loginResponse.getUser();
                    }
                    // The form's password is put on the user before the user is stored in the
                    // application.
                    user.setPassword(passwordValue);
                    // The session's student status from the login reply goes into sessionExtend,
                    // which is later passed on to the session screen.
                    sessionExtend.setSessionStudentStatus(user.getSessionStudentStatus());
                    EQLApplication.getInstance().setUserData(user, isOfflineSession);
                    EQLApplication.getInstance().setCookieStore(cookieStore);
                    final UserInfo info = user;
                    // A second login, against the offline service; enrollment starts only when its
                    // callback reports it has finished.
                    LoginHelper.LoginWithOfflineService(userNameValue, passwordValue, clientKey, "student", false, StudentRegisterActivity.this, new LoginHelper.LoginWithOfflineServiceCallBack() {
                        @Override
                        public void onFinish() {
                            onLoginFinished(info);
                        }
                    });
                } catch (Exception ex) {
                    getBaseHelper().dismissProgressDialogLater();
                    getBaseHelper().showRequestErrorQuietly(statusCode);
                }
            }
        });
    }

}
