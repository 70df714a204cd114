package com.vallevel.activity.zoom;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.vallevel.certificate.ResourceHelper;
import com.vallevel.activity.view.AppAlertDialog;
import com.vallevel.activity.view.FullDrawerLayout;
import com.vallevel.activity.view.roundedimage.RoundedImageView;
import com.vallevel.core.AppUtils;
import com.vallevel.core.MediaStoreDownloads;
import com.vallevel.core.SoftKeyboardResizer;
import com.vallevel.core.zoom.SessionZoomBaseActivity;
import com.vallevel.domain.Question2;
import com.vallevel.domain.Refreshable;
import com.vallevel.domain.Session2;
import com.vallevel.paint.EQ_PaintView;
import com.vallevel.standard.SoundRecorder.SoundRecordController;
import com.vallevel.standard.activity.sdk.R;
import com.google.gson.internal.LinkedTreeMap;
import de.tavendo.autobahn.e;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.hubs.HubProxy;
import microsoft.aspnet.signalr.client.hubs.SubscriptionHandler1;
import microsoft.aspnet.signalr.client.hubs.SubscriptionHandler2;
import microsoft.aspnet.signalr.client.hubs.SubscriptionHandler3;

public class SessionContentV3Activity extends SessionZoomBaseActivity implements SoftKeyboardResizer.ResizeHost, Refreshable {

    View overlayView;
    View hintView;
    View controlBar;
    View returnView;
    List<Question2> questions;
    RoundedImageView avatarImage;
    Question2 currentQuestion;
    Question2 currentQuestion2;
    View drawerLayout;
    View sidePanel;
    View sidePanelHost;
    View contentPanel;
    private SoundRecordController soundRecorder;
    int backgroundColor;
    View errorPanel;
    View summaryView;
    View toolbarView;
    WebView primaryWebView;
    ImageView imageButtonFour;
    EQ_PaintView paintView2;
    private long lastActivityTime;
    WebView secondaryWebView;
    private RecorderState recorderState;
    View actionButton;
    private PlayState playState;
    View loadingMask;
    RelativeLayout loadingLayout;
    WebView altWebView;
    View extraPanel;
    WebView altWebViewTwo;
    private boolean pageReady;
    Animation animFadeIn;
    BroadcastReceiver recordingReceiver;
    String currentUrl;
    Typeface typeface;
    Animation animFadeOut;
    Animation animSlideIn;
    ViewGroup topContainer;
    Animation animSlideOut;
    ViewGroup bottomContainer;
    View bottomBar;
    Animation animFlip;
    View headerView;
    ViewGroup audioListContainer;
    Animation animSlideUp;
    View emptyView;
    ViewGroup bodyContainer;
    Animation animFlipReverse;
    private final Handler mainHandler = new Handler();
    Integer currentIndex = -1;
    Boolean audioEnabled = true;
    String correctAnswer = "";
    String answerContent = "";
    boolean audioBusy;
    boolean busyFlag;
    Integer attemptCount;
    int counter;
    String sessionResult;
    String statusMessage;
    HubConnection hubConnection;
    HubProxy hubProxy;
    boolean hubConnected;
    String hubGroupId;
    private e socketClient;
    private boolean awaitingStart;
    private boolean hasPendingReview;
    private boolean canceled;
    private int defaultRecordingTime;
    private Runnable autoAdvanceTask;
    private int retryTimes;
    SoundRecordController.Listener recordListener;
    private boolean recordingStarted;
    boolean audioPlaying;
    private String recordingPath;
    Dialog activeDialog;

    public void openRecordingFile() {
        String tempDir = getTempDir();
        File dirFile = new File(tempDir);
        if (dirFile.exists()) {
            deleteRecursively(dirFile);
        }
        MediaStoreDownloads.scan(this, AppUtils.getStorageDir());
    }

    void sendHeartBeat() {
        if (socketClient != null && socketClient.f()) {
            if (isQueueNotFull()) {
                String clientId = UUID.randomUUID().toString();
                queueLog(clientId);
                Log.d("webSocketHeartBeat", "ping:" + clientId);
                socketClient.b(clientId.getBytes());
                sendHeartBeat();
            } else {
                clearPendingQueue();
                canceled = false;
                socketClient.b(getPaddedSequence().getBytes());
            }
        } else {
            clearPendingQueue();
        }
    }

