/*
 * Meeting screen built on the Zoom SDK's MeetingActivity that loads a student's live session from
 * a bound AIDL service, then keeps a SignalR hub connection open for it while the meeting runs.
 * initSession shows a progress dialog and binds AIDLService; on connection, loadSession reads
 * session, user and cookie JSON, builds the views, syncs cookies and calls onSessionReady, which
 * starts the hub and invokes StudentLogin. The hub fields, connectFuture, credentials and the
 * destroyed/reconnecting flags are shared between the connect, error and teardown paths. onDestroy
 * logs out, stops the hub, releases the wake lock and unbinds; leaving goes through ConfMgr and
 * ZmAssignHostMgr, and a small state field switches between lecture, exam and break panels.
 */
package com.vallevel.activity;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallevel.certificate.SessionAdapter;
import com.vallevel.core.AppUtils;
import com.vallevel.core.ApiClient;
import com.vallevel.core.RolePermissions;
import com.vallevel.domain.CookieEntry;
import com.vallevel.domain.LiveSessionInfo;
import com.vallevel.domain.StudentNote;
import com.vallevel.domain.UserInfo;
import com.vallevel.service.AIDLService;
import com.vallevel.standard.activity.IMainAidlInterface;
import com.vallevel.standard.activity.sdk.R;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestHandle;
import com.zipow.videobox.confapp.ConfMgr;
import com.zipow.videobox.confapp.ZmAssignHostMgr;
import com.zipow.videobox.view.panel.LeaveBtnAction;
import com.zipow.videobox.view.panel.LeaveMeetingType;

import cz.msebera.android.httpclient.cookie.Cookie;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import microsoft.aspnet.signalr.client.Action;
import microsoft.aspnet.signalr.client.ErrorCallback;
import microsoft.aspnet.signalr.client.InvalidStateException;
import microsoft.aspnet.signalr.client.Platform;
import microsoft.aspnet.signalr.client.SignalRFuture;
import microsoft.aspnet.signalr.client.http.CookieCredentials;
import microsoft.aspnet.signalr.client.http.android.AndroidPlatformComponent;
import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.hubs.HubProxy;

import us.zoom.sdk.MeetingActivity;

public class LiveMeetingActivity extends MeetingActivity {
    /**
     * Captured in initServices before any dialog changes orientation; the setRequestedOrientation
     * override accepts only this value.
     */
    protected int savedOrientation;
    public ApiClient sessionStore;
    public ProgressDialog progressDialog;
    public PersistentCookieStore cookieStore;
    public RequestHandle currentRequest = null;
    /**
     * Static and shared by every instance, keyed by toast length, so at most one toast per length
     * is on screen at a time.
     */
    public static HashMap<String, Toast> toastMap = new HashMap();
    HubProxy hubProxy = null;
    HubConnection hubConnection = null;
    /**
     * Settled by whichever comes first, the connected callback or the start task's done; until it
     * is done, hub errors are routed into it instead of triggering a reconnect.
     */
    SignalRFuture<Void> connectFuture;
    /**
     * Filled by addCookies from the synced cookie store and attached to the connection on each
     * connectHub call.
     */
    final CookieCredentials credentials = new CookieCredentials();

