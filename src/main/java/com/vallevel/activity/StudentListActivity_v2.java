/*
 * Shows the students of one session in a horizontal list and lets the user pick one or register a
 * new one. InitImpl sets the base URL, the search box and the adapter, then loadStudents fetches
 * the list with a GET and parses it with Gson. Typing in the box schedules a filter one second
 * after the last change, and the search key filters at once; both paths call search, which feeds
 * the adapter's filter. Clicking a student opens the login screen, and the register button opens
 * registration with request code 1. A RESULT_OK for that code reloads the list. The session fields
 * are copied into both outgoing screens.
 */
package com.vallevel.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.vallevel.certificate.StudentAdapter;
import com.vallevel.api.ActivityStart;
import com.vallevel.api.domain.Session;
import com.vallevel.core.AppUtils;
import com.vallevel.core.BaseActivity;
import com.vallevel.core.EQLApplication;
import com.vallevel.core.HorizontalListView;
import com.vallevel.core.ResponseCallback;
import com.vallevel.domain.SessionAnim;
import com.vallevel.domain.SessionExtend;
import com.vallevel.domain.UserProfile;
import com.vallevel.standard.activity.sdk.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import cz.msebera.android.httpclient.Header;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Lists the students of a session and opens the login screen for the chosen student.
 */
public class StudentListActivity_v2 extends BaseActivity {
    HorizontalListView studentList;
    EditText searchText;
    Button registerButton;
    TextView notHereText;

    /**
     * Session fields copied into the outgoing screens; sessionVisibility only decides whether the
     * register controls show, and schoolId only goes into the registration Session.
     */
    String sessionId;
    String sessionCode;
    String sessionType;
    String sessionVisibility;
    String schoolId;

    boolean allowEditAfterSubmit;

    boolean portrait;

    boolean live;

    String liveUrl;

    String title;

    String description;

    String meetingId;

    String realSessionType;

    SessionAnim sessionAnim;

    SessionExtend sessionExtend;

    String clientShowResult;

    /**
     * Chooses which base URL requests use (see updateBaseUrl) and is also passed on to the next
     * screens.
     */
    boolean offlineSession;

    StudentAdapter adapter;

    /**
     * Replaced by the parsed response on each successful load.
     */
    List<UserProfile> students;

    ImageLoader imageLoader;

    InputMethodManager inputMethodManager;

    /**
     * The {@link ScheduledFuture} instance returned by schedule a running task.
     */
    ScheduledFuture searchFuture = null;

    /**
     * Runs only the delayed search tasks and is shut down in onDestroy.
     */
    ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(10);

