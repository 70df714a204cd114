/*
 * Lists the sessions of one certificate and lets the student open a session only after the session
 * named as its prerequisite has succeeded. InitImpl fills the shared certificateSessions list from
 * certificateInfo and binds it. Tapping an unlocked row fetches the full session and opens the
 * session content screen for result 100. When that screen returns OK, the student's certificate
 * data is fetched again; the entry with the same id replaces certificateInfo, is broadcast, and
 * the list is recomputed and rebound. CertificateSessionsActivity_ fills certificateInfo and
 * myStudentId from intent extras, runs the recompute on a background thread and does the binding
 * on the UI thread.
 */
package com.vallevel.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.vallevel.certificate.CertificateSessionAdapter;
import com.vallevel.core.ApiClient;
import com.vallevel.core.AppUtils;
import com.vallevel.core.BaseActivity;
import com.vallevel.core.ResponseCallback;
import com.vallevel.core.broadcast.BroadcastHelper;
import com.vallevel.domain.CertificateSession;
import com.vallevel.domain.CertificateStudentResponse;
import com.vallevel.domain.Session2;
import com.vallevel.standard.activity.sdk.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CertificateSessionsActivity extends BaseActivity {
    TextView certificateSessionsTitle;
    ListView certificateSessionList;

    /**
     * Source of the title and the session list; replaced whole when onStudentResponses gets a
     * newer copy with the same certificate id.
     */
    CertificateStudentResponse certificateInfo;
    CertificateSessionAdapter mSessionAdapter;
    /**
     * Read by the unlock checks, the adapter binding and the height calculation; reassigned
     * together with certificateInfo.
     */
    List<CertificateSession> certificateSessions;
    /**
     * True until the first InitImpl call loads the list; later calls, such as after the layout is
     * re-inflated, only resize it.
     */
    boolean isFirstOpen = true;
    /**
     * Used to build the refresh URL; an empty id skips the refresh.
     */
    String myStudentId;

    /**
     * Runs each time views are bound, so it has to work with a fresh ListView while keeping the
     * adapter and its items from earlier calls.
     */
    @Override
    public void InitImpl() {
        certificateSessions = certificateInfo.getSessions();

        Typeface tf = Typeface.createFromAsset(getAssets(),
                "website/fonts/Lato-Black.ttf");
        certificateSessionsTitle.setTypeface(tf);
        certificateSessionsTitle.setText(certificateInfo.getTitle());

        // The adapter is created once and reused, so a re-inflated layout gets the same items
        // without a reload.
        if (mSessionAdapter == null) {

            mSessionAdapter = new CertificateSessionAdapter(this);
        }

        certificateSessionList.setFocusable(false);
        certificateSessionList.setAdapter(mSessionAdapter);
        certificateSessionList
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // The key joins a fixed id with the row position, so quick repeat taps on
                        // one row are dropped while each other row has its own key.
                        if (getBaseHelper().clickChecker.isFastClick(R.id.courseBookInfoLessonList + "_"
                                + position)) {
                            return;
                        }
                        final CertificateSession certificateSession = mSessionAdapter.getItem(position);

                        // canClick is set by updateClickableSessions; a locked row shows an alert
                        // with its prerequisite's title instead.
                        if (certificateSession.isCanClick()) {
                            fetchSessionAndOpen(certificateSession);
                        } else {
                            getBaseHelper().showAlert(
                                    getString(R.string.dialog_warning), String.format(
                                            AppUtils.getLocalizedString(
                                                    R.string.certificate_session_pre_info,
                                                    CertificateSessionsActivity.this),
                                            certificateSession.getPreSessionTitle()
                                    ));
                        }
                    }
                });


        // On first open the unlock flags are computed and the list is bound; later the items are
        // already in the adapter and only the height must be set again.
        if (isFirstOpen) {
            isFirstOpen = false;
            loadSessions();
        } else {
            resizeListView();
        }
    }


    /**
     * Shows a wait dialog and then requests the session by its id; both callbacks dismiss the
     * dialog in a finally block, so it is closed after any reply.
     */
    private void fetchSessionAndOpen(final CertificateSession certificateSession) {
        getBaseHelper().showLoading("", getString(R.string.action_waiting));
        // For a session id of 42 this gives baseUrl followed by "api/session/42".
        String requestUrl = String.format(getBaseHelper().baseUrl + "api/session/%1$s", certificateSession.getSessionId());
        ApiClient apiClient = getBaseHelper().createRequestBuilderWithCookies(true);
        apiClient.getRequest(requestUrl, new ResponseCallback() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                try {
                    String responseStr = new String(responseBody);
                    GsonBuilder gsonb = new GsonBuilder();
                    gsonb.excludeFieldsWithoutExposeAnnotation(); //不对没有用@Expose注解的属性进行操作

                    Gson gson = gsonb.create();
                    // A parse failure here is caught: nothing opens, the request error shows, and
                    // progress is still dismissed.
                    Session2 session = gson.fromJson(responseStr, Session2.class);
                    startSessionContent(session);
                } catch (Exception e) {
                    getBaseHelper().showRequestErrorQuietly(statusCode);
                } finally {
                    getBaseHelper().dismissProgress();
                }
            }

            // Shows the server's "message" field when the error body is JSON that has one; a null
            // body, non-JSON text or a missing field throws and falls back to the generic
            // status-code error.
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) throws JSONException {
                try {
                    String errorResponse = new String(responseBody);
                    JSONObject object = new JSONObject(errorResponse);
                    String message = object.getString("message");
                    getBaseHelper().showAlert(getString(R.string.dialog_sorry), message);

                } catch (Exception e) {
                    getBaseHelper().showRequestErrorQuietly(statusCode);
                } finally {
                    getBaseHelper().dismissProgress();
                }
            }
        });

    }

    /**
     * Turns the fetched session into the extras the content screen needs and starts it with
     * request code 100, the code onActivityResult checks.
     */
    private void startSessionContent(Session2 session) {
        String mySessionType;
        // The type is compared with the localized list labels; a type that matches neither label
        // is treated as "Public".
        if (session.getType().equals(getString(R.string.session_list_interactive))) {
            mySessionType = "Interactive";
        } else if (session.getType().equals(getString(R.string.session_list_selfpaced))) {
            mySessionType = "SelfPaced";
        } else {
            mySessionType = "Public";
        }

        String mySessionId = session.getId2();
        String courseBookLogoUrl = "";
        int screenRatio = AppUtils.getScreenRatio(this);
        boolean isAllowEditAfterSubmit = session.isAllowEditAfterSubmit();
        String clientShowResult = session.getClientShowResult();
        boolean isOfflineSession = false;
        String mSessionTitle = session.getTitle();
        final com.vallevel.domain.SessionAnim mSessionAnim = session.getAnim();
        final boolean mSessionIsPortrait = session.isPortrait();
        // The go-back type 6, the offline flag false and the empty logo URL are fixed for every
        // session opened from this screen.
        SessionContentV3Activity_
                .intent(this)
                .extra("mySessionId", mySessionId)
                .extra("mySessionType", mySessionType)
                .extra("screenRatio", screenRatio)
                .extra("sessionContentGoBackType", 6)
                .extra("isAllowEditAfterSubmit", isAllowEditAfterSubmit)
                .extra("clientShowResult", clientShowResult)
                .extra("isOfflineSession", isOfflineSession)
                .extra("courseBookLogoUrl", courseBookLogoUrl)
                .extra("mSessionTitle", mSessionTitle)
                .extra("mSessionAnim", mSessionAnim)
                .extra("mSessionIsPortrait", mSessionIsPortrait)
                .extra("mSessionExtend", session.buildExtend())
                .startForResult(100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the session screen triggers a refresh; a cancel or any other
        // request code leaves the list as it is.
        if (resultCode == RESULT_OK && requestCode == 100) {
            fetchStudentResponses();
        }
    }

    void closeActivity() {
        finish();
    }

    /**
     * Re-inflates the layout for the new configuration; in CertificateSessionsActivity_ this makes
     * onViewChanged look the views up again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setContentView(R.layout.activity_certificate_sessions);
    }

    /**
     * Must run before bindSessionList so the adapter sees current canClick flags; refreshSessions
     * keeps that order.
     */
    void updateClickableSessions() {
        for (CertificateSession session : certificateSessions) {
            session.setCanClick(isUnlocked(session));
        }
    }

    /**
     * A session is open if it has succeeded, if it has no prerequisite id, or if its prerequisite
     * is not in this certificate's list; otherwise it is open only when the prerequisite
     * succeeded. Example: A succeeded, B needs A, C needs B: A and B are open, and C stays locked
     * until B succeeds.
     */
    boolean isUnlocked(CertificateSession session) {
        if (session.isSuccess()) {
            return true;
        }

        CertificateSession lastSession = findSessionById(session.getPreSessionId());

        if (lastSession == null) {
            return true;
        } else {
            return lastSession.isSuccess();
        }
    }

    void refreshSessions() {
        updateClickableSessions();
        bindSessionList();
    }

    /**
     * The wait dialog shown here is dismissed at the end of bindSessionList.
     */
    void loadSessions() {
        getBaseHelper().showLoading("", getString(R.string.action_waiting));
        refreshSessions();
    }

    void bindSessionList() {
        // Clearing first keeps a reload from adding the new sessions after the old ones.
        mSessionAdapter.clear();
        mSessionAdapter.addSessions(certificateSessions);
        resizeListView();
        getBaseHelper().dismissProgress();
    }

    /**
     * With an empty student id the dialog is only dismissed and nothing is reloaded.
     */
    void fetchStudentResponses() {
        getBaseHelper().showLoading("", "");
        ApiClient client = getBaseHelper().createRequestBuilderWithCookies(true);
        if (myStudentId.isEmpty()) {
            getBaseHelper().dismissProgress();
        } else {
            // Fetches every certificate record of the student; onStudentResponses picks the one
            // for this certificate.
            String requestUrl = String.format(getBaseHelper().baseUrl + "api/certificate/student/%1$s", myStudentId);
            client.getRequest(requestUrl, new ResponseCallback() {
                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      byte[] responseBody) {

                    // Stays null if the body fails to parse, and onStudentResponses then treats
                    // the reply as having nothing to update.
                    List<CertificateStudentResponse> response = null;
                    try {
                        String responseStr = new String(responseBody);
                        GsonBuilder gsonb = new GsonBuilder();
                        gsonb.excludeFieldsWithoutExposeAnnotation(); //不对没有用@Expose注解的属性进行操作

                        Gson gson = gsonb.create();

                        Type collectionType = new TypeToken<List<CertificateStudentResponse>>() {
                        }.getType();
                        response = gson.fromJson(responseStr, collectionType);
                    } catch (Exception ex) {
                    }
                    onStudentResponses(response);
                }

                // A failed request only removes the dialog; the list on screen is kept.
                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      byte[] responseBody, Throwable error) {
                    getBaseHelper().dismissProgress();
                }
            });
        }
    }

    /**
     * Dismisses the dialog first, because loadSessions below shows a new one only when a match is
     * found.
     */
    void onStudentResponses(List<CertificateStudentResponse> responses) {
        getBaseHelper().dismissProgress();
        if (responses == null) {
            return;
        }

        CertificateStudentResponse newCertificateRes = null;
        // Matches by certificate id and takes the first hit; with no match the current data stays
        // untouched.
        for (CertificateStudentResponse response : responses) {
            if (response.getId().equals(certificateInfo.getId())) {
                newCertificateRes = response;
                break;
            }
        }

        if (newCertificateRes != null) {
            certificateInfo = newCertificateRes;
            certificateSessions = newCertificateRes.getSessions();
            // Sends the updated record out through BroadcastHelper before the list is rebuilt from
            // it.
            BroadcastHelper.sendCertificateData(this, newCertificateRes);

            loadSessions();
        }
    }

    /**
     * Sizes the list to show all rows at once by measuring one row layout and multiplying, so
     * every row is taken to be as tall as that template.
     */
    void resizeListView() {
        android.widget.LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) certificateSessionList
                .getLayoutParams();
        View item = getLayoutInflater().inflate(
                R.layout.item_course_book_info_lession_list, null);
        // Passing 0 for both specs means unspecified, so the row reports its natural height.
        item.measure(0, 0);
        // Example: rows of 120 px, dividers of 2 px and 5 sessions give 120*5 + 2*4 = 608 px; with
        // no sessions the max keeps the divider part at 0.
        params.height = item.getMeasuredHeight() * certificateSessions.size()
                + certificateSessionList.getDividerHeight()
                * Math.max(0, certificateSessions.size() - 1);
        certificateSessionList.setLayoutParams(params);
    }

    /**
     * Returns the first session whose sessionId equals id, or null for a null or empty id or when
     * none matches.
     */
    CertificateSession findSessionById(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        for (CertificateSession session : certificateSessions) {
            if (session.getSessionId().equals(id)) {
                return session;
            }
        }
        return null;
    }
}