    void advanceOrSubmit() {
        boolean needSubmit = audioEnabled || (attemptCount + 1 >= currentQuestion.getOptions().size());
        if (!needSubmit) {
            onStartHook();
        }
        if (needSubmit) {
            if (!sessionType.equals("Interactive") && questions != null) {
                questions.get(currentIndex).setAnswered(true);
                int nextIdx = findNextValidIndex(currentIndex);
                boolean hasNext = nextIdx < questions.size();
                if (hasNext) {
                    showItem(nextIdx);
                } else {
                    //自定步调
                    if (sessionType.equals("SelfPaced")) {
                        boolean isShowDialog = false;
                        List<Question2> unanswered = new ArrayList<>();
                        //结束时如果有题没有作答，温馨提示
                        if (sessionExtend.isCertificate()) {
                            //返回未作答的题
                            unanswered = buildQuestionList();
                            if (unanswered.size() > 0) {
                                isShowDialog = true;
                            }
                        }
                        if (isShowDialog) {
                            showUnansweredDialog(unanswered);
                        } else {
                            if (Session2.isAllOrLast(clientShowResult)) {
                                showSessionSummary();
                            } else {
                                setupToolbar();
                            }
                        }
                    } else {
                        //是否注册弹窗提示
                        if (sessionExtend.isRemindReg()) {
                            getBaseHelper().showConfirmDialog(getString(R.string.dialog_prompt),
                                    getString(R.string.message_reg_session), getString(R.string.operation_yes), getString(R.string.operation_no),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            startRegisterActivity();
                                        }
                                    }, null);
                        } else {
                            setupToolbar();
                        }
                    }
                }
            }
        }
    }

    void setLoading(boolean loading) {
        busyFlag = loading;
        loadingMask.setVisibility(loading ? View.VISIBLE : View.GONE);
        topContainer.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
        bottomContainer.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
        if (!loading) {
            restoreContent();
        }
    }

    void showContentPanel() {
        restoreContent();
        errorPanel.setVisibility(View.GONE);
        contentPanel.setVisibility(View.VISIBLE);
        updateTools(true);
        refreshAnswerState();
    }

    void markCurrentAnswered() {
        if (audioEnabled) {
            if (!sessionType.equals("Interactive")) {
                if (questions != null) {
                    questions.get(currentIndex).setAnswered(true);
                }
            }
        }
    }

    void stopHeartBeat() {
        if (socketClient != null) {
            socketClient.g();
        }
    }

    void onSubmitTool() {
        getBaseHelper().viewState.disable(Integer.valueOf(R.id.mSubmitTool));
        getBaseHelper().dismissProgressDialogLater();
        advanceOrSubmit();
    }

    void applyLayout(boolean delay) {
        submitIfNotDone(delay);
    }

    public interface AnimationStartCallback {
        void Start();
    }

    public interface AnimationEndCallback {
        void End(boolean val);
    }

    public interface AnimationRepeatCallback {
        void onAction();
    }

    public class AnimationCallbacks implements Animation.AnimationListener {
        private AnimationStartCallback startCallback;
        private AnimationEndCallback endCallback;
        private AnimationRepeatCallback repeatCallback;

        public AnimationCallbacks(AnimationStartCallback sc, AnimationEndCallback ec, AnimationRepeatCallback rc) {
            startCallback = sc;
            endCallback = ec;
            repeatCallback = rc;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (endCallback != null) {
                endCallback.End(animation == null ? false : animation.hasEnded());
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            if (repeatCallback != null) {
                repeatCallback.onAction();
            }
        }

        @Override
        public void onAnimationStart(Animation animation) {
            if (startCallback != null) {
                startCallback.Start();
            }
        }
    }


    public class PageLoadClient extends WebViewClient {
        private ViewGroup container;
        public long loadTime;
        public boolean loading = false;
        private ResourceHelper monitor;
        private WebView webView;
        private Timer pageTimer;
        private int timeoutMs = 60 * 1000;
        public boolean finished = false;

        public PageLoadClient(WebView webView, ViewGroup container) {
            this.webView = webView;
            this.container = container;
            monitor = new ResourceHelper(SessionContentV3Activity.this, webView);
        }

        public ViewGroup getContainer() {
            return container;
        }

        public void startLoad(WebView webView, ViewGroup container) {
            loadPageAndShow(webView, container, true);
        }

        public void loadPageAndShow(WebView webView, ViewGroup container, boolean animate) {
            boolean wasActive = isAnimating(webView, container);
            loading = false;
            finished = true;
            resetTimer(false);
            if (animate && isStatusSet(webView)) {
                animateSwap(loadingLayout, container,
                        new AnimationCallbacks(null, new AnimationEndCallback() {
                            @Override
                            public void End(boolean result) {
                                loadingLayout.setVisibility(View.GONE);
                                if (result) {
                                    return;
                                }
                                getBaseHelper().dismissLessonDialog();
                            }
                        }, null),
                        new AnimationCallbacks(null, new AnimationEndCallback() {
                            @Override
                            public void End(boolean result) {
                            }
                        }, null
                        ), false, wasActive);
            }
        }

        // Cancels the running timeout timer and, when restart is set, prepares a fresh one
        public void resetTimer(boolean restart) {
            try {
                if (pageTimer != null) {
                    pageTimer.cancel();
                    pageTimer.purge();
                }
            } catch (Exception e) {
            }
            try {
                monitor.stop();
            } catch (Exception e) {
            }
            pageTimer = restart ? new Timer() : null;
        }

        public WebView getWebView() {
            return webView;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (url.equals(view.getUrl()) && !isBlankUrl(url)) {
                loadTime = new Date().getTime();
                Log.d("urlLoadTime", (isStatusSet(view) ? "Active" : "UnActive") + "_end_" + loadTime + "_" + url);
                startLoad(view, container);
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (isBlankUrl(url) || isSameOrigin(url, url, view.getTag(R.id.tag_url))) {
                loadTime = 0;
                Log.d("urlLoadTime", (isStatusSet(view) ? "Active" : "UnActive") + "_start_" + loadTime + "_" + url);
            }
            super.onPageStarted(view, url, favicon);
            if (!isBlankUrl(url)) {
                finished = false;

                resetTimer(true);
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        outerActivity().retryLoad(PageLoadClient.this, url);
                    }
                };
                // Retries the load repeatedly until the page finishes
                pageTimer.schedule(task, timeoutMs, timeoutMs);
                monitor.start();
                loading = true;
            }
        }

        final SessionContentV3Activity outerActivity() {
            return SessionContentV3Activity.this;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            loading = false;
            resetTimer(false);
            loadWithErrorFallback(view, container, failingUrl, isAnimating(view, container));
        }

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            super.onScaleChanged(view, oldScale, newScale);
            webView.setTag(R.id.tag_cur_scale, (float) 100 * newScale);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (isBlankUrl(url) || url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://")) {
                if (!isShareUrl(url)) {
                    view.loadUrl(url);
                } else {
                    promptFileDownload(url);
                }
            }
            return true;
        }
    }

    void registerNotifyHandler() {
        if (hubConnection != null && hubProxy!=null) {
            hubProxy.on("Notify", new SubscriptionHandler1<Object>() {
                @Override
                public void run(Object code) {
                    int codeInt = 0;
                    try {
                        if (((LinkedTreeMap) code).containsKey("Code")) {
                            codeInt = Math.round(Float.valueOf(((LinkedTreeMap) code).get("Code").toString()).floatValue());
                        }
                    } catch (Exception e) {
                        codeInt = 0;
                    }
                    final int codeIntNew=codeInt;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final int personKey = codeIntNew;
                            String msg = "";

                            if (personKey == 11) {
                                msg = AppUtils.getLocalizedString(R.string.student_limit_online, SessionContentV3Activity.this);
                            } else if (personKey == 10) {
                                msg = getResources().getString(R.string.student_login_from_other_terminal);
                            } else if (personKey == 12) {
                                msg = AppUtils.getLocalizedString(R.string.student_completed_session, SessionContentV3Activity.this);
                            } else if (personKey == 2) {
                                awaitingStart = false;

                            }
                            if (!msg.equals("")) {
                                disconnectHubAndSocket();
                                if (personKey == 10) {
                                    AppUtils.forceLogout(SessionContentV3Activity.this);
                                } else {
                                    try {
                                        if (!isFinishing()) {
                                            AppAlertDialog alert = new AppAlertDialog(SessionContentV3Activity.this);
                                            alert.setTitle(R.string.dialog_warning);
                                            alert.setCancelable(false);
                                            alert.setMessage(msg);
                                            alert.setPositiveButton(R.string.operation_close, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    hideAllOverlays();
                                                }
                                            });

                                            AlertDialog alertDialog = alert.create();
                                            AppUtils.prepareWindow(alertDialog.getWindow());
                                            alertDialog.show();
                                            AppUtils.applyFullscreen(alertDialog.getWindow());
                                            AppUtils.restoreFocus(alertDialog.getWindow());
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                    });

                }
            }, Object.class);
        }
    }

    void registerRedoHandler() {
        if (hubConnection != null && hubProxy!=null) {
            hubProxy.on("RedoQuestion", new SubscriptionHandler3<String, String, String>() {
                @Override
                public void run(String chat, String correct, String randomKey) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            WebView mWebView = primaryWebView;
                            if (audioEnabled) {
                                setNavigationState(2);
                            } else {
                                setSecondNavigationState(2);
                                mWebView = secondaryWebView;
                            }
                            updateButtonsState(true);
                            controlBar.startAnimation(animFlipReverse);
                            hideFillBlank(mWebView, true);
                            enableEditAnswer(mWebView);
                            markPaintDirty();
                        }
                    });
                }
            }, String.class, String.class, String.class);
        }
    }

    void registerQuestionHandler() {
        if (hubConnection != null && hubProxy!=null) {
            hubProxy.on("SendQuestionToStudent", new SubscriptionHandler2<String, String>() {
                @Override
                public void run(String groupId, String randomKey) {
                    paintView2.save(userInfo.getId(), sessionId, hubGroupId);
                    final boolean isSame = isNumberLess(groupId, hubGroupId);
                    hubGroupId = groupId;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideDialogs();
                            hideKeyboard();
                            updateToolbarVisibility(false);
                            notifyQuestionReceived(hubGroupId);
                            if (!audioEnabled) {
                                toggleQuestion(false, false);
                            }
                            currentIndex = Question2.indexOf(questions, hubGroupId);
                            openSession(hubGroupId, isSame);
                        }
                    });
                }
            }, String.class, String.class);
        }
    }

    void showSidePanel() {
        if (isDrawerLayoutInUse()) {
            sidePanelHost.setVisibility(View.VISIBLE);
            ((FullDrawerLayout) drawerLayout).showDrawer(sidePanel, false);
        } else {
            sidePanel.setVisibility(View.VISIBLE);
        }
    }

    void onSubmitClicked() {
        onSubmitTool();
    }

    void showLoading(boolean show) {
        updateRecordButtons(0, show);

    }

    void hideProgressBar() {
        try {
            if (activeDialog != null) {
                activeDialog.getWindow().findViewById(R.id.progressBarBody).setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    // Values are ActivityInfo screen orientations: 0/8 landscape, 1/9 portrait
    boolean isOrientationMatched() {
        int orientation = AppUtils.getScreenOrientation(this);
        if (!isPortrait) {
            return orientation == 0 || orientation == 8;
        }
        return orientation == 1 || orientation == 9;
    }

    interface ResultCallback {
        void onResult(boolean success);
    }
    interface ResultCallback2 {
        void Failed();
        void Success();
    }
    interface SuccessCallback {
        void onSuccess();
    }

    private class RecordingReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("is_recording")) {
                boolean isRecording = intent.getBooleanExtra("is_recording",false);
                if(isRecording){
                    lastActivityTime = 0l;
                }
                soundRecorder.setState(isRecording?1:0);
            } else if (intent.hasExtra("error_code")) {
                int errorCode = intent.getIntExtra("error_code", 0);
                soundRecorder.notifyError(errorCode);
            } else if (intent.hasExtra("is_recording_stop")) {
                lastActivityTime = (int) ((System.currentTimeMillis() - soundRecorder.getStartTime()) / 1000);
                updateRecordingUi2();
            }
        }
    }

    public static class RecorderState {
        public SoundRecordController recorder;
        public int state;

        public RecorderState(SoundRecordController recorder) {
            this.recorder = recorder;
            this.state = 1;
        }
    }

    public static class PlayState {
        public int mode = 1;
    }
    public interface DownloadListener {
        void onCountChanged(int remaining);
        void onEnabledChanged(boolean enabled);
        void onStart();
    }
    private final class ContentJsBridge extends BaseWebBridge {
        ContentJsBridge(WebView mAgent2) {
            super(mAgent2);
        }
        @android.webkit.JavascriptInterface
        public int audioPlayHandler() {
            if (!audioBusy && isStatusSet(webView) && audioEnabled && isPanelHidden()) {
                return 1;
            } else {
                return 0;
            }
        }
        @android.webkit.JavascriptInterface
        public void loadUrl(String url) {
            if(!isStatusSet(webView)){return;}
            loadUrlInto(primaryWebView,null,url,true,false);
        }
    }


    private final class JsBridge extends BaseWebBridge {
        JsBridge(WebView mAgent2) {
            super(mAgent2);

        }
        @android.webkit.JavascriptInterface
        public int audioPlayHandler() {
            if (!audioBusy && isStatusSet(webView) && !audioEnabled) {
                if (isPanelHidden()) {
                    return 1;
                } else {
                    return 0;
                }
            } else {
                return 0;
            }

        }
        @android.webkit.JavascriptInterface
        public void loadUrl(String url) {
            if(!isStatusSet(webView)){return;}
            loadUrlInto(secondaryWebView, (String) null, url, true,false);
        }
    }
    private class BaseWebBridge {

        protected WebView webView;

        BaseWebBridge(WebView mAgent2) {
            this.webView = mAgent2;
        }

        @android.webkit.JavascriptInterface
        public String emptyBg() {
            return getResources().getString(backgroundColor);
        }
        @android.webkit.JavascriptInterface
        public String getToken() {
            return userInfo.getToken();
        }
        @android.webkit.JavascriptInterface
        public void getUserAnswer(final String answer, final String s2, final String s3, boolean detailRun) {
            if(!isStatusSet(webView)){
                return;
            }
            answerContent = answer.trim();
            correctAnswer = s2.trim();
            boolean b1 = "true".equals(s3);
            if (!detailRun) {
                if (b1) {
                    submitAnswer(true);
                    return;
                }
                if (!correctAnswer.equals("")) {
                    submitAnswer(false);
                    return;
                }
                checkHistory(sessionId, currentQuestion2.getItemId(), new ResultCallback2() {
                    @Override
                    public void Failed() {

                    }

                    @Override
                    public void Success() {

                    }
                });
            }
            advanceOrSubmit();
        }
        @android.webkit.JavascriptInterface
        public void setContentBg(String str) {
        }
        @android.webkit.JavascriptInterface
        public void setEBookPage(String str, String str1) {
            if (!isStatusSet(webView)) {
                return;
            }
            if (!"1".equals(str1)) {
                getBaseHelper().showToast(str + "/" + str1, 0);
            }

        }
        @android.webkit.JavascriptInterface
        public void setEqlControl(String str) {
            // 开始加载完成后隐藏加载页面
            getBaseHelper().dismissProgress();
            setControlData(webView, str);
            if (isControlFlagF(webView)) {
                handleControlFlagF();
            }
            if (canEditAnswer(webView)) {
                applyContentState(false, true, false, true);
            }
            if (isControlFlagE(webView)) {
                dismissOverlay();
            }
            if (isSubmitEnabled(webView)) {
                handleReturn();
            }
        }
    }
}