    TextWatcher searchWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Run the search one second after the last change, cancelling any pending one
            searchFuture = scheduleSearch(new SearchTask(s.toString()), 1000);
        }
    };

    @Override
    public boolean NeedCheckCookie() {
        return false;
    }

    /**
     * Start the student's login activity
     *
     * @param studentItem {@link UserProfile}
     */
    private void openStudentLogin(UserProfile studentItem) {
        String name = studentItem.getFullName();
        String photo = studentItem.getPhoto();
        String username = studentItem.getUserName();
        StudentItemLoginActivity_.intent(this).
                extra("name", name).
                extra("photo", photo).
                extra("username", username).
                extra("mySessionId", sessionId).
                extra("mySessionType", sessionType).
                extra("isAllowEditAfterSubmit", allowEditAfterSubmit).
                extra("clientShowResult", clientShowResult).
                extra("isOfflineSession", offlineSession).
                extra("mySessionCode", sessionCode).
                extra("mIsLive", live).
                extra("liveUrl", liveUrl).
                extra("mSessionTitle", title).
                extra("mSessionDesc", description).
                extra("liveMeetingId", meetingId).
                extra("mRealSessionType", realSessionType).
                extra("mSessionAnim", sessionAnim).
                extra("mSessionIsPortrait", portrait).
                extra("mSessionExtend", sessionExtend).
                start();
    }

    /**
     * Filter the student accounts by the given string.
     */
    private void filterStudents(String filterText) {
        // Android's Filter runs the filtering off the calling thread and publishes the result back
        // to the adapter.
        adapter.getFilter().filter(filterText);
    }

    /**
     * Hide the soft keyboard that is activated when the user opens up the search box.
     */
    private void hideKeyboard(){
        if(inputMethodManager != null){
            View focusView = getCurrentFocus();
            // No focused view means no window token to hide the keyboard from, so nothing is done.
            if(focusView == null) return;
            inputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            searchText.clearFocus();
        }
    }

    void AddActivity() {
        EQLApplication.getInstance().addActivity(StudentListActivity_v2.this);
    }

    @Override
    public void InitImpl() {

        // updateBaseUrl must run before loadStudents, which builds its request URL from
        // baseUrl.
        registerButton.setText(AppUtils.getLocalizedString(R.string.register_and_join_session, this));
        updateBaseUrl();
        setupSearchBox();
        // The register controls show only when visibility is exactly "AllowReg" and the
        // application's port is non-empty; otherwise both are hidden.
        if (sessionVisibility.equals("AllowReg") && !AppUtils.isEmpty(EQLApplication.getInstance().getPort())) {
            notHereText.setVisibility(View.VISIBLE);
            registerButton.setVisibility(View.VISIBLE);
        } else {
            notHereText.setVisibility(View.GONE);
            registerButton.setVisibility(View.GONE);
        }

        // Load image by URL
        imageLoader = EQLApplication.getInstance().getImageLoaderInstance();
        // The adapter must exist before loadStudents, which clears it first.
        adapter = new StudentAdapter(this, imageLoader);
        studentList.setAdapter(adapter);
        studentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // The click key joins the list id and the position, so the fast-click check
                // applies to each item on its own.
                if (getBaseHelper().clickChecker.isFastClick(R.id.mGVStudent + "_" + position)) {
                    return;
                }
                UserProfile selected = adapter.getItem(position);
                // Open the login screen with this student account's name and photo
                openStudentLogin(selected);
            }
        });
        // An empty session id closes the screen without sending a request.
        if (sessionId.isEmpty()) {
            finish();
        } else {
            loadStudents();
        }
    }

    /**
     * Cancels the pending search with interrupt before scheduling the new one, so only the latest
     * runs. For example, typing "a" then "b" within a second cancels the task for "a", and one
     * search runs a second after "b".
     */
    public ScheduledFuture<?> scheduleSearch(Runnable commandToRun, long delayInMillis) {

        if (searchFuture != null) {
            searchFuture.cancel(true);
        }

        searchFuture = scheduler.schedule(commandToRun, delayInMillis, TimeUnit.MILLISECONDS);
        return searchFuture;
    }

    /**
     * Open the student registration screen for this session.
     */
    void startRegistration() {
        // Builds a Session from this screen's fields; the offline flag becomes the downloaded
        // flag. Request code 1 matches the check in onActivityResult.
        Session session = new Session();
        session.setSchoolId(schoolId);
        session.setSessionId(sessionId);
        session.setSessionType(sessionType);
        session.setAllowEditAfterSubmit(allowEditAfterSubmit);
        session.setClientShowResult(clientShowResult);
        session.setDownloaded(offlineSession);
        session.setSessionCode(sessionCode);
        session.setLive(live);
        session.setLiveUrl(liveUrl);
        session.setTitle(title);
        session.setDescription(description);
        session.setMeetingId(meetingId);
        session.setRealType(realSessionType);
        session.setSessionAnim(sessionAnim);
        session.setPortrait(portrait);
        session.setSessionExtend(sessionExtend);
        ActivityStart.StartStudentRegisterActivity(this, session, 1, 1);
    }

    /**
     * Offline sessions use the application's API URL and online ones use getBaseUrl;
     * offlineStatusChange reruns this so later requests follow the new state.
     */
    void updateBaseUrl() {
        // Point the requests to download the accounts from the downloaded session
        getBaseHelper().baseUrl = offlineSession ?
                EQLApplication.getInstance().getApiUrl() :
                EQLApplication.getInstance().getBaseUrl(this);
    }

    /**
     * Set up the search text view;
     * Set the font type to use for the search text view;
     * Set up callback to notify the activity when the search button is pressed and set the search wacher.
     */
    void setupSearchBox() {
        Typeface type = Typeface.createFromAsset(getAssets(), "website/fonts/Lato-Web.ttf");
        searchText.setTypeface(type);
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Both branches return false, so the editor's own handling of the action still
                // runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    hideKeyboard();
                    return false;
                }
                return false;
            }
        });
        searchText.addTextChangedListener(searchWatcher);
    }

    void loadStudents() {
        // The loading dialog is dismissed in the finally block of both callbacks.
        getBaseHelper().showLoading("", getString(R.string.action_waiting));
        // Clearing first keeps the old list from showing while the new one loads or if the request
        // fails.
        adapter.clearStudents();
        // baseUrl becomes part of the format pattern, so it must not contain '%'. With
        // baseUrl "base/" and id "42" the URL is "base/api/student/session/42".
        String url = String.format(getBaseHelper().baseUrl + "api/student/session/%1$s", sessionId);
        getBaseHelper().createRequestBuilderWithCookies(true).get(url, new ResponseCallback() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    // The body is decoded with the platform's default charset.
                    String data = new String(response);

                    GsonBuilder builder = new GsonBuilder();
                    // Only UserProfile fields marked with Gson's Expose annotation are filled from
                    // the JSON.
                    builder.excludeFieldsWithoutExposeAnnotation();
                    Gson gson = builder.create();

                    students = gson.fromJson(data, new TypeToken<List<UserProfile>>() {
                    }.getType());
                    adapter.setStudents(students);
                } finally {
                    getBaseHelper().dismissProgressDialogLater();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] errorResponse, Throwable e) {
                try {
                    // The error body is read as JSON with a "message" field shown in an alert; any
                    // exception here, such as a missing body, non-JSON text or no such key, falls
                    // back to a generic error for the status code.
                    String errorResult = new String(errorResponse);
                    JSONObject errorJson = new JSONObject(errorResult);
                    String errMsg = errorJson.getString("message");
                    getBaseHelper().showAlert(getString(R.string.dialog_sorry), errMsg);
                } catch (Exception exp) {
                    getBaseHelper().dismissProgressDialogLater();
                    getBaseHelper().showRequestErrorQuietly(statusCode);
                } finally {
                    getBaseHelper().dismissProgressDialogLater();
                }
            }
        });
    }

    void onRegisterClicked() {
        // Repeated taps within the fast-click window are ignored, so registration is not opened
        // twice.
        if (getBaseHelper().clickChecker.isFastClick(R.id.btn_register)) {
            return;
        }
        startRegistration();
    }

    void search() {
        // Trimmed so leading or trailing spaces do not change the filter; an empty string is
        // passed through as it stands.
        String filterString = searchText.getText().toString().trim();
        filterStudents(filterString);
    }

    /**
     * Entry point that SearchTask calls from a scheduler thread; the subclass overrides it to move
     * the call onto the main thread.
     */
    void triggerSearch() {
        search();
    }

    @Override
    public void offlineStatusChange() {
        super.offlineStatusChange();
        updateBaseUrl();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from registration, started with code 1, reloads the list.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            loadStudents();
        }
    }

    @Override
    protected void onResume() {
        // Resets the application's user data each time this screen comes to the front, before the
        // base class resumes.
        EQLApplication.getInstance().setUserData(null, false);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Interrupts any pending search task so none runs after the activity is gone.
        scheduler.shutdownNow();
        super.onDestroy();
    }

    /**
     * Runs triggerSearch, which searches whatever text the box holds when the task fires.
     */
    class SearchTask implements Runnable {

        public SearchTask(String textToSearch) {

        }

        @Override
        public void run() {
            triggerSearch();
        }
    }
}