    /**
     * Returns true only if the service is bound, the live session JSON parses, and the settings
     * path, user info and cookie list all load; a failed session parse leaves the result false
     * while the later steps still run, and any later failure resets it to false.
     */
    boolean loadUserSession() {
        boolean result = false;
        if (mainService == null) {
            return false;
        }

        try {
            LiveSessionInfo session = AppUtils.fromJson(mainService.getLiveSession(), LiveSessionInfo.class);
            studentToken = session.getStudentToken();
            liveLabel = session.getLiveLabel();
            sessionName = session.getSessionName();
            result = true;
        } catch (Exception e) {

        }

        try {
            serverUrl = mainService.getSystemSettingPath();
        } catch (Exception e) {
            result = false;
        }
        try {
            userInfo = AppUtils.fromJson(mainService.getUserInfo(), UserInfo.class);
        } catch (Exception e) {
            result = false;
        }
        try {
            // The new store replaces cookieStore only after every entry is added, so a parse
            // failure keeps the store created by initServices.
            PersistentCookieStore newStore = new PersistentCookieStore(LiveMeetingActivity.this);
            List<CookieEntry> entries = (List<CookieEntry>) AppUtils.fromJsonType(this.mainService.getCookieStore(), new TypeToken<List<CookieEntry>>() {
            }.getType());
            for (CookieEntry entry : entries)
                newStore.addCookie(entry);

            cookieStore = newStore;
        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    /**
     * Does nothing without a student token. If proxy creation throws, the error is put on the
     * fresh connectFuture but connectHub is still called.
     */
    void setupHub() {
        if (!hasToken()) return;

        Platform.loadPlatformComponent(new AndroidPlatformComponent());
        connectFuture = new SignalRFuture<Void>();
        hubConnection = new HubConnection(serverUrl);
        try {
            hubProxy = hubConnection.createHubProxy("ExamHub");
        } catch (InvalidStateException e) {
            connectFuture.triggerError(e);
        }
        connectHub();
    }

    private boolean destroyed = false;
    private boolean reconnecting = false;

    /**
     * Each call re-attaches credentials, starts the connection and registers its callbacks. A hub
     * error after connectFuture is done counts as a lost connection: while the activity is not
     * destroyed it shows connect_fail the first time and connect_fail_reconnect while a reconnect
     * is pending, then calls connectHub again. Example: drop after login shows connect_fail and
     * sets reconnecting; a second error before the next start succeeds shows
     * connect_fail_reconnect; a successful start logs in and clears the flag.
     */
    void connectHub() {
        if (!hasToken()) return;

        hubConnection.setCredentials(credentials);
        SignalRFuture<Void> connectTask = hubConnection.start();
        hubConnection.connected(new Runnable() {
            @Override
            public void run() {
                connectFuture.setResult(null);
            }
        });
        hubConnection.error(new ErrorCallback() {
            @Override
            public void onError(Throwable throwable) {
                if (!connectFuture.isDone())
                    connectFuture.triggerError(throwable);
                else {
                    if (isActive()) {
                        showToastMessage(getString(reconnecting ? R.string.connect_fail_reconnect : R.string.connect_fail));
                        LiveMeetingActivity.this.reconnecting = true;
                        reconnectHub();
                    }
                }
            }
        });

        connectTask.done(new Action<Void>() {
            @Override
            public void run(Void aVoid) throws Exception {
                connectFuture.setResult(null);
                studentLogin();
                reconnecting = false;
            }

        });

        connectTask.onError(new ErrorCallback() {
            @Override
            public void onError(Throwable throwable) {
                connectFuture.triggerError(throwable);
            }
        });
    }

    /**
     * Plain alias for leaveConference.
     */
    void retryLeave() {
        LiveMeetingActivity.this.leaveConference();
    }

    /**
     * StudentLogout must run before hubProxy is cleared, because studentLogout returns early when
     * the proxy is null; exceptions from stop are ignored.
     */
    void disconnectHub() {
        if (!hasToken()) return;

        studentLogout();


        if (hubConnection != null && hubProxy != null) {
            hubProxy = null;
            try {
                hubConnection.stop();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Reconnect reuses connectHub on the existing connection and future rather than rebuilding
     * them through setupHub.
     */
    void reconnectHub() {
        connectHub();
    }

    public void dismissProgress() {
        hideProgress();
    }

    boolean isActive() {
        return !destroyed;
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_live_meeting_content;
    }

    /**
     * Session loading starts only once the AIDL binder arrives; disconnection is not handled.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            mainService = IMainAidlInterface.AidlStub.asInterface(iBinder);
            loadSession();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };

    /**
     * initServices runs first to record savedOrientation and create sessionStore; loadUserSession
     * then may replace cookieStore. Cookies go into the hub credentials before onSessionReady, so
     * setupHub connects with them. If the session cannot be loaded, the progress dialog is closed
     * and the meeting is left.
     */
    void loadSession() {
        initServices();
        if (loadUserSession()) {
            setupViews();
            final List<Cookie> cookies = cookieStore.getCookies();

            AppUtils.syncCookies(LiveMeetingActivity.this, cookies, new AppUtils.Callback() {
                @Override
                public void onComplete() {
                    addCookies(cookies);
                    onSessionReady();
                }
            });


        } else {
            dismissProgress();
            leaveConference();
        }
    }

    /**
     * Copies only each cookie's name and value into the SignalR credentials.
     */
    public void addCookies(List<Cookie> cookies) {
        for (int i = 0; i < cookies.size(); i++) {
            credentials.addCookie(cookies.get(i).getName(), cookies.get(i).getValue());
        }

    }

    public void initServices() {
        savedOrientation = getRequestedOrientation();
        sessionStore = new ApiClient(this);
        cookieStore = new PersistentCookieStore(this);
    }

    PowerManager.WakeLock wakeLock = null;
    boolean isTeacher = false;

    private void resetFlags() {
    }

    // Clears FLAG_FULLSCREEN on the window.
    private void applyWindowFlags() {
        getWindow().setFlags(-1025, 0x00000400);
    }

    @Override
    protected boolean isSensorOrientationEnabled() {
        return false;
    }

    @Override
    protected boolean isAlwaysFullScreen() {
        return false;
    }

    /**
     * The progress dialog shown here stays up until onSessionReady or the failure branch of
     * loadSession dismisses it.
     */
    protected void initSession() {
        showProgress("", "");
        this.bindService(new Intent(LiveMeetingActivity.this, AIDLService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        applyWindowFlags();
    }

    /**
     * Skips the call when the requested orientation is already current; the override below still
     * drops any value other than savedOrientation.
     */
    public void setOrientation(int orientation) {
        if (orientation != getRequestedOrientation())
            setRequestedOrientation(orientation);
    }

    void showToastMessage(String message) {
        showToast(message, Toast.LENGTH_SHORT);
    }

    public void showProgress(String title, String message) {
        showProgressDialog(title, message, false);
    }

    /**
     * Calls hideProgress first; the existing dialog is reused only if it is still set afterwards.
     * Cancelling a cancelable dialog cancels currentRequest when one is set. A null or empty
     * message hides the progress text. It then requests the current screen orientation, which the
     * override applies only when it equals savedOrientation.
     */
    public void showProgressDialog(String title, String message, boolean cancelable) {
        hideProgress();
        try {
            if (!isFinishing()) {
                if (progressDialog == null) {
                    progressDialog = ProgressDialog.show(this, title, message, true, cancelable);
                    progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x000000));
                    progressDialog.setContentView(R.layout.progressdialog);
                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            RequestHandle request = LiveMeetingActivity.this.currentRequest;
                            if (request != null) {
                                request.cancel(true);
                            }
                        }
                    });
                } else {
                    progressDialog.setTitle(title);
                    progressDialog.setMessage(message);
                    progressDialog.setCancelable(cancelable);
                    progressDialog.show();
                }
                TextView progressText = progressDialog.getWindow().findViewById(R.id.progressText);
                if (message == null || message.equals("")) {
                    progressText.setText("");
                    progressText.setVisibility(View.GONE);
                } else {
                    progressText.setText(message);
                    progressText.setVisibility(View.VISIBLE);
                }
                setOrientation(AppUtils.getScreenOrientation(this));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels any earlier toast of the same length before showing the new one, under the map's
     * lock. Example: two quick LENGTH_SHORT calls both use key "0", so the second cancels the
     * first.
     */
    public void showToast(String message, int length) {

        try {
            Toast t = null;

            synchronized (LiveMeetingActivity.toastMap) {

                try {
                    if (toastMap.containsKey(Integer.toString(length))) {
                        toastMap.get(Integer.toString(length)).cancel();
                    }
                } catch (Exception e) {
                }

                t = Toast.makeText(this, message, length);
                toastMap.put(Integer.toString(length), t);
                t.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Only the orientation saved when the session was loaded is applied.
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        if (requestedOrientation != savedOrientation) {
            return;
        }
        super.setRequestedOrientation(requestedOrientation);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resetFlags();
        overridePendingTransition(0, 0);
    }


    /**
     * destroyed is set first so errors raised while the hub stops do not start a reconnect. The
     * hub is logged out and stopped before super.onDestroy, and the service is unbound after it.
     */
    @Override
    public void onDestroy() {
        destroyed = true;
        disconnectHub();
        PowerManager.WakeLock wl = wakeLock;
        if (wl != null) {
            wl.release();
        }
        System.gc();
        super.onDestroy();
        unbindService(serviceConnection);
    }

    /**
     * Back from any panel returns to the waiting state; back while already waiting opens the
     * leave-meeting UI.
     */
    @Override
    public void onBackPressed() {
        if (viewState != STATE_WAITING)
            showWaitingState();
        else {
            requestLeave();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        applyWindowFlags();
    }

    /**
     * Expects the view fields to be set before it runs. Acquires a bright-screen wake lock that
     * onDestroy releases, and gives sessionStore the cookie store loaded from the service.
     * Subtitle and topic are hidden only for an empty string; a null value leaves them visible.
     * Users with the teacher role see the end-meeting label on the leave button.
     */
    void setupViews() {
        Typeface boldFont = Typeface.createFromAsset(getAssets(), "website/fonts/Lato-Black.ttf");
        typeLabel.setTypeface(boldFont);
        leaveButton.setTypeface(boldFont);
        statusText.setTypeface(boldFont);

        destroyed = false;
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "SampleApp:MyActivity");
        wakeLock.acquire();

        sessionStore.setCookieStore(cookieStore);

        lessonList = new ArrayList<StudentNote>();
        lessonAdapter = new SessionAdapter(this);

        sessionList.setAdapter(lessonAdapter);

        updateBadge();
        sessionSubtitle.setVisibility("".equals(liveLabel) ? View.GONE : View.VISIBLE);
        sessionSubtitle.setText(liveLabel);
        sessionTopic.setVisibility("".equals(sessionName) ? View.GONE : View.VISIBLE);
        sessionTopic.setText(sessionName);
        messageInput.setText("");
        isTeacher = RolePermissions.hasRole(userInfo, "teacher");
        if (isTeacher)
            leaveButton.setText(R.string.zm_bo_btn_end_meeting);
    }

    ListView sessionList;

    SessionAdapter lessonAdapter;

    TextView typeLabel;
    Button leaveButton;
    TextView sessionTopic;
    TextView sessionSubtitle;
    EditText messageInput;
    TextView statusText;
    List<StudentNote> lessonList;

    Button lessonCountBadge;

    /**
     * Null or empty list hides the badge; otherwise it shows the count, e.g. three notes show "3".
     */
    void updateBadge() {
        if (lessonList == null || lessonList.size() == 0) {
            lessonCountBadge.setText("");
            lessonCountBadge.setVisibility(View.GONE);
        } else {
            lessonCountBadge.setText(String.valueOf(lessonList.size()));
            lessonCountBadge.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStartShare() {

    }

    @Override
    protected void onStopShare() {

    }

    /**
     * Null or empty token makes setupHub, connectHub and disconnectHub return without acting.
     */
    boolean hasToken() {
        return !TextUtils.isEmpty(studentToken);
    }

    @Override
    public boolean canSwitchAudioSource() {
        return false;
    }

    /**
     * Sends the student token to the hub's StudentLogin method; success and failure results are
     * ignored. Called from the start task's done callback, so it runs again after each successful
     * reconnect.
     */
    void studentLogin() {
        if (hubConnection == null || hubProxy == null) return;

        hubProxy.invoke("StudentLogin", studentToken).done(new Action() {
            @Override
            public void run(Object o) throws Exception {

            }
        }).onError(new ErrorCallback() {
            @Override
            public void onError(Throwable throwable) {

            }
        });
    }

    /**
     * Sends the same token to StudentLogout; results are ignored and nothing waits for the call
     * before the connection is stopped.
     */
    void studentLogout() {
        if (hubConnection == null || hubProxy == null) return;

        hubProxy.invoke("StudentLogout", studentToken).done(new Action() {
            @Override
            public void run(Object o) throws Exception {

            }
        }).onError(new ErrorCallback() {
            @Override
            public void onError(Throwable throwable) {

            }
        });
    }

    ImageButton backButton;
    Button retryButton;

    String serverUrl;
    String studentToken;
    String liveLabel;
    String sessionName;
    UserInfo userInfo;

    /**
     * Starts the hub before closing the progress dialog, then hides the retry button and the
     * lesson badge regardless of what updateBadge showed in setupViews.
     */
    void onSessionReady() {
        setupHub();
        dismissProgress();
        retryButton.setVisibility(View.GONE);
        lessonCountBadge.setVisibility(View.GONE);
    }

    /**
     * Restores savedOrientation before dismissing, and clears the field so the next
     * showProgressDialog builds a new dialog.
     */
    public void hideProgress() {
        try {
            if (progressDialog != null) {
                setOrientation(savedOrientation);
                progressDialog.dismiss();
                progressDialog = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    IMainAidlInterface mainService;


    /**
     * Opens the SDK's leave-meeting UI with the normal meeting leave type.
     */
    void requestLeave() {
        showLeaveMeetingUI(new com.zipow.videobox.view.panel.a_2<>(LeaveMeetingType.NORMAL_MEETING_LEAVE));
    }

    /**
     * Teachers leave through leaveMeeting. Students report leave reason 8 when the conference
     * status is 8 or 9 and reason 1 otherwise, then leave with the normal leave button action; any
     * exception is swallowed.
     */
    public void leaveConference() {
        try {
            if (isTeacher) {
                leaveMeeting();
            } else {
                int confStatus = ConfMgr.getInstance().getConfStatus();
                if (confStatus != 8 && confStatus != 9) {
                    ConfMgr.getInstance().notifyConfLeaveReason(String.valueOf(1), true);
                } else {
                    ConfMgr.getInstance().notifyConfLeaveReason(String.valueOf(8), true);
                }
                ZmAssignHostMgr.getInstance().leaveMeetingWithBtnAction(this, LeaveBtnAction.NORMAL_LEAVE_MEETING_BTN);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reports leave reason 1 unconditionally before leaving; exceptions are swallowed.
     */
    void leaveMeeting() {
        try {
            ConfMgr.getInstance().notifyConfLeaveReason(String.valueOf(1), true);
            ZmAssignHostMgr.getInstance().leaveMeetingWithBtnAction(this, LeaveBtnAction.NORMAL_LEAVE_MEETING_BTN);
        } catch (Exception e) {

        }
    }

    void onStopAction() {
        showWaitingState();
    }

    void onBackPressedAction() {
        showWaitingState();
    }

    /**
     * viewState starts at STATE_WAITING, and the navigation handlers below reset to it.
     */
    private static final int STATE_WAITING = 1;
    private static final int STATE_LECTURE = 2;
    private static final int STATE_EXAM = 3;
    private static final int STATE_BREAK = 4;
    private int viewState = STATE_WAITING;

    void onLeaveClick() {
        showWaitingState();
    }

    void onEnd() {
        showWaitingState();
    }

    void onExitClick() {
        showWaitingState();
    }

    void onHiddenAction() {
    }

    void onBackAction() {
        showWaitingState();
    }

    void onReady() {
    }

    void onPauseAction() {
    }

    void onIdleAction() {
    }

    /**
     * Most of the action handlers above funnel into this state.
     */
    void showWaitingState() {
        viewState = STATE_WAITING;
        updateViewState();

    }

    void showLectureState() {
        viewState = STATE_LECTURE;
        updateViewState();

    }

    void showExamState() {
        viewState = STATE_EXAM;
        updateViewState();

    }

    void showBreakState() {
        viewState = STATE_BREAK;
        updateViewState();

    }

    /**
     * Labels are refreshed on every change, all three panels are hidden, and only the one matching
     * viewState is shown; the waiting state shows none of them.
     */
    void updateViewState() {
        typeLabel.setText(AppUtils.getLocalizedString(R.string.live_session_type, this));
        leaveButton.setText(AppUtils.getLocalizedString(R.string.live_session_leave, this));

        lectureView.setVisibility(View.GONE);
        examView.setVisibility(View.GONE);
        breakView.setVisibility(View.GONE);

        switch (viewState) {
            case STATE_LECTURE:
                lectureView.setVisibility(View.VISIBLE);

                break;

            case STATE_EXAM:
                examView.setVisibility(View.VISIBLE);

                break;

            case STATE_BREAK:
                breakView.setVisibility(View.VISIBLE);

                break;
        }
    }

    View lectureView;
    View examView;
    View breakView;

}
