package com.vallevel.activity.zoom;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.vallevel.certificate.ContentAdapter;
import com.vallevel.activity.EPubActivity_;
import com.vallevel.activity.view.PopupManager;
import com.vallevel.core.AppUtils;
import com.vallevel.core.EQLApplication;
import com.vallevel.core.ActivityDialogHelper;
import com.vallevel.core.ResponseCallback;
import com.vallevel.core.RolePermissions;
import com.vallevel.core.SoftKeyboardResizer;
import com.vallevel.core.SwipeDetector;
import com.vallevel.core.zoom.SessionZoomBaseActivity;
import com.vallevel.domain.Question2;
import com.vallevel.domain.RecordItem;
import com.vallevel.domain.Refreshable;
import com.vallevel.domain.Session2;
import com.vallevel.myEnum.QuestionType;
import com.vallevel.paint.EQ_PaintView;
import com.vallevel.standard.SoundRecorder.SoundRecordController;
import com.vallevel.standard.activity.sdk.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.cookie.Cookie;
import cz.msebera.android.httpclient.entity.StringEntity;

import de.tavendo.autobahn.WebSocketException;
import de.tavendo.autobahn.e;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import microsoft.aspnet.signalr.client.SignalRFuture;
import microsoft.aspnet.signalr.client.http.CookieCredentials;
import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.hubs.HubProxy;
import microsoft.aspnet.signalr.client.hubs.SubscriptionHandler1;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SessionContentV3Activity extends SessionZoomBaseActivity implements SoftKeyboardResizer.ResizeHost, Refreshable {

    Animation alphaInNoDurationAnim;

    Animation alphaInNoDurationReverseAnim;

    Animation alphaOutReverseAnim;

    Animation alphaInAnim;

    Animation beginHideAnim;

    Animation fadeInAnimation2;

    Animation animFlip;

    Animation animFlipReverse;

    Animation hideAnim;

    View footerView;

    View errorView;

    View coverHolder;

    ImageView iconImage;

    View backView;

    View headerView;

    TextView backText;

    View loadingView;

    RelativeLayout contentLayout;
    ImageView audioImage;
    RelativeLayout questionLayout;
    EQ_PaintView paintView;
    EQ_PaintView overlayPaintView;
    View bottomView;
    View footerView2;
    View bottomViewE;
    private RelativeLayout pageLayout;
    RelativeLayout webBarLayout;
    WebView primaryWebView;
    RelativeLayout canvasLayout;
    WebView secondaryWebView;

    RelativeLayout upperPanelLayout;
    RelativeLayout panelLayout;
    ViewGroup audioListContainer;

    ImageView audioBtn;
    TextView titleText;
    TextView infoText;
    ProgressBar progressBar;
    View contentContainer2;
    RecyclerView recyclerView;
    LinearLayout bottomBar3;
    View anchorView;
    LinearLayout toolLayout;
    View extraPanel;
    View controlBar;

    View dimOverlay;
    NestedScrollView scrollView;

    ViewGroup audioListContainer2;
    View tabPrimary;
    View paintInIndicator;
    View demoButton;
    View commentButton;
    View recordButton;
    View seekBarView;
    View trashView;
    View languageBar;
    RelativeLayout trashLayout;
    ViewGroup fileContainer;

    ViewGroup fileEmptyState;
    View docIcon;
    ViewGroup imageListContainer;
    private e socketClient;
    final CookieCredentials cookieCredentials = new CookieCredentials();
    HubConnection hubConnection;
    HubProxy hubProxy;
    SignalRFuture<Void> hubStartFuture;

    boolean documentMode;
    int backgroundColor;
    ViewGroup contentGroup;
    private final Handler mainHandler = new Handler();
    String contentUrl;
    String serverHost;
    String serverPort;
    GestureDetector gestureDetector;
    List<Object> fileItems;
    List<Question2> questions;
    ImageLoader imageLoader;

    ContentAdapter answerList;
    Question2 currentQuestion;
    Question2 secondaryQuestion;
    Question2 currentQuestion2;
    boolean autoAdvance;
    String pendingUrl;
    Object pendingExtra;
    Object pendingResult;
    private boolean connectFailShown;
    private ProgressDialog progressDialog;
    private String currentAudioPath;
    private String fileList;
    PowerManager.WakeLock wakeLock;
    boolean busyFlag;
    boolean validPort;
    Integer currentIndex = -1;
    String correctAnswer = "";

    long lastTimestamp;
    private boolean isReconnecting;
    boolean contentActive;

    private String currentUrl2;
    Integer attemptCount;
    private String audioMimeType;

    int primaryMode;
    int secondaryMode;

    Boolean audioEnabled = true;

    private SoundRecordController soundRecorder;

    List<View> documentViews;

    private RelativeLayout recordLayout;

    private boolean canceled;


    /**
     * Looks up the values that the questions map to str1 and str2 and compares them as numbers.
     * Returns false when there are no questions, a key is empty, either value is not found, or
     * only one value contains a decimal point.
     */
    private boolean isNumberLess(String str1, String str2) {
        if (questions == null || TextUtils.isEmpty(str1) || TextUtils.isEmpty(str2)) {
            return false;
        }

        String opt1 = "";
        String opt2 = "";
        for (int i = 0; i < questions.size(); i++) {
            Question2 question = questions.get(i);
            String op1 = question.findValue(i, str1);
            if (!TextUtils.isEmpty(op1))
                opt1 = op1;
            String op2 = question.findValue(i, str2);
            if (!TextUtils.isEmpty(op2))
                opt2 = op2;

            // Until both values are found, a later question's non-empty value replaces an earlier
            // one for the same key.
            if (!TextUtils.isEmpty(opt1) && !TextUtils.isEmpty(opt2))
                break;
        }

        if (TextUtils.isEmpty(opt1) || TextUtils.isEmpty(opt2))
            return false;

        // both values must be of the same kind (integer or decimal)
        if (!opt1.contains(".") == !opt2.contains(".")) {
            // Compared as floats, so "9" < "10" holds although it fails as text. "2.5" against "3"
            // never gets here because of the decimal-point check.
            return Float.valueOf(opt1) < Float.valueOf(opt2);
        }
        return false;
    }

    /**
     * Null, empty, about:blank and any page under the bundled loading folder all count as no
     * content.
     */
    private boolean isBlankUrl(String url) {
        return url == null || url.isEmpty()
                || url.equals("file:///android_asset/loading/loading.html")
                || url.equals("about:blank")
                || url.startsWith("file:///android_asset/loading/");
    }

    /**
     * Creates the storage root and its Temp folder when missing. The mkdirs results are not
     * checked before the path is returned.
     */
    private String getTempDir() {
        String dir = AppUtils.getStoragePath(this);
        File f = new File(dir);
        if (!f.exists())
            f.mkdirs();
        dir += "/Temp";
        File f2 = new File(dir);
        if (!f2.exists())
            f2.mkdirs();
        return dir;
    }

    /**
     * Does nothing without the questionRecordSubmit permission. The confirm dialog appears only if
     * at least one row passes isBlankItem and has a local file. documentViews is rebuilt on each
     * call.
     */
    private void confirmSubmitRecords() {
        if (!RolePermissions.isAllowed("questionRecordSubmit")) {
            return;
        }

        refreshFileList();
        documentViews = new ArrayList<>();
        for (int i = 0; i < fileContainer.getChildCount(); i++) {
            View v = fileContainer.getChildAt(i);
            Object tag = v.getTag();
            if (isBlankItem(tag)) {
                String path = AppUtils.findLocalFile(this, ((RecordItem) tag).getFileName(), false);
                if (path != null) {
                    documentViews.add(v);
                }
            }
        }
        if (documentViews.size() > 0) {
            getBaseHelper().showConfirm(getString(R.string.dialog_prompt), getString(R.string.file_submit_alert),
                    getString(R.string.operation_yes), getString(R.string.operation_no),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // "Yes" restarts the upload sequence at index 0. "No" has no listener
                            // and only closes the dialog.
                            getBaseHelper().showProgress("", "");
                            resetToFirstPage();
                        }
                    }, null);
        }
    }

    void goPreviousPage() {
        // With audio disabled and attemptCount above 1, this defers to onResumeHook instead of
        // changing the page.
        if (!this.audioEnabled && attemptCount - 1 > 0) {
            onResumeHook();
            return;
        }

        if (contentMode.equals("Interactive"))
            return;
        if (questions == null) {
            return;
        }
        int dir = findPreviousValidIndex(currentIndex);
        // An index outside the question list means there is no earlier question, so the user gets
        // a toast and nothing else.
        if (dir < 0 || dir >= questions.size()) {
            getBaseHelper().showToast(getString(R.string.activity_session_content_v3_no_pre),
                    Toast.LENGTH_LONG);
            return;
        }
        showItem(dir);
    }

    /**
     * The control bar is enabled only when the caller allows it, the active view is editable or in
     * mode 2 (Interactive only), and the question is not a Game in Interactive mode. A type that
     * does not parse leaves quesType null and blocks nothing.
     */
    void updateButtonsState(boolean ctrlEnabled) {
        QuestionType quesType = null;
        try {
            quesType = Enum.valueOf(QuestionType.class, currentQuestion2.getType());
        } catch (Exception exp) {
        }

        boolean enable2 = true;
        if (contentMode.equals("Interactive")) {
            enable2 = isEditable();
            if (this.audioEnabled) {
                if (primaryMode == 2)
                    enable2 = true;
            } else {
                if (secondaryMode == 2)
                    enable2 = true;
            }
        }
        // Example: Interactive, not editable, audioEnabled with primaryMode 2 gives enable2 =
        // true. If the question is a Game, the bar is still disabled.
        ctrlEnabled = enable2
                && !(contentMode.equals("Interactive")
                && quesType != null && quesType
                .equals(QuestionType.Game))
                && ctrlEnabled;
        controlBar
                .setEnabled(ctrlEnabled);
        controlBar
                .setAlpha(ctrlEnabled ? 1.0f : 0.6f);

        // Drawing ignores ctrlEnabled. Only the active paint view is updated, and the other keeps
        // its previous canDraw value.
        if (this.audioEnabled) {
            enable2 = primaryMode == 2
                    || isEditable();
            paintView.canDraw = enable2;
        } else {
            enable2 = secondaryMode == 2
                    || isEditable();
            overlayPaintView.canDraw = enable2;
        }
    }

    void hideOverlay() {
        loadingView.setAlpha(0);
        loadingView.setEnabled(false);
        setLoadingVisible2(true);
        loadingView.setVisibility(View.GONE);
    }

    void registerDisplayModeHandler() {
        if (hubConnection == null || hubProxy == null) {
            return;
        }
        // Mode 2 turns document mode on and any other value turns it off. The flag is set in the
        // hub callback, and the view update is posted to the UI thread.
        hubProxy.on("SetDisplayMode", new SubscriptionHandler1<Integer>() {
            @Override
            public void run(Integer mode) {
                documentMode = mode.intValue() == 2;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateVideoView(documentMode, true);
                    }
                });
            }
        }, Integer.class);
    }

    /**
     * Rewinds only when play(...) returns true for the local record file.
     */
    void stopSoundPlayback() {
        if (soundRecorder != null) {
            if (soundRecorder.play(null, this.buildRecordFileName(), 0)) {
                soundRecorder.seekTo(0.0f);
            }
        }
    }

    void startLoadAnimation() {
        bottomBar3.startAnimation(this.beginHideAnim);
    }

    /**
     * Throttles connection-failure handling to at most once per 5000 ms since lastTimestamp. For
     * example, a call 2000 ms after the last one is retried in 3000 ms. An invalid session ends
     * the chain, including retries already scheduled.
     */
    void scheduleReconnect(final boolean reconnect) {

        if (!isSessionValid()) {
            return;
        }

        boolean needConnect = false;

        if (reconnect) {
            long elapsed = new Date().getTime() - lastTimestamp;
            if (elapsed < 5000) {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scheduleReconnect(reconnect);
                    }
                }, 5000 - elapsed);
            } else {
                needConnect = true;
                lastTimestamp = new Date().getTime();
                this.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopHeartBeat();
                    }
                }, 5000);
            }
        } else {
            // Sets isReconnecting so that later close callbacks, which pass this flag back in,
            // take the throttled path above.
            needConnect = true;
            isReconnecting = true;
            this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    stopHeartBeat();
                }
            });
        }

        if (needConnect) {
            // The first failure shows connect_fail and every later one shows
            // connect_fail_reconnect.
            showMessage(getString(!connectFailShown ? R.string.connect_fail : R.string.connect_fail_reconnect));
            connectFailShown = true;
        }
    }

    void dismissOverlay() {
        hideOverlay();
    }

    void refreshPageState() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateFlags(true, false, false, false);
            }
        });
    }

    void stopSoundPlaybackFile() {
        if (soundRecorder != null) {
            if (soundRecorder.play(getBaseHelper().baseUrl + currentQuestion2.getRecordPath(), null, 0)) {
                soundRecorder.seekTo(0.0f);
            }
        }
    }

    void onHookC() {
    }

    /**
     * Runs the logout steps around the shutdown that disconnectHubAndSocket also performs.
     * hubProxy is nulled first, so registerDisplayModeHandler finds no proxy afterwards.
     * Exceptions from stopping are ignored so the socket step still runs, and socketClient is
     * always cleared.
     */
    void disconnectSocket() {
        startStudentLogout();
        if (hubConnection != null && hubProxy != null) {
            hubProxy = null;
            try {
                hubConnection.stop();
            } catch (Exception localException) {
            }
        }
        if (socketClient != null) {
            sendStudentLogout();
            try {
                socketClient.d();
            } catch (Exception localException1) {
            }
            socketClient = null;
        }
    }

    /**
     * Counts records that still pass isBlankItem after syncing. Zero means success. Otherwise the
     * warning uses the singular text for 1 and the plural text for any other count, e.g.
     * img_submit_failed2 with "3".
     */
    void submitSoundRecords() {
        getBaseHelper().hideProgress();
        syncFileStates();
        int i = 0;
        for (RecordItem item : getCurrentImages()) {
            if (isBlankItem((Object) item)) {
                ++i;
            }
        }

        if (i == 0) {
            notifyQuestionChanged(currentQuestion2.getId());
            getBaseHelper().showToast(getResources().getString(R.string.sound_record_submit_success), Toast.LENGTH_SHORT);
        } else {
            getBaseHelper().showAlert(getString(R.string.dialog_warning)
                    , i == 1 ? String.format(getResources().getString(R.string.img_submit_failed1), String.valueOf(i)) : String.format(getResources().getString(R.string.img_submit_failed2), String.valueOf(i))
            );
        }
    }

    void hideStatusLayout() {
        stopRecorder();
    }

    /**
     * Runs only with a current question. contentActive is cleared before launching. Failures in
     * the launch and in addView are swallowed separately, so addView is tried even when the launch
     * fails.
     */
    public void openEPubViewer() {
        if (currentQuestion != null) {
            String url = currentAudioPath;
            String filename = fileList;
            contentActive = false;
            try {
                EPubActivity_.intent(this)
                        .extra("url", url)
                        .extra("fileName", filename)
                        .extra("fileNamePrefix", getFileNamePrefix())
                        .extra("isPortrait", isPortrait)
                        .start();
            } catch (Exception ex) {

            }

            try {
                primaryWebView.addView(recordLayout);
            } catch (Exception ex) {

            }
        }
    }

    void disconnectHubAndSocket() {
        if (hubConnection != null && hubProxy != null) {
            hubProxy = null;
            try {
                hubConnection.stop();
            } catch (Exception localException) {
            }
        }
        if (socketClient != null) {
            try {
                socketClient.d();
            } catch (Exception localException1) {
            }
            socketClient = null;
        }
    }

    void onHookD() {
    }

    void resetStatusLayout() {
        hideStatusLayout();
    }

    public void connectWebSocket() {

        socketClient = new e();

        String url = String.format("ws://%1$s:%2$s",
                serverHost,
                Integer.valueOf(serverPort) + 1);

        // Each stored cookie is passed on as a name/value header pair.
        List<Cookie> cookies = this.getOrLoadCookieStore().getCookies();
        List<BasicNameValuePair> headers = new ArrayList<>();
        for (int i = 0; i < cookies.size(); i++) {
            headers.add(new BasicNameValuePair(cookies.get(i).getName(), cookies.get(i).getValue()));
        }


        try {
            de.tavendo.autobahn.u opts = new de.tavendo.autobahn.u();
            socketClient.a(
                    url,
                    null,
                    new de.tavendo.autobahn.f() {
                        @Override
                        public void a() {
                            startWorkerThread();
                            sendHeartBeat();
                        }

                        @Override
                        public void a(int code, String reason) {
                            // Hands over the current isReconnecting value, so the first close
                            // after a normal start goes through the immediate branch of
                            // scheduleReconnect.
                            scheduleReconnect(isReconnecting);
                        }

                        @Override
                        public void a(String payload) {
                            handleServerEvent(payload);
                        }

                        @Override
                        public void c(byte[] payload) {
                            if (payload != null) {
                                // Bytes are decoded with the platform default charset, here and in
                                // the callback below.
                                String pong = new String(payload);
                                Log.d("webSocketHeartBeat", "                               pong:" + pong);
                                removeFromQuestionOrder(pong);
                            }
                        }

                        @Override
                        public void d(byte[] payload) {
                            handleServerEvent(new String(payload));
                        }
                    },

                    opts,
                    headers);
        } catch (WebSocketException ex) {
            ex.printStackTrace();
        }
    }

    void hideDialogs() {
        PopupManager.hideAll();
    }

    /**
     * Layout changes in the list can change its size without a scroll, so both events refresh the
     * scroll buttons.
     */
    void setScrollListeners() {
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView p1, int p2, int p3, int p4, int p5) {
                updateScrollButtons();
            }
        });

        recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int p2, int p3, int p4, int p5, int p6, int p7, int p8, int p9) {
                updateScrollButtons();
            }
        });
    }

    void resetSubmitState() {
        if (!canProceedToNext()) {
            return;
        }
        currentQuestion2.setRecord("");
        updateRecordingUi();
    }

    void clearAndReload() {
        getBaseHelper().showProgress("","");
        exportCourseBookAnswer();
    }

    public void hideProgressDialog() {
        try {
            if (progressDialog != null) {
                progressDialog.hide();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * The order of setup calls is kept. refreshViews and the keyboard resizer run only after
     * syncCookies reports done.
     */
    void initSessionData() {
        updateFileList();
        setupLayout();
        initViews();
        initViews2();
        applyFonts();
        onHookD();
        initWebViews();
        final List<Cookie> cookies = getOrLoadCookieStore().getCookies();
        // The cookie list is captured before the sync so that the same list is stored afterwards.
        AppUtils.syncCookies(this, cookies, new AppUtils.Callback() {
            @Override
            public void onDone() {
                storeCookies(cookies);
                refreshViews();
                SoftKeyboardResizer.attach(SessionContentV3Activity.this);
            }
        });
    }

    void startSoundRecord() {
        if (!canProceedToNext()) {
            return;
        }
        if (isClickAllowed(R.id.soundRecordStartBtn)) {
            confirmOverwrite();
        }
    }

    void resetToFirstPage() {
        setPlayMode(false);
        uploadNextFile(0);
    }

    public void refreshFillBlankStatus() {
        if (Session2.hasFillBlank(this.sessionData)) {
            if (this.audioEnabled) {
                primaryWebView.loadUrl("javascript:($ && $.contentRunTime && $.contentRunTime.displayFillBlankStatus) && $.contentRunTime.displayFillBlankStatus()");
            } else {
                secondaryWebView.loadUrl("javascript:($ && $.contentRunTime && $.contentRunTime.displayFillBlankStatus) && $.contentRunTime.displayFillBlankStatus()");
            }
        }
    }

    void refreshViews() {
        updateUserName();
        loadCoverImage();
        loadBackground();
        loadAvatar();
        fetchRecordingTime();
    }

    void stopSoundRecord() {
        if (!canProceedToNext()) {
            return;
        }
        if (isClickAllowed(R.id.soundRecordStopBtn)) {
            finishRecording();
            submitRecording(true, false);
        }
    }

    void resetToSecondPage() {
        setPlayMode(false);
        compressAndUpload(0);
    }

    void handleNavigation() {
        if (isCustomMode()) {
            this.openSessionList();
        }
        initExtras();
    }

    /**
     * Question2.fileCount is static and takes this container's child count. Each delete button
     * captures its row index when bound, so rows need rebinding after they change.
     */
    void bindFileListItems() {
        Question2.fileCount = fileContainer.getChildCount();
        // The empty listeners make the container and row bodies clickable, so taps are consumed
        // there and do not reach the parent views.
        fileContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        for (int i = 0; i < fileContainer.getChildCount(); ++i) {
            final int position = i;
            View child = fileContainer.getChildAt(i);
            View deleteBtn = child.findViewById(R.id.fileClose);
            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmRemoveAt(position);
                }
            });
            View body = child.findViewById(R.id.fileBody);
            body.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        this.refreshFileList();
    }

    /**
     * The question id comes from the primary or secondary question, depending on audioEnabled.
     */
    void uploadSoundRecord() {
        String questionId = audioEnabled ? currentQuestion.getId() : secondaryQuestion.getId();
        String url = getBaseHelper().baseUrl + String.format("api/Session/%1$s/content/%2$s/student/%3$s/record", sessionId, questionId, userInfo.getId());
        // A missing record file stops here, before the upload button is disabled.
        if (!soundRecorder.exists(buildRecordFileName())) {
            getBaseHelper().showToast(getResources().getString(R.string.sound_record_submit_file_not_existed), Toast.LENGTH_SHORT);
            return;
        }
        setUploadEnabled(false);
        StringEntity entity = null;
        try {
            byte[] data = AppUtils.readBytes(soundRecorder.getFilePath(buildRecordFileName()));
            String encodedData = Base64.encodeToString(data, 0, data.length, Base64.DEFAULT);
            // The Base64 text is wrapped in double quotes so the JSON body is a single string.
            entity = new StringEntity("\"" + encodedData + "\"");
        } catch (Exception ex) {
            // If reading or encoding fails, entity stays null and the failure toast below is
            // shown.
            setUploadEnabled(true);
        }
        if (entity == null) {
            getBaseHelper().showToast(
                    getResources().getString(R.string.sound_record_submit_failed), Toast.LENGTH_SHORT);
        } else {
            getBaseHelper().withCookies(getOrLoadCookieStore()).post(this, url, entity, "application/json", new ResponseCallback() {
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // Shows the server's "message" field when the body is JSON with one, and
                    // otherwise an error for the status code. The finally block re-enables upload
                    // on every path.
                    String errorStr = null;
                    try {
                        errorStr = new String(responseBody);
                        JSONObject json = new JSONObject(errorStr);
                        String messge = json.getString("message");
                        // show message.
                        getBaseHelper().showAlert(getString(R.string.dialog_sorry), messge);
                    } catch (Exception ex) {
                        getBaseHelper().showHttpError(statusCode);
                        setUploadEnabled(true);
                    } finally {
                        setUploadEnabled(true);
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        // The response body becomes the question's record before the success
                        // handling runs.
                        currentQuestion2.setRecord(new String(responseBody));
                        onSubmitSuccess();
                    } catch (Exception ex) {
                        setUploadEnabled(true);
                    } finally {
                        setUploadEnabled(true);
                    }
                }
            });
        }
    }

    /**
     * True only when the side view, panel, content layout and question layout are all not visible.
     */
    boolean isOverlayHidden() {
        return !isSideViewShown() && panelLayout.getVisibility() != View.VISIBLE && this.contentLayout.getVisibility() != View.VISIBLE && this.questionLayout.getVisibility() != View.VISIBLE;
    }

    void handleReturn() {
        handleNavigation();
    }

    /**
     * The wake lock keeps the screen bright while held, and ON_AFTER_RELEASE keeps it on for a
     * short while after release.
     */
    void initViews() {
        this.canceled = false;
        this.backgroundColor = R.color.session_content_bg_v4;

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        this.wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "Vallevel:MyActivity");
        this.wakeLock.acquire();

        this.imageLoader = EQLApplication.getInstance().getImageLoader((Context) this);
        this.validPort = AppUtils.isValidPort(this.serverPort);
        this.gestureDetector = new SwipeDetector(this, new SwipeDetector.SwipeListener() {
            @Override
            public void onFling(int direction) {
                onSwipe(direction);
            }

            @Override
            public void onDoubleTap(MotionEvent event) {
                dispatchTouchToWeb(event);
            }
        }).getDetector();
        this.answerList = new ContentAdapter(this, sessionData, contentMode, this.sessionSetting.isAllowClickMenuItems());
        this.answerList.setMenuEnabled(!contentMode.equals("Interactive"));
        this.answerList.setSelectedSource(this.selectedSource);

        // entrySource 1, 2 or 3 chooses the back label, and any other value uses the default text.
        if (entrySource == 1) {
            backText.setText(AppUtils.getLocalizedString(R.string.activity_session_content_v3_back_student, (Context) this));
        } else if (entrySource == 2) {
            backText.setText(AppUtils.getLocalizedString(R.string.activity_session_content_v3_back_lesson, (Context) this));
        } else if (entrySource == 3) {
            backText.setText(AppUtils.getLocalizedString(R.string.activity_session_content_v3_back_coursebook, (Context) this));
        } else {
            backText.setText(getBaseHelper().getLocalizedText(R.string.activity_session_content_v3_back_default));
        }
    }

    void onSubmitSuccess() {
        notifyQuestionChanged(currentQuestion2.getId());
        setMaskVisible();
        updateRecordButtons();
        soundRecorder.delete(buildRecordFileName());
        updateRecordingUi();
        getBaseHelper().showToast(getResources().getString(R.string.sound_record_submit_success), Toast.LENGTH_SHORT);
    }

    /**
     * Without a ready session and sessionInfo, only the loading state is shown. sessionExtend == 1
     * selects vertical layout.
     */
    @Override
    public void InitImpl() {

        setLoadingVisible(true);

        if (this.checkSessionReady() && this.sessionInfo != null) {

            this.autoAdvance = true;
            boolean isVertical = sessionExtend == 1;
            getBaseHelper().showWaiting(
                    "",
                    getString(R.string.action_waiting),
                    isVertical, this.isPortrait, contentContainer2.getLayoutParams(),
                    0, new ActivityDialogHelper.DelayedAction() {
                        @Override
                        public void execute() {
                            // Loading is hidden before setup, inside the delayed action.
                            setLoadingVisible(false);
                            initSessionData();

                        }
                    });
        }
    }

    /**
     * A missing panel counts as hidden.
     */
    boolean isPanelHidden() {
        return this.panelLayout == null || this.panelLayout.getVisibility() != View.VISIBLE;
    }

    void exportCourseBookAnswer() {
        getAnswerFilePath(getServiceUtils().exportCourseBookSessionAnswer(this.sessionId, userInfo.getId()));
    }


    public static class RecorderState {
        public SoundRecordController recorder;
        public int state;

        /**
         * A new recorder state always starts at 1.
         */
        public RecorderState(SoundRecordController recorder) {
            this.recorder = recorder;
            this.state = 1;
        }
    }


}
