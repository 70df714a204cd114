package com.vallevel.activity.zoom;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.DragEvent;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vallevel.certificate.ContentAdapter;
import com.vallevel.activity.view.AppAlertDialog;
import com.vallevel.activity.view.WaterMarkText;
import com.vallevel.activity.view.roundedimage.RoundedImageView;
import com.vallevel.standard.service.core.SoftKeyboardResizer;
import com.vallevel.core.SessionResultDialog;
import com.vallevel.core.RolePermissions;
import com.vallevel.core.HttpHelper;
import com.vallevel.core.FilePicker;
import com.vallevel.core.ImagePickerHelper;
import com.vallevel.core.zoom.SessionZoomBaseActivity;
import com.vallevel.domain.Question2;
import com.vallevel.domain.RecordItem;
import com.vallevel.domain.Refreshable;
import com.vallevel.paint.EQ_PaintView;
import com.vallevel.standard.SoundRecorder.SoundRecordController;
import com.vallevel.standard.SoundRecorder.RecordTimeEstimator;
import com.vallevel.standard.activity.sdk.R;
import com.vallevel.standard.service.api.EQLServiceUtils;
import com.github.barteksc.pdfviewer.PDFView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import de.tavendo.autobahn.e;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import microsoft.aspnet.signalr.client.SignalRFuture;
import microsoft.aspnet.signalr.client.http.CookieCredentials;
import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.hubs.HubProxy;
import com.vallevel.activity.view.DoubleClickWebView;
import com.vallevel.core.AppUtils;
import com.vallevel.domain.SessionAnim;
import com.vallevel.standard.SoundRecorder.RecordTypeHelper;
import com.vallevel.standard.service.permission.PermissionUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import java.lang.reflect.Type;
import java.util.Arrays;
import com.vallevel.activity.EPubActivity_;
import com.vallevel.activity.view.PopupManager;
import com.vallevel.core.EQLApplication;
import com.vallevel.core.ActivityDialogHelper;
import com.vallevel.core.ResponseCallback;
import com.vallevel.core.SwipeDetector;
import com.vallevel.domain.Session2;
import com.vallevel.myEnum.QuestionType;
import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.cookie.Cookie;
import cz.msebera.android.httpclient.entity.StringEntity;
import de.tavendo.autobahn.WebSocketException;
import java.util.Date;
import microsoft.aspnet.signalr.client.hubs.SubscriptionHandler1;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import com.vallevel.core.DragHelper;
import com.vallevel.domain.EnumType;
import org.json.JSONException;
import com.vallevel.activity.view.FullDrawerLayout;
import com.vallevel.core.ProgressCallback;
import com.vallevel.paint.ColorPickerDialog;
import microsoft.aspnet.signalr.client.ErrorCallback;
import microsoft.aspnet.signalr.client.InvalidStateException;
import microsoft.aspnet.signalr.client.Platform;
import microsoft.aspnet.signalr.client.http.android.AndroidPlatformComponent;
import com.vallevel.activity.EPubActivity;
import com.folioreader.FolioReader;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;
import com.vallevel.core.FileDownloadHandler;
import com.vallevel.domain.QuestionResult;
import com.vallevel.activity.view.FeedbackDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import microsoft.aspnet.signalr.client.Action;
import com.vallevel.api.ActivityStart;
import com.vallevel.core.broadcast.BroadcastHelper;
import com.vallevel.core.ApiClient;
import com.vallevel.core.SessionTimer;
import com.vallevel.core.MediaStoreDownloads;
import com.vallevel.domain.ControlAction;
import com.vallevel.domain.ControlMessage;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import java.io.IOException;
import java.net.URLDecoder;
import com.vallevel.certificate.ConfigStore;
import com.vallevel.certificate.RequestBuilder;
import com.vallevel.domain.ItemChangeListener;
import com.vallevel.domain.NavigationStatus;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.vallevel.domain.BaseQuestion;
import com.vallevel.domain.HubMessage;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import me.shaohui.advancedluban.Luban;
import me.shaohui.advancedluban.OnMultiCompressListener;
import com.vallevel.api.LoginHelper;
import com.vallevel.domain.AnswerData;
import com.vallevel.domain.RpcRequest;
import com.vallevel.domain.UploadItem;
import com.vallevel.standard.SoundRecorder.RecorderService;
import com.guiguan.imagepicker.bean.ImageItem;
import com.google.gson.reflect.TypeToken;
import com.vallevel.api.domain.Session;
import com.vallevel.domain.AnswerData2;
import com.zhy.android.percent.support.PercentLayoutHelper;
import java.util.Map;
import com.vallevel.certificate.ResourceHelper;
import com.google.gson.internal.LinkedTreeMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import microsoft.aspnet.signalr.client.hubs.SubscriptionHandler2;
import microsoft.aspnet.signalr.client.hubs.SubscriptionHandler3;

/**
 * Session screen that shows question content in web views and handles per-question recording and
 * image attachments. Most helpers pick between currentQuestion and secondaryQuestion using
 * audioEnabled.
 */
/**
 * Session V3内容展示Zoom Activity
 */
//This activity contains every forms of question type
/**
 * Most views come in two sets, and audioEnabled chooses between them. True uses primaryWebView,
 * paintView, backIcon and the primary tools; false uses secondaryWebView, overlayPaintView,
 * bottomPreview and the secondary tools. Code that touches one set must branch on the same flag,
 * or it will update views that are not showing.
 */
@SuppressWarnings({"ResultOfMethodCallIgnored"})
public class SessionContentV3Activity extends SessionZoomBaseActivity implements SoftKeyboardResizer.ResizeHost, Refreshable {


    /**
     * Each broadcast is handled by one branch, checked in order: is_recording, error_code,
     * is_recording_stop.
     */
    private class RecordingReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("is_recording")) {
                SessionContentV3Activity activity = SessionContentV3Activity.this;
                boolean enabled = intent.getBooleanExtra("is_recording", false);
                int state = enabled ? 1 : 0;
                // Only a start (state 1) zeroes lastActivityTime. A stop leaves it for the
                // is_recording_stop branch.
                if (state != 0) {
                    activity.lastActivityTime = 0L;
                }
                activity.soundRecorder.setState(state);
            } else if (intent.hasExtra("error_code")) {
                int code = intent.getIntExtra("error_code", 0);
                SessionContentV3Activity.this.soundRecorder.notifyError(code);
            } else if (intent.hasExtra("is_recording_stop")) {
                long expected = SessionContentV3Activity.this.soundRecorder.getStartTime();
                long actual = System.currentTimeMillis();
                // Whole seconds since the recorder's start time, truncated: 2,999 ms gives 2.
                int elapsed = (int) ((actual - expected) / 1000L);
                SessionContentV3Activity.this.lastActivityTime = elapsed;
                SessionContentV3Activity.this.updateRecordingUi2();
            }
        }
    }

    private final class ContentJsBridge extends BaseWebBridge {
        ContentJsBridge(WebView wv) {
            super(wv);
        }

        /**
         * This returns an int for JavaScript: 1 only when audio isn't busy, the view's status is
         * set, audio is enabled and the panel is hidden; otherwise 0.
         */
        @JavascriptInterface
        public int audioPlayHandler() {
            return (!audioBusy && isStatusSet(webView)
                    && audioEnabled && isPanelHidden()) ? 1 : 0;
        }

        /**
         * The request is ignored until the status is set, and it always loads into primaryWebView,
         * whichever view this bridge serves.
         */
        @JavascriptInterface
        public void loadUrl(String url) {
            if (!isStatusSet(webView)) return;
            loadUrlInto(primaryWebView, null, url, true, false);
        }
    }

    public static class PlayState {
        public int mode = 1;
    }

    public static class RecorderState {
        public SoundRecordController recorder;
        public int state;

        /**
         * A new wrapper always starts in state 1, whatever the controller is currently doing.
         */
        public RecorderState(SoundRecordController rec) {
            recorder = rec;
            state = 1;
        }
    }

    public interface AnimationRepeatCallback {
        void onAction();
    }

    public interface AnimationEndCallback {
        void End(boolean val);
    }

    public interface AnimationStartCallback {
        void Start();
    }

    View headerCenterView;
    ViewGroup audioFolderContainer;
    private ProgressDialog loadingDialog;
    View headerTitleBar;
    ViewGroup questionListGroup;
    View footerDivider;
    RelativeLayout questionListLayout;
    View footerLeftView;
    View questionListHeader;
    long lastClickTime;
    View footerRightView;
    View questionListFooter;
    private RelativeLayout pdfLayout;
    View footerCenterView;
    ViewGroup answerListGroup;
    private PDFView pdfView;
    HttpHelper helper;
    View footerShadow;
    ViewGroup musicGroup;
    private ProgressDialog downloadDialog;
    HttpHelper contentLoader;
    View sidePanelView;
    String sessionTitle;
    ViewGroup fileGroup;
    private RelativeLayout pdfContainerLayout;
    HttpHelper cacheLoader;
    View sidePanelHeader;
    String sessionUrl;
    ImageView answerListIcon;
    View sidePanelFooter;
    String reviewUrl;
    View answerListHeader;
    List<View> documentViews;
    ImageLoader imageLoader;
    View sidePanelDivider;
    PageLoadClient primaryWebClient;
    TextView answerListTitle;
    List<View> attachmentViews;
    List<Question2> questionList;
    View ratingPanel;
    PageLoadClient secondaryWebClient;
    RelativeLayout answerListLayout;
    ContentAdapter contentAdapter;
    TextView ratingTitleText;
    PageLoadClient mainSecondaryClient;
    View answerListFooter;
    HashMap<String, Boolean> fileSyncStatus;
    RoundedImageView avatarImage;
    PageLoadClient fallbackWebClient;
    RelativeLayout resultLayout;
    EQLServiceUtils serviceUtils;
    Question2 currentQuestion;
    RoundedImageView ratingAvatarImage;
    RelativeLayout ratingLayout;
    View resultHeaderView;
    List<String> completedUrls;
    Question2 secondaryQuestion;
    TextView ratingNameText;
    View resultFooterView;
    List<String> pendingUrls;
    Question2 tertiaryQuestion;
    TextView ratingHintText;
    View recordStartView;
    RelativeLayout toolbarLayout;
    private Thread recordThread;
    HashMap<String, String> fileMetadata;
    View ratingLeftArrow;
    View recordStopView;
    View floatingToolbar;
    private ImagePickerHelper imagePicker;
    ImageButton scrollUpButton;
    View ratingRightArrow;
    View recordPlayView;
    RelativeLayout floatingLayout;
    private FilePicker filePicker;
    ImageButton scrollDownButton;
    View ratingCloseView;
    EQ_PaintView paintView;
    View toolbarLeftView;
    NestedScrollView scrollView;
    View ratingSubmitView;
    RelativeLayout drawLayout;
    View toolbarRightView;
    private SoundRecordController soundRecorder;
    ViewGroup photoGroup;
    int pageFlag;
    View ratingDivider;
    View drawPanel;
    View toolbarCenterView;
    private RecordingReceiver recordingReceiver;
    View contentOverlay;
    RecyclerView questionRecycler;
    View drawClearView;
    WaterMarkText watermarkText;
    View listEmptyView;
    View drawUndoView;
    private RecordTimeEstimator recordTimeEstimator;
    TextView headingText;
    TextView skipText;
    View drawCloseView;
    View toolbarSpacer;
    TextView stepText;
    TextView continueText;
    EQ_PaintView overlayPaintView;
    private boolean isRecording;
    TextView nameText;
    TextView cancelText;
    RelativeLayout bottomLayout;
    RelativeLayout headerLayout;
    ImageView thumbnailImage;
    View attachmentPanel;
    View emptyView;
    private boolean isNavigating;
    ViewSwitcher contentSwitcher;
    ImageView playImage;
    ImageView leftArrowImage;
    private long recordStartTime;

    //原主要展示内容
    WebView primaryWebView;
    View thumbnailFrame;
    ImageView rightArrowImage;
    private String recordKey;
    RelativeLayout contentLayout;
    ImageView previewImage;
    EQ_PaintView notePaintView;
    View submitView;
    RelativeLayout webLayout;
    TextView indexText;
    List<Object> fileItems;
    View webContainerView;
    TextView numbersText;
    View menuView;
    ProgressBar progressBar;
    TextView timeText;

    //新增加的辅助展示内容
    WebView secondaryWebView;
    TextView counterText;
    View questioningView;
    private RecorderState recorderState;
    RelativeLayout secondaryWebLayout;
    TextView captionText;
    private PlayState playState;
    View skipView;
    View teachbackView;
    View secondaryContainerView;
    View continueView;
    SignalRFuture<Void> connectFuture;
    RelativeLayout sessionEndLayout;
    WebView auxiliaryWebView;
    ProgressBar secondaryProgressBar;
    View cancelView;
    Animation translateInAnim;
    WebView previewWebView;
    ImageView coverImage;
    Animation translateOutAnim;
    boolean contentActive;
    FrameLayout frameContainer;
    Animation translateOutReverseAnim;
    LinearLayout buttonBar;
    Animation translateOutShortAnim;
    ImageView backImage;
    Animation slideInAnim;
    RelativeLayout attachmentLayout;
    Animation translateInShortAnim;
    BroadcastReceiver connectivityReceiver;
    ImageView iconImage;
    Animation slideOutAnim;
    View fileEmptyView;
    Animation translateOutShortReverseAnim;
    String typefaceName;
    View toolbarDivider;
    Animation fadeInAnim;
    View photoActionBar;
    Animation translateInShortReverseAnim;
    Typeface typeface;
    Animation fadeOutAnim;
    View photoEmptyView;
    Animation alphaInAnim;
    Typeface boldTypeface;
    View headerDivider;
    Animation scaleAnim;
    View audioEmptyView;
    Animation alphaOutAnim;
    View headerShadow;
    RelativeLayout folderLayout;
    Animation alphaInReverseAnim;
    ViewGroup bodyGroup;
    GestureDetector gestureDetector;
    View folderEmptyView;
    Animation alphaOutReverseAnim;
    SessionResultDialog resultsNavigator;
    View folderHeaderView;
    Animation alphaInNoDurationReverseAnim;
    View headerLeftView;
    ViewGroup recordItemContainer;
    Animation alphaInNoDurationAnim;
    View headerRightView;
    ViewGroup photoFolderContainer;
    Animation popupAnim;
    final CookieCredentials cookieCredentials = new CookieCredentials();
    private final Handler mainHandler = new Handler();
    /**
     * -1 means no item is selected yet.
     */
    Integer currentIndex = -1;
    /**
     * Chooses which question the helpers use: true for currentQuestion, false for
     * secondaryQuestion.
     * This selects the pane throughout: true uses primaryWebView and currentQuestion, false uses
     * secondaryWebView and secondaryQuestion.
     */
    Boolean audioEnabled = true;
    String correctAnswer = "";
    String answerContent = "";
    boolean audioBusy;
    boolean pageReady;
    private ScheduledFuture scheduledTask;
    private ScheduledExecutorService scheduler;
    Integer attemptCount;
    int resultId;
    int limitTime;
    Object pendingExtra;
    int attendanceStatus;
    Object firstPageData;
    PowerManager.WakeLock wakeLock;
    String pendingUrl;
    boolean downloading;
    Integer imageIndex;
    String lastAnswer;
    boolean isReconnecting;

    //hubConnection(组聊-活动信息)
    HubConnection hubConnection;
    HubProxy hubProxy;
    boolean isConnected;
    String hubGroupId;
    Object hubLock;
    boolean connectionStarted;
    private e socketClient;
    private boolean socketConnected;
    private Object socketLock;
    private String audioPath;
    private String currentAudioPath;
    boolean answerLocked;
    private boolean sessionEnded;
    private boolean sessionEnding;
    private boolean hasPendingReview;
    private boolean isAutoRecording;
    private boolean canceled;
    private String audioMimeType;
    BroadcastReceiver receiver;
    private String recordingPath;

    long lastTimestamp;
    private int selectedIndex;
    private Runnable autoAdvanceTask;
    private int defaultRecordingTime;
    SoundRecordController.RecordListener recorderListener;
    private boolean eventHandlersRegistered;
    boolean documentMode;
    boolean contentMode;
    float aspectRatio;
    View.OnTouchListener touchListener;
    String iframeUrl;
    private String mainKey;
    private String subKey;
    private String scaleKey;
    private String urlKey;
    List<String> loadedUrls;
    Dialog activeDialog;
    List<Animation> activeAnimations;

    public SessionContentV3Activity() {
        // One boxed zero is shared by attemptCount and imageIndex. Integer is immutable, so
        // reassigning one never changes the other.
        Integer zero = 0;
        audioBusy = false;
        pageReady = false;
        scheduledTask = null;
        scheduler = Executors.newScheduledThreadPool(10);
        attemptCount = zero;
        resultId = 0;
        lastError = "";
        lastNotifyId = "";
        limitTime = 0;
        pendingExtra = null;
        attendanceStatus = 0;
        firstPageData = null;
        wakeLock = null;
        pendingUrl = null;
        downloading = false;
        imageIndex = zero;
        new ImageLoadingListener() {
            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                getBaseHelper().dismissProgressDialogLater();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                getBaseHelper().dismissProgressDialogLater();
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason reason) {
                getBaseHelper().dismissProgressDialogLater();
                getBaseHelper().showToast(getString(R.string.message_loading_empty), 0);
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                getBaseHelper().showLoading("",
                        String.valueOf(imageIndex.intValue() + 1) + "/" + String.valueOf(fileItems.size()));
            }
        };
        lastAnswer = null;
        isReconnecting = false;
        hubConnection = null;
        hubProxy = null;
        isConnected = false;
        hubGroupId = "";
        hubLock = new Object();
        connectionStarted = false;
        socketClient = null;
        socketConnected = false;
        socketLock = new Object();
        audioPath = null;
        currentAudioPath = null;
        // Answers start locked, and the flow starts in the canceled state.
        answerLocked = true;
        sessionEnded = false;
        sessionEnding = false;
        hasPendingReview = false;
        isAutoRecording = false;
        canceled = true;
        audioMimeType = "audio/*";
        receiver = null;
        recordingPath = null;
        // -1 marks "no timestamp yet" and "no selection yet".
        lastTimestamp = -1L;
        selectedIndex = -1;
        autoAdvanceTask = new Runnable() {
            @Override
            public void run() {
                // The recording UI is not refreshed while a navigation is in progress.
                if (!isNavigating) {
                    updateRecordingUi2();
                }
            }
        };
        defaultRecordingTime = 30;
        // No recording size limit until one is known (startRecording reads -1 as none).
        lastActivityTime = -1L;
        recorderListener = new SoundRecordController.RecordListener() {
            @Override
            public void onProgress(int state) {
                // States 1 and 2 both end the current recording and forget its path. The UI is
                // refreshed for every state, not only these two.
                if (state == 2 || state == 1) {
                    isRecording = false;
                    recordingPath = null;
                }
                updateRecordingUi();
            }

            @Override
            public void onStatusChanged(int errorCode) {
                Resources resources = getResources();
                String message;
                // Only codes 1, 2, 3 and 11 produce a message. Any other code is dropped without
                // showing anything.
                if (errorCode == 1) {
                    message = resources.getString(R.string.error_sdcard_access);
                } else if (errorCode == 2 || errorCode == 3) {
                    message = resources.getString(R.string.error_app_internal);
                } else if (errorCode == 11) {
                    message = resources.getString(R.string.recording_permission_error);
                } else {
                    message = null;
                }
                if (message != null) {
                    // The dialog cannot be dismissed by back or outside taps, so OK must be
                    // pressed.
                    new AppAlertDialog(SessionContentV3Activity.this).setTitle("").setMessage(message)
                            .setPositiveButton(R.string.button_ok, null).setCancelable(false).show();
                }
            }
        };
        eventHandlersRegistered = false;
        documentMode = false;
        contentMode = false;
        aspectRatio = 1.778F;
        touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View webView, MotionEvent motionEvent) {
                // The touch-down tag is tracked only for "SelfPaced" sessions. tag_touch is
                // tracked for every session type.
                boolean selfPaced = sessionType.equals("SelfPaced");
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        if (selfPaced) {
                            webView.setTag(R.id.tag_touch_down, Boolean.TRUE);
                        }

                        webView.setTag(R.id.tag_touch, Boolean.TRUE);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        if (selfPaced) {
                            Object tag = webView.getTag(R.id.tag_touch_down);
                            // The fill-blank hide runs only when this gesture began with a tracked
                            // touch-down. The tag is cleared first so that one tap hides the blank
                            // only once.
                            if (tag != null && (Boolean) tag) {
                                webView.setTag(R.id.tag_touch_down, false);
                                hideFillBlank((WebView)webView, isEditable());
                            }
                        }

                        webView.setTag(R.id.tag_touch, false);
                        break;
                    }
                }

                // Returning false leaves the event to the web view, so scrolling and clicks inside
                // the page still work.
                return false;
            }
        };
        iframeUrl = "";
        mainKey = "main";
        subKey = "sub";
        scaleKey = "Scale";
        urlKey = "url";
        loadedUrls = new ArrayList<>();
        activeDialog = null;
        activeAnimations = new ArrayList<>();
    }

    private void confirmImageSubmit(){
        // Without the "questionRecordSubmit" permission, nothing is scanned and no dialog is
        // shown.
        if(!RolePermissions.canAccess("questionRecordSubmit"))
            return;

        updateImageList();
        // The list is rebuilt on every call, so it only holds views from this scan.
        attachmentViews = new ArrayList<View>();

        // Scan attachment views
        for (int i = 0; i < imgUploadImgLayout.getChildCount(); i++) {
            RecordItem recordItem = null;

            View item = imgUploadImgLayout.getChildAt(i);
            Object itemTag = item.getTag();

            // Only tags accepted by isBlankItem reach the RecordItem cast below.
            if(!isBlankItem(itemTag))
                continue;

            recordItem = (RecordItem)itemTag;
            // Items whose file no longer exists on disk are left out of the submit.
            if(new File(recordItem.getFilePath()).exists()){
                attachmentViews.add(item);
            }
        }

        // The confirm dialog appears only when at least one attachment file exists. Choosing "No"
        // does nothing.
        if(attachmentViews.size() > 0){
            getBaseHelper().showConfirmDialog(getString(R.string.dialog_prompt),
                    getString(R.string.img_submit_alert), getString(R.string.operation_yes), getString(R.string.operation_no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The loading indicator is shown before resetting to the second page,
                            // and stays up through that work.
                            getBaseHelper().showLoading("", "");
                            resetToSecondPage();
                        }
                    }, null);
        }
    }

    private int getCurrentPageIndex(){
        // Returns 0 when the active side has no question, the same value as a first page.
        Question2 question = audioEnabled ? currentQuestion : secondaryQuestion;
        if (question == null) {
            return 0;
        }
        return question.getPageIndex();
    }

    private void submitAnswer(boolean skip) {
        // answerContent starts as "", so an untouched answer takes this branch. The progress
        // dialog is dismissed before the alert so both are not shown together.
        if(answerContent.equals("")){
            getBaseHelper().dismissProgressDialogLater();
            getBaseHelper().showAlert(getString(R.string.dialog_sorry), getString(R.string.message_userAnswer_empty));
        } else {
            submitAnswer2(skip);
        }
    }

    private int getCurrentPageCount() {
        Question2 question = audioEnabled ? currentQuestion : secondaryQuestion;
        if (question == null) {
            return 0;
        }
        // Returns 0 when there is no active question, so callers see an empty page range.
        return question.getPageCount();
    }

    private void setPrevNextEnabled(boolean enable){
        remotePlayButton.setEnabled(enable);
        remotePlayStopButton.setEnabled(enable);
    }

    private void cancelAutoAdvance() {
        try {
            if (scheduledTask != null) {
                // cancel(true) also interrupts the task if it is already running. The reference is
                // cleared so a later call does nothing.
                scheduledTask.cancel(true);
                scheduledTask = null;
            }
        } catch (Exception e) {
        }
    }

    private void setRecordButtonsEnabled(boolean enable){
        playPreviewLocal.setEnabled(enable);
        playStopLocal.setEnabled(enable);
    }

    /**
     * Returns false when the active side has no question. A question marked edit-required also
     * needs isEditable() to be true.
     */
    private boolean canProceedToNext(){
        if(audioEnabled){
            if(currentQuestion == null)
                return false;
            if(currentQuestion.isEditRequired()){
                if(!currentQuestion.isEditRequired() || !isEditable())
                    return false;
            }
        } else {
            if(secondaryQuestion == null)
                return false;
            if(secondaryQuestion.isEditRequired()){
                if(!secondaryQuestion.isEditRequired() || !isEditable())
                    return false;
            }
        }

        return true;
    }

    private void setActionButtonEnabled(boolean enable){
        soundRecordRedoBtn.setEnabled(enable);
    }

    private void showSessionComplete(){
        // Both flags are set before the login steps start, so anything they trigger already sees
        // the session as ended and not ending.
        sessionEnded = true;
        sessionEnding = false;
        startStudentLogin();
        sendStudentLogin();
    }

    private void setNavButtonsEnabled(boolean enable){
        soundRecordStartBtn.setEnabled(enable);
        coverHolder.setEnabled(enable);
    }

    /**
     * Completes only when every tracked file is marked true. Once one false entry is found, the
     * result stays false. An empty map counts as complete.
     */
    private void completeIfAllLoaded(){
        boolean isLoadedCompleted = true;

        // Check if completed
        for(Iterator<String> iterator = fileSyncStatus.keySet().iterator(); iterator.hasNext();){
            String fileName = iterator.next();
            if(isLoadedCompleted){
                if(fileSyncStatus.get(fileName).booleanValue()) {
                    isLoadedCompleted = true;
                    continue;
                }
            }
            isLoadedCompleted = false;
        }

        if(isLoadedCompleted) {
            finishSessionFlow();
        }
    }

    private void setToolbarEnabled(boolean enable){
        soundRecordTrashBtn.setEnabled(enable);
    }

    /**
     * Builds "<userId>_<questionId>" for the active question and also stores it in recordKey. For
     * example, user 42 and question 7 give "42_7". Returns "" when the user, the question or its
     * id is null.
     */
    private String buildRecordKey() {
        recordKey = "";

        if (audioEnabled) {
            if ((userInfo != null) && (currentQuestion != null) && (currentQuestion.getQuestionId() != null)) {
                recordKey = userInfo.getId() + "_" + currentQuestion.getQuestionId();
            }
        } else {
            if ((userInfo != null) && (secondaryQuestion != null) && (secondaryQuestion.getQuestionId() != null)) {
                recordKey = userInfo.getId() + "_" + secondaryQuestion.getQuestionId();
            }
        }

        return recordKey;
    }

    private void setPanelEnabled(boolean enable){
        soundRecordSubmitBtn.setEnabled(enable);
    }

    /**
     * Never returns null. When the question has no list, a new empty list is returned that is not
     * attached to the question, so items added to it are not kept.
     */
    private List<RecordItem> getCurrentImages() {
        List<RecordItem> items = null;
        if (audioEnabled) {
            items = (currentQuestion == null) ? null : currentQuestion.getRecordItems();
        } else {
            items = (secondaryQuestion == null) ? null : secondaryQuestion.getRecordItems();
        }
        if (items == null) {
            items = new ArrayList<>();
        }
        return items;
    }

    private String buildRecordFileName() {
        String suffix = ".3gpp";
        if ("audio/mp3".equals(audioMimeType)) {
            suffix = ".mp3";
        } else if ("audio/amr".equals(audioMimeType)) {
            suffix = ".amr";
        }
        return buildRecordKey() + suffix;
    }

    private void hideKeyboard() {
        try {
            // The decor view's window token is used so the keyboard is hidden whichever view has
            // focus. Failures are ignored.
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                View rootView = getWindow().getDecorView();
                imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
            }
        } catch (Exception ignored) {
        }
    }

    // Reverse animations are also collected in activeAnimations
    private void initAnimations() {
        // Each animation is loaded only while its field is null, so repeated calls reuse the same
        // objects and never add duplicates to activeAnimations. Fill-after keeps each view in its
        // end state after the animation runs.
        if (alphaInNoDurationReverseAnim == null) {
            alphaInNoDurationReverseAnim = AnimationUtils.loadAnimation(this, R.anim.web_page_alapha_in_no_duration_reverse);
            alphaInNoDurationReverseAnim.setFillAfter(true);
            alphaInNoDurationReverseAnim.setDetachWallpaper(true);
            activeAnimations.add(alphaInNoDurationReverseAnim);
        }

        if (alphaInNoDurationAnim == null) {
            alphaInNoDurationAnim = AnimationUtils.loadAnimation(this, R.anim.web_page_alapha_in_no_duration);
            alphaInNoDurationAnim.setFillAfter(true);
            alphaInNoDurationAnim.setDetachWallpaper(true);
        }

        if (translateOutAnim == null) {
            translateOutAnim = AnimationUtils.loadAnimation(this, R.anim.web_page_translate_out);
            translateOutAnim.setFillAfter(true);
            translateOutAnim.setDetachWallpaper(true);
        }

        if (translateOutReverseAnim == null) {
            translateOutReverseAnim = AnimationUtils.loadAnimation(this, R.anim.web_page_translate_out_reverse);
            translateOutReverseAnim.setFillAfter(true);
            translateOutReverseAnim.setDetachWallpaper(true);
            activeAnimations.add(translateOutReverseAnim);
        }

        if (translateOutShortAnim == null) {
            translateOutShortAnim = AnimationUtils.loadAnimation(this, R.anim.web_page_translate_out_short_duration);
            translateOutShortAnim.setFillAfter(true);
            translateOutShortAnim.setDetachWallpaper(true);
        }

        if (translateOutShortReverseAnim == null) {
            translateOutShortReverseAnim = AnimationUtils.loadAnimation(this, R.anim.web_page_translate_out_short_duration_reverse);
            translateOutShortReverseAnim.setFillAfter(true);
            translateOutShortReverseAnim.setDetachWallpaper(true);
            activeAnimations.add(translateOutShortReverseAnim);
        }

        if (translateInShortAnim == null) {
            translateInShortAnim = AnimationUtils.loadAnimation(this, R.anim.web_page_translate_in_short_duration);
            translateInShortAnim.setFillAfter(true);
            translateInShortAnim.setDetachWallpaper(true);
        }

        if (translateInShortReverseAnim == null) {
            translateInShortReverseAnim = AnimationUtils.loadAnimation(this, R.anim.web_page_translate_in_short_duration_reverse);
            translateInShortReverseAnim.setFillAfter(true);
            translateInShortReverseAnim.setDetachWallpaper(true);
            activeAnimations.add(translateInShortReverseAnim);
        }

        if (alphaOutAnim == null) {
            alphaOutAnim = AnimationUtils.loadAnimation(this, R.anim.web_page_alapha_out);
            alphaOutAnim.setFillAfter(true);
            alphaOutAnim.setDetachWallpaper(true);
        }

        if (alphaOutReverseAnim == null) {
            alphaOutReverseAnim = AnimationUtils.loadAnimation(this, R.anim.web_page_alapha_out_reverse);
            alphaOutReverseAnim.setFillAfter(true);
            alphaOutReverseAnim.setDetachWallpaper(true);
            activeAnimations.add(alphaOutReverseAnim);
        }

        if (translateInAnim == null) {
            translateInAnim = AnimationUtils.loadAnimation(this, R.anim.web_page_translate_in);
            translateInAnim.setFillAfter(true);
            translateInAnim.setDetachWallpaper(true);
        }

        if (alphaInAnim == null) {
            alphaInAnim = AnimationUtils.loadAnimation(this, R.anim.web_page_alapha_in);
            alphaInAnim.setFillAfter(true);
            alphaInAnim.setDetachWallpaper(true);
        }

        if (alphaInReverseAnim == null) {
            alphaInReverseAnim = AnimationUtils.loadAnimation(this, R.anim.web_page_alapha_in_reverse);
            alphaInReverseAnim.setFillAfter(true);
            alphaInReverseAnim.setDetachWallpaper(true);
            activeAnimations.add(alphaInReverseAnim);
        }
    }

    private FilePicker audioPlayer;
    private boolean finished;
    private String errorMessage;
    private RecordTimeEstimator recorderCallback;
    String currentUrl;
    private boolean flagB;
    private boolean answered;
    private int heartbeatInterval;
    private ProgressDialog progressDialog2;

    private RelativeLayout recordLayout;
    View coverHolder;

    /**
     * Any of the three callbacks may be null and is then skipped.
     */
    public class AnimationCallbacks implements Animation.AnimationListener {
        private AnimationStartCallback startCallback;
        private AnimationEndCallback endCallback;
        private AnimationRepeatCallback repeatCallback;

        public AnimationCallbacks(
                AnimationStartCallback startCallback, AnimationEndCallback endCallback, AnimationRepeatCallback repeatCallback) {
            this.startCallback = startCallback;
            this.endCallback = endCallback;
            this.repeatCallback = repeatCallback;
        }

        /**
         * An animation reports hasEnded() both when it ran out and when it was cleared, so the end
         * callback is always told to go on.
         */
        @Override
        public void onAnimationEnd(Animation animation) {
            if (this.endCallback != null) {
                this.endCallback.End(false);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            if (this.repeatCallback != null) {
                this.repeatCallback.onAction();
            }
        }

        @Override
        public void onAnimationStart(Animation animation) {
            if (this.startCallback != null) {
                this.startCallback.Start();
            }
        }
    }

    View submitIcon, topBar, headerView, backgroundView;
    WebView altWebView;
    ProgressBar loadingProgress;
    Question2 currentQuestion2;

    Animation fadeOut, animIn, fadeInAnimation, fadeInAnimation2, animOut, animFlip;
    Boolean audioEnabled2 = true;
    boolean reloadPending;

    private void loadSessionAnimations() {
        if (sessionAnim != null) {
            // The map is rebuilt on every call, so duplicates are only detected among the four
            // assets built here. For example, two assets sharing one file name produce a single
            // fetch.
            fileSyncStatus = new HashMap<>();
            List<SessionAnim.AnimAsset> itemList = new ArrayList<>();
            sessionAnim.setSessionId(sessionId);

            SessionAnim.AnimAsset item;

            item = new SessionAnim.AnimAsset(sessionAnim.getCorrectImageFileName(), "gif", sessionAnim.getCorrectImage());
            itemList.add(item); sessionAnim.setCorrectImageProperty(item);

            item = new SessionAnim.AnimAsset(sessionAnim.getInCorrectImageFileName(), "gif", sessionAnim.getInCorrectImage());
            itemList.add(item); sessionAnim.setInCorrectImageProperty(item);

            item = new SessionAnim.AnimAsset(sessionAnim.getCorrectAudioFileName(), "mp3", sessionAnim.getCorrectAudio());
            itemList.add(item); sessionAnim.setCorrectAudioProperty(item);

            item = new SessionAnim.AnimAsset(sessionAnim.getInCorrectAudioFileName(), "mp3", sessionAnim.getInCorrectAudio());
            itemList.add(item); sessionAnim.setInCorrectAudioProperty(item);

            // Only files not yet queued are downloaded
            List<SessionAnim.AnimAsset> retItems = new ArrayList<>();
            for (SessionAnim.AnimAsset docs :
                    itemList) {
                String key = docs.getUrl();
                if (key != null && !key.equals("")) {
                    if (!fileSyncStatus.containsKey(key)) {
                        // Each queued name starts as false. putFileStatus later flips it, and
                        // completion is only checked from there.
                        fileSyncStatus.put(key, false);
                        retItems.add(docs);
                    }
                }
            }
            // If every file name is null or empty, nothing is fetched and the flow finishes at
            // once. Otherwise this method never calls finishSessionFlow itself.
            if (retItems.size() > 0)
                for (SessionAnim.AnimAsset sAnim : retItems) {
                    fetchDocument(
                            sAnim.getFileName(),
                            sAnim.getExtension(),
                            sAnim.getUrl(),
                            sAnim.isDownloadable());
                }
            else
                finishSessionFlow();
        } else
            finishSessionFlow();
    }

    /**
     * Does nothing without recorderState or without an existing file. Otherwise it loads the file
     * from position 0.
     */
    private void playRecording() {

        if (recorderState == null) return;
        com.vallevel.standard.SoundRecorder.SoundRecordController sender = recorderState.recorder;

        if (sender.fileExists(buildRecordFileName())) {
            sender.loadFile(buildRecordFileName(), 0);
        }
    }

    /**
     * The null check means at most one receiver is registered per activity. An IntentFilter with
     * no data scheme would not match these media broadcasts, because they carry a file: URI.
     */
    private void registerMediaReceiver() {
        if (connectivityReceiver == null) {
            connectivityReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // On any eject, unmount or mount, the recording flag is cleared and the
                    // directory reinitialised before the UI is redrawn.
                    isRecording = false;
                    soundRecorder.initDirectory();
                    updateRecordingUi();
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.MEDIA_EJECT");
            filter.addAction("android.intent.action.MEDIA_UNMOUNTED");
            filter.addAction("android.intent.action.MEDIA_MOUNTED");
            filter.addDataScheme("file");
            registerReceiver(connectivityReceiver, filter);
        }
    }

    /**
     * Asks before overwriting only when a recording file already exists. Cancel keeps the old file
     * and does not record. No dialog is shown while the activity is finishing.
     */
    private void confirmOverwrite() {
        String filename = buildRecordFileName();

        if (soundRecorder.fileExists(filename)){
            try {
                if (!isFinishing()){
                    AppAlertDialog dialog = new AppAlertDialog(SessionContentV3Activity.this);
                    dialog.setCancelable(false);
                    dialog.setIcon(android.R.drawable.ic_dialog_alert);
                    dialog.setTitle(getString(R.string.overwrite_dialog_title));
                    dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startRecording();
                        }
                    });
                    dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    AlertDialog alertDialog = dialog.create();
                    AppUtils.prepareWindow(alertDialog.getWindow());
                    alertDialog.show();
                    AppUtils.styleWindow(alertDialog.getWindow());
                    AppUtils.finishWindow(alertDialog.getWindow());
                }
            } catch (Exception e) {
            }
        } else {
            startRecording();
        }
    }

    /**
     * Checks run in order: estimator reset, storage mounted, enough space, then the RECORD_AUDIO
     * permission. Only the two failure branches reach the toast below.
     */
    private void startRecording() {
        recorderCallback.reset();
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            errorMessage = getResources().getString(R.string.insert_sd_card);
        } else if (recorderCallback.hasEnoughSpace()) {
            PermissionUtils.Start(this, Arrays.asList("android.permission.RECORD_AUDIO"), false, new PermissionUtils.PermissionListener() {
                @Override
                public void Success() {
                    pauseMusicPlayback();
                    boolean useDefault = RecordTypeHelper.isDefaultRecordEnabled(SessionContentV3Activity.this);
                    if ("audio/amr".equals(audioMimeType)) {
                        recorderCallback.setBitrate(16384);
                        soundRecorder.startRecording(useDefault ? 4 : 3, recordKey, ".amr", useDefault, lastActivityTime);
                    } else if ("audio/3gpp".equals(audioMimeType)) {
                        // This device model forces useDefault off, and only for 3gpp output.
                        if (Build.MODEL.equals("HTC HD2"))
                            useDefault = false;
                        recorderCallback.setBitrate(163840);
                        soundRecorder.startRecording(1, recordKey, ".3gpp", useDefault, lastActivityTime);
                    } else if ("audio/mp3".endsWith(audioMimeType)) {
                        recorderCallback.setBitrate(22050);
                        soundRecorder.startRecording(10, recordKey, ".mp3", useDefault, lastActivityTime);
                    } else {
                        throw new IllegalArgumentException("Invalid output file type requested");
                    }
                    // -1 means there is no earlier recording time, so the estimator is not told
                    // about the current file.
                    if (lastActivityTime != -1) {
                        recorderCallback.setRecordFile(soundRecorder.getCurrentFile(), lastActivityTime);
                    }
                }

                @Override
                public void Failed() {
                }
            });

            // Returning here skips the error toast and the UI refresh. Neither permission result
            // refreshes the UI.
            return;
        } else {
            errorMessage = getResources().getString(R.string.storage_is_full);
        }
        getBaseHelper().showToast(errorMessage, Toast.LENGTH_SHORT);
        updateRecordingUi();
    }

    private void pauseMusicPlayback() {
        // Only apps listening for this broadcast action pause their playback.
        Intent intent = new Intent("com.android.music.musicservicecommand");
        intent.putExtra("command", "pause");
        sendBroadcast(intent);
    }

    /**
     * finished and answered are set before the two logout calls and the control reset run.
     */
    private void resetRecordingState() {
        finished = true;
        answered = false;
        startStudentLogout();
        sendStudentLogout();
        updateRecordingUi();
    }

    /**
     * Every panel is hidden and every control group disabled first, so each branch below only
     * names what it shows. playPreviewLocal, playStopLocal, remotePlayButton, remotePlayStopButton, soundRecordStartBtn and
     * coverHolder are not reset here, so branches that depend on them set them explicitly.
     */
    private void updateRecordingUi() {
        if (recorderState == null)return;
        topBar.setVisibility(View.GONE);
        imageButtonView.setVisibility(View.GONE);
        exitLessonText.setVisibility(View.GONE);
        remotePlayStopLayout.setVisibility(View.GONE);
        submitIcon.setVisibility(View.GONE);
        soundRecordTrashLayout.setVisibility(View.GONE);
        floatingToolbar.setVisibility(View.GONE);
        soundRecordBtnLayout.setVisibility(View.GONE);
        setNavButtonsEnabled(false);
        setRecordButtonsEnabled(false);
        setPrevNextEnabled(false);
        setToolbarEnabled(false);
        setPanelEnabled(false);
        setActionButtonEnabled(false);

        com.vallevel.standard.SoundRecorder.SoundRecordController sender = recorderState.recorder;
        boolean hasFile = sender.fileExists(buildRecordFileName());
        String url = null;
        if (currentQuestion2 != null)
            url = currentQuestion2.getRecordUrl();
        // A missing question and an empty URL both count as nothing uploaded.
        boolean hasUrl = url != null && !"".equals(url);

        // recorderState.state 1 selects the recorder layout, split on the controller state: 1, 2
        // or any other value. Any other recorderState.state shows only soundRecordBtnLayout with the
        // uploaded icon.
        if (recorderState.state == 1) {
            if (backgroundView!=null)
                backgroundView.setBackgroundColor(Color.parseColor("#FFFFFF"));
            if (sender.getState() == 1) {
                topBar.setVisibility(View.VISIBLE);
                imageButtonView.setVisibility(View.VISIBLE);
                soundRecordStartBtn.setVisibility(View.GONE);
                coverHolder.setVisibility(View.VISIBLE);
                setNavButtonsEnabled(true);
            } else if (sender.getState() == 2) {
                if (hasFile) {
                    exitLessonText.setVisibility(View.VISIBLE);
                    playPreviewLocal.setVisibility(View.GONE);
                    playStopLocal.setVisibility(View.VISIBLE);
                    submitIcon.setVisibility(View.VISIBLE);
                    soundRecordTrashLayout.setVisibility(View.VISIBLE);
                    setRecordButtonsEnabled(true);
                } else {
                    remotePlayStopLayout.setVisibility(View.VISIBLE);
                    remotePlayButton.setVisibility(View.GONE);
                    remotePlayStopButton.setVisibility(View.VISIBLE);
                    floatingToolbar.setVisibility(View.VISIBLE);
                    setPrevNextEnabled(true);
                }
            } else {
                if (hasFile) {
                    exitLessonText.setVisibility(View.VISIBLE);
                    playPreviewLocal.setVisibility(View.VISIBLE);
                    playStopLocal.setVisibility(View.GONE);
                    submitIcon.setVisibility(View.VISIBLE);
                    soundRecordTrashLayout.setVisibility(View.VISIBLE);
                    setRecordButtonsEnabled(true);
                    setToolbarEnabled(true);
                    setPanelEnabled(true);
                } else if (hasUrl) {
                    remotePlayStopLayout.setVisibility(View.VISIBLE);
                    remotePlayButton.setVisibility(View.VISIBLE);
                    remotePlayStopButton.setVisibility(View.GONE);
                    floatingToolbar.setVisibility(View.VISIBLE);
                    setPrevNextEnabled(true);
                    setActionButtonEnabled(true);
                } else {
                    imageButtonView.setVisibility(View.VISIBLE);
                    soundRecordStartBtn.setVisibility(View.VISIBLE);
                    coverHolder.setVisibility(View.GONE);
                    setNavButtonsEnabled(true);
                }
            }
            // Icon priority is local file first, then uploaded URL, then the normal icon.
            iconImage.setImageResource(hasFile ? R.drawable.sound_record_status_update_v3 : hasUrl ? R.drawable.sound_record_status_uploaded_v3 : R.drawable.sound_record_status_normal_v3);
        } else {
            if (backgroundView!=null)
                backgroundView.setBackgroundColor(Color.parseColor("#FF7BB2E4"));
            iconImage.setImageResource(R.drawable.sound_record_status_uploaded_v3);
            soundRecordBtnLayout.setVisibility(View.VISIBLE);
        }
        updateRecordingUi2();
        // This runs after updateRecordingUi2, so the action group's enabled state from
        // canProceedToNext is applied last.
        setGroupEnabledRecursive((ViewGroup) answerPanel, canProceedToNext(), true);
    }

    /**
     * Acts only when the estimate reaches zero or below. Status 1 or 2 picks a toast, other
     * statuses stop silently, and all recording is stopped in every case.
     */
    private void checkStorageSpace() {
        if (recorderCallback.estimateRemainingSeconds() <= 0) {
            switch (recorderCallback.getStatus()){
                case 1:
                    errorMessage = getResources().getString(R.string.max_length_reached);
                    break;
                case 2:
                    errorMessage = getResources().getString(R.string.storage_is_full);
                    break;
                default:
                    errorMessage = null;
                    break;
            }
            if (errorMessage != null) {
                getBaseHelper().showToast(errorMessage, Toast.LENGTH_SHORT);
            }
            soundRecorder.stopAll();
        }
    }

    /**
     * The WebView is wrapped in a DoubleClickWebView, and the wrapper, not the WebView, is added
     * to acView. The returned client is the one installed on wb2.
     */
    private PageLoadClient createWebView(WebView wb2, ViewGroup acView, final BaseWebBridge bridge, final String msg,ProgressBar progressBar) {
        DoubleClickWebView dcwv = new DoubleClickWebView(this);
        dcwv.setWebView(wb2);
        acView.addView(dcwv);
        wb2.getSettings().setJavaScriptEnabled(true);
        wb2.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        wb2.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        wb2.getSettings().setDomStorageEnabled(true);
        // Fixing text zoom at 100 keeps page text independent of the system font scale.
        wb2.getSettings().setTextZoom(100);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            wb2.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        wb2.setTag(R.id.tag_touch, false);
        PageLoadClient pageClient2 = new PageLoadClient(wb2, acView);
        wb2.setWebViewClient(pageClient2);
        wb2.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                Log.d("MyApplication", msg + ":" + cm.message() + " -- From line "
                        + cm.lineNumber() + " of "
                        + cm.sourceId() );
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Log.d("webprogress",msg+"_"+newProgress);
                // Progress is only reported while the view's tag_status tag is true. A blank URL
                // always reports 100 so the bar completes.
                if (view.getTag(R.id.tag_status) != null && view.getTag(R.id.tag_status).equals(true)) {
                    if (newProgress >= 100) {
                        hideProgressDialog();
                    }
                    if (isBlankUrl(view.getUrl())) {
                        updateProgress(progressBar,100);
                    } else {
                        updateProgress(progressBar,newProgress);
                    }
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        // Page scripts reach the bridge under the name androidEQ, so renaming it breaks every page
        // that calls it.
        wb2.addJavascriptInterface(bridge, "androidEQ");
        wb2.setBackgroundResource(R.drawable.transparent);
        wb2.setBackgroundColor(0x00000000);
        wb2.getBackground().setAlpha(0);
        WebSettings webSettings5 = wb2.getSettings();
        webSettings5.setBuiltInZoomControls(true);
        webSettings5.setSupportZoom(true);
        webSettings5.setDisplayZoomControls(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettings5.setMediaPlaybackRequiresUserGesture(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop, WebView rejects third-party cookies unless this is enabled.
            CookieManager.getInstance().setAcceptThirdPartyCookies(wb2, true);
        }

        wb2.setHorizontalScrollBarEnabled(false);
        wb2.setVerticalScrollBarEnabled(false);
        return pageClient2;
    }

    public static <T> T fromJson5(final String json, final Class<T> clazz) {
        return fromJson4(json, (Type) clazz);
    }

    public static <T> T fromJson4(final String json, final Type type) {
        final GsonBuilder builder = new GsonBuilder();
        builder.excludeFieldsWithoutExposeAnnotation();
        final Gson gson = builder.create();

        return gson.fromJson(json, type);
    }

    private void chooseAudioType(Intent data) {
        audioMimeType = "audio/amr";
        if ("*/*".equals(audioMimeType)) {
            audioMimeType = "audio/3gpp";
        }
    }

    /**
     * Views with the same id fall back to a single-view fade. Otherwise both views animate at the
     * same time, the old one out and the new one in.
     */
    private void animateSwap(final View oldView, final View newView,
                             final AnimationCallbacks animationStartCallback,
                             final AnimationCallbacks animationEndCallback,
                             boolean isNextAction, boolean isSameQuestion) {
        initAnimations();
        if (oldView.getId() == newView.getId()) {
            animateFadeSwap(oldView, animationStartCallback, animationEndCallback, isSameQuestion);
        } else {
            final Animation endAnim;
            Animation startAnim;
            if (isNextAction) {
                if (isSameQuestion) {
                    startAnim = translateOutShortReverseAnim;
                    endAnim = translateInShortReverseAnim;
                } else {
                    startAnim = translateOutAnim;
                    endAnim = translateInAnim;
                }
                // The listener must be set before startAnimation or the start event can be missed.
                // The Animation fields are shared, so this replaces any earlier listener.
                startAnim.setAnimationListener(animationStartCallback);
                oldView.clearAnimation();
                oldView.startAnimation(startAnim);

            } else {
                if (isSameQuestion) {
                    startAnim = alphaOutReverseAnim;
                    endAnim = alphaInReverseAnim;
                } else {
                    startAnim = alphaOutAnim;
                    endAnim = alphaInAnim;
                }
                startAnim.setAnimationListener(animationStartCallback);
                oldView.clearAnimation();
                oldView.startAnimation(startAnim);

            }
            endAnim.setAnimationListener(animationEndCallback);
            newView.clearAnimation();
            newView.startAnimation(endAnim);

        }
    }

    /**
     * Plays start on the view and then end on the same view, one after the other. The end
     * animation and its callback2 listener are only attached once start has finished.
     */
    private void animateFadeSwap(final View theView, final AnimationCallbacks callback1,
                                 final AnimationCallbacks callback2, boolean isSameAction) {
        initAnimations();
        final Animation start = isSameAction ? alphaOutReverseAnim : alphaOutAnim;
        final Animation end = isSameAction ? alphaInNoDurationReverseAnim : alphaInNoDurationAnim;
        start.setAnimationListener(new AnimationCallbacks(
                new AnimationStartCallback() {
                    @Override
                    public void Start() {
                        if (callback1 != null) callback1.onAnimationStart(null);
                    }
                },
                new AnimationEndCallback() {
                    @Override
                    public void End(boolean ended) {
                        // callback1 receives a null animation here, so its End callback is always
                        // told ended=false.
                        if (callback1 != null) callback1.onAnimationEnd(null);
                        end.setAnimationListener(callback2);
                        theView.clearAnimation();
                        theView.startAnimation(end);
                    }
                },
                null

        ));
        theView.clearAnimation();
        theView.startAnimation(start);
    }

    /**
     * Both scale tags start at the initial value, so later reads see no change until one of them
     * is updated.
     */
    private void setInitialZoom(final WebView webView, final int ival) {
        webView.setInitialScale(ival);
        webView.setTag(R.id.tag_scale, ival);
        webView.setTag(R.id.tag_cur_scale, ival);
    }

    /**
     * audioEnabled2 picks the target question, and a null target drops the item silently. The
     * field is a Boolean unboxed here, so it must never be null.
     */
    private void addItem(RecordItem item) {
        Question2 sq;
        if (audioEnabled2) {
            if (currentQuestion == null) return;
            sq = currentQuestion;
        } else {
            if (secondaryQuestion == null) return;
            sq = secondaryQuestion;
        }
        sq.addRecord(item);
    }

    /**
     * Deletes only the contents. root itself is kept. A null listing, for a non-directory or an
     * I/O error, ends quietly.
     */
    private void deleteRecursively(File root) {
        File[] files = root.listFiles();
        if (files != null)
            for (File file : files) {
                if (file.isDirectory() || file.exists()) {
                    deleteRecursively(file);
                    try {
                        file.delete();
                    } catch (Exception ex) {}
                }
            }
    }

    /**
     * A NameNotFoundException yields false. Flags 0 request no extra package details.
     */
    private boolean isPackageInstalled(Context context, String packagename) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info=null;
        try {
            info = pm.getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return (info != null);
    }

    private void removeItem(RecordItem item) {
        Question2 sq;
        if (audioEnabled2) {
            if (currentQuestion == null) return;
            sq = currentQuestion;
        } else {
            if (secondaryQuestion == null) return;
            sq = secondaryQuestion;
        }
        sq.removeRecord(item);
    }

    /**
     * Returns "" when no match is found. Names without a dot are skipped. The part before the last
     * dot is compared ignoring case, for example "Intro.MP3" matches ("intro", "mp3") when the
     * extension is compared. The first match in listing order wins.
     */
    private String findFileByName(String fileName, String ext, boolean shouldCompareExt) {

        String bookFile = "";
        String storageDir = AppUtils.getStorageDir(this);
        File sdCard = new File(storageDir);
        if (sdCard.exists()) {
            String[] files = sdCard.list();
            if (files.length > 0)
                for (String currentFile : files) {

                    String file2 = new File(currentFile).getName();
                    int idx = file2.lastIndexOf(".");

                    // returns -1 if no period found
                    if (idx >= 0) {
                        file2 = file2.substring(0, idx);

                        if (file2.equalsIgnoreCase(fileName)) {
                            String filePath = storageDir + File.separator + currentFile;
                            if (shouldCompareExt) {
                                if (!new File(currentFile).getName().substring(idx + 1).equalsIgnoreCase(ext))
                                    continue;
                            }
                            bookFile = filePath;
                            break;
                        }
                    }
                }
        }
        return bookFile;

    }

    /**
     * Synchronized so the status write and the completion check run under one lock on this
     * activity when several downloads report at the same time.
     */
    private synchronized void putFileStatus(String key, boolean status) {
        fileSyncStatus.put(key, status);
        completeIfAllLoaded();
    }

    public static String toPrettyJson(Object obj) {
        final GsonBuilder builder = new GsonBuilder();
        builder.setPrettyPrinting();
        // 'T' and 'Z' are quoted, so Z is written as literal text, not as a zone offset.
        final String dateFormat = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
        builder.setDateFormat(dateFormat);
        // Uses the same @Expose rule as fromJson4, so the same fields are written and read back.
        builder.excludeFieldsWithoutExposeAnnotation();

        final Gson gson = builder.create();

        return gson.toJson(obj);
    }

    private void addItems(List<RecordItem> items) {
        Question2 sq;
        if (audioEnabled2) {
            if (currentQuestion == null) return;
            sq = currentQuestion;
        } else {
            if (secondaryQuestion == null) return;
            sq = secondaryQuestion;
        }
        sq.addRecords(items);
    }

    /**
     * Stops silently without the questionRecordSubmit permission or when canProceedToNext is
     * false. The missing-file toast depends on hasPlayed. An existing file is uploaded only when
     * showMessage is true.
     */
    private void submitRecording(boolean hasPlayed, boolean showMessage) {
        if (!RolePermissions.canAccess("questionRecordSubmit")) {
            return;
        }
        if (!canProceedToNext()) {
            return;
        }
        String filename = buildRecordFileName();
        if (!(soundRecorder.fileExists(filename))) {
            if (hasPlayed) {
                getBaseHelper().showToast(getResources().getString(R.string.sound_record_record_failed), Toast.LENGTH_SHORT);
            } else {
                getBaseHelper().showToast(getResources().getString(R.string.sound_record_submit_file_not_existed), Toast.LENGTH_SHORT);
            }
        } else {
            if (showMessage)
                uploadSoundRecord();
        }
    }

    Animation beginHideAnim;

    Animation animFlipReverse;

    Animation hideAnim;

    View footerView;

    View errorView;

    View backView;

    TextView backText;

    View loadingView;
    ImageView audioImage;
    View bottomView;
    View footerView2;
    private RelativeLayout pageLayout;
    RelativeLayout webBarLayout;
    RelativeLayout canvasLayout;

    RelativeLayout upperPanelLayout;
    RelativeLayout panelLayout;
    ViewGroup audioListContainer;

    ImageView audioBtn;
    TextView titleText;
    TextView infoText;
    View contentContainer2;
    RecyclerView recyclerView;
    LinearLayout bottomBar3;
    View anchorView;
    RelativeLayout toolLayout;
    View extraPanel;
    View controlBar;

    View dimOverlay;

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
    SignalRFuture<Void> hubStartFuture;
    int backgroundColor;
    String contentUrl;
    String serverHost;
    String serverPort;
    List<Question2> questions;

    ContentAdapter answerList;
    boolean autoAdvance;
    Object pendingResult;
    private boolean connectFailShown;
    private ProgressDialog progressDialog;
    private String fileList;
    boolean busyFlag;
    boolean validPort;

    private String currentUrl2;

    int primaryMode;
    int secondaryMode;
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
        File root = new File(dir);
        if (!root.exists())
            root.mkdirs();
        dir += "/Temp";
        File temp = new File(dir);
        if (!temp.exists())
            temp.mkdirs();
        return dir;
    }

    /**
     * Does nothing without the questionRecordSubmit permission. The confirm dialog appears only if
     * at least one row passes isBlankItem and has a local file. documentViews is rebuilt on each
     * call.
     */
    private void confirmSubmitRecords() {
        if (!RolePermissions.canAccess("questionRecordSubmit")) {
            return;
        }

        updateFileList();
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
            getBaseHelper().showConfirmDialog(getString(R.string.dialog_prompt), getString(R.string.file_submit_alert),
                    getString(R.string.operation_yes), getString(R.string.operation_no),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // "Yes" restarts the upload sequence at index 0. "No" has no listener
                            // and only closes the dialog.
                            getBaseHelper().showLoading("", "");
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

        if (sessionType.equals("Interactive"))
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
        if (sessionType.equals("Interactive")) {
            enable2 = isEditable();
            if (this.audioEnabled) {
                if (firstPageState == 2)
                    enable2 = true;
            } else {
                if (pageFlag == 2)
                    enable2 = true;
            }
        }
        // Example: Interactive, not editable, audioEnabled with firstPageState 2 gives enable2 =
        // true. If the question is a Game, the bar is still disabled.
        ctrlEnabled = enable2
                && !(sessionType.equals("Interactive")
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
            enable2 = firstPageState == 2
                    || isEditable();
            paintView.touchEnabled = enable2;
        } else {
            enable2 = pageFlag == 2
                    || isEditable();
            overlayPaintView.touchEnabled = enable2;
        }
    }

    void hideOverlay() {
        loadingView.setAlpha(0);
        loadingView.setEnabled(false);
        setIndicatorVisible(true);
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
            if (soundRecorder.loadSource(null, this.buildRecordFileName(), 0)) {
                soundRecorder.playFromFraction(0.0f);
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
                applyContentState(true, false, false, false);
            }
        });
    }

    void stopSoundPlaybackFile() {
        if (soundRecorder != null) {
            if (soundRecorder.loadSource(getBaseHelper().baseUrl + currentQuestion2.getRecordPath(), null, 0)) {
                soundRecorder.playFromFraction(0.0f);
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
        getBaseHelper().dismissProgress();
        updateImageList();
        int i = 0;
        for (RecordItem item : getCurrentImages()) {
            if (isBlankItem(item)) {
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
                        .extra("fileNamePrefix", buildContentKey())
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
        getBaseHelper().showLoading("", "");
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
        setupFonts();
        onHookD();
        initWebViews();
        final List<Cookie> cookies = getOrLoadCookieStore().getCookies();
        // The cookie list is captured before the sync so that the same list is stored afterwards.
        AppUtils.syncCookies(this, cookies, new AppUtils.Callback() {
            @Override
            public void onComplete() {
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
        if (Session2.hasFillBlank(this.questions)) {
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
        loadCourseLogo();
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
        releaseWebViewsAndFinish();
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
        this.updateFileList();
    }

    /**
     * The question id comes from the primary or secondary question, depending on audioEnabled.
     */
    void uploadSoundRecord() {
        String questionId = audioEnabled ? currentQuestion.getId() : secondaryQuestion.getId();
        String url = getBaseHelper().baseUrl + String.format("api/Session/%1$s/content/%2$s/student/%3$s/record", sessionId, questionId, userInfo.getId());
        // A missing record file stops here, before the upload button is disabled.
        if (!soundRecorder.fileExists(buildRecordFileName())) {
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
            getBaseHelper().createRequestBuilder(getOrLoadCookieStore()).post(this, url, entity, "application/json", new ResponseCallback() {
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
                        getBaseHelper().showRequestErrorQuietly(statusCode);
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
        return !isSideViewShown() && panelLayout.getVisibility() != View.VISIBLE && this.contentLayout.getVisibility() != View.VISIBLE && this.fileUploadMainLocal.getVisibility() != View.VISIBLE;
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

        this.imageLoader = EQLApplication.getInstance().getImageLoader(this);
        this.validPort = AppUtils.isValidPort(this.serverPort);
        this.gestureDetector = new SwipeDetector(this, new SwipeDetector.SwipeListener() {
            @Override
            public void onSwipe(int direction) {
                handleNavigation(direction);
            }

            @Override
            public void onDoubleTap(MotionEvent event) {
                dispatchTouchToWeb(event);
            }
        }).createDetector();
        this.answerList = new ContentAdapter(this, questions, contentMode, this.sessionExtend.isAllowClickMenuItems());
        this.answerList.setMenuEnabled(!sessionType.equals("Interactive"));
        this.answerList.setSelectedSource(EQLApplication.getInstance().getSelectedSource());

        // entrySource 1, 2 or 3 chooses the back label, and any other value uses the default text.
        if (goBackType == 1) {
            backText.setText(AppUtils.getLocalizedString(R.string.activity_session_content_v3_back_student, this));
        } else if (goBackType == 2) {
            backText.setText(AppUtils.getLocalizedString(R.string.activity_session_content_v3_back_lesson, this));
        } else if (goBackType == 3) {
            backText.setText(AppUtils.getLocalizedString(R.string.activity_session_content_v3_back_coursebook, this));
        } else {
            backText.setText(AppUtils.getLocalizedString(R.string.activity_session_content_v3_back_default, this));
        }
    }

    void onSubmitSuccess() {
        notifyQuestionChanged(currentQuestion2.getId());
        setMaskVisible(false, currentQuestion2);
        updateRecordViews(currentIndex, false);
        soundRecorder.deleteRecording(buildRecordFileName());
        updateRecordingUi();
        getBaseHelper().showToast(getResources().getString(R.string.sound_record_submit_success), Toast.LENGTH_SHORT);
    }

    /**
     * Without a ready session and sessionInfo, only the loading state is shown. sessionExtend == 1
     * selects vertical layout.
     */
    @Override
    public void InitImpl() {
        if (isOfflineSession) {
            // A downloaded or SD-card session is the local service's, as on the plain screen.
            loadSessionSettings();
        }

        setLoading(true);

        if (this.isSessionValid() && this.sessionExtend != null) {

            this.autoAdvance = true;
            boolean isVertical = contentType == 1;
            getBaseHelper().showLessonLoading(
                    "",
                    getString(R.string.action_waiting),
                    isVertical, this.isPortrait, contentContainer2.getLayoutParams(),
                    0, new ActivityDialogHelper.DelayedAction() {
                        @Override
                        public void execute() {
                            // Loading is hidden before setup, inside the delayed action.
                            setLoading(false);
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
        onAnswerExportResult(getServiceUtils().exportCourseBookSessionAnswer(this.sessionId, userInfo.getId()));
    }
    String courseId;
    String interactionMode;
    View hintView;
    RoundedImageView secondaryAvatar;
    RelativeLayout contentFrame;
    View leftArrow;
    View rightArrow;
    View viewZoomin;
    View viewZoomout;
    View toolbarView;
    TextView subtitleText;
    RelativeLayout webContainer;
    EQ_PaintView paintView2;
    TextView descriptionText;
    private long lastActivityTime;
    TextView countText;
    TextView statusText;
    View actionView;
    Animation animationIn;
    Animation animationOut;
    RelativeLayout imageLayout;
    Animation slideInAnimation;
    View sideView;
    Animation slideOutAnimation;
    View menuButton;
    int firstPageState;
    private boolean documentShown;
    private String recordFilePath;
    interface SuccessCallback {
        void onSuccess();
    }

    void onPreviousClick() {
        hideKeyboard();
        goPrevious();
    }

    void registerHomeKeyReceiver() {
        // Registers only once; later calls reuse the existing receiver.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (!Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent
                            .getAction())) {
                        return;
                    }
                    String reason = intent
                            .getStringExtra("reason");
                    // Only the home key and recent-apps reasons mark the content; a null or other
                    // reason is ignored.
                    if (reason != null
                            && (reason.equals("homekey") || reason
                                    .equals("recentapps"))) {
                        contentActive = true;
                    }
                }
            };
            IntentFilter filter = new IntentFilter(
                    Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            registerReceiver(receiver, filter);
        }
    }

    void setupHintDrag() {
        frameContainer.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                final int action = event.getAction();
                // Every other drag event returns true. Returning true for ACTION_DRAG_STARTED is
                // what keeps the overlay receiving the later ACTION_DROP.
                if (action != DragEvent.ACTION_DROP) {
                    return true;
                }
                // The button was hidden when the drag began; it is shown again only on a drop onto
                // the overlay.
                fullScreenOffLayout.setAlpha(1.0f);
                // Drop coordinates are relative to frameContainer, the parent the button is placed
                // in.
                int intX = (int) event.getX();
                int intY = (int) event.getY();
                DragHelper.placeInParent(fullScreenOffLayout, frameContainer, intX,
                        intY);
                return true;
            }
        });
        fullScreenOffLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View view) {
                view.setAlpha(0.0f);
                View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(
                        view);
                if (Build.VERSION.SDK_INT >= 24) {
                    view.startDragAndDrop(null, shadowBuilder, null, 0);
                } else {
                    view.startDrag(null, shadowBuilder, null, 0);
                }
                // FLAG_IGNORE_GLOBAL_SETTING vibrates even when the user has turned haptic
                // feedback off system-wide.
                view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS,
                        HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                return true;
            }
        });
        submitIfNotDone(false);
    }

    void discardRecording() {
        // Does nothing unless canProceedToNext(). The record path is cleared to an empty string
        // before the UI refresh reads it.
        if (!canProceedToNext()) {
            return;
        }
        soundRecorder.discard();
        currentQuestion2.setRecordPath("");
        updateRecordingUi();
    }

    boolean canInteract() {
        return !flagB;
    }

    void onStopRecordClick() {
        stopRecorder();
    }

    boolean canSubmitAnswer() {
        return sessionExtend.canSubmitAnswer(isOfflineSession, sessionType);
    }

    void goPrevious() {
        // The fast-click guard is keyed on the tool id. Navigation is also refused while pageReady
        // is set.
        if (getBaseHelper().clickChecker.isFastClick(Integer.valueOf(R.id.mPreTool))
                || pageReady) {
            return;
        }
        cancelAutoAdvance();
        WebView wv = getRootWebView();
        // Going back a page must first pass proceedIfAllowed; on the first page postNavigation
        // handles it with false.
        if (canGoBack(wv)) {
            proceedIfAllowed(new SuccessCallback() {
                @Override
                public void onSuccess() {
                    goPreviousPage();
                }
            });
        } else {
            postNavigation(wv, false);
        }
    }

    void applyVerticalMargins() {
        applyHtmlSize();
        Point size = AppUtils.getScreenSize(this);
        int w = Math.max(size.y, size.x);
        int h = Math.min(size.y, size.x) - 0;
        // Example: a 1920x1080 screen with getHtmlPercent() of 2 gives (1080 - 960) / 2 = 60 px on
        // each side. If the content would be taller than the short side, the result is negative
        // and is clamped to 0. A percent of 0 gives an infinite quotient, which the cast turns
        // into Integer.MAX_VALUE, so the margin is also clamped to 0.
        int margin = (h - (int) (w * 1.0 / sessionExtend.getHtmlPercent())) / 2;
        if (margin < 0) {
            margin = 0;
        }
        // The casts require these three views to sit inside LinearLayouts; any other parent throws
        // ClassCastException.
        LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) bottomLayout
                .getLayoutParams();
        layoutParams1.setMargins(0, margin, 0, margin);
        bottomLayout.setLayoutParams(layoutParams1);
        
        LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) contentContainer2
                .getLayoutParams();
        layoutParams2.setMargins(0, margin, 0, margin);
        contentContainer2.setLayoutParams(layoutParams2);
        
        LinearLayout.LayoutParams layoutParams3 = (LinearLayout.LayoutParams) menuButton
                .getLayoutParams();
        layoutParams3.setMargins(0, margin, 0, margin);
        menuButton.setLayoutParams(layoutParams3);
    }

    void onFinishRecordClick() {
        finishRecording();
    }

    void toggleSketch() {
        hideKeyboard();
        if (getBaseHelper().clickChecker.isFastClick(Integer.valueOf(R.id.mSketchTool),
                1000)) {
            return;
        }
        // Flips the flag first and passes the new value; taps within 1000 ms are ignored.
        updateViewState(isConnected = !isConnected);
    }

    void submitAnswer() {
        boolean checkWebContent = false;
        // Interactive sessions always read the page answer and Public sessions never do. Any other
        // type needs the submit permission plus state 2 or an editable question. audioEnabled
        // picks the primary question, view and client or the secondary ones.
        if (sessionType.equals("Interactive")) {
            checkWebContent = true;
        } else if (sessionType.equals("Public")) {
            checkWebContent = false;
        } else if (RolePermissions.canAccess("questionAnswerSubmit")) {
            if (audioEnabled) {
                if (firstPageState == 2 || isEditable()) {
                    checkWebContent = true;
                }
            } else {
                if (pageFlag == 2 || isEditable()) {
                    checkWebContent = true;
                }
            }
        }
        if (checkWebContent) {
            getBaseHelper().showLoading("",
                    getString(R.string.action_waiting));
            try {
                if (audioEnabled) {
                    // Enum.valueOf throws on an unknown or null type string. The catch at the end
                    // of this block then hides the loading indicator and shows the failure.
                    QuestionType questionType = Enum.valueOf(QuestionType.class, currentQuestion.getType());
                    if (questionType.equals(QuestionType.PaintIn)) {
                        if (!primaryWebClient.finished) {
                            getBaseHelper().dismissProgress();
                            return;
                        }
                        // A canvas with no strokes saves nothing. An Interactive session stays on
                        // the page; every other session type moves on.
                        if (!paintView.isDirty()) {
                            getBaseHelper().dismissProgress();
                            if (sessionType
                                    .equals("Interactive")) {
                                return;
                            }
                            advanceOrSubmit();
                            return;
                        }
                        saveSignature();
                    } else if (questionType.equals(QuestionType.PaintOut)) {
                        if (!primaryWebClient.finished) {
                            getBaseHelper().dismissProgress();
                            return;
                        }
                        if (!paintView.isDirty()) {
                            getBaseHelper().dismissProgress();
                            if (sessionType
                                    .equals("Interactive")) {
                                return;
                            }
                            advanceOrSubmit();
                            return;
                        }
                        saveSignatureWithoutWebView();
                    } else if (questionType.equals(QuestionType.EBook)
                            || questionType.equals(QuestionType.Video)
                            || questionType.equals(QuestionType.WebPage)
                            || questionType.equals(QuestionType.Documentation)) {
                        getBaseHelper().dismissProgress();
                        // These types have no answer field to read, so loading is hidden at once.
                        // Submission is blocked while a required record is missing.
                        if (shouldLockEbook(questionType,
                                currentQuestion.isRecordRequired(),
                                currentQuestion.hasRecord())) {
                            EnumType.EnumRecordType fileType = currentQuestion
                                    .getRecordType();
                            int msgId;
                            // Any record type other than Audio or Image gets the generic file
                            // message.
                            if (fileType == EnumType.EnumRecordType.Audio) {
                                msgId = R.string.question_submit_with_recording;
                            } else if (fileType == EnumType.EnumRecordType.Image) {
                                msgId = R.string.question_submit_with_img;
                            } else {
                                msgId = R.string.question_submit_with_file;
                            }
                            getBaseHelper().showAlert(
                                    getString(R.string.dialog_sorry),
                                    getString(msgId));
                            return;
                        }
                        
                        // A pending image is asked about before a pending file, so a question with
                        // both only prompts for the image.
                        if (currentQuestion.hasUnsubmittedImage()) {
                            getBaseHelper().showConfirmDialog(
                                    getString(R.string.dialog_prompt),
                                    getString(R.string.img_submit_info),
                                    getString(R.string.img_submit_btn_cancel),
                                    getString(R.string.img_submit_btn_continue),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            resetAndLoadPaint();
                                        }
                                    },
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            // Continuing without submitting: linked items toggle
                                            // the question, otherwise the flow advances unless the
                                            // session is Interactive.
                                            boolean hasLinked = currentQuestion
                                                    .getLinkedItems()
                                                    .size() > 0;
                                            if (hasLinked) {
                                                setQuestionVisibility(false,
                                                        false);
                                            } else if (!sessionType
                                                    .equals("Interactive")) {
                                                advanceOrSubmit();
                                            }
                                        }
                                    });
                        } else if (currentQuestion.hasUnsubmittedFile()) {
                            getBaseHelper().showConfirmDialog(
                                    getString(R.string.dialog_prompt),
                                    getString(R.string.file_submit_info),
                                    getString(R.string.file_submit_btn_cancel),
                                    getString(R.string.file_submit_btn_continue),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            resetAndLoad();
                                        }
                                    },
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            boolean hasLinked = currentQuestion
                                                    .getLinkedItems()
                                                    .size() > 0;
                                            if (hasLinked) {
                                                setQuestionVisibility(false,
                                                        false);
                                            } else if (!sessionType
                                                    .equals("Interactive")) {
                                                advanceOrSubmit();
                                            }
                                        }
                                    });
                        } else {
                            if (currentQuestion
                                    .getLinkedItems().size() > 0) {
                                setQuestionVisibility(false, false);
                            } else {
                                if (sessionType
                                        .equals("Interactive")) {
                                    return;
                                }
                                advanceOrSubmit();
                            }
                        }
                    } else {
                        if (!primaryWebClient.finished) {
                            getBaseHelper().dismissProgress();
                            return;
                        }
                        // Sends back the answer field, the correctAnswer field and the quoted
                        // answer id. The last argument is true when either element is missing from
                        // the page. The loading indicator is not hidden on this path, so it stays
                        // up until the page calls back.
                        primaryWebView
                                .loadUrl("javascript:window.androidEQ.getUserAnswer(document.getElementById('answer') ? document.getElementById('answer').value : ''"
                                        + ",document.getElementById('correctAnswer') ? document.getElementById('correctAnswer').value : ''"
                                        + ",'"
                                        + currentQuestion.getAnswerId()
                                        + "'"
                                        + ",document.getElementById('answer') && document.getElementById('correctAnswer') ? false : true"
                                        + ")");
                    }
                } else {
                    QuestionType answerType = Enum.valueOf(
                            QuestionType.class, secondaryQuestion.getType());
                    if (answerType.equals(QuestionType.PaintIn)) {
                        if (!secondaryWebClient.finished) {
                            getBaseHelper().dismissProgress();
                            return;
                        }
                        if (!overlayPaintView.isDirty()) {
                            getBaseHelper().dismissProgress();
                            if (sessionType
                                    .equals("Interactive")) {
                                return;
                            }
                            advanceOrSubmit();
                            return;
                        }
                        captureSnapshot();
                    } else if (answerType.equals(QuestionType.PaintOut)) {
                        if (!secondaryWebClient.finished) {
                            getBaseHelper().dismissProgress();
                            return;
                        }
                        if (!overlayPaintView.isDirty()) {
                            getBaseHelper().dismissProgress();
                            if (sessionType
                                    .equals("Interactive")) {
                                return;
                            }
                            advanceOrSubmit();
                            return;
                        }
                        captureBlankSnapshot();
                    } else {
                        if (!secondaryWebClient.finished) {
                            getBaseHelper().dismissProgress();
                            return;
                        }
                        secondaryWebView
                                .loadUrl("javascript:window.androidEQ.getUserAnswer(document.getElementById('answer') ? document.getElementById('answer').value : ''"
                                        + ",document.getElementById('correctAnswer') ? document.getElementById('correctAnswer').value : ''"
                                        + ",'"
                                        + secondaryQuestion.getAnswerId()
                                        + "'"
                                        + ",document.getElementById('answer') && document.getElementById('correctAnswer') ? false : true"
                                        + ");");
                    }
                }
            } catch (Exception e) {
                getBaseHelper().dismissProgress();
                showSubmitFailure(false);
            }
        } else {
            try {
                advanceOrSubmit();
            } catch (Exception e) {
            }
        }
    }

    void bindImageItems() {
        // imageCount is static, so it is shared by every Question2.
        Question2.imageCount = imgUploadImgLayout
                .getChildCount();
        imgUploadImgLayout.setOnClickListener(new View.OnClickListener() {
            // An empty listener still makes the container clickable, so it consumes taps between
            // its items.
            @Override
            public void onClick(View v) {

            }
        });
        for (int i = 0; i < imgUploadImgLayout.getChildCount(); i++) {
            // Each listener keeps the position it had at binding time. This method must run again
            // after children are added or removed.
            final int index = i;
            View imageItem = imgUploadImgLayout.getChildAt(i);
            View closeBtn = imageItem
                    .findViewById(R.id.imgClose);
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmRemoveItem(index);
                }
            });
            View thumbView = imageItem
                    .findViewById(R.id.imgBody);
            thumbView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showImageDialog(index);
                }
            });
        }
        updateImageList();
    }

    void scrollPageDown() {
        // Example: content 3000, viewport 800, scrollY 1900 gives next 2700, clamped to the last
        // full page at 2200.
        int maxScroll = scrollView.getChildAt(0)
                .getHeight()
                - scrollView.getHeight();
        int nextY = scrollView.getScrollY() + scrollView.getHeight();
        if (nextY > maxScroll) {
            nextY = maxScroll;
        }
        scrollView.smoothScrollTo(0, nextY);
    }

    public boolean isAppVisible() {
        // From API 21 on, the foreground check is used; older releases use isAppOnTop().
        if (Build.VERSION.SDK_INT > 20) {
            return isAppInForeground();
        }
        return isAppOnTop();
    }

    void submitWhenAllowed() {
        proceedIfAllowed(new SuccessCallback() {
            @Override
            public void onSuccess() {
                submitAnswer();
            }
        });
    }

    void resetPaintColors() {
        paintView.setColor(Color.parseColor("#FF3D00"));
        overlayPaintView.setColor(Color.parseColor("#FF3D00"));
        paintView2.setColor(Color.parseColor("#FF3D00"));
    }

    void scrollPageUp() {
        // Moves back one viewport height and stops at the top.
        int nextY = scrollView.getScrollY()
                - scrollView.getHeight();
        if (nextY < 0) {
            nextY = 0;
        }
        scrollView.smoothScrollTo(0, nextY);
    }

    void onDownloadClick() {
        hideKeyboard();
        // Downloads are ignored while the dim overlay is fully transparent.
        if (dimOverlay.getAlpha() == 0.0f) {
            return;
        }
        downloadDocument();
    }

    void onNextClick() {
        hideKeyboard();
        goNext();
    }

    void loadSessionSettings() {
        // Offline sessions read a separate set of settings for every value.
        if (isOfflineSession) {
            getBaseHelper().baseUrl = systemSettings.getSystemSettingOfflinePath();
            contentUrl = systemSettings.getSystemSettingOfflinePathSimple();
            serverHost = systemSettings.getSystemSettingOfflineHost();
            serverPort = systemSettings.getSystemSettingOfflinePort();
        } else {
            getBaseHelper().baseUrl = systemSettings.getSystemSettingPath();
            contentUrl = systemSettings.getSystemSettingPathSimple();
            serverHost = systemSettings.getSystemSettingHost();
            serverPort = systemSettings.getSystemSettingPort();
        }
    }

    void onToolbarShown() {

    }

    void downloadDocument() {
        String baseName = "";
        if (currentQuestion2 != null
                && (QuestionType) Enum.valueOf(QuestionType.class,
                        currentQuestion.getType()) == QuestionType.Documentation) {
            String qName;
            try {
                qName = currentQuestion.getTitle();
                if (qName == null) {
                    qName = "";
                }
            } catch (Exception e) {
                qName = "";
            }
            try {
                // A missing DocumentName leaves baseName empty, so no dialog appears. A missing
                // FileExtension keeps the name as given. Example: "Report" with "pdf" becomes
                // "Report.pdf", while "Report.PDF" stays unchanged because the check ignores case.
                JSONObject jsonObject = new JSONObject(currentQuestion.getContentJson());
                baseName = jsonObject
                        .getString("DocumentName");
                String ext = jsonObject.getString("FileExtension");
                if (!TextUtils.isEmpty(ext)) {
                    if (!baseName.toLowerCase().endsWith("." + ext.toLowerCase())) {
                        baseName += "." + ext;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            int dotIndex = baseName.lastIndexOf(".");
            if (dotIndex >= 0) {
                String targetPath = getAnswerFilePath(currentQuestion.getFileUrl());
                String answerFileName = AppUtils
                        .getSavedFileName(targetPath);
                // A saved name is reused, so repeat downloads of the same URL share one file. A
                // new name has the form fileId_millis.ext, for example "42_<millis>.pdf".
                if (TextUtils.isEmpty(answerFileName)) {
                    String ext = baseName.substring(dotIndex);
                    long date = new Date().getTime();
                    answerFileName = currentQuestion.getFileId()
                            + "_" + date + ext;
                    AppUtils.saveFileName(answerFileName, targetPath);
                }
                File downloadDir = new File(
                        AppUtils.getDownloadDir(SessionContentV3Activity.this));
                String downloadPath = downloadDir + File.separator
                        + answerFileName;
                final File file = new File(downloadPath);
                final String fileName2 = qName;
                final String finalDownloadPath = downloadPath;
                final String finalBaseName = baseName;
                getBaseHelper()
                        .showConfirmDialogWithCancel(getString(R.string.dialog_prompt),
                                getString(file.exists()
                                        ? R.string.session_content_file_download_info2
                                        : R.string.session_content_file_download_info1),
                                getString(R.string.session_content_file_download_ok),
                                getString(R.string.session_content_file_download_cancel),
                                new FilePermissionClickListener(
                                        SessionContentV3Activity.this, file, finalDownloadPath,
                                        fileName2, finalBaseName),
                                null, true);
            }
        }
    }

    void goNext() {
        if (getBaseHelper().clickChecker.isFastClick(Integer.valueOf(R.id.mSubmitTool))
                || pageReady) {
            return;
        }
        cancelAutoAdvance();
        WebView wv = getRootWebView();
        // Moving forward submits first; on the last page postNavigation handles it with true.
        if (canGoNext(wv)) {
            submitWhenAllowed();
        } else {
            postNavigation(wv, true);
        }
    }

    public void initPdfViewer() {
        pdfView = new PDFView(this, null);
        pageLayout = (RelativeLayout) getLayoutInflater()
                .inflate(R.layout.document_reopen_layout, null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        pageLayout.setLayoutParams(layoutParams);
        ImageView boxImg = pageLayout
                .findViewById(R.id.reopenBg);
        boxImg.setImageResource(isPortrait ? R.drawable.reopen_bg_p
                : R.drawable.reopen_bg);
        View pageButton = pageLayout
                .findViewById(R.id.reopenBtn);
        pageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reopening uses fileList and currentAudioPath as they are at click time.
                openDocument(
                        fileList,
                        currentAudioPath, false);
            }
        });
        recordLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        recordLayout.setLayoutParams(layoutParams2);

        pdfView.setLayoutParams(layoutParams2);
        recordLayout.addView(pdfView);

        progressDialog2 = new ProgressDialog(this);
    }

    void onToolbarHidden() {

    }

    boolean canFlipByTap() {
        boolean hasDialog = getBaseHelper().isProgressShowing() || getBaseHelper().isLessonDialogShowing();
        if (hasDialog) {
            return false;
        }
        boolean enableTapFlip = false;
        // Tap flipping is off while a dialog shows and for Video, PaintIn and PaintOut questions.
        if (currentQuestion2 != null) {
            QuestionType qType = Enum.valueOf(QuestionType.class, currentQuestion2
                    .getType());
            if (qType != null) {
                enableTapFlip = !qType.equals(QuestionType.Video)
                        && !qType.equals(QuestionType.PaintIn)
                        && !qType.equals(QuestionType.PaintOut);
            }
        }
        if (enableTapFlip) {
            WebView wv = getRootWebView();
            if (wv != null) {
                float scale = DoubleClickWebView
                        .getScale(wv);
                float curScale = DoubleClickWebView
                        .getCurrentScale(wv);
                // a zoomed page keeps taps for the web content
                if (Math.abs(curScale - scale) > 5) {
                    enableTapFlip = false;
                }
            }
        }
        return enableTapFlip;
    }

    public void releaseAndFinish() {
        try {
            // A failed cancel is ignored so that finishing still goes ahead.
            org.androidannotations.api.BackgroundExecutor.cancelAll("", true);
        } catch (Exception e) {
        }
        try {
            org.androidannotations.api.BackgroundExecutor.cancelAll("", true);
        } catch (Exception e) {
        }
        // wait until a running download has finished
        if (downloading) {
            while (downloading) {
                try {
                    Thread.sleep(500);
                } catch (Exception e) {
                }
            }
        }
        releaseWebViewsAndFinish();
    }

    void applyHorizontalMargins() {
        applyHtmlSize();
        Point size = AppUtils.getScreenSize(this);
        int w = Math.max(size.y, size.x) - 0;
        int h = Math.min(size.y, size.x);
        int margin = (h - (int) (w * 1.0 / sessionExtend.getHtmlPercent())) / 2;
        if (margin < 0) {
            margin = 0;
        }
        LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) bottomLayout
                .getLayoutParams();
        layoutParams1.setMargins(margin, 0, margin, 0);
        bottomLayout.setLayoutParams(layoutParams1);
        LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) contentContainer2
                .getLayoutParams();
        layoutParams2.setMargins(margin, 0, margin, 0);
        contentContainer2.setLayoutParams(layoutParams2);
        LinearLayout.LayoutParams layoutParams3 = (LinearLayout.LayoutParams) menuButton
                .getLayoutParams();
        // Unlike the vertical layout, the menu gets the doubled margin on its right side only.
        layoutParams3.setMargins(0, 0, margin * 2, 0);
        menuButton.setLayoutParams(layoutParams3);
    }
    String currentText;
    View interactiveView;
    PageLoadClient mainPrimaryClient;
    View drawerLayout;
    View drawerMenu;
    RelativeLayout sideLayout;
    View drawerHeader;
    View drawerFooter;
    int currentOpenPage;
    View drawerButton;
    View statusPanel;
    WaterMarkText watermark;
    ImageView backIcon;
    ImageView bottomPreview;
    View statusView;
    View messageView;
    View toolView;
    WebView webView;
    RelativeLayout paintToolbarLayout;
    View paintToolbar;
    View answerPanel;
    int counter;
    String detailText;
    int mode;
    boolean hasDrawer;
    private boolean threadStarted;
    private String selectedFile;
    private boolean completeShown;
    private boolean stopThread;
    boolean touchActive;
    String lastMessage;
    private String lastUrl;
    List<String> pendingLogs;

    // onCountChanged receives a percentage, and onEnabledChanged receives the final success flag.
    public static interface DownloadListener {
        void onStart();

        void onCountChanged(int curCount);

        void onEnabledChanged(boolean enabled);
    }

    void loadCourseLogo() {
        courseBookLogo.setVisibility(View.INVISIBLE);
        if (courseLogoUrl != null && !courseLogoUrl.equals("")) {
            imageLoader.displayImage(AppUtils.toImageUrl(courseLogoUrl), courseBookLogo,
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String path,
                                                     View view) {

                        }

                        @Override
                        public void onLoadingFailed(String path,
                                                    View view, FailReason error) {

                        }

                        @Override
                        public void onLoadingCancelled(
                                String path, View view) {
                        }

                        @Override
                        public void onLoadingComplete(String path,
                                                      View view, Bitmap bitmap) {
                            setWatermarkBitmap(bitmap);
                        }
                    });
        }
    }

    /**
     * Returns true when the caller should stop. A view with strokes, or with no background image,
     * gives false so the caller acts on the strokes instead. A clean view whose touch is disabled
     * gives true without clearing anything. audioEnabled picks which view pair is checked.
     */
    boolean clearBackgroundImage() {
        if (audioEnabled) {
            if (paintView.isDirty() || backIcon.getDrawable() == null) {
                return false;
            }
            if (!paintView.touchEnabled) return true;
            imageLoader.displayImage("", backIcon);
        } else {
            if (overlayPaintView.isDirty() || bottomPreview.getDrawable() == null) {
                return false;
            }
            if (!overlayPaintView.touchEnabled) return true;
            imageLoader.displayImage("", bottomPreview);
        }

        return true;
    }

    public void dismissProgress() {
        // Progress is reset after cancel so the next showing starts from 0.
        progressDialog2.cancel();
        progressDialog2.setProgress(0);
    }

    void positionPaintToolbar() {

        int[] location = new int[2];

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) soundRecordBtnLayout.getLayoutParams();
        soundRecordMain.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        anchorView.getLocationOnScreen(location);

        if (isPortrait) {

            Point contentSize = AppUtils.getScreenSize(this);
            int screenWidth = contentSize.x;
            int screenHeight = contentSize.y;

            float ratio = aspectRatio;

            // On screens taller than aspectRatio, the usable height is clamped to ratio times
            // width. With 1080x2340 and a ratio of 1.5, 2340 / 1080 is about 2.17, so the height
            // becomes 1620 and factor becomes 1.5.
            if (screenHeight * 1.0f / screenWidth > ratio) {
                screenHeight = (int) (ratio * screenWidth);
            }

            int width1 = anchorView.getWidth();
            int height = anchorView.getHeight();
            float factor = screenHeight * 1.0f / screenWidth;

            // Continuing the example, an anchor 100 wide gives width1 = 180. width1 / 2 is integer
            // division, so picHeight = (int) (90 * 0.625) = 56.
            width1 = (int) (width1 * factor * 1.2f);

            int picHeight = (int) (width1 / 2 * 0.625f);
            // This centres a panel about 6.53 picture heights wide: (1080 - 365) / 2 = 357. A
            // result below zero is clamped so the panel starts at the left edge.
            int leftMargin = (screenWidth - (int) (picHeight * 6.53)) / 2;

            if (leftMargin < 0) {
                leftMargin = 0;
            }

            answerPanel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, picHeight));
            // The bottom margin is the anchor height plus 10 px.
            layoutParams.setMargins(leftMargin, 0, 0, height + 10);
        } else {

            int width1 = anchorView.getWidth();
            int height = anchorView.getHeight();
            // In landscape, picHeight is the anchor width times 0.375 without the screen factor,
            // so a 100-wide anchor gives 37. The toolbar is placed at the anchor's screen x.
            int picHeight = (int) (width1 * 1.2f / 2.0f * 0.625f);

            int leftMargin = location[0];
            if (leftMargin < 0) {
                leftMargin = 0;
            }

            answerPanel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, picHeight));
            layoutParams.setMargins(leftMargin, 0, 0, height + 10);
        }

        soundRecordBtnLayout.setLayoutParams(layoutParams);
    }

    void clearPaintView() {

        if (clearBackgroundImage()) {
            return;
        }

        EQ_PaintView view;

        // While connected, the shared paintView2 is used for any question. Otherwise only PaintIn
        // and PaintOut questions reach a paint view. Enum.valueOf throws if the type string is
        // null or is not a QuestionType name.
        if (isConnected) {
            view = paintView2;
        } else {

            QuestionType tp = Enum.valueOf(QuestionType.class, currentQuestion2.getQuestionType());
            if (tp.equals(QuestionType.PaintIn) || tp.equals(QuestionType.PaintOut)) {
            } else {
                return;
            }

            if (audioEnabled) {
                view = paintView;
            } else {
                view = overlayPaintView;
            }
        }

        view.restart();
    }

    void updateLayoutMode() {
        setupLayout();

        refreshViews();
    }

    // The margins of the orientation; the views are refreshed once the cookies are synced.
    void setupLayout() {
        if (isPortrait) {
            applyVerticalMargins();
        } else {
            applyHorizontalMargins();
        }
    }

    void markPaintDirty() {
        EQ_PaintView view;
        if (audioEnabled) {
            view = paintView;
            if (view == null) {
                return;
            }
        } else {
            view = overlayPaintView;
            if (view == null) {
                return;
            }
        }

        // Enabling touch here is what later lets clearBackgroundImage clear the background instead
        // of returning early. A missing view is ignored.
        view.touchEnabled = true;
    }

    void connectHub() {

        // The Android platform component is loaded before the HubConnection is built so the client
        // runs on the Android components.
        Platform.loadPlatformComponent(new AndroidPlatformComponent());
        // A fresh future is made on each connect. The connected callback resolves it with null,
        // and the error callback fails it while it is still pending.
        connectFuture = new SignalRFuture<>();

        // baseUrl serves as the hub URL here. fetchRecordingTime appends
        // "api/profile/recordingTime" to it directly, so it has to end with a slash.
        String host = getBaseHelper().baseUrl;

        HubConnection hub = new HubConnection(host);
        hubConnection = hub;
        hub.connected(new Runnable() {
            @Override
            public void run() {
                connectFuture.setResult(null);
            }
        });

        hub.error(new ErrorCallback() {
            @Override
            public void onError(Throwable error) {

                // Errors before the first successful connect fail connectFuture instead of
                // starting a reconnect.
                if (!connectFuture.isDone()) {
                    connectFuture.triggerError(error);
                    return;
                }

                if (!isAppVisible()) {
                    return;
                }

                // hasDrawer acts as a once-flag. Only the first error after connecting shows a
                // message and starts a reconnect, and later errors are ignored until the flag is
                // cleared. The first message is connect_fail; because isReconnecting is then set,
                // later rounds show connect_fail_reconnect.
                if (!hasDrawer) {
                    hasDrawer = true;
                    showMessage(isReconnecting ? getString(R.string.connect_fail_reconnect) : getString(R.string.connect_fail));
                    // isReconnecting is set before reconnectHub so the worker thread stops at its
                    // next pass, and startWorkerThread then waits for it.
                    isReconnecting = true;
                    reconnectHub();
                }
            }
        });

        // A failure to create the proxy is reported through connectFuture. The method still goes
        // on to start the connection and register the handlers.
        try {
            hubProxy = hub.createHubProxy("ExamHub");
        } catch (InvalidStateException e) {
            connectFuture.triggerError(e);
        }

        restartHubConnection();

        registerNotifyHandler();
        registerQuestionHandler();
        registerRedoHandler();
        registerCourseEndHandler();
        registerDisplayModeHandler();
    }

    void showColorPicker() {
        scheduleAutoSave();

        // Every exception, including an unknown question type, is swallowed here, so a failure
        // simply shows no dialog.
        try {

            ColorPickerDialog colorPickerDialog;

            if (isConnected) {
                enablePenMode(paintView2);

                colorPickerDialog = new ColorPickerDialog(SessionContentV3Activity.this, new ColorPickerDialog.ColorPickerListener() {
                    public void onPicked(int color) {
                    }

                    @Override
                    public void onColorChanged(int color) {
                        paintView2.setColor(color);
                    }

                    @Override
                    public void onSizeChanged(int size) {
                        paintView2.setSize(size);
                    }
                }, paintView2.getColor(), paintView2.getSize(), "Pick a color", true);

            } else {
                QuestionType tp = Enum.valueOf(QuestionType.class, currentQuestion2.getQuestionType());
                if (tp.equals(QuestionType.PaintIn) || tp.equals(QuestionType.PaintOut)) {
                } else {
                    return;
                }

                // Offline, both paint views are set up and kept on the same colour and size, so
                // switching audioEnabled leaves the pen unchanged.
                enablePenMode(paintView);
                enablePenMode(overlayPaintView);

                colorPickerDialog = new ColorPickerDialog(SessionContentV3Activity.this, new ColorPickerDialog.ColorPickerListener() {
                    public void onPicked(int color) {
                    }

                    @Override
                    public void onColorChanged(int color) {
                        paintView.setColor(color);
                        overlayPaintView.setColor(color);
                    }

                    @Override
                    public void onSizeChanged(int size) {
                        paintView.setSize(size);
                        overlayPaintView.setSize(size);
                    }
                }, paintView.getColor(), paintView.getSize(), "Pick a color", true);
            }

            AppUtils.prepareWindow(colorPickerDialog.getWindow());
            colorPickerDialog.show();
            AppUtils.adjustWindow(colorPickerDialog.getWindow());
            AppUtils.restoreWindow(colorPickerDialog.getWindow());
        } catch (Exception ex) {
        }
    }

    /**
     * True for up to three pending entries; a fourth makes it false. Locks on pendingLogs, the
     * same lock clearPendingQueue uses.
     */
    boolean isQueueNotFull() {
        synchronized (pendingLogs) {
            return pendingLogs.size() <= 3;
        }
    }

    void enableNextButton() {
        // Acts only while the button is disabled, so repeated calls do not call setLoadingVisible2
        // again.
        if (!remotePlayStopButton.isEnabled()) {
            remotePlayStopButton.setAlpha((float) 1.0);
            remotePlayStopButton.setEnabled(true);
            setIndicatorVisible(true);
        }
    }

    void setupDrawerListener() {
        // Paint views are hidden while the drawer is open and shown again when it closes.
        if (isDrawerLayoutInUse()) {
            ((FullDrawerLayout) drawerLayout).setDrawerLockMode(1);
            ((FullDrawerLayout) drawerLayout)
                    .setDrawerListener(new FullDrawerLayout.SimpleDrawerListener() {

                        @Override
                        public void onDrawerOpened(View view) {
                            super.onDrawerOpened(view);
                            setPaintVisibility(false);
                        }

                        @Override
                        public void onDrawerClosed(View view) {
                            super.onDrawerClosed(view);
                            setPaintVisibility(true);
                        }

                    });
        }
    }

    void resetLayoutBackgrounds() {
        mainPaintContainer.setVisibility(View.GONE);
        mainPaintMask.setVisibility(View.GONE);
        mainPaintHalf.setVisibility(View.GONE);
        mainPaintHalfLine.setVisibility(View.GONE);
        paintView.setVisibility(View.GONE);
        subPaintContainer.setVisibility(View.GONE);

        subPaintMask.setVisibility(View.GONE);
        subPaintHalf.setVisibility(View.GONE);
        subPaintHalfLine.setVisibility(View.GONE);
        overlayPaintView.setVisibility(View.GONE);

        overlayPaintView.setVisibility(View.GONE);
        paintAnswerContainer.setVisibility(View.GONE);

        backIcon.setVisibility(View.GONE);

        frameContainer.setBackgroundColor(getResources().getColor(R.color.session_content_bg_v4));
        mainWebViewLayout.setBackgroundColor(getResources().getColor(R.color.session_content_bg_v4));
        contentLayout.setBackgroundColor(getResources().getColor(R.color.session_content_bg_v4));
        fileUploadMainLocal.setBackgroundColor(getResources().getColor(R.color.session_content_bg_v4));

        mainBottomWebViewLayout.setBackgroundColor(getResources().getColor(R.color.session_content_bg_v4));
        mainBottomWebViewFullLayout.setBackgroundColor(getResources().getColor(R.color.session_content_bg_v4));
        contentContainer2.setBackgroundColor(getResources().getColor(R.color.session_content_bg_v4));
        subBottomWebViewFullLayout.setBackgroundColor(getResources().getColor(R.color.session_content_bg_v4));

        mainBottomPaintHalf.setBackgroundColor(getResources().getColor(R.color.session_content_bg_v4));
        subBottomWebViewLayout.setBackgroundColor(getResources().getColor(R.color.session_content_bg_v4));
        progressBottom.setBackgroundColor(getResources().getColor(R.color.session_content_bg_v4));
        progressBar.setBackgroundColor(getResources().getColor(R.color.session_content_bg_v4));

        subBottomPaintHalf.setBackgroundColor(getResources().getColor(R.color.session_content_bg_v4));
        bottomBar3.setBackgroundColor(getResources().getColor(R.color.session_content_bg_v4));

        int background = getResources().getColor(R.color.session_content_bg_white_v4);
        mainPaintMask.setBackgroundColor(background);
        mainPaintAnswerHalf.setBackgroundColor(background);
        subPaintMask.setBackgroundColor(background);
        subPaintAnswerHalf.setBackgroundColor(background);
    }

    void clearAllAnswers() {

        // Resets each question and one level of sub-questions, and deeper levels are not visited.
        // A null list is skipped.
        if (questions != null) {
            for (Question2 question2 : questions) {
                resetRecord(question2);
                List<Question2> question2s = question2.getSubQuestions();
                if (question2s != null) {
                    for (Question2 question2_1 : question2s) {
                        resetRecord(question2_1);
                    }
                }
            }
        }

        sessionExtend.clearSessionStudentStatus();

        if (answerList != null && answerList.getCount() > 0) {
            // Searching from -1 lets index 0 be the first candidate. This only runs when the
            // adapter has items.
            int index = findNextValidIndex(-1);
            showItem(index);
        }
    }

    void exitSession() {
        hideAllOverlays();
    }

    void showInteractiveLayout() {
        // Only interactive sessions connect, and documentMode picks the WebSocket path over the
        // SignalR hub. sessionType must not be null here.
        if (sessionType.equals("Interactive")) {
            interactiveView.setVisibility(View.VISIBLE);
            if (hintView != null) {
                hintView.setVisibility(View.VISIBLE);
            }
            if (titleText != null) {
                titleText.setAlpha((float) 1.0);
            }
            emptyView.setAlpha((float) 1.0);

            if (documentMode) {
                connectWebSocket();
            } else {
                connectHub();
            }
        }
    }

    void showEraserSizeDialog() {
        scheduleAutoSave();

        try {

            // A clean view with a background image has that image handled instead, and no eraser
            // dialog opens.
            if (clearBackgroundImage()) {
                return;
            }

            ColorPickerDialog colorPickerDialog;

            if (isConnected) {

                resetPaint(paintView2);
                colorPickerDialog = new ColorPickerDialog(SessionContentV3Activity.this, new ColorPickerDialog.ColorPickerListener() {
                    @Override
                    public void onPicked(int color) {
                    }

                    @Override
                    public void onColorChanged(int color) {
                    }

                    @Override
                    public void onSizeChanged(int size) {

                        paintView2.setEraserSize(size);
                    }
                }, Color.WHITE, paintView2.getEraserSize(), "Eraser Size", false);
            } else {
                QuestionType tp = Enum.valueOf(QuestionType.class, currentQuestion2.getQuestionType());
                if (tp.equals(QuestionType.PaintIn) || tp.equals(QuestionType.PaintOut)) {
                } else {
                    return;
                }

                // Unlike the colour picker, only the active view gets the eraser size.
                if (audioEnabled) {
                    resetPaint(paintView);
                    colorPickerDialog = new ColorPickerDialog(SessionContentV3Activity.this, new ColorPickerDialog.ColorPickerListener() {
                        @Override
                        public void onPicked(int color) {
                        }

                        @Override
                        public void onColorChanged(int color) {
                        }

                        @Override
                        public void onSizeChanged(int size) {

                            paintView.setEraserSize(size);
                        }
                    }, Color.WHITE, paintView.getEraserSize(), "Eraser Size", false);
                } else {
                    resetPaint(overlayPaintView);
                    colorPickerDialog = new ColorPickerDialog(SessionContentV3Activity.this, new ColorPickerDialog.ColorPickerListener() {
                        @Override
                        public void onPicked(int color) {
                        }

                        @Override
                        public void onColorChanged(int color) {
                        }

                        @Override
                        public void onSizeChanged(int size) {
                            overlayPaintView.setEraserSize(size);
                        }
                    }, Color.WHITE, overlayPaintView.getEraserSize(), "Eraser Size", false);
                }
            }

            AppUtils.prepareWindow(colorPickerDialog.getWindow());
            colorPickerDialog.show();
            AppUtils.adjustWindow(colorPickerDialog.getWindow());
            AppUtils.restoreWindow(colorPickerDialog.getWindow());
        } catch (Exception ex) {
        }
    }

    void clearPendingQueue() {
        synchronized (pendingLogs) {
            pendingLogs.clear();
        }
    }

    void confirmExit() {
        getBaseHelper().showConfirmDialog(
                getString(R.string.dialog_prompt),
                getString(R.string.message_exit_session),
                getString(R.string.operation_yes),
                getString(R.string.operation_no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        // Yes navigates if a question is current and otherwise closes the
                        // overlays.
                        if (isCurrentQuestionSet()) {
                            handleNavigation();
                        } else {
                            hideAllOverlays();
                        }
                    }
                }, null);
    }

    void initSoundRecorder() {
        soundRecorder = new SoundRecordController(this, isSessionValid());
        recorderState = new RecorderState(soundRecorder);
        playState = new PlayState();
        // recorderListener must be assigned before this call, since the field is passed as it
        // stands.
        soundRecorder.setListener(recorderListener);
        recorderCallback = new RecordTimeEstimator();
        getResources().getString(R.string.timer_format);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        chooseAudioType(getIntent());
        registerMediaReceiver();
        lastClickTime = 0;
        // heartbeatInterval starts at the default until fetchRecordingTime replaces it.
        heartbeatInterval = defaultRecordingTime;
        bindImageItems();
        bindFileListItems();
    }

    void fillPaint() {

        scheduleAutoSave();

        EQ_PaintView view;

        if (isConnected) {
            view = paintView2;
        } else {
            QuestionType tp = Enum.valueOf(QuestionType.class, currentQuestion2.getQuestionType());
            if (tp.equals(QuestionType.PaintIn) || tp.equals(QuestionType.PaintOut)) {
            } else {
                return;
            }

            if (audioEnabled) {
                view = paintView;
            } else {
                view = overlayPaintView;
            }
        }

        // Reverts the last stroke on the chosen view.
        view.undo();
    }

    void onEmptyHook() {

    }

    void submitRecordings() {
        getBaseHelper().dismissProgressDialogLater();
        updateFileList();

        int count = 0;

        for (RecordItem item : getCurrentImages()) {
            if (isBlankItem(item)) {
                count++;
            }
        }

        // With no blank items, the question is reported as changed and success is shown. One blank
        // item uses the singular message and more use the plural, with the count passed as text.
        if (count == 0) {
            notifyQuestionChanged(currentQuestion2.getId());
            getBaseHelper().showToast(getResources().getString(R.string.sound_record_submit_success), Toast.LENGTH_SHORT);
        } else {
            getBaseHelper().showAlert(getString(R.string.dialog_warning),
                    count == 1 ?
                            String.format(getResources().getString(R.string.file_submit_failed1), String.valueOf(count)) :
                            String.format(getResources().getString(R.string.file_submit_failed2), String.valueOf(count))
            );
        }
    }

    public synchronized void startWorkerThread() {
        Log.d("session_content", "init thread");

        if (isReconnecting) {
            Log.d("session_content", "Thread restart waiting...");

            // The caller is held here until the previous worker has left its loop. The worker
            // checks isReconnecting on every pass, so this normally takes about one one-second
            // sleep plus one isReady call, and the calling thread is blocked for that time.
            while (recordThread != null && recordThread.isAlive()) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Clearing recordThread lets the block below build a fresh worker. isReconnecting must
            // be false before that worker starts, or it would exit on its first pass. finished is
            // set true so the new worker does not call resetRecordingState until something clears
            // it.
            recordThread = null;
            finished = true;
            completeShown = false;
            threadStarted = false;
            isReconnecting = false;

            Log.d("session_content", "Thread restart begin");

        }

        if (recordThread == null) {
            Log.d("session_content", "Thread new start");

            // Polls the session state once a second until stopped or a reconnect begins
            recordThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        if (destroyed) {
                            break;
                        }

                        // Setting isReconnecting, as the hub error handler does, is how this loop
                        // is ended for a restart, and startWorkerThread waits for this exit.
                        if (isReconnecting) {

                            Log.d("session_content", "Thread exit");

                            break;
                        }

                        boolean isOk = isSessionValid();
                        // While answers are locked, the completion screen is shown once the
                        // session is ready. It is skipped while completeShown is true, and within
                        // this class only a restart sets that flag back to false.
                        if (answerLocked) {
                            if (!completeShown) {
                                if (isOk) {
                                    showSessionComplete();
                                }
                            }
                        } else if (!finished && !isOk) {
                            resetRecordingState();
                        }

                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            recordThread.start();
        }
    }

    void fetchRecordingTime() {
        String url = getBaseHelper().baseUrl + "api/profile/recordingTime";

        getBaseHelper().createRequestBuilder(getOrLoadCookieStore()).get(url, new ProgressCallback() {
            @Override
            public void onProgress(float rate) {
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                // A failed request also falls back to defaultRecordingTime and still goes on to
                // loadSessionAnimations.
                heartbeatInterval = defaultRecordingTime;
                loadSessionAnimations();
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] responseBody) {
                try {
                    // The body must be a JSON object with an integer "value"; {"value":30} sets
                    // heartbeatInterval to 30. Any parse failure falls back to
                    // defaultRecordingTime.
                    JSONObject jsonObject = new JSONObject(new String(responseBody));
                    heartbeatInterval = jsonObject.getInt("value");
                } catch (Exception ex) {
                    heartbeatInterval = defaultRecordingTime;
                } finally {
                    // loadSessionAnimations runs whether the value parsed or not, so every
                    // response leads to exactly one call.
                    loadSessionAnimations();
                }
            }
        });
    }

    void resetSessionTimer() {
        scheduleAutoSave();
    }
    TextView displayNameView;
    View overlayView;
    View watermarkView;
    View topView;
    View rootContentView;
    TextView hintText;
    View navigationView;
    TextView hintText2;
    TextView labelFive;
    View progressView;
    TextView displayQuestionType;
    TextView labelSix;
    ViewSwitcher viewSwitcher;
    TextView sessionStatusView;
    ProgressBar progressBottom;
    WebView altWebViewTwo;
    ImageView imageButtonFive;
    ImageView watermarkImage;
    View footerPanel;
    View bottomView2;
    int paintContentSize;
    private Object lock;
    private int lastPosition;
    boolean contentLocked;
    String cookieHeader;
    private String primaryPageKey;
    private String scaleTag;
    interface ResultCallback2 {
        void Failed();
        void Success();
    }

    /**
     * Each close has its own try, so a failure in the EPUB reader does not stop FolioReader from
     * closing. Errors are ignored.
     */
    public void closeReaders() {
        try {
            EPubActivity activity = EQLApplication.getInstance().getEPubActivity();
            if (EQLApplication.getInstance().getEPubActivity() != null) {
                activity.closeReader(null, true);
            }
        } catch (Exception e) {
        }
        try {
            FolioReader.get().close();
        } catch (Exception e) {
        }
    }

    /**
     * Only these four views are null-checked; the rest must be bound before this runs.
     */
    void setupFonts() {
        typeface = Typeface.createFromAsset(getAssets(), "website/fonts/Lato-Italic.ttf");
        boldTypeface = Typeface.createFromAsset(getAssets(), "website/fonts/Lato-Bold.ttf");
        titleText.setTypeface(boldTypeface);
        if (headingText != null) {
            headingText.setTypeface(boldTypeface);
        }
        if (displayNameView != null) {
            displayNameView.setTypeface(boldTypeface);
        }
        exitLessonText.setTypeface(boldTypeface);
        labelFive.setTypeface(boldTypeface);
        labelSix.setTypeface(boldTypeface);
        hintText.setTypeface(typeface);
        hintText2.setTypeface(typeface);
        captionText.setTypeface(typeface);
        if (sessionStatusView != null) {
            sessionStatusView.setTypeface(typeface);
        }
        if (displayQuestionType != null) {
            displayQuestionType.setTypeface(typeface);
        }
        nameText.setTypeface(typeface);
    }

    /**
     * The cover stays invisible when the logo is turned off, schoolLogo is empty, or loading
     * fails.
     */
    void loadCoverImage() {
        coverImage.setVisibility(View.INVISIBLE);

        if (!schoolInfo.isShowLogoWatermark()) {
            return;
        }
        if (schoolLogo != null && !schoolLogo.equals("")) {
            imageLoader.displayImage(AppUtils.getImageUrl(schoolLogo), coverImage, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    drawThumbnail(bitmap);
                }

            });
        }
    }

    void dismissDialog() {
    }

    /**
     * Built once and cached, so later changes to getSupportedTypes are not picked up. Includes the
     * keys questionTypeKey returns besides enum names.
     */
    List<String> getQuestionTypeNames() {
        if (completedUrls == null) {
            completedUrls = new ArrayList<String>();
            completedUrls.addAll(getSupportedTypes());
            completedUrls.add(QuestionType.OpenEnded.name());

            completedUrls.add("questionTypeDrawing");
            completedUrls.add("questionTypeRecording");
            completedUrls.add("questionTypePage");

            completedUrls.add(QuestionType.Video.name());
            completedUrls.add(QuestionType.Game.name());
        }
        return completedUrls;
    }

    /**
     * Places the pointer under docIcon, bottom margin h + 10. Landscape: width = w * 1.2 / 2 *
     * 0.625 = w * 0.375, so w = 80 gives 30, and x is the icon's x. Portrait truncates to
     * int at each step. Screen 1080x1920 with aspectRatio 1.5 caps height at 1620, so q = 1.5, and
     * w = 80 gives 144, then 72, then 45. Then x = (1080 - 293) / 2 = 393, centring a width of
     * 6.53 pointer widths. As in layoutRightPointer, x and h are taken in the frame of
     * fileUploadMainLocal's holder, and x is no more than leaves the row its measured width there.
     */
    void layoutLeftPointer() {
        RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) bottomView.getLayoutParams();
        fileUploadMainLocal.measure(0, 0);
        int[] loca2 = new int[2];
        docIcon.getLocationOnScreen(loca2);
        View layer = (View) fileUploadMainLocal.getParent();
        int[] layerAt = new int[2];
        layer.getLocationOnScreen(layerAt);
        int room = layer.getWidth() - bottomView.getMeasuredWidth();
        if (isPortrait == false) {
            int w = docIcon.getWidth();
            int h = layerAt[1] + layer.getHeight() - loca2[1];
            int width = (int) (w * 1.2f / 2f * 0.625f);
            int x = Math.min(loca2[0] - layerAt[0], room);
            if (x < 0) x = 0;

            footerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (width)));
            linearParams.setMargins(x, 0, 0, h + 10);
        } else {

            Point point = AppUtils.getScreenSize(SessionContentV3Activity.this);
            int screenHeight = point.y;
            int screenWidth = point.x;
            int height = screenHeight;
            // Content taller than aspectRatio allows is capped at screenWidth * aspectRatio, so q
            // never exceeds aspectRatio.
            if (height * 1.0f / screenWidth > aspectRatio) {
                height = (int) (screenWidth * aspectRatio);
            }

            int w = docIcon.getWidth();
            int h = layerAt[1] + layer.getHeight() - loca2[1];
            float q = height * 1.0f / screenWidth;

            int width = (int) (w * q * 1.2f);
            width = (int) (width / 2);
            width = (int) (width * 0.625f);
            int x = Math.min((screenWidth - (int) (width * (6.53))) / 2 - layerAt[0], room);
            if (x < 0) x = 0;

            footerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (width)));
            linearParams.setMargins(x, 0, 0, h + 10);
        }
        bottomView.setLayoutParams(linearParams);
    }

    /**
     * Both images are cleared before loading so a previous photo is not left showing. Only the
     * avatarImage listener has a fallback, and it sets the default avatar on both images.
     */
    void loadAvatar() {
        String photo = userInfo.getPhoto();
        slideHeadImage.setImageDrawable(null);
        slideHeadImage.setImageResource(R.color.transparent);
        imageLoader.displayImage(AppUtils.getImageUrl(photo), slideHeadImage);
        avatarImage.setImageDrawable(null);
        avatarImage.setImageResource(R.color.transparent);
        imageLoader.displayImage(AppUtils.getImageUrl(photo), avatarImage, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                imageLoader.displayImage("drawable://" + R.drawable.avatar, avatarImage);
                imageLoader.displayImage("drawable://" + R.drawable.avatar, slideHeadImage);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
            }
        });
    }

    void refreshPanels() {
        updateCounter();
        updateWatermark();
    }

    /**
     * Never editable before isReady, whatever allowEditAfterSubmit holds.
     */
    boolean isEditable() {
        if (!isSessionValid()) {
            return false;
        }

        return allowEditAfterSubmit;
    }

    /**
     * Same geometry as layoutLeftPointer, measured from backView and applied to footerPanel and
     * viewImageBtnMainLayout, but taken in the frame of contentLayout's holder: the row stands 10
     * px above the tool wherever the Zoom panel lies and at any panel size.
     */
    void layoutRightPointer() {

        RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) footerPanel.getLayoutParams();
        contentLayout.measure(0, 0);
        int[] loca2 = new int[2];
        backView.getLocationOnScreen(loca2);
        // The layer fills its holder, which lies inside the panel above the tool bar: x is taken from
        // the holder's left edge, and h is how far the tool's top lies above the holder's bottom.
        View layer = (View) contentLayout.getParent();
        int[] layerAt = new int[2];
        layer.getLocationOnScreen(layerAt);

        if (isPortrait == false) {
            int w = backView.getWidth();
            int h = layerAt[1] + layer.getHeight() - loca2[1];

            int width = (int) (w * 1.2f / 2f * 0.625f);
            int x = loca2[0] - layerAt[0];
            if (x < 0) x = 0;
            viewImageBtnMainLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (width)));
            linearParams.setMargins(x, 0, 0, h + 10);
        } else {
            Point point = AppUtils.getScreenSize(SessionContentV3Activity.this);
            int screenHeight = point.y;
            int screenWidth = point.x;
            int height = screenHeight;
            if (height * 1.0f / screenWidth > aspectRatio) {
                height = (int) (screenWidth * aspectRatio);
            }
            int w = backView.getWidth();
            int h = layerAt[1] + layer.getHeight() - loca2[1];

            float q = height * 1.0f / screenWidth;
            int width = (int) (w * q * 1.2f);
            width = (int) (width / 2);
            width = (int) (width * 0.625f);
            int x = (screenWidth - (int) (width * (6.53))) / 2 - layerAt[0];
            if (x < 0) x = 0;

            viewImageBtnMainLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (width)));
            linearParams.setMargins(x, 0, 0, h + 10);
        }

        footerPanel.setLayoutParams(linearParams);
    }

    /**
     * The text is cleared when hidden so the user name is not kept in the view.
     */
    void updateWatermark() {
        if (schoolInfo.isShowUserIdWatermark()) {
            watermarkView.setVisibility(View.VISIBLE);
            watermark.setText(userInfo.getUserName());
        } else {
            watermarkView.setVisibility(View.GONE);
            watermark.setText("");
        }
    }

    public View getResizeView() {
        return viewSwitcher;
    }

    /**
     * EBook maps to the recording key only in review; otherwise it is shown as a page.
     */
    String questionTypeKey(QuestionType type, boolean isReview) {
        if (type == QuestionType.PaintIn
                || type == QuestionType.PaintOut
                ) {
            return "questionTypeDrawing";
        } else if (type == QuestionType.WebPage
                || type == QuestionType.Documentation
                ) {
            return "questionTypePage";
        } else if (type == QuestionType.EBook) {
            if (isReview) {
                return "questionTypeRecording";
            } else {
                return "questionTypePage";
            }
        } else {
            return type.name();
        }
    }

    /**
     * Builds the pages to preload, keyed by primaryPageKey and currentUrl2, the same keys
     * loadAdjacentPages reads back. With audioEnabled the first child goes under primaryPageKey
     * and the next top-level question from findNextValidIndex(direction) under currentUrl2.
     * Otherwise the child after pos goes under primaryPageKey, and only past the last child does
     * the next top-level question go under currentUrl2. An index outside questions adds nothing.
     */
    HashMap<String, Question2> buildPageMap(int direction, int pos) {
        HashMap<String, Question2> map = new HashMap<String, Question2>();
        boolean updateSecondary = false;
        Question2 secondaryQuestion = null;

        if (audioEnabled) {
            if (currentQuestion.getChildren().size() > 0) {
                map.put(primaryPageKey, (Question2) currentQuestion.getChildren().get(0));
            }
            updateSecondary = true;
        } else {
            if (pos + 1 < currentQuestion.getChildren().size()) {
                if (pos + 1 < currentQuestion.getChildren().size()) {
                    secondaryQuestion = (Question2) currentQuestion.getChildren().get(pos + 1);
                }
            } else {
                updateSecondary = true;
            }
        }

        if (updateSecondary && questions != null) {
            int index = findNextValidIndex(direction);
            if (index >= 0 && index < questions.size()) {
                secondaryQuestion = questions.get(index);
            }
        }

        if (secondaryQuestion != null) {
            // updateSecondary decides the key, so a top-level question never lands under
            // primaryPageKey.
            map.put(updateSecondary ? currentUrl2 : primaryPageKey, secondaryQuestion);
        }

        return map;
    }

    /**
     * Returns the content url under urlKey and the zoom value under scaleTag. Enum.valueOf throws
     * when the type string is not a QuestionType constant. Types not listed, and documents that
     * skip the pc branch, get an empty url.
     */
    HashMap<String, Object> buildQuestionParams(Question2 question) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        QuestionType type = Enum.valueOf(QuestionType.class, question.getType());
        String url = "";
        int contentType = getContentPercent(audioEnabled);
        // 分别处理每种题型
        switch (type) {
            case SingleChoice:
            case MultipleChoice:
            case Game:
                url = String.format(getBaseHelper().baseUrl + "content/html/%1$s?sessionid=%2$s&userId=%3$s", question.getId(), sessionId, userInfo.getId());
                break;
            case FillBlank:
            case OpenEnded:
                url = getBaseHelper().baseUrl + "content/html/%1$s?sessionid=%2$s&userId=%3$s";
                // Results view adds source=result; the placeholders are filled after the base url
                // is chosen.
                if (Session2.isAllOption(clientShowResult)) {
                    url = getBaseHelper().baseUrl + "content/html/%1$s?sessionid=%2$s&userId=%3$s&source=result";
                }
                url = String.format(url, question.getId(), sessionId, userInfo.getId());
                break;
            case PaintIn:
            case PaintOut:
                url = String.format(getBaseHelper().baseUrl + "content/html/%1$s", question.getId());
                // Drawing pages use paintContentSize instead of the percentage from
                // getContentPercent.
                contentType = paintContentSize;
                break;
            case EBook:
                url = getBaseHelper().baseUrl + "content/html/%1$s?sessionid=%2$s&userId=%3$s";
                url = String.format(url, question.getId(), sessionId, userInfo.getId());
                break;
            case WebPage:

                url = getBaseHelper().baseUrl + "content/html/%1$s?sessionid=%2$s&userId=%3$s";
                url = String.format(url, currentQuestion2.getId(), sessionId, userInfo.getId());
                break;
            case Documentation:
                try {
                    String name = "";
                    if (question.getName() != null) {
                        name = URLEncoder.encode(question.getName(), "utf-8");
                    }

                    name = "";
                    try {
                        // Name comes from the content JSON. FileExtension is appended unless the
                        // name already ends with it, ignoring case. "Notes" with "PDF" gives
                        // "Notes.PDF", while "notes.pdf" with "pdf" stays as is. A missing
                        // FileExtension throws after DocumentName was set, so the name is kept
                        // without an extension.
                        JSONObject jname = new JSONObject(question.getContent());
                        name = jname.getString("DocumentName");
                        String fext = jname.getString("FileExtension");
                        if (!TextUtils.isEmpty(fext)) {
                            if (name.toLowerCase().endsWith("." + fext.toLowerCase()) == false) {
                                name += "." + fext;
                            }
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                    // PDF and EPUB names, or documentMode, leave url empty. Any other name,
                    // including an empty one from unreadable JSON, gets the pc url.
                    if (documentMode == false
                            && !name.toLowerCase().endsWith(".pdf")
                            && !name.toLowerCase().endsWith(".epub")
                            ) {
                        //Pc version
                        url = getBaseHelper().baseUrl + "content/html/%1$s?sessionid=%2$s&userId=%3$s" + "&source=pc";
                        url = String.format(url, question.getId(), sessionId, userInfo.getId());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            default:
                url = "";
        }


        params.put(scaleTag, contentType);
        params.put(urlKey, url);

        return params;
    }

    /**
     * cancelAutoAdvance runs before scheduledTask is overwritten, since only the newest future is
     * kept.
     */
    public ScheduledFuture<?> schedule(Runnable runnable, long millisecond) {
        cancelAutoAdvance();
        scheduledTask = scheduler.schedule(runnable, millisecond, TimeUnit.MILLISECONDS);
        return scheduledTask;
    }

    void loadAdjacentPages(int direction, int pos, boolean fresh) {
        HashMap<String, Question2> map = buildPageMap(direction, pos);
        if (map.containsKey(primaryPageKey)) {
            loadSessionContent(map.get(primaryPageKey), altWebViewTwo, fresh);
        }
        if (map.containsKey(currentUrl2)) {
            loadSessionContent(map.get(currentUrl2), altWebView, fresh);
        }
    }

    /**
     * Interactive sessions hide the control bar at position 0 or below.
     */
    void loadCurrentPage(int position, boolean fresh) {
        String url = String.format(getBaseHelper().baseUrl + "content/html/%1$s?sessionid=%2$s&userId=%3$s", currentQuestion.getId(), sessionId, userInfo.getId());
        setInitialZoom(primaryWebView, getContentPercent(true));
        showWebView(primaryWebView, null, url, true, fresh);

        imageButtonFive.setVisibility(View.GONE);

        if (sessionType.equals("Interactive") && position <= 0) {
            controlBar.setVisibility(View.INVISIBLE);
        } else {
            controlBar.setVisibility(View.VISIBLE);
        }
        getBaseHelper().dismissLessonDialog();
    }

    /**
     * Composes the watermark right-aligned at the top of a canvas the size of watermarkImage. View
     * 400x100 and bitmap 120x40 draw into (280,0)-(400,40). A bitmap larger in either dimension
     * leaves the previous image, but the view is still made visible.
     */
    void setWatermarkBitmap(Bitmap bm) {
        int watermarkWidth = bm.getWidth();
        int watermarkHeight = bm.getHeight();
        int watermarkTextViewWidth = watermarkImage.getWidth();
        int watermarkTextViewHeight = watermarkImage.getHeight();
        if (watermarkWidth <= watermarkTextViewWidth && watermarkHeight <= watermarkTextViewHeight) {
            android.graphics.Bitmap.Config conf = android.graphics.Bitmap.Config.ARGB_8888;
            Bitmap canvas_bitmap = android.graphics.Bitmap.createBitmap(watermarkTextViewWidth, watermarkTextViewHeight, conf);
            Canvas canvas = new Canvas(canvas_bitmap);
            int left = watermarkTextViewWidth - watermarkWidth;
            canvas.drawBitmap(bm, new Rect(0, 0, watermarkWidth, watermarkHeight), new RectF(left, 0, watermarkTextViewWidth, watermarkHeight), null);
            watermarkImage.setImageBitmap(canvas_bitmap);
        }
        watermarkImage.setVisibility(View.VISIBLE);
    }

    /**
     * Only the first DoubleClickWebView among the root web view's siblings receives the event.
     * Nothing happens without a root web view.
     */
    void dispatchTouchToWeb(final MotionEvent event) {
        WebView web = getRootWebView();
        if (web != null) {
            ViewGroup mainView = (ViewGroup) web.getParent();
            for (int i = 0; i < mainView.getChildCount(); i++) {
                View child = mainView.getChildAt(i);

                if (child instanceof DoubleClickWebView) {
                    ((DoubleClickWebView) child).handleTouch(event);
                    break;
                }

            }
        }
    }

    void onRecordItemClick(View view, boolean animated) {
        Object tag = view.getTag();
        if (!isNotAnswer(tag)) {
            removeItem((RecordItem) tag);
            if (animated) {
                updateImageList();
            } else {
                updateFileList();
            }
        }
    }

    void setGroupEnabled(ViewGroup layout, boolean enabled) {
        setGroupEnabledRecursive(layout, enabled, false);
    }

    /**
     * Only direct children are changed; grandchildren keep their state. recursive only controls
     * whether the layout itself is set.
     */
    void setGroupEnabledRecursive(ViewGroup layout, boolean enabled, boolean recursive) {
        if (recursive == false) {
            layout.setEnabled(enabled);
        }
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            child.setEnabled(enabled);
        }

    }

    /**
     * A null view means the active one, chosen by audioEnabled. The JavaScript checks each object
     * first, so pages without contentRunTime do nothing.
     */
    void enableEditAnswer(WebView view) {
        if (view == null) {
            if (audioEnabled) {
                view = primaryWebView;
            } else {
                view = secondaryWebView;
            }
        }
        view.loadUrl("javascript:($ && $.contentRunTime && $.contentRunTime.enableEditAnswer) && $.contentRunTime.enableEditAnswer()");
    }

    /**
     * Empty url resets the tags and loads an empty page. A new url records tag_url before loading
     * so later isSameUrl checks match. The same url is not reloaded; the active client re-shows it
     * unless still loading. pageReady ends false on every path.
     */
    void loadWebUrl(final WebView view, final ViewGroup group, final String url, final boolean fresh) {
        if (url != null && !"".equals(url)) {
            updateNavigationButtons(true);
            if (!isSameUrl(view, url)) {
                view.setTag(R.id.tag_color, 0);
                view.setTag(R.id.tag_url, url);
                clearWebContent(view);
                view.loadUrl(url);

                Log.d("web_view_url", view.getId() + ":active_" + url);
            } else {
                if (audioEnabled) {
                    if (!primaryWebClient.loading) {
                        primaryWebClient.loadPageAndShow(primaryWebView, group, fresh);
                        updateProgress(progressBar, 100);
                    }
                } else {
                    if (!secondaryWebClient.loading) {
                        secondaryWebClient.loadPageAndShow(secondaryWebView, group, fresh);
                        updateProgress(progressBottom, 100);
                    }
                }
            }
        } else {
            view.setTag(R.id.tag_color, 0);
            view.setTag(R.id.tag_url, "");
            clearWebContent(view);
            view.loadUrl("");
        }
        pageReady = false;
    }

    /**
     * A view tagged tag_status == true is the active one and goes through the loading layout. Any
     * other view just records the url and loads it, an empty string when url is null.
     */
    void showWebView(final WebView view, final ViewGroup container, String url, boolean loading, boolean fresh) {
        if (view.getTag(R.id.tag_status) != null && view.getTag(R.id.tag_status).equals(true)) {
            pageReady = false;
            final ViewGroup parent = container == null ? (audioEnabled ? mainWebViewLayout : contentFrame) : container;
            boolean progress;
            if (!isBlankUrl(url)) {

                progress = true;
                pageReady = true;
                if (url != null && !"".equals(url)) {
                    // Same url while the client is idle needs no spinner and is re-shown by
                    // loadWebUrl. A different url blanks the view first, so old content is not
                    // shown during the swap.
                    if (isSameUrl(view, url)) {
                        PageLoadClient client = audioEnabled ? primaryWebClient : secondaryWebClient;
                        if (client.loading) {
                            progress = true;
                            updateNavigationButtons(true);
                        } else {
                            progress = false;
                        }
                    } else {
                        progress = true;
                        view.setTag(R.id.tag_color, 0);
                        view.setTag(R.id.tag_url, "");
                        clearWebContent(view);
                        view.loadUrl("");
                    }
                } else {
                    progress = true;
                }
                webAnimLayout.setVisibility(progress ? View.VISIBLE : View.GONE);
                if (progress) {
                    if (url == null) {
                    } else if ("".equals(url)) {
                        //Do nothing.
                    } else if (isSameUrl(view, url) == false) {
                        updateNavigationButtons(true);
                    }
                    setNavVisible(view, true);

                    // Captured for the end callback, which loads it through loadWebUrl.
                    final String nextUrl = url;
                    animateSwap(parent, webAnimLayout, null, new AnimationCallbacks(new AnimationStartCallback() {
                        @Override
                        public void Start() {

                        }
                    }, new AnimationEndCallback() {
                        @Override
                        public void End(boolean completed) {
                            setNavVisible(view, false);
                            if (completed) {
                                pageReady = false;
                            } else {
                                loadWebUrl(view, parent, nextUrl, true);
                            }
                        }
                    }, null), true, fresh);

                } else {
                    loadWebUrl(view, parent, url, false);
                }
            } else {
                // Blank-url path loads without the swap animation. loading then either shows the
                // page through the active client or hides the loading layout.
                if (url != null && !"".equals(url)) {
                    if (isSameUrl(view, url)) {
                        //Do nothing.
                    } else {
                        updateNavigationButtons(true);
                        view.setTag(R.id.tag_color, 0);
                        view.setTag(R.id.tag_url, url);
                        clearWebContent(view);
                        view.loadUrl(url);
                    }
                } else {
                    view.setTag(R.id.tag_color, 0);
                    view.setTag(R.id.tag_url, "");
                    clearWebContent(view);
                    view.loadUrl("");
                }

                if (loading) {
                    if (audioEnabled) {
                        primaryWebClient.loadPageAndShow(primaryWebView, parent, false);
                        updateProgress(progressBar, 100);
                    } else {
                        secondaryWebClient.loadPageAndShow(secondaryWebView, parent, false);
                        updateProgress(progressBottom, 100);
                    }
                } else {
                    webAnimLayout.setVisibility(View.GONE);
                }
            }
        } else {
            view.setTag(R.id.tag_color, 0);
            if (url != null) {
                view.setTag(R.id.tag_url, url);
                clearWebContent(view);
                view.loadUrl(url);
                Log.d("web_view_url", view.getId() + ":unactive_" + url);
            } else {
                view.setTag(R.id.tag_url, "");
                clearWebContent(view);
                view.loadUrl("");
            }
        }
    }

    private PageState pageState;

    public void openContent(String src) {
        contentActive = false;

        //记录打开时间
        if(primaryWebView != null) {
            clearWebContent(primaryWebView);
            primaryWebView.loadUrl("");
            primaryWebView.setTag(R.id.tag_url,"");
            // This restarts the clock that MinViewTime in proceedIfAllowed measures, so viewing
            // time counts from this open.
            primaryWebClient.loadTime = new Date().getTime();
        }

        // Each detach sits in its own try, so a null web view or layout does not stop the other
        // removals. A layout is removed from the web view and then from whatever parent still
        // holds it.
        try {
            primaryWebView.removeView(recordLayout);
        } catch (Exception e) {
            //ignore
        }
        try{
            if (recordLayout.getParent() != null) {
                ((ViewGroup) recordLayout.getParent()).removeView(recordLayout);
            }
        }
        catch (Exception e){
        }
        try{
            primaryWebView.removeView(pageLayout);
        }catch (Exception e){

        }
        try{
            if (pageLayout.getParent() != null) {
                ((ViewGroup) pageLayout.getParent()).removeView(pageLayout);
            }
        }
        catch (Exception e){

        }
        String url = src;
        // Routing uses a case-insensitive extension check, so "A.PDF" goes to loadPdf. Anything
        // that is not epub or pdf goes to openInWps. src must be non-null.
        if (url.toLowerCase().endsWith(".epub")) {
            openEPubViewer();
        } else if (url.toLowerCase().endsWith(".pdf")) {
            loadPdf(url);
        } else {
            openInWps(url);

        }
    }

    void downloadFile(String url, final File targetFile) {

        HttpHelper helper = getHelper2();
        helper.download(url, targetFile, false, new FileDownloadHandler(targetFile) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                onDownloadComplete(targetFile, true);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                onDownloadComplete(targetFile, false);
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                // Progress is skipped when the total size is not positive, since the percentage
                // needs a length. For example, 512 of 2048 bytes gives floor(25.0) = 25.
                if (totalSize > 0) {
                    float num = 1f * bytesWritten;
                    int progress = (int) Math.floor(num / totalSize * 100f);
                    getBaseHelper().setProgress(progress);
                }
            }
        });
    }

    void downloadAndOpen(final String url, final String currentName, final String nameWithPath, final boolean flag) {

        getBaseHelper().showWaiting();

        downloadWithProgress(url, nameWithPath, currentName, flag, new DownloadListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onEnabledChanged(final boolean enable) {
                onFileDownloaded(enable, nameWithPath);
            }

            @Override
            public void onCountChanged(final int percent) {

            }
        });
    }

    // Results go through onEnabledChanged. An existing file with overwrite false reports true at
    // once and is left untouched. With overwrite true it is deleted before any copy or download.
    public void downloadWithProgress(final String fileUrl, final String fileNameWithPath, final String fileName, boolean overwrite, final DownloadListener downloadListener) {
        final File file = new File(fileNameWithPath);
        downloadListener.onStart();
        if (file.exists()) {
            if (overwrite) {
                file.delete();
            } else {
                downloadListener.onEnabledChanged(true);
                return;
            }
        }

        // This is a one-element array so the anonymous download handler can assign the outcome.
        final boolean[] success = {true};

        // A pdf is first looked for in the temp dir, and an epub in the per-user epub dir. If a
        // local copy exists, it is copied instead of downloaded.
        boolean locaLRead = false;
        if (
                fileName.toLowerCase().endsWith(".pdf")
                ) {
            String localFile = getTempDir() + File.separator + fileName;
            locaLRead = new File(localFile).exists();
            if (locaLRead) {
                success[0] = AppUtils.copyFile(localFile, fileNameWithPath);
            }
        } else if (fileName.toLowerCase().endsWith(".epub")) {
            String localFile = AppUtils.getEpubDir(SessionContentV3Activity.this) + File.separator + userInfo.getId() + File.separator + buildUrl(fileName);
            locaLRead = new File(localFile).exists();
            if (locaLRead) {
                success[0] = AppUtils.copyFile(localFile, fileNameWithPath);
            }
        }
        if (!locaLRead) {
            // The user's token is concatenated as-is to the end of fileUrl.
            final String url = fileUrl + userInfo.getEqlToken();
            File downloadTarget = new File(fileNameWithPath);

            getHelper().download(url, downloadTarget, false, new FileDownloadHandler(downloadTarget) {
                @Override
                public void onSuccess(int i, Header[] headers, File file) {
                    success[0] = true;
                }

                @Override
                public void onFailure(int i, Header[] headers, Throwable throwable, File file) {
                    success[0] = false;
                }

                @Override
                public void onProgress(long bytesWritten, long totalSize) {
                    int percent = (int) Math.floor(bytesWritten * 1f / totalSize * 100f);
                    downloadListener.onCountChanged(percent);
                }
            });
        }
        // On failure, any partial file is deleted. On success, the file is registered through
        // scanFile, the same way onDownloadComplete does.
        if (!success[0]) {
            if (file.exists()) {
                file.delete();
            }
        } else {
            AppUtils.scanFile(SessionContentV3Activity.this, fileNameWithPath);
        }

        downloadListener.onEnabledChanged(success[0]);
    }

    void downloadToFile(final String url, final String nameWithPath) {

        String dir = AppUtils.getDownloadDir(this);
        File parent = new File(dir);
        File file = new File(parent + File.separator + nameWithPath);
        // On a name clash, milliseconds are inserted before the last dot. For example, "notes.pdf"
        // becomes "notes_<millis>.pdf", and "readme" becomes "readme_<millis>". The new name is
        // not checked again.
        if (file.exists()) {
            int divideIndex = nameWithPath.lastIndexOf(".");
            String name = divideIndex >= 0 ? nameWithPath.substring(0, divideIndex) : nameWithPath;
            name += "_" + (new Date().getTime());
            if (divideIndex >= 0) {
                name += nameWithPath.substring(divideIndex);//加上后缀
            }

            file = new File(parent + File.separator + name);
        }
        downloadFile(url, file);
    }

    //下载文件到私有目录之后弹框提示打开。
    void onDownloadComplete(File file, boolean success) {
        getBaseHelper().dismissProgressDialog();

        getBaseHelper().showToast(getString(success ? R.string.session_content_file_download_success : R.string.session_content_file_download_failed), Toast.LENGTH_LONG);

        // The progress dialog and toast are handled on both paths. A failed download deletes the
        // partial file and opens nothing.
        if (!success) {
            if (file.exists()) {
                file.delete();
            }
            return;
        }

        //通知刷新图库
        AppUtils.scanFile(SessionContentV3Activity.this, file.getPath());

        openFile(file.getPath());
    }

    void hideFillBlank(WebView arg0, boolean isOnlyEfrontEnd) {
        // This does nothing unless isOnlyEfrontEnd is true. A null view falls back to the active
        // one chosen by audioEnabled.
        if (isOnlyEfrontEnd) {
            if (arg0 == null) {
                arg0 = audioEnabled ? primaryWebView : secondaryWebView;
            }

            // The && chain calls hideFillBlankStatus only when the page's contentRunTime defines
            // it.
            String arg0Url = "javascript:($ && $.contentRunTime && $.contentRunTime.hideFillBlankStatus) && $.contentRunTime.hideFillBlankStatus()";
            arg0.loadUrl(arg0Url);
        }
    }

    //载入页的时候如果还在载入中，则显示进度条，如果已经结束，则隐藏进度条
    void updateProgress(ProgressBar progressBar, int progress) {
        // Any value of 100 or more is shown as 100 and hides the bar.
        if (progress >= 100) {
            progressBar.setProgress(100);
            progressBar.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(progress);
        }
    }

    // The question comes from whichever page is active, and it must be non-null. If reading or
    // encoding the file fails, the upload is skipped and the page advances.
    void uploadDocument(DocumentFile file, final int index) {

        Question2 question = audioEnabled ? currentQuestion : secondaryQuestion;
        String questionId = question.getId();
        String sessionId = this.sessionId;
        String userId = userInfo.getId();

        QuestionResult result = new QuestionResult();

        StringEntity entity = null;

        try {
            byte[] fileBytes = AppUtils.readUriBytes(this, file.getUri());

            result.setSessionId(sessionId);
            result.setQuestionId(questionId);
            result.setUserId(userId);
            result.setFileName(file.getName());
            result.setType("Documentation");
            result.setContent(Base64.encodeToString(fileBytes, 0, fileBytes.length, Base64.DEFAULT));

            entity = new StringEntity(AppUtils.toJson(result), "UTF-8");
        } catch (Exception e) {
            advancePage(index);
            return;
        }

        if (entity == null) return;

        postRecord(entity, index);
    }

    // callback runs only when leaving is allowed. PreventSkipping runs it only from the confirm
    // button, and the cancel button does nothing. MinViewTime runs it only once the minimum time
    // since webClient.loadTime has passed. Any other mode, or no question, proceeds at once.
    void proceedIfAllowed(SuccessCallback callback) {
        Question2 question = audioEnabled ? currentQuestion : secondaryQuestion;
        // With MinViewTime, the active client must be non-null, because its loadTime is read.
        PageLoadClient webClient = audioEnabled ? primaryWebClient : secondaryWebClient;

        if (question != null) {
            String preventMode = question.getPreventMode();

            if ("PreventSkipping".equalsIgnoreCase(preventMode)) {
                getBaseHelper().showConfirmDialog(getString(R.string.dialog_prompt), question.getSkipMsg(), question.getSkipYesBtnLabel(), question.getSkipNoBtnLabel(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) callback.onSuccess();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                return;
            }

            if ("MinViewTime".equalsIgnoreCase(preventMode)) {
                if (!question.isMinTimeReached(webClient.loadTime)) { //如果时间没到，则提示
                    getBaseHelper().showToast(question.getMinTimeMsg(), Toast.LENGTH_LONG);
                } else {
                    if (callback != null) callback.onSuccess();
                }

                return;
            }
        }

        if (callback != null) callback.onSuccess();
    }

    void retryLoad(PageLoadClient webClient, String url) {
        // A page that already reached 100 is left alone. Otherwise the loading flag and timer are
        // reset before reloading with error fallback.
        if (webClient.getWebView().getProgress() >= 100) return; // 表示网页已加载成功

        webClient.loading = false;
        webClient.resetTimer(false);
        loadWithErrorFallback(webClient.getWebView(), webClient.getContainer(), url, isAnimating(webClient.getWebView(), webClient.getContainer()));
    }

    void loadSessionContent(Question2 question, WebView webView, boolean resume){
        HashMap<String, Object> questionParams = buildQuestionParams(question);

        // Scale and URL are read from the parameter map under the keys held in scaleTag and
        // urlKey.
        setInitialZoom(webView, (Integer) questionParams.get(scaleTag));

        showWebView(webView, null, (String) questionParams.get(urlKey), true, resume);
    }

    void displayImage(RecordItem parentRecord, ImageView imageView, int width, int defaultImg, ImageLoadingListener loadingListener) {
        DisplayImageOptions options = AppUtils.imageOptions().showImageOnLoading(R.drawable.image_loading).showImageOnFail(R.drawable.image_picker_broken_img).build();

        String photoUrl = "";
        // A blank item uses its content as the URL. An answer item resolves its server path and
        // sends width as the height parameter.
        if (isBlankItem(parentRecord)) {
            photoUrl = parentRecord.getContent().toString();
        } else if (hasLocalPath(parentRecord)) {
            String qaHost = getBaseHelper().baseUrl;
            photoUrl = AppUtils.resolveUrl(qaHost + parentRecord.getPath()) + "&height=" + width;
        }

        int dw = 0;
        // With no URL, defaultImg becomes the background, and a value of 0 or less leaves the
        // background unchanged. With a URL, the background is cleared so nothing shows behind the
        // image. The loader is called in both cases.
        if (TextUtils.isEmpty(photoUrl)) {
            dw = defaultImg;
        } else {
            imageView.setBackground(null);
        }

        if (dw > 0) {
            imageView.setBackgroundResource(dw);
        }

        imageLoader.displayImage(photoUrl, imageView, options, loadingListener);
    }

    void resetPaint(EQ_PaintView paintView) {
        paintView.setEraser();
        setTabSelection(false);
    }
    void postRecord(StringEntity entity,final int index) {

        String url = getBaseHelper().baseUrl + "api/Session/addRecord";
        getBaseHelper().createRequestBuilder(getOrLoadCookieStore()).post(this, url, entity, "application/json", new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                try {
                    View view = documentViews.get(index);
                    RecordItem oldRecord = (RecordItem) view.getTag();
                    //保存recordId,专用与删除记录的时候快速定位
                    RecordItem postRecord = AppUtils.fromJson(new String(bytes), RecordItem.class);
                    // The server's record gets the recordId of the record already stored on the
                    // view's tag, so deletion can still find it.
                    postRecord.setRecordId(oldRecord.getRecordId());
                    removeItem(postRecord);
                } catch (Exception e) {
                }
                // The page advances whether the response parses or the request fails, so one bad
                // upload never stalls the sequence.
                advancePage(index);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                advancePage(index);
            }
        });
    }

    // This works like uploadDocument but sends type "Image" with no file name. It tracks
    // attachmentViews and advances with advanceSlide.
    void uploadImage(final File targetFile, final int index) {

        Question2 question = audioEnabled ? currentQuestion : secondaryQuestion;
        String sessionId = this.sessionId;
        String questionId = question.getId();
        String userId = userInfo.getId();

        String url = getBaseHelper().baseUrl + "api/Session/addRecord";

        QuestionResult result = new QuestionResult();

        StringEntity entity = null;

        try {
            byte[] fileBytes = AppUtils.readFileBytes(targetFile.getPath());

            result.setSessionId(sessionId);
            result.setQuestionId(questionId);
            result.setUserId(userId);
            result.setType("Image");
            result.setContent(Base64.encodeToString(fileBytes, 0, fileBytes.length, Base64.DEFAULT));

            entity = new StringEntity(AppUtils.toJson(result), "UTF-8");
        } catch (Exception e) {
            advanceSlide(index);
            return;
        }

        if (entity == null) return;

        getBaseHelper().createRequestBuilder(getOrLoadCookieStore()).post(this, url, entity, "application/json", new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                try {
                    View view = attachmentViews.get(index);
                    RecordItem oldRecord = (RecordItem) view.getTag();
                    //保存recordId,专用与删除记录的时候快速定位
                    RecordItem postRecord = AppUtils.fromJson(new String(bytes), RecordItem.class);
                    postRecord.setRecordId(oldRecord.getRecordId());
                    removeItem(postRecord);
                } catch (Exception e) {
                }
                // The slide advances on both success and failure. Parse errors are swallowed.
                advanceSlide(index);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                advanceSlide(index);
            }
        });
    }

    void onFileDownloaded(String url, String nameWithPath, boolean success) {
        if (success) {
            downloadToFile(url, nameWithPath);
        } else {
            getBaseHelper().dismissProgressDialog();
            getBaseHelper().showToast(getString(R.string.session_content_file_download_failed), Toast.LENGTH_LONG);
        }
    }

    // Feedback is shown only for Interactive and SelfPaced sessions. A null question returns here
    // without calling onSubmitClicked, even when run is true.
    void showFeedbackAndContinue(Object result, boolean run) {
        boolean deal = false;

        if (sessionType.equals("Interactive") || sessionType.equals("SelfPaced")) { //互动课堂 或自定进度课程才显示声音
            Question2 question = audioEnabled ? currentQuestion : secondaryQuestion;

            if (question == null) return;

            // The question type id must match a QuestionType constant name exactly, otherwise
            // valueOf throws.
            QuestionType questionType = Enum.valueOf(QuestionType.class, question.getQuestionTypeId());
            boolean isRightInput = questionType.equals(QuestionType.SingleChoice) ||
                    questionType.equals(QuestionType.MultipleChoice) ||
                    questionType.equals(QuestionType.FillBlank) ||
                    questionType.equals(QuestionType.Game) ||
                    questionType.equals(QuestionType.OpenEnded);

            if (!isRightInput || result == null || !Session2.isAllOption(clientShowResult)) {
                // 若本题不显示反馈信息
            } else {
                // Once deal is set, submission happens only from the dialog's dismiss listener,
                // never from the final check below.
                deal = true;

                FeedbackDialog.DismissListener dismissListener = new FeedbackDialog.DismissListener() {
                    @Override
                    public void dismiss() {
                        if (run) onSubmitClicked();
                    }
                };

                SessionAnim.AnimProperty imageProperty;
                SessionAnim.AnimProperty audioProperty;

                // result must be a Boolean. Any other non-null type fails this cast.
                if ((boolean) result) {
                    imageProperty = sessionAnim.getCorrectImageProperty();
                    audioProperty = sessionAnim.getCorrectAudioProperty();
                } else {
                    imageProperty = sessionAnim.getInCorrectImageProperty();
                    audioProperty = sessionAnim.getInCorrectAudioProperty();

                }

                boolean showResult = FeedbackDialog.show(this,
                        findFileByName(imageProperty.getName(), imageProperty.getFolder(), imageProperty.isFromCache()),
                        findFileByName(audioProperty.getName(), audioProperty.getFolder(), audioProperty.isFromCache()),
                        isPortrait, dismissListener);
                if (showResult) {
                    getBaseHelper().dismissProgressDialogLater();
                }
            }
        }

        if (!deal && run) onSubmitClicked();
    }

    void sendAnswer(String questionId, final String sessionAnswer, final ResultCallback callback) {
        // Without a hub connection, the answer is reported as delivered, so answering still
        // proceeds. Asynchronous errors and synchronous exceptions both report false.
        if (hubConnection == null || hubProxy == null) {
            if (callback != null) {
                callback.onResult(true);
            }
            return;
        }

        try {
            hubProxy.invoke("ReceiveAnswer", questionId, sessionId, sessionAnswer)
                    .done(new Action() {
                        @Override
                        public void run(Object o) throws Exception {
                            if (callback != null) {
                                callback.onResult(true);
                            }
                        }
                    }).onError(new ErrorCallback() {
                @Override
                public void onError(Throwable throwable) {
                    if (callback != null) {
                        callback.onResult(false);
                    }
                }
            });
        } catch (Exception e) {
            if (callback != null) {
                callback.onResult(false);
            }
        }
    }

    void checkHistory(String questionId, final String nextQuestionId, final ResultCallback2 callback) {
        try {
            // With check marks disabled, no request is made and the call reports success.
            if (!isCheckMarkEnabled()) {
                callback.Success();
                return;
            }

            // The path is built with String.format on baseUrl plus a template. A '%' in
            // baseUrl would be read as a format specifier. For example, ids "q1" and "q2" give
            // ".../api/Session/q1/content/q2/history".
            String url = String.format(getBaseHelper().baseUrl + "api/Session/%1$s/content/%2$s/history", questionId, nextQuestionId);

            ApiClient client = getBaseHelper().createRequestBuilder(getOrLoadCookieStore());
            // The local service keeps the visit for the user signed in now, whatever local token the cookies keep.
            client.addHeader("userId", RolePermissions.getCurrentUserId());
            client.get(url, null, new ResponseCallback() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // Listeners are told about the new question before the caller's Success runs.
                    notifyQuestionChanged(nextQuestionId);
                    callback.Success();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) throws JSONException {
                    callback.Failed();
                }
            });
        } catch (Exception e) {
            callback.Failed();
        }
    }

    void validateAndSubmit(final String questionId, String nextQuestionId, QuestionType questionType, boolean pageVisit, boolean spotCheck, final ResultCallback2 callback) {
        // The history check runs only for questions that are neither interactive nor under the
        // ebook lock. All other questions succeed at once.
        if (!isInteractiveType(questionType) && !shouldLockEbook(questionType, pageVisit, spotCheck)) {
            checkHistory(questionId, nextQuestionId, callback);
        } else {
            callback.Success();
        }
    }

    interface ResultCallback {
        void onResult(boolean success);
    }
    View flipView;
    View auxiliaryView;
    ViewGroup contentContainer;
    PageLoadClient webClient;
    View markerView;
    View nextButtonView;
    RelativeLayout headerContainer;
    View summaryView;
    ImageView answerImage;
    ImageView answerImage2;
    RelativeLayout bottomBar2;
    ProgressBar loadingBar;
    View sessionListView;
    Animation swapAnimation;
    Animation showAnimation;
    Animation hideAnimation;
    Animation slideAnimation;
    View checkMarkView;
    View answeredView;
    int zoomLevel;
    String lastError;
    /**
     * lastError and lastNotifyId hold the last question id opened in the primary and secondary
     * pane, and openSession requires both to be non-null.
     */
    String lastNotifyId;
    private int pageOffset;

    /**
     * A click within 300 ms of the last accepted one is refused, and the record-stop button needs
     * 1500 ms. Refused clicks don't move lastClickTime. For example, clicks at 0, 200 and 350 ms
     * are accepted, refused and accepted. For the stop button, clicks at 0, 1000 and 1600 ms are
     * accepted, refused and accepted.
     */
    public boolean isClickAllowed(int id) {
        if (System.currentTimeMillis() - lastClickTime < 300) {
            return false;
        }
        if (id == R.id.soundRecordStopBtn
                && System.currentTimeMillis() - lastClickTime < 1500) {
            return false;
        }
        lastClickTime = System.currentTimeMillis();
        return true;
    }

    /**
     * This takes the first non-null animation from the web view, then the group, then mainWebViewLayout,
     * and it counts only if it is listed in activeAnimations. viewgroup must be non-null whenever
     * the web view has no animation.
     */
    public boolean isAnimating(WebView webview, ViewGroup viewgroup) {
        if (webview == null) {
            return false;
        }
        Animation anim = webview.getAnimation();

        if (anim == null) {
            anim = viewgroup.getAnimation();
        }
        if (anim == null) {
            anim = mainWebViewLayout.getAnimation();
        }

        return anim == null ? false : activeAnimations.contains(anim);
    }

    boolean isSameUrl(WebView webview, String url) {
        webview.getOriginalUrl();
        return isSameOrigin(webview.getOriginalUrl(), url, webview.getTag(R.id.tag_url));
    }

    /**
     * This returns false whenever the type key is not in questionsNotToBlock. Otherwise, a missing
     * answer counts unless the question is flagged wrong, and a wrong answer never counts. Any
     * other answer counts only with non-empty text and no result yet.
     */
    boolean isAnswered(Question2 question, List<String> questionsNotToBlock) {
        boolean isAudio = question.isAudio();
        // Enum.valueOf throws when the type id matches no QuestionType constant.
        String key = questionTypeKey(Enum.valueOf(
                QuestionType.class, question.getQuestionTypeId()), isAudio);

        if (!questionsNotToBlock.contains(key))
            return false;

        com.vallevel.domain.AnswerData answer = question.getAnswer();
        boolean isWrongAnswer = question.isWrongAnswer();

        if (answer == null) {
            return !isWrongAnswer;
        } else if (isWrongAnswer) {
            return false;
        } else if (!TextUtils.isEmpty(answer.getAnswerText()) && answer.getResult() == null) {
            return true;
        }

        return false;
    }

    boolean isInteractiveType(QuestionType questionType) {
        return questionType == QuestionType.FillBlank
                || questionType == QuestionType.OpenEnded
                || questionType == QuestionType.SingleChoice
                || questionType == QuestionType.MultipleChoice
                || questionType == QuestionType.PaintIn
                || questionType == QuestionType.PaintOut;
    }

    /**
     * The && chain binds tighter than ?:, so the result is !isPrev only when check marks are
     * enabled, the question is an EBook, document mode is off and it is answered. Otherwise it is
     * false, so only forward moves can be locked and backward moves never are.
     */
    boolean shouldLockEbook(QuestionType questionType, boolean isPrev,
                            boolean isAnswered) {
        return isCheckMarkEnabled() && questionType == QuestionType.EBook
                && !documentMode && isAnswered ? !isPrev : false;
    }

    boolean isNotAnswer(Object messageObj) {
        return messageObj == null || !(messageObj instanceof RecordItem);
    }

    boolean isSameOrigin(String siteUrl, String taggedUrl, Object url1) {
        boolean isSame = false;

        if (siteUrl != null && taggedUrl != null) {
            taggedUrl = taggedUrl.endsWith("/") ? taggedUrl.substring(0,
                    taggedUrl.lastIndexOf("/")) : taggedUrl;
            taggedUrl = taggedUrl.replace(":443", "").replace(":80", "");
            siteUrl = siteUrl.endsWith("/") ? siteUrl.substring(0,
                    siteUrl.lastIndexOf("/")) : siteUrl;
            siteUrl = siteUrl.replace(":443", "").replace(":80", "");
            boolean isPrexSame = taggedUrl.equalsIgnoreCase(siteUrl);
            boolean isTagSame = false;

            if (url1 != null && !isBlankUrl(siteUrl)) {
                String uriNotNull = (String) url1;
                uriNotNull = uriNotNull.endsWith("/") ? uriNotNull.substring(0,
                        uriNotNull.lastIndexOf("/")) : uriNotNull;
                uriNotNull = uriNotNull.replace(":443", "").replace(":80", "");
                isTagSame = taggedUrl.equalsIgnoreCase(uriNotNull);
            }

            if (isPrexSame && isTagSame) {
                isSame = true;
            }
        }

        return isSame;
    }

    /**
     * This returns false as soon as an item carries questionId, and true otherwise, including for
     * a null list. questionId must not be null.
     */
    public boolean containsQuestionId(List<RecordItem> itmes,
                                      String questionId) {
        if (itmes == null) {
            return true;
        }
        for (RecordItem item : itmes) {
            if (questionId.equals(item.getQuestionId())) {
                return false;
            }
        }

        return true;
    }

    /**
     * Items are added before the file list is refreshed, so the refresh sees them.
     */
    void setQuestionList(List<RecordItem> items) {
        addItems(items);
        updateFileList();
    }

    /**
     * Only a successful delete goes on to handle the tag click; a failure just shows an alert.
     */
    void onOfflineDelete(boolean success, View handler, boolean isNavigation) {
        getBaseHelper().dismissProgressDialogLater();

        // show message
        if (success) {
            getBaseHelper().showToast(
                    getString(R.string.offline_delete_success), 1);
            onRecordItemClick(handler, isNavigation);
        } else {
            getBaseHelper().showAlert(getString(R.string.dialog_sorry),
                    getString(R.string.offline_delete_failed));
        }
    }

    void setNavButtonState(boolean enable, ImageButton button) {
        button.setEnabled(enable);
        button.setImageResource(enable ? R.drawable.scroll_btn_next_enable_true
                : R.drawable.scroll_btn_next_enable_false);
    }

    /**
     * On success the finally block calls showSubmitFailure(true) even when the body threw, and an
     * exception only dismisses the progress dialog. lastAnswer is cleared on both outcomes.
     */
    void onAnswerResult(boolean success, com.vallevel.domain.AnswerData answer, Object messageObj) {
        if (success) {
            try {
                currentQuestion2.setAnswer(answer);
                lastAnswer = null;
                // The type is lower-cased, so the paint checks compare against lower-cased enum
                // names. A null type throws and lands in the catch.
                String questionType = answer.getQuestionType().toLowerCase();
                String messageUrl = answer.getMessageUrl();

                if (questionType.equals(QuestionType.PaintIn.name()
                        .toLowerCase())
                        || questionType.equals(QuestionType.PaintOut.name()
                        .toLowerCase())) {
                    imageLoader.displayImage(
                            AppUtils.toFullUrl(messageUrl), answerImage);
                    imageLoader.displayImage(
                            AppUtils.toFullUrl(messageUrl), answerImage2);
                    updatePaintVisibility(false);
                }
                currentQuestion2.setAnswered(true);
                if (questionType.equalsIgnoreCase(QuestionType.FillBlank.name())
                        || questionType.equalsIgnoreCase(QuestionType.OpenEnded.name())) {
                    refreshFillBlankStatus();
                }

                if (sessionType.equals("Interactive")) {
                    markCurrentAnswered();
                    // audioEnabled picks the pane: the primary keeps the message in firstPageData,
                    // the secondary in pendingExtra.
                    if (audioEnabled) {
                        setNavigationState(1);
                        firstPageData = messageObj;
                    } else {
                        setSecondNavigationState(1);
                        pendingExtra = messageObj;
                    }

                    updateOverlay(true, messageObj);
                    showFeedbackAndContinue(messageObj, false);
                    getBaseHelper().clickChecker.select(R.id.mSubmitTool);
                    getBaseHelper().dismissProgressDialogLater();
                } else {
                    if (audioEnabled) {
                        setNavigationState(1);
                        firstPageData = messageObj;
                    } else {
                        setSecondNavigationState(1);
                        pendingExtra = messageObj;
                    }

                    updateOverlay(true, messageObj);
                    notifyQuestionChanged(currentQuestion2.getQuestionId());
                    showFeedbackAndContinue(messageObj, true);
                }
            } catch (Exception e) {
                getBaseHelper().dismissProgressDialogLater();
            } finally {
                showSubmitFailure(true);
            }
        } else {
            getBaseHelper().dismissProgressDialogLater();
            lastAnswer = null;
            showSubmitFailure(false);
        }
    }

    void setMaskVisible(boolean visible, Question2 question) {
        // Interactive sessions never show the dim overlay, whatever visible says.
        boolean shouldShow = sessionType.equals("Interactive") ? false
                : visible;
        dimOverlay.setVisibility(shouldShow ? View.VISIBLE : View.INVISIBLE);
    }

    void onCheckResult(boolean showAnswer, Object result) {
        progressView2.setVisibility(View.GONE);
        updateButtonsState(true);
        // This parses as (neither Interactive nor SelfPaced) || !showAnswer. The reset above
        // always runs first, so openSession calls this with false just to hide the mark and
        // re-enable the buttons.
        if (!sessionType.equals("Interactive") && !sessionType.equals("SelfPaced") || !showAnswer)
            return;
        QuestionType questionType = null;
        boolean visited = false;
        if (audioEnabled) {
            // With audio enabled the primary question is checked, otherwise the secondary one; a
            // null question stops here.
            if (currentQuestion != null) {
                questionType = Enum.valueOf(QuestionType.class, currentQuestion.getQuestionTypeId());
                visited = currentQuestion.getVisited();
            } else return;
        } else {
            if (secondaryQuestion != null) {
                questionType = Enum.valueOf(QuestionType.class, secondaryQuestion.getQuestionTypeId());
                visited = secondaryQuestion.getVisited();
            } else return;
        }

        if (!questionType.equals(QuestionType.PaintIn)
                && !questionType.equals(QuestionType.PaintOut)) {
            if (questionType.equals(QuestionType.SingleChoice)
                    || questionType.equals(QuestionType.MultipleChoice)
                    || questionType.equals(QuestionType.FillBlank)
                    || questionType.equals(QuestionType.Game)
                    || questionType.equals(QuestionType.OpenEnded)) {
                // A non-null result must be a Boolean. contentType 1 selects the _l drawables, any
                // other value the _p ones.
                if (result != null && Session2.isAllOption(clientShowResult)) {
                    imageButtonFour
                            .setImageResource((Boolean) result ? (contentType == 1 ? R.drawable.tool_status_right_l
                                    : R.drawable.tool_status_right_p)
                                    : (contentType == 1 ? R.drawable.tool_status_error_l
                                    : R.drawable.tool_status_error_p));
                    progressView2.setVisibility(View.VISIBLE);
                }
                if (sessionType.equals("Interactive")
                        && visited) {
                    updateButtonsState(false);
                }
            }
        } else {
            if (sessionType.equals("Interactive")
                    && visited) {
                updateButtonsState(false);
            }
        }
    }

    void onFileDownloaded(boolean success, String filePath) {
        getBaseHelper().dismissProgressDialogLater();
        // show result
        getBaseHelper().showToast(
                getString(success ? R.string.session_content_file_download_success
                        : R.string.session_content_file_download_failed),
                1);

        // The file is opened only after a successful download.
        if (success) {
            openFile(filePath);
        }
    }

    /**
     * The header is hidden first and shown again only for Video or WebPage questions, and
     * navigating to one of those reopens it. Navigating elsewhere with isVisible pauses the
     * primary media.
     */
    void updateVideoView(boolean isVisible, boolean isNavigation) {
        headerContainer.setVisibility(View.GONE);

        if (currentQuestion2 != null) {
            QuestionType questionType = Enum.valueOf(QuestionType.class,
                    currentQuestion2.getQuestionTypeId());

            if (questionType == QuestionType.Video
                    || questionType == QuestionType.WebPage) {
                headerContainer.setVisibility(isVisible ? View.VISIBLE
                        : View.GONE);

                if (isNavigation) {
                    openSession(currentQuestion2.getQuestionId(), false);
                }
            } else if (isNavigation && isVisible) {
                pauseMedia(primaryWebView);
            }
        }
    }

    void endSession(final boolean isFullscreen,
                    final boolean isRenewSession, final boolean isBack, final boolean closeSession) {
        // progress dialog
        getBaseHelper().showLoading("",
                getString(R.string.action_waiting));

        String sessionUrl = String.format(getBaseHelper().baseUrl
                        + (isRenewSession ? "api/session/%1$s/student/%2$s/end?status=IsFinished"
                        : "api/session/%1$s/student/%2$s/end"), sessionId,
                userInfo.getId());

        // Success and failure both go on to finishSession, differing only in the success flag.
        getBaseHelper().createRequestBuilder(getOrLoadCookieStore())
                .postForm(sessionUrl, null, new ResponseCallback() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        finishSession(isFullscreen, isRenewSession, true, isBack, closeSession);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] errorHeaders, byte[] errorResponse, Throwable error) {
                        finishSession(isFullscreen, isRenewSession, false, isBack, closeSession);
                    }
                });
    }

    /**
     * A failed renew shows an alert, restores the summary or toolbar unless closing, and returns
     * without refreshing extras. A successful renew broadcasts and sets RESULT_OK, and the
     * certificate branch neither dismisses progress nor refreshes. Without a renew, progress is
     * always dismissed and extras always refreshed, with RESULT_OK set only on success.
     */
    void finishSession(boolean isFullscreen, boolean isRenewSession,
                       boolean success, boolean isBack, boolean closeSession) {
        boolean isNeeedRefresh = false;

        if (isRenewSession) {
            if (!success) {
                getBaseHelper().showAlert(getString(R.string.dialog_sorry), getString(R.string.answer_submit_failed));

                if (!closeSession) {
                    if (isBack) {
                        showSessionSummary();
                    } else {
                        setupToolbar();
                    }
                }

                getBaseHelper().dismissProgress();
                return;
            }
            BroadcastHelper.sendSessionFinished(this, sessionId);
            setResult(RESULT_OK);
            sessionExtend.finishSessionStudentStatus();

            if (closeSession) {
                getBaseHelper().dismissProgress();
            } else if (isCustomMode()) {
                openSessionList();
                isNeeedRefresh = true;
            } else if (sessionExtend.isCertificate()) {
                getResultsNavigator().submitFeedback(sessionId, sessionTitle);
            } else {
                getBaseHelper().dismissProgress();
                isNeeedRefresh = true;
            }
        } else {
            getBaseHelper().dismissProgress();

            if (success) {
                setResult(RESULT_OK);
            }

            if (isCustomMode()) {
                openSessionList();
            } else if (isFullscreen) {
                getBaseHelper().applyWindowSettings();
                requestLogin();
            }

            isNeeedRefresh = true;
        }

        if (isNeeedRefresh) {
            releaseWebViewsAndFinish();
        }
    }

    /**
     * data needs at least three String entries; a shorter array or other types throw before
     * anything is posted. View changes are posted to the UI thread.
     */
    void onWebPageReady(Object[] data) {
        final String url = (String) data[0];
        final String uriValue = (String) data[1];
        final String title = (String) data[2];

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebView bindView;

                if (audioEnabled) {
                    setNavigationState(2);
                    bindView = primaryWebView;
                } else {
                    setSecondNavigationState(2);
                    bindView = secondaryWebView;
                }

                updateButtonsState(true);
                flipView.startAnimation(animFlipReverse);
                hideFillBlank(bindView, true);
                enableEditAnswer(bindView);
                markPaintDirty();
            }
        });
    }

    /**
     * Every per-question view, animation, paint layer and flag is reset before loading, so state
     * from the previous question does not carry over.
     */
    void openSession(final String questionId, final boolean reverse) {
        enableNextButton();
        updateCounter();
        getBaseHelper().showWaiting();
        setMaskVisible(false, (Question2) null);
        if (sessionType.equals("Interactive")) {
            headerView.setVisibility(View.INVISIBLE);
        } else {
            headerView.setVisibility(View.VISIBLE);
        }
        contentActive = false;
        mainWebViewLayout.clearAnimation();
        mainWebViewFullLayout.clearAnimation();
        contentLayout.clearAnimation();
        contentFrame.clearAnimation();
        bottomBar2.clearAnimation();
        hideStatusLayout();
        setFullscreen(false);
        hintText.setVisibility(View.GONE);
        updateRecordViews(-1, false);
        showNote(null, null);
        isConnected = false;
        updateViewState(false);
        secondaryQuestion = null;
        onCheckResult(false, null);
        mainBottomWebViewFullLayout.setVisibility(View.GONE);
        subBottomWebViewFullLayout.setVisibility(View.GONE);
        getHelper().cancelAll();
        updateToolbarVisibility(false);
        paintView.clearActions();
        enablePenMode(paintView);
        overlayPaintView.clearActions();
        enablePenMode(overlayPaintView);
        paintView2.clearActions();
        enablePenMode(paintView2);
        paintView2.load(userInfo.getId(), sessionId, questionId);
        // This is computed before lastError or lastNotifyId is overwritten below. Moving it after
        // them would compare against the new id and always report no change. Both fields must be
        // non-null here, since equalsIgnoreCase is called on them.
        boolean changedQuestion = audioEnabled ? !lastError.equalsIgnoreCase(questionId)
                : !lastNotifyId.equalsIgnoreCase(questionId);

        if (audioEnabled) {
            showWebView(secondaryWebView, null, "", false, reverse);
            lastError = questionId;
            // Clearing the secondary id means the next open in secondary mode compares against a
            // cleared id.
            lastNotifyId = "";
            setNavigationState(0);
            firstPageData = null;
            pendingUrl = null;

            // The record and page layouts are detached from the web view and from any other
            // parent. Errors are ignored so that a layout that was never attached does not stop
            // the open.
            try {
                primaryWebView.removeView(recordLayout);
            } catch (Exception e) {
            }
            try {
                if (recordLayout.getParent() != null)
                    ((ViewGroup) recordLayout.getParent())
                            .removeView(recordLayout);
            } catch (Exception e) {
            }
            try {
                primaryWebView.removeView(pageLayout);
            } catch (Exception e) {
            }
            try {
                if (pageLayout.getParent() != null)
                    ((ViewGroup) pageLayout.getParent())
                            .removeView(pageLayout);
            } catch (Exception e) {
            }
        } else {
            lastNotifyId = questionId;
            setSecondNavigationState(0);
            pendingExtra = null;
        }

        pageReady = false;
        Question2 question = Question2.find(
                questions, questionId);
        if (question != null) {
            try {
                QuestionType questionType = Enum.valueOf(QuestionType.class,
                        question.getQuestionTypeId());
                validateAndSubmit(sessionId, questionId, questionType,
                        question.isGraded(), question.isAudio(), new ResultCallback2() {
                            @Override
                            public void Failed() {
                            }

                            @Override
                            public void Success() {
                            }
                        });
                // currentQuestion2 is set only after validateAndSubmit is called, and mirrored
                // into currentQuestion or secondaryQuestion depending on the pane.
                currentQuestion2 = question;
                if (audioEnabled) {
                    currentQuestion = currentQuestion2;
                } else {
                    secondaryQuestion = currentQuestion2;
                }
                // The page count always comes from currentQuestion, even in secondary mode.
                int optionCount = 0;

                if (currentQuestion != null && currentQuestion.getPages() != null) {
                    optionCount = currentQuestion.getPages().size();
                }

                WebView webView = audioEnabled ? primaryWebView
                        : secondaryWebView;
                pauseMedia(webView);
                updateNavigationButtons(false);

                // A blank page needs no fade, so the layers are reordered and the question shown
                // at once. Otherwise the old content is swapped out by animation first.
                if (isBlankUrl(webView.getUrl())) {
                    if (changedQuestion) {
                        if (audioEnabled) {
                            contentContainer.bringToFront();
                        } else {
                            contentContainer2.bringToFront();
                        }

                    } else {
                        if (audioEnabled) {
                            contentLayout.bringToFront();
                        } else {
                            bottomBar2.bringToFront();
                        }

                    }

                    resetLayoutBackgrounds();
                    showQuestion(changedQuestion, optionCount, reverse);
                } else {
                    final View view = audioEnabled ? contentLayout : bottomBar2;
                    final boolean changed = changedQuestion;
                    final int count = optionCount;
                    getBaseHelper().dismissProgressDialogLater();
                    // pageReady stays true during the swap and is cleared when the second callback
                    // fires.
                    pageReady = true;
                    animateFadeSwap(view, new AnimationCallbacks(null,
                            new AnimationEndCallback() {
                                @Override
                                public void End(boolean hasEnd) {
                                    // Both callbacks act only when told to go on, as every end
                                    // callback is.
                                    if (hasEnd)
                                        return;
                                    showWebView(
                                            audioEnabled ? primaryWebView
                                                    : secondaryWebView,
                                            null, "", false, reverse);

                                    if (audioEnabled)
                                        setNavVisible(
                                                primaryWebView,
                                                true);
                                    else
                                        setNavVisible(
                                                secondaryWebView,
                                                true);

                                    if (changed) {
                                        if (audioEnabled) {
                                            contentContainer.bringToFront();
                                        } else {
                                            contentContainer2.bringToFront();
                                        }

                                    } else {
                                        if (audioEnabled) {
                                            contentLayout.bringToFront();
                                        } else {
                                            bottomBar2.bringToFront();
                                        }

                                    }

                                    resetLayoutBackgrounds();
                                }
                            }, null), new AnimationCallbacks(null,
                            new AnimationEndCallback() {
                                @Override
                                public void End(boolean hasEnd) {
                                    pageReady = false;
                                    if (hasEnd) {
                                        return;
                                    }
                                    view.clearAnimation();
                                    showQuestion(changed, count, reverse);
                                }
                            }, null), reverse);
                }
                // The failure path below runs only when the question is missing or the try threw.
                return;
            } catch (Exception e) {
            }
        }

        getBaseHelper().dismissProgressDialogLater();
        showLoadFailure(questionId, reverse);
    }

    /**
     * The nav is hidden and the web views swapped before the active layer is raised. The start
     * time is recorded before the type-specific loading.
     */
    void showQuestion(boolean changedQuestion, int optionCount, boolean reverse) {
        final WebView webView = audioEnabled ? primaryWebView
                : secondaryWebView;

        setNavVisible(webView, false);
        contentActive = false;

        if (changedQuestion) {
            swapWebViews();
        }
        if (audioEnabled) {
            contentLayout.bringToFront();
        } else {
            bottomBar2.bringToFront();
        }
        currentQuestion2.setStartTime(new Date().getTime());
        canPlayAudio();
        soundRecordBtnLayout.setVisibility(View.VISIBLE);
        showNote(currentQuestion2.getTitle(), currentQuestion2.getQuestionTypeId());
        updateVideoView(audioBusy, false);
        QuestionType questionType = Enum.valueOf(QuestionType.class,
                currentQuestion2.getQuestionTypeId());
        imageButtonFive.setVisibility(View.GONE);

        setInitialZoom(audioEnabled ? primaryWebView
                : secondaryWebView, zoomLevel);
        switch (questionType) {
            case FillBlank:
            case OpenEnded:
                loadContentPage(true, reverse);
                break;
            case SingleChoice:
            case MultipleChoice:
                loadContentPage(false, reverse);
                break;
            case Game:
                loadContentPage(reverse);
                break;
            case PaintIn:
                // Paint questions hide the bottom view and also load the stored image data for the
                // question.
                soundRecordBtnLayout.setVisibility(View.INVISIBLE);
                loadContentPage2(reverse);
                loadImageData(currentQuestion2.getQuestionId());
                break;
            case PaintOut:
                soundRecordBtnLayout.setVisibility(View.INVISIBLE);

                loadContentPageVisible(reverse);
                loadImageData(currentQuestion2.getQuestionId());
                break;
            case CustomedCar:
            case CustomedCoin:
            case CustomedShape:
            case CustomedFruit:
                // Custom types have no page to load, so only the progress dialog is dismissed.
                getBaseHelper().dismissProgressDialogLater();
                break;
            case EBook:
            case WebPage:
            case Video:
            case Documentation:
                loadContentAt(optionCount, reverse);
                break;
            default:
                break;
        }

        showLoading(true);
        // This runs for every type, including the custom ones. attemptCount must be non-null here
        // because it is unboxed.
        loadAdjacentPages(currentIndex, attemptCount, reverse);
    }

    /**
     * The dialog is created lazily once and reused. Its callbacks act only when the reported
     * session id matches this one, ignoring case.
     */
    public SessionResultDialog getResultsNavigator() {
        if (resultsNavigator == null) {

            resultsNavigator = new SessionResultDialog(this,
                    getBaseHelper(), userInfo, new SessionResultDialog.SessionResultListener() {
                @Override
                public void onClose() {
                    releaseWebViewsAndFinish();
                }

                @Override
                public void onViewResults(String sessionId) {
                    if (SessionContentV3Activity.this.sessionId.equalsIgnoreCase(sessionId)) {
                        ActivityStart.StartSessionResultsActivity(SessionContentV3Activity.this,
                                SessionContentV3Activity.this.sessionId, userInfo.getId(), isPortrait);
                        releaseWebViewsAndFinish();
                    }
                }

                @Override
                public void onAnswersCleared(String sessionId) {
                    if (SessionContentV3Activity.this.sessionId.equalsIgnoreCase(sessionId)) {
                        clearAllAnswers();
                    }
                }
            });
        }
        return resultsNavigator;
    }

    void onSessionReset() {
    }

    void showMenu() {
        updatePaintVisibility(true);
    }
    String statusMessage;
    View panelView;
    View toolPanel;
    private long startTime;
    RelativeLayout overlayLayout;
    Animation slideBottomInAnim;
    Animation slideTopOutAnim;
    Animation slideTopInAnim;
    Animation slideBottomOutAnim;
    private int savedIndex;
    private int savedOffset;
    private String extraPath;

    interface ToggleCallback {
        void onResult(boolean value);
    }

    public Window getResizeWindow() {
        return getWindow();
    }

    void initViews2() {
        sessionStatusView.setText(isOfflineSession ? getString(R.string.Status_Offline) : String.format("(%1$s)", contentUrl));
        updateVideoView(audioBusy, false);
        if (displayNameView != null) displayNameView.setText(sessionTitle);
        if (titleText != null) titleText.setText(sessionTitle);
        welcomeInfoText.setVisibility(sessionType.equals("Interactive") ? View.VISIBLE : View.GONE);
        controlBar.setVisibility(View.INVISIBLE);
        interactiveView.setVisibility(View.INVISIBLE);
        if (hintView != null) hintView.setVisibility(View.INVISIBLE);
        if (titleText != null) titleText.setAlpha(0f);
        emptyView.setAlpha(0f);
        footerView2.setVisibility(View.INVISIBLE);
        headerView.setVisibility(View.INVISIBLE);

        String displayName = userInfo.getFullName();
        nameText.setText(displayName);
        if (captionText != null) captionText.setText(displayName);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(answerList);
        answerList.setOnItemClickListener(new ContentAdapter.ItemClickListener() {
            @Override
            public void onItemClick(final int position) {
                // Taps on items that cannot be opened are ignored.
                if (!answerList.canOpen(position)) return;

                if (answerList.getCurrentPosition() != position)
                    proceedIfAllowed(new SuccessCallback() { @Override public void onSuccess() { showItem(position); } });
                else
                    showItem(position);
            }
        });

        animFlipReverse = AnimationUtils.loadAnimation(this, R.anim.scale_out_in);
        slideBottomInAnim = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_in);
        slideBottomInAnim.setAnimationListener(new AnimationCallbacks(new AnimationStartCallback() {
            @Override
            public void Start() {
                // hasPendingReview is true from the start of a slide-in until the end of the
                // matching slide-out.
                hasPendingReview = true;
            }
        }, null, null));
        slideTopOutAnim = AnimationUtils.loadAnimation(this, R.anim.slide_top_out);
        slideTopOutAnim.setAnimationListener(new AnimationCallbacks(null, new AnimationEndCallback() {
            @Override
            public void End(boolean canceled) {
                hasPendingReview = false;
            }
        }, null));
        slideTopInAnim = AnimationUtils.loadAnimation(this, R.anim.slide_top_in);
        slideTopInAnim.setAnimationListener(new AnimationCallbacks(new AnimationStartCallback() {
            @Override
            public void Start() {
                hasPendingReview = true;
            }
        }, null, null));
        slideBottomOutAnim = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_out);
        slideBottomOutAnim.setAnimationListener(new AnimationCallbacks(null, new AnimationEndCallback() {
            @Override
            public void End(boolean canceled) {
                hasPendingReview = false;
            }
        }, null));
        beginHideAnim = AnimationUtils.loadAnimation(this, R.anim.begin_hide);
        beginHideAnim.setAnimationListener(new AnimationCallbacks(null, new AnimationEndCallback() {
            @Override
            public void End(boolean canceled) {
                if (canceled) return;
                // Only react when the panel is still running this animation
                if (bottomBar3.getAnimation() != null) {
                    bottomBar3.clearAnimation();
                    updateMenuState(false);
                    ContentAdapter adapter = answerList;
                    if (adapter != null && adapter.getEntryCount() > 0) {
                        showItem(findNextValidIndex(-1));
                    }
                }
            }
        }, null));

        resetLayoutBackgrounds();
        resetPaintColors();
        updateToolbarVisibility(false);
        onCheckResult(false, null);
        showLoading(true);
        setupHintDrag();
        initPdfViewer();
        initSoundRecorder();
        setupDrawerListener();
        welcomeInfoText.setText(AppUtils.getLocalizedString(R.string.session_content_welcome_info, this));
        headingText.setText(AppUtils.getLocalizedString(R.string.activity_session_content_v3_session_menu, this));
        headingText.setVisibility(View.INVISIBLE);
        setMaskVisible(false, null);
        setScrollListeners();
        updateCounter();
        updateScrollButtons();
    }

    void confirmRemoveAt(final int index) {
        // An out-of-range index is ignored.
        if (index < 0 || index >= fileContainer.getChildCount()) {
            return;
        }

        final View view = fileContainer.getChildAt(index);
        Object tagData = view.getTag();

        // A blank item is removed through handleTagClick, and an item with answer text is deleted
        // on the server. Other tags show no dialog.
        if (isBlankItem(tagData)) {
            getBaseHelper().showConfirmDialog(getString(R.string.dialog_prompt),
                    getString(R.string.file_remove_info),
                    getString(R.string.operation_yes),
                    getString(R.string.operation_no),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onRecordItemClick(view, false);
                        }
                    },
                    null);
        } else if (hasLocalPath(tagData)) {
            getBaseHelper().showConfirmDialog(getString(R.string.dialog_prompt),
                    getString(R.string.file_remove_info2),
                    getString(R.string.operation_yes),
                    getString(R.string.operation_no),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteRecord(view, false);
                        }
                    },
                    null);
        }
    }

    /**
     * Loads currentQuestion into the primary WebView according to its type. The flag a is passed
     * through to showWebView and openDocument.
     */
    void loadContentAt(int index, boolean a) {
        contentActive = false;
        if (audioEnabled)
            setNavigationState(2);
        else
            setSecondNavigationState(2);
        getBaseHelper().showWaiting();

        // The control bar is hidden only on the first item (index 0 or below) of an Interactive
        // session.
        if ((!sessionType.equals("Interactive")) || index > 0)
            controlBar.setVisibility(View.VISIBLE);
        else
            controlBar.setVisibility(View.INVISIBLE);

        attemptCount = 0;

        // The type string must exactly match a QuestionType constant name. Otherwise valueOf
        // throws here, and nothing in this method catches it.
        switch (Enum.valueOf(QuestionType.class, currentQuestion.getType())) {
            case WebPage:
                // baseUrl is part of the format pattern, so any "%" in it is parsed as a format
                // specifier.
                String url4 = String.format(getBaseHelper().baseUrl + "content/html/%1$s?sessionid=%2$s&userId=%3$s", currentQuestion2.getId(), sessionId, userInfo.getId());
                setInitialZoom(primaryWebView, getContentPercent(true));
                // While audioBusy is set, a local empty page is loaded in place of the content
                // url.
                if (audioBusy) {
                    showWebView(primaryWebView, null, "file:///android_asset/loading/empty.html", true, a);
                } else {
                    showWebView(primaryWebView, null, url4, true, a);
                }
                break;
            case Documentation:
                setInitialZoom(primaryWebView, getContentPercent(true));
                try {
                    String filePath = currentQuestion.getFilePath();
                    String encodePath = "";
                    if (filePath != null) {
                        encodePath = URLEncoder.encode(filePath, "utf-8");
                    }

                    filePath = "";
                    try {
                        JSONObject node = new JSONObject(currentQuestion.getContentJson());
                        filePath = node.getString("DocumentName");
                        String lowerPath = node.getString("FileExtension");
                        // Adds the extension only when the name lacks it, ignoring case. "Guide"
                        // with "PDF" becomes "Guide.PDF", while "guide.pdf" with "PDF" stays as it
                        // is.
                        if (!TextUtils.isEmpty(lowerPath)
                                && !filePath.toLowerCase().endsWith("." + lowerPath.toLowerCase())) {
                            filePath += "." + lowerPath;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // documentMode and pdf/epub both show a blank page first, then open the file
                    // natively through openDocument.
                    if (documentMode) {
                        primaryWebView.loadUrl("");
                        showWebView(primaryWebView, null, "", true, a);
                    } else if (filePath.toLowerCase().endsWith(".pdf")
                            || filePath.toLowerCase().endsWith(".epub")) {

                        showWebView(primaryWebView, null, "", true, a);

                    } else {
                        // Other documents are shown as html pages and are not downloaded
                        String url5 = String.format(getBaseHelper().baseUrl + "content/html/%1$s?sessionid=%2$s&userId=%3$s&source=pc"
                                , currentQuestion2.getId(), sessionId, userInfo.getId());
                        setInitialZoom(primaryWebView, getContentPercent(true));
                        showWebView(primaryWebView, null, url5, true, a);
                        // This break leaves the switch from inside the try, so html-rendered
                        // documents never reach openDocument below.
                        break;
                    }

                    // Encoding and then decoding gives back the same path. The only effect is that
                    // a null file path reaches openDocument as "".
                    openDocument(URLDecoder.decode(encodePath), filePath, a);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case EBook:
                loadCurrentPage(index, a);
                break;
            case Video:
                String url3 = String.format(getBaseHelper().baseUrl + "content/html/%1$s?sessionid=%2$s&userId=%3$s", currentQuestion2.getId(), sessionId, userInfo.getId());
                pendingUrl = url3;
                setInitialZoom(primaryWebView, getContentPercent(true));
                if (audioBusy) {
                    showWebView(primaryWebView, null, "file:///android_asset/loading/empty.html", true, a);
                } else {
                    showWebView(primaryWebView, null, url3, true, a);
                }
                break;
        }
        // Runs after every branch, including when the document branch swallowed an exception.
        getBaseHelper().dismissProgressDialogLater();
    }

    void drawThumbnail(Bitmap bitmap) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        int imageViewWidth = coverImage.getWidth();
        int imageViewHeight = coverImage.getHeight();

        // Only a bitmap that fits inside the view is drawn. It is drawn unscaled into the
        // bottom-right corner. In a 200x100 view, a 50x40 bitmap lands at (150,60)-(200,100). A
        // larger bitmap leaves the current image and only shows the view.
        if (bitmapWidth <= imageViewWidth && bitmapHeight <= imageViewHeight) {
            Bitmap resultBitmap = Bitmap.createBitmap(imageViewWidth, imageViewHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(resultBitmap);

            Rect sourceRect = new Rect(0, 0, bitmapWidth, bitmapHeight);
            RectF targetRect = new RectF((float) (imageViewWidth - bitmapWidth),
                    (float) (imageViewHeight - bitmapHeight), (float) imageViewWidth, (float) imageViewHeight);

            canvas.drawBitmap(bitmap, sourceRect, targetRect, null);
            coverImage.setImageBitmap(resultBitmap);
        }

        coverImage.setVisibility(View.VISIBLE);
    }

    void deleteRecord(final View view, final boolean newPage) {

        // The loading shown here is not dismissed in this method.
        getBaseHelper().showLoading("", "");
        final RecordItem record = (RecordItem) view.getTag();
        String url = getBaseHelper().baseUrl + "api/Session/record/%1$s/delete";
        String finalUrl = String.format(url, record.getId());

        getBaseHelper().createRequestBuilder(getOrLoadCookieStore())
                .postForm(finalUrl, null, new ResponseCallback() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // Failure and success both end in onOfflineDelete, and the flag tells them
                        // apart.
                        onOfflineDelete(false, view, newPage);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        onOfflineDelete(true, view, newPage);
                    }

                });
    }

    /**
     * Shows the local error page for url. When the view's status is set, this happens after the
     * overlay swap animation ends.
     */
    void loadWithErrorFallback(final WebView view2, final ViewGroup viewGroup, final String url, boolean defaultDirection) {
        boolean isLoaded = isStatusSet(view2);
        if (isLoaded) {
            animateSwap(overlayLayout, viewGroup, new AnimationCallbacks(null,
                    new AnimationEndCallback() {
                        @Override
                        public void End(boolean canceled) {
                            overlayLayout.setVisibility(View.GONE);
                            if (canceled) return;
                            // The overlay is hidden before the canceled check, so it is gone in
                            // both cases.
                            String fullUrl = String.format("file:///android_asset/loading/error%1$s.html?url=", EQLApplication.getInstance().getLanguageSuffix(SessionContentV3Activity.this)) + url;

                            showWebView(view2, viewGroup, fullUrl, false, defaultDirection);
                            getBaseHelper().dismissLessonDialog();
                        }
                    }, null),
                    new AnimationCallbacks(null, new AnimationEndCallback() {
                        @Override
                        public void End(boolean canceled) {
                        }
                    }, null), false, defaultDirection);
        } else {

            // url is appended without encoding, so its own "?" and "&" become part of the error
            // page's query.
            String fullUrl = String.format("file:///android_asset/loading/error%1$s.html?url=", EQLApplication.getInstance().getLanguageSuffix(SessionContentV3Activity.this)) + url;
            showWebView(view2, viewGroup, fullUrl, false, defaultDirection);
        }
    }

    void loadUrlInto(WebView webView, ViewGroup container, String url, boolean justLoad, boolean defaultDirection) {
        showWebView(webView, container, url, justLoad, defaultDirection);
    }

    void setControlData(WebView webView2, String mediaKey) {
        // A null key is stored as "", so readers of the tag always get a string.
        if (mediaKey == null) mediaKey = "";
        webView2.setTag(R.id.tag_eql_control_data, mediaKey);
    }

    void postNavigation(WebView webView2, boolean isNext) {
        // The loading shown here is not dismissed by this method.
        getBaseHelper().showLoading("", "");
        WebView view = webView2;
        ControlAction action = new ControlAction(isNext ? "next" : "previous");
        String messageJson = AppUtils.toJson(new ControlMessage(action));
        // The page must define window.$.contentRunTime.postH5Message, or the message is dropped by
        // the page.
        String url = "javascript:window.$.contentRunTime.postH5Message(" + messageJson + ");";
        view.loadUrl(url);
    }

    void resetRecord(Question2 question) {

        question.setAnswer((com.vallevel.domain.AnswerData) null);
        question.setAnswered(Boolean.valueOf(false));
        question.resetState();
        if (answerList != null) answerList.notifyDataSetChanged();
    }

    void enablePenMode(EQ_PaintView paintView) {
        paintView.setPen();
        setTabSelection(true);
    }

    public void openInWps(String path) {
        contentActive = false;
        File f = new File(path);
        // A missing or empty file returns at once, leaving contentActive false.
        if (!f.exists() || f.length() <= 0) {
            return;
        }

        String pn = "cn.wps.moffice_eng";
        try {
            ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).killBackgroundProcesses(pn);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("OpenMode", "ReadOnly");
        bundle.putBoolean("SendCloseBroad", true);
        bundle.putString("ThirdPackage", getPackageName());
        bundle.putBoolean("ClearBuffer", true);
        bundle.putBoolean("ClearTrace", true);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setClassName(pn, "cn.wps.moffice.documentmanager.PreStartActivity2");
        Uri contentUri;
        if (AppUtils.useMediaStore()) {
            contentUri = MediaStoreDownloads.findOrCreateDownload(this, path, AppUtils.getDownloadFolder(), false);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            contentUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", f);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            contentUri = Uri.fromFile(f);
        }
        intent.setData(contentUri);
        intent.putExtras(bundle);
        if (isPackageInstalled(this, pn)) {
            try {
                contentActive = false;
                SessionContentV3Activity.this.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Reader is not installed: open its download page instead
            try {
                String pn2 = "wpsoffice_android.apk";
                Uri downloadUri = Uri.parse("https://files.example/pub/download/" + pn2);
                startActivity(new Intent(Intent.ACTION_VIEW, downloadUri));
            } catch (Exception ignored) {
            }
        }
        try {
            // If pageLayout already has a parent, addView throws and the exception is ignored.
            primaryWebView.addView(pageLayout);
        } catch (Exception ignored) {
        }
    }

    public void downloadFile(String fileList, final String targetPath) {
        downloading = true;
        File file = new File(targetPath);
        // A file left from an earlier attempt is removed first. Otherwise openDocument would treat
        // any non-empty leftover as complete.
        if (file.exists()) {
            file.delete();
        }
        // The token is appended to fileList with no separator.
        String filePath = fileList + userInfo.getEqlToken();
        contentLoader.download(filePath, file, false, new FileDownloadHandler(file) {
            @Override
            public void onSuccess(int i, Header[] headers, File file) {
                dismissProgress();
                openContent(targetPath);
                // downloading is cleared only after openContent returns.
                downloading = false;
            }

            @Override
            public void onFailure(int i, Header[] headers, Throwable throwable, File file) {
                dismissProgress();
                downloading = false;
            }

            @Override
            public void onProgress(long progress, long total) {
                float percent;
                // For example, 512 of 2048 bytes gives 25. With total 0 the float result is NaN or
                // Infinity, which the int cast turns into 0 or Integer.MAX_VALUE.
                percent = 1.0f * progress / total;
                percent = percent * 100;
                // Rounding down means the bar shows 99 rather than 100 until the transfer is
                // really complete.
                int v = (int) Math.floor(percent);
                if (progressDialog2 != null) progressDialog2.setProgress(v);
            }
        });
    }

    /**
     * Downloads the document to its local path unless a non-empty copy exists, then marks url in
     * the file status.
     */
    public void fetchDocument(final String documentId, final String documentName, final String url, boolean defaultDirection) {
        String file2 = findFileByName(documentId, documentName, defaultDirection);
        boolean fileExist = false;

        // findFileByName returns "" when nothing is found. A null return would throw at equals.
        if (file2.equals("")) {
            fileExist = false;
        } else {
            File existing = new File(file2);
            // A zero-length file counts as missing and is downloaded again.
            if (existing.exists() && existing.length() > 0) {
                fileExist = true;
            }
        }

        if (!fileExist) {
            String target = buildFilePath(documentId, documentName);
            final File targetFile = new File(target);

            ApiClient apiClient = new ApiClient(this);
            // This fresh client is cleared of headers, so the request carries only what is
            // configured below.
            apiClient.getHttpClient().removeAllHeaders();
            apiClient.setCookieStore(getOrLoadCookieStore());
            apiClient.setShowProgress(false);
            // 3600000 ms is one hour, allowing large documents on slow links.
            apiClient.setTimeout(3600000);
            apiClient.getHttpClient().setEnableRedirects(true);
            // The handler follows redirects and keeps the last redirect url, which the extension
            // check reads after success.
            final SessionTimer handler = new SessionTimer(true);
            apiClient.getHttpClient().setRedirectHandler(handler);
            apiClient.getHttpClient().get(this, url,
                    new FileAsyncHttpResponseHandler(targetFile) {
                        @Override
                        public void onSuccess(int i, Header[] headers, File file) {
                            try {
                                // Find the real extension from the final url or the content type
                                String url2 = handler.getRedirectUrl();
                                if (url2 == null || url2.equals("")) url2 = url;
                                String type = "";
                                if (url2 != null && !url2.equals("")) {
                                    // The extension is taken from the last path segment.
                                    // ".../Manual.PDF" gives "pdf", and a segment with no dot
                                    // gives "".
                                    String[] parts = url2.split("/");
                                    if (parts.length > 0) {
                                        String name = parts[parts.length - 1];
                                        int index = name.lastIndexOf(".");
                                        if (index < 0) name = "";
                                        else name = name.substring(index + 1).toLowerCase().trim();
                                        type = name;
                                    }
                                }
                                if (type.equals("")) {
                                    String contentType = "";
                                    if (headers != null) {
                                        for (Header header : headers) {
                                            if (header.getName().equalsIgnoreCase("content-type")) {
                                                contentType = header.getValue();
                                                break;
                                            }
                                        }
                                    }
                                    // This is the fallback when the url has no extension.
                                    // "application/pdf" gives "pdf", and a value without "/"
                                    // leaves the type "".
                                    int index = contentType.lastIndexOf("/");
                                    if (index >= 0) {
                                        type = contentType.substring(index + 1).toLowerCase();
                                    }
                                }
                                // When the detected type differs, a second copy is stored under
                                // the path built with that type, and the original file stays.
                                if (!type.equals("") && !type.equalsIgnoreCase(documentName)) {
                                    String src = buildFilePath(documentId, documentName);
                                    String copyTarget = buildFilePath(documentId, type);
                                    copyFile(src, copyTarget);
                                }
                            } catch (Exception e) {
                            } finally {
                                // The status for url is marked in success, failure and
                                // already-present cases alike. Callers only learn that the attempt
                                // finished.
                                putFileStatus(url, true);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                            try {
                                // A partial file is removed so that the next existence check does
                                // not treat it as a finished download.
                                if (file.exists()) file.delete();
                            } catch (Exception e) {
                            }
                            putFileStatus(url, true);
                        }

                    });
        } else
            putFileStatus(url, true);

    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved before the prefix
     * test.
     */
    private static boolean isInsideFolder(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            // The trailing separator stops sibling folders from matching. With base "/tmp/doc",
            // "/tmp/docs/a.pdf" is rejected and "/tmp/doc/a.pdf" is accepted. The base folder
            // itself never counts as inside.
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return filePath.startsWith(prefix);
        } catch (IOException e) {
            // If a path cannot be resolved, the file counts as outside the folder.
            return false;
        }
    }

    /**
     * Opens current from the temp folder, or downloads it first from fileList with a progress
     * dialog.
     */
    public void openDocument(String fileList, String current, boolean defaultDirection) {

        getBaseHelper().dismissProgressDialogLater();

        getBaseHelper().dismissLessonDialog();
        // hubLock must be set before this is called, because synchronizing on null throws. Load
        // state, fileList and currentAudioPath change together under this lock.
        synchronized (hubLock) {
            updateNavigationButtons(true);
            pageReady = false;
            primaryWebClient.loadTime = 0L;
            // A load that is still running on the primary client is restarted, with loadTime reset
            // to 0.
            if (primaryWebClient.loading) primaryWebClient.startLoad(primaryWebView, primaryWebClient.getContainer());
            this.fileList = fileList;
            this.currentAudioPath = current;

            getBaseHelper().dismissProgressDialogLater();
            final String targetPath = getTempDir() + "/" + current;

            File file = new File(targetPath);
            // A name taken from the content JSON can hold "../" segments that resolve outside the
            // temp folder. Such a name opens and downloads nothing, and pageReady stays false.
            if (!isInsideFolder(new File(getTempDir() + "/"), file)) {
                return;
            }

            // Epub files are opened without checking the disk. Other types are opened only if a
            // non-empty file already exists, and are downloaded otherwise.
            if (current.toLowerCase().endsWith(".epub") || (file.exists() && file.length() > 0)) {

                openContent(targetPath);
            } else {
                try {
                    // The dialog is shown and the download started only while the activity is not
                    // finishing. Otherwise nothing loads, and pageReady stays false.
                    if (!SessionContentV3Activity.this.isFinishing()) {
                        progressDialog2.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        progressDialog2.setProgress(0);
                        progressDialog2.setIndeterminate(false);
                        progressDialog2.setCancelable(false);
                        AppUtils.beforeDialogShow(progressDialog2.getWindow());
                        progressDialog2.show();
                        AppUtils.afterDialogShow(progressDialog2.getWindow());
                        AppUtils.restoreDialogFocus(progressDialog2.getWindow());

                        downloadFile(fileList, targetPath);
                    }
                } catch (Exception e) {

                }
            }
        }
    }

    PageLoadClient webViewClient;
    View give_btn;
    PageLoadClient webViewClient3;
    TextView mTvSessionName;
    PageLoadClient webViewClient2;
    PageLoadClient webViewClient5;
    RelativeLayout frameLayout1;
    View layoutNew;
    RelativeLayout frameLayout2;
    View a1_item;
    RelativeLayout rootLayout;
    ImageView icoreturn;
    View coverView;
    WebView wv1;
    RelativeLayout layout3;
    ProgressBar webLoading;
    WebView wv3;
    RelativeLayout layout2;
    WebView wv2;
    ProgressBar subWebLoading;
    WebView wv4;
    Animation fadeOutAnimation;
    ViewGroup layoutB;
    int zoom_val;
    boolean resultMode;
    String mCourseId;
    private boolean keyboardShown;
    private boolean pdf_play;
    boolean autoPlayEnabled;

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
            loadUrlInto(secondaryWebView, (ViewGroup) null, url, true,false);
        }
    }

    interface LoadCallback {
        void Failed();

        void Success();
    }

    /**
     * Tapping retry saves the drawing under lastError in audio mode and under lastNotifyId
     * otherwise, then reopens with the same arguments. Cancel does nothing.
     */
    void showLoadFailure(String message, boolean includeQuestion) {
        updateNavigationButtons(true);
        if (audioEnabled) {
            showWebView(primaryWebView, null, null, false, includeQuestion);
        } else {
            showWebView(secondaryWebView, null, null, false, includeQuestion);
        }
        getBaseHelper().showConfirmDialog(
                getString(R.string.dialog_sorry),
                getString(R.string.load_question_data_failed),
                getString(R.string.operation_retry),
                getString(R.string.operation_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        paintView2.save(userInfo.getId(), sessionId, (audioEnabled == true) ? lastError : lastNotifyId);
                        openSession(message, includeQuestion);
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
    }

    void showQuestions(List<RecordItem> items) {
        addItems(items);
        updateImageList();
    }

    /**
     * With show set to true, the header is hidden but keeps its space, the title bar becomes
     * transparent and the bottom bar appears. With false this is reversed, and the bottom bar is
     * removed from layout. headerView, headerView2 and remotePlayStopLayout must not be null, while give_btn
     * and mTvSessionName may be.
     */
    void setOverlayVisible(boolean show) {
        headerView.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        if (give_btn != null) {
            give_btn.setVisibility(!show ? View.VISIBLE : View.INVISIBLE);
        }

        if (mTvSessionName != null) {
            mTvSessionName.setAlpha(!show ? 1 : 0);
        }
        headerView2.setAlpha((show) ? 0 : 1);
        remotePlayStopLayout.setVisibility((!show) ? View.GONE : View.VISIBLE);
    }

    void updateOverlay(boolean replay, Object base) {
        onCheckResult(replay, base);
    }

    void loadContentPage(boolean allowShowResults, boolean isBack) {

        // The %1$s, %2$s and %3$s slots take the question id, session id and user id. For ids Q1,
        // S1 and U1 this gives baseUrl + "content/html/Q1?sessionid=S1&userId=U1", with
        // "&source=result" added only when results are allowed and every option is shown.
        // currentQuestion2 must not be null.
        String url = String.format(
                getBaseHelper().baseUrl + ((allowShowResults && Session2.isAllOption(clientShowResult))
                        ? "content/html/%1$s?sessionid=%2$s&userId=%3$s&source=result"
                        : "content/html/%1$s?sessionid=%2$s&userId=%3$s"),
                currentQuestion2.getId(),
                sessionId,
                userInfo.getId()
        );
        if (audioEnabled) {
            setInitialZoom(primaryWebView, getContentPercent(true));
            showWebView(primaryWebView, null, url, true, isBack);
            mainBottomPaintHalfLine.setVisibility(View.VISIBLE);
        } else {
            setInitialZoom(secondaryWebView, getContentPercent(false));
            showWebView(secondaryWebView, null, url, true, isBack);
        }
        loadQuestionData(currentQuestion2.getId());
    }

    void applyContentState(boolean allowShowResults, boolean isBack, boolean showSummary, boolean closeAfter) {
        endSession(allowShowResults, isBack, showSummary, closeAfter);
    }

    void onContentChanged(Object[] args) {
        // Both arguments must be Strings, and there must be at least two of them.
        final String questionId = (String) args[0];
        String extra = (String) args[1];

        paintView2.save(userInfo.getId(), sessionId, mCourseId);
        // This must be computed and the drawing saved under the old mCourseId before it is
        // overwritten. The runnable reads mCourseId when it runs, so if a later change comes in
        // first, it sees the newer id.
        final boolean isPrevious = isNumberLess(questionId, mCourseId);
        mCourseId = questionId;

        // The UI work is posted to the UI thread, so this method may be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideDialogs();
                hideKeyboard();
                updateToolbarVisibility(false);
                sendQuestionReceived(mCourseId);
                if (!audioEnabled) {
                    setQuestionVisibility(false, false);
                }
                currentIndex = Question2.findIndex(questions, mCourseId);
                openSession(mCourseId, isPrevious);
            }
        });
    }

    /**
     * A view with no control data counts as ready.
     */
    boolean isPageReady(WebView webView) {
        NavigationStatus controlData = getControlData(webView);
        return (controlData != null ? controlData.isCanNext() : true);
    }

    /**
     * When isNotAnswer is false, the tag must be a RecordItem. Null or empty content counts as
     * blank.
     */
    boolean isBlankItem(Object obj) {
        if (isNotAnswer(obj)) {
            return false;
        }
        return TextUtils.isEmpty(((RecordItem) obj).getContent());
    }

    void reloadContent() {
        onAutoPlayCheck();
    }

    /**
     * The key always ends in "_". Session "42" with question "7" gives "42_7_", and with no
     * current question it gives "42_".
     */
    public String buildContentKey() {
        StringBuilder sb = new StringBuilder();
        sb.append(sessionId);
        if (currentQuestion != null) {
            sb.append("_");
            sb.append(currentQuestion.getId());
        }
        sb.append("_");
        return sb.toString();
    }

    void initWebViews() {
        // hardware acceleration
        getWindow().setFlags(16777216, 16777216);
        // tag_status starts true on the layout views primaryWebView and secondaryWebView, and false
        // on altWebView and altWebViewTwo, which are created here. Bridge calls depend on that status.
        this.primaryWebView.setTag(R.id.tag_color, Integer.valueOf(0));
        this.primaryWebView.setTag(R.id.tag_status, Boolean.valueOf(true));
        this.primaryWebClient = createWebView(primaryWebView, layout2, new ContentJsBridge(this.primaryWebView), "main", this.webLoading);
        this.altWebView = new WebView(this);
        this.altWebView.setId(R.id.web_view1);
        // altWebView copies primaryWebView's layout params, and altWebViewTwo below copies
        // secondaryWebView's, so each pair overlaps in the same space.
        this.altWebView.setLayoutParams(this.primaryWebView.getLayoutParams());
        this.altWebView.setTag(R.id.tag_color, Integer.valueOf(0));
        this.altWebView.setTag(R.id.tag_status, Boolean.valueOf(false));
        frameLayout1.addView(this.altWebView);
        this.mainSecondaryClient = createWebView(this.altWebView, frameLayout1, new ContentJsBridge(this.altWebView), "main", this.webLoading);
        this.secondaryWebView.setTag(R.id.tag_color, Integer.valueOf(0));
        this.secondaryWebView.setTag(R.id.tag_status, Boolean.valueOf(true));
        this.secondaryWebClient = createWebView(this.secondaryWebView, this.layout3, new JsBridge(secondaryWebView), "sub", this.subWebLoading);

        this.altWebViewTwo = new WebView(this);
        this.altWebViewTwo.setId(R.id.web_view2);
        this.altWebViewTwo.setTag(R.id.tag_color, Integer.valueOf(0));
        this.altWebViewTwo.setTag(R.id.tag_status, Boolean.valueOf(false));
        this.altWebViewTwo.setLayoutParams(this.secondaryWebView.getLayoutParams());
        this.frameLayout2.addView(this.altWebViewTwo);
        this.fallbackWebClient = createWebView(altWebViewTwo, frameLayout2, new JsBridge(altWebViewTwo), "sub", this.subWebLoading);
        this.primaryWebView.setOnTouchListener(this.touchListener);
        this.altWebView.setOnTouchListener(this.touchListener);
        this.secondaryWebView.setOnTouchListener(this.touchListener);
        this.altWebViewTwo.setOnTouchListener(this.touchListener);
        // A scale of 1.0 gives 100.
        zoom_val = (int) (primaryWebView.getScale() * 100.0F);
        // setWebContentsDebuggingEnabled exists only from API 19, and debugging is turned on only
        // for debuggable builds.
        if (Build.VERSION.SDK_INT >= 19) {
            WebView.setWebContentsDebuggingEnabled(AppUtils.isDebuggable(this));
        }
    }

    void showSessionSummary() {
        try {
            getBaseHelper().dismissProgressDialogLater();

            if (isFinishing()) {
                return;
            }

            final AlertDialog dialog = new AlertDialog.Builder(this, R.style.Dialog_NotTitle).create();
            Window window = dialog.getWindow();
            AppUtils.prepareWindow(window);

            window.setBackgroundDrawable(new ColorDrawable(0));
            dialog.show();
            AppUtils.applyWindowSize(window);
            AppUtils.applyWindowFlags(window);

            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            // The content goes in after show(), because AlertDialog installs its own content when
            // it is first shown and would replace a layout set earlier.
            dialog.setContentView(R.layout.dialog_session_content_result);
            ((TextView) window.findViewById(R.id.mTitle)).setTypeface(typeface);
            ((TextView) window.findViewById(R.id.mTitle))
                    .setText(AppUtils.localizeString(R.string.activity_session_content_v3_session_summary, this));

            window.findViewById(R.id.mBtnClose).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            TextView mBtnExit = ((TextView) window.findViewById(R.id.mBtnExit));
            mBtnExit.setText(AppUtils.localizeString(R.string.activity_session_content_v3_session_exit, this));
            mBtnExit.setTypeface(typeface);
            mBtnExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    hideAllOverlays();
                }
            });

            boolean exportToSdCard = isExportToSdCard();

            // The result row is shown when results are allowed. Export is shown only when it is
            // enabled and results are not. The shared views appear when either one applies.
            window.findViewById(R.id.mBtnResultLayout).setVisibility(canShowResultButton() ? View.VISIBLE : View.GONE);
            window.findViewById(R.id.mBtnExportAnswerLayout).setVisibility(
                    exportToSdCard && !canShowResultButton() ? View.VISIBLE : View.GONE);

            window.findViewById(R.id.mBtnResultView1).setVisibility(
                    (canShowResultButton() || exportToSdCard) ? View.VISIBLE : View.GONE);
            window.findViewById(R.id.mBtnResultText).setVisibility(
                    (canShowResultButton() || exportToSdCard) ? View.VISIBLE : View.GONE);
            window.findViewById(R.id.mBtnResultView2).setVisibility(
                    (canShowResultButton() || exportToSdCard) ? View.VISIBLE : View.GONE);

            TextView mBtnResult = ((TextView) window.findViewById(R.id.mBtnResult));
            mBtnResult.setTypeface(typeface);
            mBtnResult.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    finishOrContinue(false, false, true, true);
                }
            });

            TextView mBtnExportAnswer = ((TextView) window.findViewById(R.id.mBtnExportAnswer));
            mBtnExportAnswer.setTypeface(typeface);
            mBtnExportAnswer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    clearAndReload();
                }
            });

            RecyclerView recyclerView = window.findViewById(R.id.sessionContentResultList);
            // Two columns on compact screens, three otherwise.
            recyclerView.setLayoutManager(new GridLayoutManager(this, isPortrait ? 2 : 3));
            RequestBuilder adapter = new RequestBuilder(this);
            recyclerView.setAdapter(adapter);
            adapter.setData(buildQuestionCounts());
            recyclerView.setFocusable(false);

            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            Point size = AppUtils.getScreenSize(this);
            lp.width = size.x;
            lp.height = size.y;
            dialog.getWindow().setAttributes(lp);

            // Measuring with 0 for both specs means UNSPECIFIED, so the title reports its natural
            // height before it has been laid out.
            window.findViewById(R.id.mTitleLayout).measure(0, 0);
            int titleHeight = window.findViewById(R.id.mTitleLayout).getMeasuredHeight();

            int padding2 = getResources().getDimensionPixelSize(R.dimen.session_content_result_padding2_v3);

            window.findViewById(R.id.mBtnLayout).measure(0, 0);
            int buttonHeight = window.findViewById(R.id.mBtnLayout).getMeasuredHeight();

            View bodyLayout = window.findViewById(R.id.mBodyLayout);
            float bodyWeight;
            if (lp.width > lp.height) {
                bodyWeight = 920.0F;
            } else {
                bodyWeight = 300.0F;
            }
            bodyLayout.setLayoutParams(
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, bodyWeight));

            window.findViewById(R.id.mContentLayout).setMinimumHeight((int) Math.floor(
                    lp.height * (bodyWeight / (bodyWeight + 40.0F + 40.0F))
                            - titleHeight - padding2 - buttonHeight));

        } catch (Exception ex) {
        }
    }

    /**
     * The extension is given without a dot: ("report", "pdf") gives dir/report.pdf. The result of
     * mkdirs is not checked.
     */
    public String buildFilePath(String fileName, String extension) {
        String packagePath = AppUtils.getStorageDir(this);
        File packageDir = new File(packagePath);
        if (!packageDir.exists()) {
            packageDir.mkdirs();
        }
        return packagePath + File.separator + fileName + "." + extension;
    }

    public List<WebView> getWebViews() {
        List<WebView> webViews = new ArrayList<>();

        webViews.add(primaryWebView);
        webViews.add(altWebView);
        webViews.add(secondaryWebView);
        webViews.add(altWebViewTwo);

        return webViews;
    }

    void confirmRemoveItem(int offset) {
        // An offset outside the children is ignored. An item that is neither blank nor has answer
        // text gets no dialog.
        if (offset >= 0 && offset < imgUploadImgLayout.getChildCount()) {

            final View v = imgUploadImgLayout.getChildAt(offset);
            Object obj = v.getTag();

            if (isBlankItem(obj)) {
                getBaseHelper().showConfirmDialog(
                        getString(R.string.dialog_prompt),
                        getString(R.string.img_remove_info),
                        getString(R.string.operation_yes),
                        getString(R.string.operation_no),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onRecordItemClick(v, true);
                            }
                        },
                        null);
            } else if (hasLocalPath(obj)) {
                getBaseHelper().showConfirmDialog(
                        getString(R.string.dialog_prompt),
                        getString(R.string.img_remove_info2),
                        getString(R.string.operation_yes),
                        getString(R.string.operation_no),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteRecord(v, true);
                            }
                        },
                        null);
            }
        }
    }

    void selectQuestion(int index, boolean hasAnimation) {
        // This runs even for Interactive sessions, which return right after. sessionType must not
        // be null.
        setFullscreen(false);
        if (sessionType.equals("Interactive")) {
            return;
        }
        // The index is not range-checked and must be a valid position in questions.
        if (questions != null && questions.size() > 0) {
            String questionId = questions.get(index).getId();

            if (questionId != null) {
                // andFrom is true when moving back to an earlier question.
                Boolean andFrom = (index < currentIndex) ? true : false;

                if (!audioEnabled) {
                    setQuestionVisibility(false, andFrom);
                } else {
                    paintView2.save(userInfo.getId(), sessionId, lastError);
                }


                // A currentIndex of -1 means nothing is selected yet, so there is nothing to
                // deselect.
                if (currentIndex > -1) {
                    questions.get(currentIndex).setSelected(false);
                }
                currentIndex = index;
                questions.get(currentIndex).setSelected(true);
                answerList.setSelectedIndex(index);
                openSession(questionId, andFrom);
                // Leaving the second panel flips back to the first and restores audioEnabled, so
                // the next selection saves the drawing under lastError.
                if (!audioEnabled) {
                    contentSwitcher.showPrevious();
                    audioEnabled = true;
                }
            }
        }
    }

    void setNavVisible(WebView webView, boolean isAudio) {

        if (audioEnabled) {
            mainBottomWebViewMask.setVisibility((!isAudio ? View.INVISIBLE : View.VISIBLE));
        } else {
            subBottomWebViewMask.setVisibility((!isAudio ? View.INVISIBLE : View.VISIBLE));
        }

        // The WebView must sit exactly three levels below a container whose child at index 1 is
        // the navigation view, and that view's tag, if set, must be an Integer. Otherwise this
        // throws.
        ViewGroup parentView3 = ((ViewGroup) webView.getParent().getParent().getParent());
        View navigationView = parentView3.getChildAt(1);

        // a tag of 0 keeps the navigation view visible
        int offset2 = navigationView.getTag() != null ? ((Integer) navigationView.getTag()).intValue() : -1;
        if (offset2 == 0) {
            isAudio = true;
        }

        navigationView.setVisibility(isAudio ? View.VISIBLE : View.INVISIBLE);
    }

    public void loadPdf(String path) {

        File file = new File(path);

        // A missing or empty file does nothing, with no error shown.
        if (file.exists() && file.length() > 0) {

            PDFView.Configurator cg = null;

            try {
                cg = pdfView.fromFile(file)
                        .defaultPage(0)
                        .onPageChange(new OnPageChangeListener() {//页面切换时的操作。
                            @Override
                            public void onPageChanged(int page, int pageCount) {//第一个参数表示页面切换到了那一页，第二个参数是总页数
                                // Pages come in 0-based, so the first of 12 pages shows as "1/12".
                                getBaseHelper().showToast((page + 1) + "/" + pageCount, 0);
                            }
                        })

                        .enableAnnotationRendering(true)
                        .onLoad(new OnLoadCompleteListener() {
                            @Override
                            public void loadComplete(int nbPages) {

                            }
                        })//加载完成时的操作。
                        .scrollHandle(null)

                        .spacing(10)
                        .onPageError(new OnPageErrorListener() {
                            @Override
                            public void onPageError(int page, Throwable t) {

                                getBaseHelper().showToast(getResources().getString(R.string.doc_load_failed), 0);

                            }
                        });
            } catch (Exception ex) {

                Log.d("eqatag", "error");
            }

            // addView and load share one try, so if adding recordLayout throws (for example
            // because it already has a parent), the PDF is not loaded either. A null cg from the
            // block above ends up here as a caught exception.
            try {
                primaryWebView.addView(recordLayout);
                cg.load();
            } catch (Exception e) {

            }
        }

    }

    public void showUnansweredDialog(List<Question2> unansweredQuestions) {
        try {
            getBaseHelper().dismissProgressDialogLater();

            if (isFinishing()) {
                return;
            }

            final AlertDialog dialog = new AlertDialog.Builder(this, R.style.Dialog_NotTitle).create();
            Window window = dialog.getWindow();
            AppUtils.prepareWindow(window);

            window.setBackgroundDrawable(new ColorDrawable(0));
            dialog.show();
            AppUtils.applyWindowSize(window);
            AppUtils.applyWindowFlags(window);

            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            dialog.setContentView(R.layout.dialog_session_content_not_answered);
            ((TextView) window.findViewById(R.id.mTitle)).setTypeface(typeface);

            window.findViewById(R.id.mBtnClose).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            window.findViewById(R.id.mBtnClose2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            TextView mBtnClose2 = ((TextView) window.findViewById(R.id.mBtnClose2));
            mBtnClose2.setTypeface(typeface);
            // This replaces the listener set on the same view above, and both only dismiss.
            mBtnClose2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            RecyclerView recyclerView = window.findViewById(R.id.sessionContentResultList);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            ConfigStore adapter = new ConfigStore(this);
            adapter.setListener(new ItemChangeListener<Question2>() {
                @Override
                public void onItemChanged(int index, Question2 obj) {
                    dialog.dismiss();
                    // Only positions inside the answer list are acted on. The search starts at
                    // offset - 1, so position 0 passes -1.
                    int offset = obj.getPosition();
                    if (answerList == null) {
                        return;
                    }
                    if (offset >= 0 && offset < answerList.getQuestionCount()) {
                        showItem(findNextValidIndex(offset - 1));
                    }
                }
            });
            recyclerView.setAdapter(adapter);
            adapter.setData(unansweredQuestions);
            recyclerView.setFocusable(false);

            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            Point size = AppUtils.getScreenSize(this);
            lp.width = size.x;
            lp.height = size.y;
            dialog.getWindow().setAttributes(lp);

            window.findViewById(R.id.mTitleLayout).measure(0, 0);
            int titleHeight = window.findViewById(R.id.mTitleLayout).getMeasuredHeight();

            int padding2 = getResources().getDimensionPixelSize(R.dimen.session_content_result_padding2_v3);

            window.findViewById(R.id.mBtnLayout).measure(0, 0);
            int buttonHeight = window.findViewById(R.id.mBtnLayout).getMeasuredHeight();

            View bodyLayout = window.findViewById(R.id.mBodyLayout);
            float bodyWeight;
            if (lp.width > lp.height) {
                bodyWeight = 920.0F;
            } else {
                bodyWeight = 300.0F;
            }
            bodyLayout.setLayoutParams(
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, bodyWeight));

            window.findViewById(R.id.mContentLayout).setMinimumHeight((int) Math.floor(
                    lp.height * (bodyWeight / (bodyWeight + 40.0F + 40.0F))
                            - titleHeight - padding2 - buttonHeight));

        } catch (Exception ex) {
        }
    }

    // The photo or file panel's body (onAutoPlayCheck), as the recorder's body through
    // resetPaint(false): the record panels close and the page's media plays on.
    void refreshPlayback(boolean visible) {
        // A visible loader passes false as the second argument, and a hidden one passes true.
        setQuestionVisibility(false, visible == true ? false : true);
    }
    RelativeLayout extraContentLayout;
    View secondaryPanel;
    LinearLayout paintToolsLayout;
    ImageView leftImageButton;
    View issueButton;
    View primaryProgressView;
    ImageView paintToolIcon;
    View toolbarItem;
    ImageView centerImageButton;
    View topLayout;
    View answerButton;
    Animation popupInAnimation;
    WebView extraWebView;
    ImageView zoomButton;
    Animation nextInAnimation;
    Animation nextOutAnimation;
    Animation previousInAnimation;
    Animation previousOutAnimation;
    ViewGroup bodyContainer;
    View headerView2;
    private boolean studentLoggedIn;
    private Object loginLock;
    private boolean pendingRefresh;

    /**
     * Each cookie is appended to cookieHeader as "name=value;" and also added to
     * cookieCredentials, so the hub connection and the recorder get the same pairs. The header is
     * not reset here, so it keeps growing across calls. For example, cookies a=1 and b=2 add
     * "a=1;b=2;". soundRecorder must already be set. With an empty list, the recorder still
     * receives the current header.
     */
    public void storeCookies(List<Cookie> cookieList) {
        SoundRecordController recorder;
        HashMap<String, String> reqHeader = new HashMap<>();
        for (int index = 0; index < cookieList.size(); index++) {
            StringBuilder cookieHeaderBuilder = new StringBuilder();
            cookieHeaderBuilder.append(cookieHeader);
            cookieHeaderBuilder.append(cookieList.get(index).getName()).append("=").append(cookieList.get(index).getValue()).append(";");
            cookieHeader = cookieHeaderBuilder.toString();
            cookieCredentials.addCookie(cookieList.get(index).getName(), cookieList.get(index).getValue());
        }

        reqHeader.put("Cookie", cookieHeader);

        recorder = soundRecorder;
        recorder.setRequestHeaders(reqHeader);
    }

    /**
     * When currentUrl is null or empty, it becomes 1 zero-padded to 200 digits: 199 zeros then
     * "1". The value is stored, so later calls return it unchanged.
     */
    String getPaddedSequence() {
        if (currentUrl == null || currentUrl.equals("")) {
            currentUrl = String.format("%0200d", 1);
        }
        return currentUrl;
    }

    /**
     * The fast-click guard is keyed by button id. The picker only opens when the current page
     * index is above 0, so on the first page the click does nothing.
     */
    void onSelectFileClick() {
        if (getBaseHelper().clickChecker.isFastClick(Integer.valueOf(R.id.fileUploadSelectBtn))) {
            return;
        }

        if (getCurrentPageIndex() > 0) {
            getFilePicker().pickFiles();
        }
    }

    void onSubmitFileClick() {
        if (getBaseHelper().clickChecker.isFastClick(Integer.valueOf(R.id.fileUploadSubmitBtn))) {
            return;
        }

        confirmSubmitRecords();
    }

    public EQLServiceUtils getServiceUtils() {
        if (serviceUtils == null) {
            serviceUtils = new EQLServiceUtils(this);
        }
        return serviceUtils;
    }

    @Override
    public boolean canHideNavigationBar() {
        return true;
    }

    /**
     * Every touch reaches the gesture detector before normal dispatch, but its result never
     * consumes the event. gestureDetector must exist before the first touch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);

        return super.dispatchTouchEvent(ev);
    }

    public void onSessionClosed() {
        // In custom mode the session list is opened before this activity finishes.
        if (isCustomMode()) {
            openSessionList();
        }
        finish();
    }

    /**
     * Flips between the main page (audioEnabled true) and the sub-question page. Only questions
     * with children switch; the others only get the reset and updateViewState. The main page
     * drawing is keyed by lastError and the sub page drawing by lastNotifyId. Save and load must
     * use the matching key, or one page's drawing shows on the other.
     */
    void togglePage(boolean reload, boolean init) {
        onCheckResult(false, null);
        isConnected = false;
        frameContainer.setBackgroundColor(getResources().getColor(R.color.session_content_bg_v4));
        if (currentQuestion.getChildren().size() > 0) {
            if (audioEnabled) {
                // Switch from the main page to the sub-question page.
                paintView2.save(userInfo.getId(), sessionId, lastError);
                audioEnabled = false;
                controlBar.setVisibility(View.VISIBLE);
                contentSwitcher.setInAnimation(nextInAnimation);
                contentSwitcher.setOutAnimation(nextOutAnimation);
                contentSwitcher.showNext();
                // With a pending URL, the primary view goes through showWebView with an empty URL;
                // otherwise its media is only paused.
                if (pendingUrl != null) {
                    showWebView(primaryWebView, null, "", false, init);
                } else {
                    pauseMedia(primaryWebView);
                }
                if (Enum.valueOf(QuestionType.class, currentQuestion.getQuestionTypeId()).equals(QuestionType.EBook)) {
                    zoomButton.setVisibility(View.GONE);
                }
                boolean opened;
                // First entry: open the first child (attemptCount 0). The opened session takes
                // over, so the drawing reload below is skipped.
                if (secondaryQuestion == null) {
                    attemptCount = 0;
                    if (currentQuestion.getChildren().size() > 0) {
                        openSession(((Question2) currentQuestion.getChildren().get(attemptCount.intValue())).getContentId(), init);
                        opened = true;
                    } else {
                        opened = false;
                    }
                } else {
                    // Re-entering a known sub-question: paint questions hide the footer and show
                    // the toolbar instead.
                    currentQuestion2 = secondaryQuestion;
                    QuestionType type = Enum.valueOf(QuestionType.class, secondaryQuestion.getQuestionTypeId());
                    if (!type.equals(QuestionType.PaintIn) && !type.equals(QuestionType.PaintOut)) {
                        footerView2.setVisibility(View.VISIBLE);
                    } else {
                        updateToolbarVisibility(true);
                        updatePaintVisibility(false);
                        footerView2.setVisibility(View.INVISIBLE);
                    }
                    if (reload) {
                        playMedia(secondaryWebView);
                    }
                    showLoading(reload);
                    opened = false;
                }
                // Restores the sub page's check result from firstPageState and firstPageData.
                onCheckResult(firstPageState == 1, firstPageData);
                if (!opened) {
                    paintView2.clearActions();
                    enablePenMode(paintView2);
                    paintView2.load(userInfo.getId(), sessionId, lastNotifyId);
                }
            } else {
                // Switch back from the sub-question page to the main page.
                paintView2.save(userInfo.getId(), sessionId, lastNotifyId);
                audioEnabled = true;
                updateToolbarVisibility(false);
                if (sessionType.equals("Interactive")) {
                    if (currentQuestion.getChildren().size() <= 0) {
                        controlBar.setVisibility(View.INVISIBLE);
                    }
                } else {
                    controlBar.setVisibility(View.VISIBLE);
                }
                overlayPaintView.setVisibility(View.GONE);
                contentSwitcher.setInAnimation(previousInAnimation);
                contentSwitcher.setOutAnimation(previousOutAnimation);
                contentSwitcher.showPrevious();
                pauseMedia(secondaryWebView);

                if (pendingUrl != null) {
                    showWebView(primaryWebView, null, pendingUrl, true, init);
                }

                if (Enum.valueOf(QuestionType.class, currentQuestion.getQuestionTypeId()).equals(QuestionType.EBook)) {
                    zoomButton.setVisibility(View.GONE);
                }

                // secondaryQuestion must be set before returning to the main page.
                QuestionType type = Enum.valueOf(QuestionType.class, secondaryQuestion.getQuestionTypeId());
                if (type.equals(QuestionType.PaintIn) || type.equals(QuestionType.PaintOut)) {
                    updateToolbarVisibility(false);
                    updatePaintVisibility(false);
                    paintToolsLayout.setVisibility(View.GONE);
                    paintToolIcon.setVisibility(View.GONE);
                }
                currentQuestion2 = currentQuestion;
                // Restores the main page's check result from pageFlag and pendingExtra.
                onCheckResult(pageFlag == 1, pendingExtra);
                footerView2.setVisibility(View.VISIBLE);

                // Primary media resumes only when there is no pending URL and a reload was asked
                // for.
                if (pendingUrl == null && reload) {
                    playMedia(primaryWebView);
                }
                showLoading(reload);

                paintView2.clearActions();
                enablePenMode(paintView2);
                paintView2.load(userInfo.getId(), sessionId, lastError);
            }
        }
        updateViewState(isConnected);
    }

    /**
     * Returns early while the recorder is not in state 1 or playback not in mode 1. If either
     * state object is null, it goes straight to initExtras. Order matters: the drawing is saved
     * before resetPaint clears it.
     */
    void finishOrContinue(boolean checkBackType, boolean forceEnd, boolean showDetail, boolean isDoubleNav) {
        RecorderState state = recorderState;
        if (state != null) {
            PlayState play = playState;
            if (play != null) {
                if (state.state != 1) {
                    return;
                }
                if (play.mode != 1) {
                    return;
                }

                // Keep what the student has drawn before leaving.
                paintView2.save(userInfo.getId(), sessionId,
                        audioEnabled ? lastError : lastNotifyId);
                // A forced reset stops the recorder even while it is busy.
                resetPaint(true);
                setLoading(true);

                if (isCustomMode()) {
                    endSession(false, showDetail, isDoubleNav, false);
                    return;
                }
                if (!sessionExtend.isCoursebook()) {
                    boolean showNext = true;
                    // Certificate sessions asking for detail open the results screen instead of
                    // initExtras.
                    if (showDetail && sessionExtend.isCertificate()) {
                        getResultsNavigator().submitFeedback(sessionId, sessionTitle);
                        showNext = false;
                    }
                    if (showNext) {
                        releaseWebViewsAndFinish();
                    }
                    return;
                }
                if (forceEnd) {
                    endSession(true, showDetail, isDoubleNav, false);
                    return;
                }
                // With questionCourseEnd access, sessions that are neither Interactive nor Public
                // end without the forced flag.
                if (RolePermissions.canAccess("questionCourseEnd")
                        && !sessionType.equals("Interactive")
                        && !sessionType.equals("Public")) {
                    endSession(false, showDetail, isDoubleNav, false);
                    return;
                }
                if (checkBackType) {
                    int mBackType = goBackType;
                    // Only back types 1, 4 and 5 ask for a new login; after that, initExtras still
                    // runs.
                    if (mBackType == 1 || mBackType == 4
                            || mBackType == 5) {
                        requestLogin();
                    }
                }
            }
        }
        releaseWebViewsAndFinish();
    }

    /**
     * params[0] must be a String. "2" marks audio busy; any other value, null included, clears it.
     */
    void updatePresentMode(Object[] params) {
        final String isReview = (String) params[0];

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                audioBusy = "2".equals(isReview);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onCheckResult(audioBusy, true);
                    }
                });
            }
        });
    }

    /**
     * Without navigation data this defaults to true; isSubmitEnabled and isPrimaryNavigable
     * default to false.
     */
    boolean isWebEnabled(WebView webView) {
        NavigationStatus status = getControlData(webView);
        if (status != null) {
            return status.isCanPrevious();
        }
        return true;
    }

    /**
     * Any item that is not rejected by isNotAnswer must be a RecordItem. A null or empty path
     * counts as no local path.
     */
    boolean hasLocalPath(Object item) {
        if (isNotAnswer(item)) {
            return false;
        }
        return !TextUtils.isEmpty(((RecordItem) item).getPath());
    }

    boolean isCurrentQuestionSet() {
        return isPrimaryNavigable(getRootWebView());
    }

    /**
     * Needs both the connection and the proxy, and it takes hubLock. studentLoggedIn
     * turns true only once the hub confirms. On error, onStudentLogout runs and the flag stays as
     * it was.
     */
    void startStudentLogin() {
        if (hubConnection != null && hubProxy != null) {
            synchronized (hubLock) {
                if (!studentLoggedIn) {
                    hubProxy.invoke("StudentLogin", sessionId).done(new Action() {
                        @Override
                        public void run(Object result) throws Exception {
                            onStudentLogin();
                            studentLoggedIn = true;
                        }
                    }).onError(new ErrorCallback() {
                        @Override
                        public void onError(Throwable error) {
                            onStudentLogout();
                        }
                    });
                }
            }
        }
    }

    void setupToolbar() {
        boolean isEvaluate = (contentType == 1);
        View header = headerView2;
        // Without a header view, a height of 0 is passed.
        int headerHeight = header != null ? header.getLayoutParams().height : 0;

        getBaseHelper().showSessionFinish(isEvaluate, isPortrait,
                contentContainer2.getLayoutParams(), headerHeight,
                canShowResultButton(), isExportToSdCard(),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == R.id.mBtnContents) {
                            showSidePanel();
                        } else if (v.getId() == R.id.mBtnExit) {
                            exitSession();
                        } else if (v.getId() == R.id.mBtnResult) {
                            // The result button goes through finishOrContinue with showDetail set,
                            // so certificate sessions can open their results.
                            finishOrContinue(false, false, true, false);
                        } else if (v.getId() == R.id.mBtnExportAnswer) {
                            exportCourseBookAnswer();
                        }
                    }
                });
    }

    /**
     * Uploads one document per index, moving on through upload or skip. Past the last index the
     * upload is marked done. Each view's tag must be a RecordItem. A URI that resolves to no file
     * is skipped, not failed.
     */
    void uploadNextFile(int index) {
        if (index >= documentViews.size()) {
            setUploadState(true);
            onDocumentsUploaded();
            return;
        }
        DocumentFile file = AppUtils.findDocumentFile(this, ((RecordItem) documentViews.get(index).getTag()).getUri(), false);
        if (file != null) {
            uploadDocument(file, index);
        } else {
            advancePage(index);
        }
    }

    void updateRecordViews(int index, boolean reload) {
        EnumType.EnumRecordType type;
        // Icons show only with questionRecordView access and a real index (not -1). The question
        // is the main or secondary one depending on audioEnabled. A null question hides all three
        // icons.
        if (RolePermissions.canAccess("questionRecordView") && index != -1) {
            BaseQuestion question;
            if (audioEnabled) {
                question = currentQuestion;
                if (question == null) {
                    type = EnumType.EnumRecordType.Nothing;
                } else {
                    type = question.getRecordType();
                }
            } else {
                question = secondaryQuestion;
                if (question == null) {
                    type = EnumType.EnumRecordType.Nothing;
                } else {
                    type = question.getRecordType();
                }
            }
        } else {
            type = EnumType.EnumRecordType.Nothing;
        }
        anchorView.setVisibility(type == EnumType.EnumRecordType.Audio ? View.VISIBLE : View.INVISIBLE);
        backView.setVisibility(type == EnumType.EnumRecordType.Image ? View.VISIBLE : View.INVISIBLE);
        docIcon.setVisibility(type == EnumType.EnumRecordType.Documentation ? View.VISIBLE : View.INVISIBLE);
        setQuestionVisibility(false, reload);
        updateRecordingUi();
        updateRecordingUi2();
        updateImageList();
        updateFileList();
        setUploadEnabled(canProceedToNext());
        setRecordButtonsEnabled(canProceedToNext());
    }

    /**
     * Three message types end in the logout dialog; the rest are handled in place. Unknown types
     * and parse errors are dropped without notice.
     */
    void handleServerEvent(String json) {
        try {
            HubMessage message = fromJson5(json, HubMessage.class);
            String text;
            switch (message.getType()) {
                case StudentLoginSuccessfully:
                    onStudentLogin();
                    return;
                case StudentLogout:
                    // The flag is cleared before the logout handler runs.
                    studentLoggedIn = false;
                    onStudentLogout();
                    return;
                case SendQuestionToStudent:
                    onContentChanged(message.getParams());
                    return;
                case RedoQuestion:
                    onWebPageReady(message.getParams());
                    return;
                case SetDisplayMode:
                    updatePresentMode(message.getParams());
                    return;
                case StudentLoginFromOtherTerminal:
                    text = getResources().getString(R.string.student_login_from_other_terminal);
                    break;
                case StudentLimitOnline:
                    text = AppUtils.getString(R.string.student_limit_online, this);
                    break;
                case StudentCompletedSession:
                    text = AppUtils.getString(R.string.student_completed_session, this);
                    break;
                case CourseEnd:
                    onCourseEnd();
                    return;
                default:
                    return;
            }
            showWarningDialog(text);
        } catch (Exception ignored) {
        }
    }

    void resetPaint(boolean force) {
        // Keep the recorder alive while it is busy unless forced.
        if (!force) {
            SoundRecordController recorder = soundRecorder;
            if (recorder != null && recorder.getState() != 0) {
                return;
            }
        }

        // Recording is finished before the recorder is stopped.
        finishRecording();

        stopRecorder();

        // A forced reset does not resume web media.
        setQuestionVisibility(false, !force);
    }

    /**
     * When visible, each record panel mirrors its icon (anchorView for audio, backView for image,
     * docIcon for documents), and the page's media is paused. When hidden, an auto-save is
     * scheduled only if a panel was open. For paint questions the drawing view is shown: paintView
     * on the main page, overlayPaintView on the sub page. Media resumes only when audio is not
     * busy and resetWeb is set. In both cases paintView2 ends hidden and isConnected false.
     */
    void setQuestionVisibility(boolean visible, boolean resetWeb) {
        BaseQuestion question;
        QuestionType type;
        if (audioEnabled) {
            question = currentQuestion;
            type = question == null ? null : Enum.valueOf(QuestionType.class, question.getQuestionTypeId());
        } else {
            question = secondaryQuestion;
            type = question == null ? null : Enum.valueOf(QuestionType.class, question.getQuestionTypeId());
        }

        if (visible) {
            paintView.setVisibility(View.GONE);
            overlayPaintView.setVisibility(View.GONE);
            // Each record panel follows its record icon.
            soundRecordMain.setVisibility((anchorView.getVisibility() == View.VISIBLE) ?
                    View.VISIBLE : View.GONE);
            contentLayout.setVisibility((backView.getVisibility() == View.VISIBLE) ?
                    View.VISIBLE : View.GONE);
            fileUploadMainLocal.setVisibility((docIcon.getVisibility() == View.VISIBLE) ?
                    View.VISIBLE : View.GONE);
            pauseMedia(audioEnabled ? primaryWebView : secondaryWebView);
        } else {
            if (soundRecordMain.getVisibility() == View.VISIBLE
                    || contentLayout.getVisibility() == View.VISIBLE
                    || fileUploadMainLocal.getVisibility() == View.VISIBLE) {
                scheduleAutoSave();
            }
            soundRecordMain.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            fileUploadMainLocal.setVisibility(View.GONE);
            paintView.setVisibility(View.GONE);
            overlayPaintView.setVisibility(View.GONE);

            if (type != null && (type.equals(QuestionType.PaintIn) || type.equals(QuestionType.PaintOut))) {
                if (audioEnabled) {
                    paintView.setVisibility(View.VISIBLE);
                    overlayPaintView.setVisibility(View.GONE);
                } else {
                    paintView.setVisibility(View.GONE);
                    overlayPaintView.setVisibility(View.VISIBLE);
                }
            }

            if (!audioBusy && resetWeb) {
                playMedia(audioEnabled ? primaryWebView : secondaryWebView);
            }
        }

        isConnected = false;
        paintView2.setVisibility(View.GONE);
    }

    boolean isSubmitEnabled(WebView webView) {
        NavigationStatus status = getControlData(webView);
        if (status != null) {
            return status.isExit();
        }
        return false;
    }

    /**
     * Copies and then deletes the source; an existing target is deleted first. Any exception
     * returns false and keeps the source, and a partly written target may remain.
     */
    public boolean moveFile(String sourcePath, String targetPath) {
        InputStream input = null;
        FileOutputStream output = null;
        try {
            File source = new File(sourcePath);
            input = new FileInputStream(source);
            File target = new File(targetPath);
            if (target.exists()) {
                target.delete();
            }
            output = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            while (true) {
                int read = input.read(buffer);
                if (read <= 0) {
                    break;
                }
                output.write(buffer, 0, read);
            }
            source.delete();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
                if (input != null) {
                    input.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    void startStudentLogout() {
        if (hubConnection != null) {
            HubProxy proxy = hubProxy;
            if (proxy != null) {
                // studentLoggedIn is cleared only after the hub confirms.
                proxy.invoke("StudentLogout", sessionId).done(new Action() {
                    @Override
                    public void run(Object result) throws Exception {
                        onStudentLogout();
                        studentLoggedIn = false;
                    }
                }).onError(new ErrorCallback() {
                    @Override
                    public void onError(Throwable error) {
                        // Logout failures are ignored.
                    }
                });
            }
        }
    }

    void hidePaintTools() {
        updatePaintVisibility(false);
    }

    /**
     * Compresses one attachment per index. Past the last index, the compress and upload temp
     * folders are deleted and the upload is marked done. Each view's tag must be a RecordItem.
     */
    void compressAndUpload(final int index) {
        int size = attachmentViews.size();
        boolean canCompress = true;
        if (index >= size) {
            AppUtils.deleteFile(new File(AppUtils.getCompressDir(this)));
            AppUtils.deleteFile(new File(AppUtils.getUploadTempDir(this)));
            setUploadState(true);
            onImagesUploaded();
            return;
        }
        File file = null;
        Uri uri = ((RecordItem) attachmentViews.get(index).getTag()).getUri();
        // A failed copy or a null URI goes to onImageCompressFailed without compressing.
        if (AppUtils.isContentUri(uri)) {
            // Content URIs are copied to a local file first.
            String path = AppUtils.getCachePath(this, uri);
            canCompress = AppUtils.copyToFile(this, uri, path);
            file = new File(path);
        } else if (uri != null) {
            file = new File(uri.getPath());
        } else {
            canCompress = false;
        }
        if (canCompress) {
            // Output is limited to 1920 high by 1080 wide with max size 500. Only the first result
            // file is uploaded.
            Luban.compress(file, new File(AppUtils.getCompressDir(this))).setMaxSize(500)
                    .setMaxHeight(1920).setMaxWidth(1080).putGear(4).launch(new OnMultiCompressListener() {
                @Override
                public void onError(Throwable error) {
                    advanceSlide(index);
                }

                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(List<File> list) {
                    uploadImage(list.get(0), index);
                }
            });
        } else {
            advanceSlide(index);
        }
    }

    // Called on the pool thread that ran compressAndUpload: submitSoundRecords (main thread through
    // the _ class) refreshes the image list and tells the result.
    void onImagesUploaded() {
        submitSoundRecords();
    }

    // Called on the pool thread that ran uploadNextFile: submitRecordings (main thread through the
    // _ class) refreshes the file list and tells the result.
    void onDocumentsUploaded() {
        submitRecordings();
    }

    void queueLog(String value) {
        // pendingLogs is both the list and its lock, so it must be non-null.
        synchronized (pendingLogs) {
            pendingLogs.add(value);
        }
    }

    void showNote(String note, String contentId) {
        // Only Interactive sessions use the list. It is cleared even for an empty note, and a
        // non-empty note becomes a single root item selected at 0.
        if (sessionType.equals("Interactive")) {
            answerList.clear();
            if (note != null && !note.equals("")) {
                Question2 question = new Question2();
                question.setParentId((String) null);
                question.setTitle(note);
                question.setContentId(contentId);

                answerList.add(question);
                answerList.setSelected(0);
            }
        }
    }

    void loadContentPage(boolean isInit) {
        // For example, contentId c1, session s1 and user u1 give baseUrl followed by
        // "content/html/c1?sessionid=s1&userId=u1".
        String url = String.format(getBaseHelper().baseUrl + "content/html/%1$s?sessionid=%2$s&userId=%3$s",
                currentQuestion2.getContentId(), sessionId, userInfo.getId());

        // The main page loads into the primary view and shows the control bar; the sub page loads
        // into the secondary view.
        if (audioEnabled) {
            setInitialZoom(primaryWebView, getContentPercent(true));
            showWebView(primaryWebView, null, url, true, isInit);
            controlBar.setVisibility(View.VISIBLE);
        } else {
            setInitialZoom(secondaryWebView, getContentPercent(false));
            showWebView(secondaryWebView, null, url, true, isInit);
        }
        if (sessionType.equals("Interactive")) {
            setRecordButtonsEnabled(false);
        }
        loadQuestionData(currentQuestion2.getContentId());
    }

    boolean isPrimaryNavigable(WebView webView) {
        NavigationStatus navigationStatus = getControlData(webView);
        if (navigationStatus != null) {
            return navigationStatus.isComplete();
        }
        return false;
    }

    void hideMenu() {
        updateMenuState(false);
    }
    RelativeLayout primaryPaintLayout;
    View primaryToolOne;
    HashMap<String, String> titleMap;
    View primaryToolTwo;
    View primaryToolThree;
    RelativeLayout secondaryPaintLayout;
    View secondaryToolOne;
    View secondaryToolTwo;
    View secondaryToolThree;
    TextView captionState;
    View hintPanel;
    View exitButton;
    Animation endHideAnim;
    ViewGroup sideContainer;
    ViewGroup bottomContainer;
    private String answerPageUrl;

    /**
     * Sends StudentLogin at most once until sendStudentLogout clears the flag. The flag is checked
     * and set under lock, so concurrent callers send a single request. It is set only after the
     * send returns without throwing, so a failed send is retried on the next call.
     */
    void sendStudentLogin() {
        if ((socketClient != null) && (socketClient.f())) {
            synchronized (socketLock) {
                if (!studentLoggedIn) {
                    RpcRequest localRpcRequest = new RpcRequest();
                    localRpcRequest.setMethod("StudentLogin");
                    localRpcRequest.setParams(new String[] {sessionId});
                    try {
                        socketClient.a(toPrettyJson(localRpcRequest).getBytes());
                        studentLoggedIn = true;
                    } catch (Exception localException) {}
                    return;
                }
            }
        }
    }

    void resetViews() {
        finishOrContinue(true, true, false, false);
    }

    public WebView getRootWebView() {
        return audioEnabled ? primaryWebView : secondaryWebView;
    }

    void handleNavigation(int goBackType) {
        if (isPageReady(getRootWebView())) {
            Question2 questionItem = this.currentQuestion2;
            if (questionItem != null) {
                Enum.valueOf(QuestionType.class, questionItem.getType()).equals(QuestionType.EBook);
                if (goBackType != 2) {
                    if (goBackType == 3) {
                        if (!isCurrentQuestionSet())
                            goPrevious();
                    }
                } else if (!isCurrentQuestionSet())
                    goNext();
            }
        }
    }

    void downloadFile(final String url) {
        getSessionHelper().get(url, false, new ResponseCallback() {

            @Override
            public void onFailure(int paramAnonymousInt, Header[] paramAnonymousArrayOfHeader, byte[] paramAnonymousArrayOfByte, Throwable paramAnonymousThrowable) throws JSONException {
                onFileDownloaded(url, "", false);
            }

            @Override
            public void onSuccess(int paramAnonymousInt, Header[] headers, byte[] responseBody) {
                // Only the first Content-Disposition header is read, and the header name is
                // matched ignoring case.
                String s = "";
                if (headers != null) {
                    for (Header header : headers) {
                        if ("content-disposition".equalsIgnoreCase(header.getName())) {
                            s = header.getValue();
                            break;
                        }
                    }
                }

                // The file name comes from the filename= part of the Content-Disposition header
                String realName = "";
                if (!TextUtils.isEmpty(s)) {
                    String[] split = s.split(";");
                    // Every part containing filename= is taken, so a later part overwrites an
                    // earlier one. Example: the part filename="a%20b.pdf" is trimmed, its quotes
                    // are stripped, and it is percent-decoded to a b.pdf.
                    for (String s0 : split) {
                        try {
                            if (s0.toLowerCase().contains("filename=")) {
                                realName = s0.trim().replace("filename=", "").replace("\"", "");
                                try {
                                    // If decoding fails, the undecoded name is kept.
                                    realName = URLDecoder.decode(realName, "utf-8");
                                } catch (Exception decodeException) {
                                }
                            }
                        } catch (Exception partException) {
                            break;
                        }
                    }
                }
                // A response without a usable name is reported like a failed download, with an
                // empty name and false.
                if (!TextUtils.isEmpty(realName)) {
                    onFileDownloaded(url, realName, true);
                } else {
                    onFileDownloaded(url, "", false);
                }
            }
        });
    }

    /**
     * Loads the content page for currentQuestion2 into the active web view with its tool buttons
     * hidden. loadContentPageVisible does the same but shows them. The URL is serverUrl followed
     * by content/html/ and the content id; for example, id 42 gives serverUrl + content/html/42.
     * currentQuestion2 must be set. The paint view is made visible before onPause is called on it.
     */
    void loadContentPage2(boolean paramBoolean) {
        updateToolbarVisibility(true);
        final String targetUrl = String.format(getBaseHelper().baseUrl + "content/html/%1$s", new Object[] {currentQuestion2.getContentId()});

        if (audioEnabled) {
            showWebView(primaryWebView, null, targetUrl, true, paramBoolean);
            EQ_PaintView localEQ_PaintView = paintView;
            imageButtonFive.setVisibility(View.GONE);
            mainPaintMask.setVisibility(View.GONE);
            mainPaintHalf.setVisibility(View.GONE);
            mainPaintHalfLine.setVisibility(View.GONE);
            paintView.setVisibility(View.VISIBLE);

            mainPaintContainer.setVisibility(View.VISIBLE);
            controlBar.setVisibility(View.VISIBLE);
            localEQ_PaintView.onPause();
        } else {
            showWebView(secondaryWebView, null, targetUrl, true, paramBoolean);
            EQ_PaintView localEQ_PaintView2 = overlayPaintView;
            subPaintMask.setVisibility(View.GONE);
            subPaintHalf.setVisibility(View.GONE);
            subPaintHalfLine.setVisibility(View.GONE);
            overlayPaintView.setVisibility(View.VISIBLE);
            subPaintContainer.setVisibility(View.VISIBLE);
            controlBar.setVisibility(View.VISIBLE);
            localEQ_PaintView2.onPause();
        }
    }

    boolean canGoBack(WebView paramWebView) {
        NavigationStatus status = getControlData(paramWebView);
        return status != null ? status.isCanPrevious() : false;
    }

    void onStopHook() {
    }

    HttpHelper getSessionHelper() {
        if (this.contentLoader == null) {
            this.contentLoader = new HttpHelper(this);
        }
        return this.contentLoader;
    }

    /**
     * Clears studentLoggedIn only when the send does not throw. After a failed logout, the next
     * sendStudentLogin therefore sends nothing.
     */
    void sendStudentLogout() {
        if ((socketClient != null) && (socketClient.f())) {
            RpcRequest localRpcRequest = new RpcRequest();
            localRpcRequest.setMethod("StudentLogout");
            localRpcRequest.setParams(new String[] {sessionId});
            try {
                socketClient.a(toPrettyJson(localRpcRequest).getBytes());
                studentLoggedIn = false;
            } catch (Exception localException) {}
        }
    }

    /**
     * Credentials are set before start so the new connection carries the shared cookies.
     * connectFuture completes, and the worker thread starts, only after the new connection
     * succeeds. A failed start is passed to connectFuture as an error instead.
     */
    void restartHubConnection() {
        hasDrawer = false;
        hubConnection.setCredentials(cookieCredentials);
        hubConnection.stop();
        SignalRFuture<Void> future = hubConnection.start();
        future.done(new Action<Void>() {
            @Override
            public void run(Void voids) throws Exception {
                connectFuture.setResult(null);
                startWorkerThread();
            }
        });
        future.onError(new ErrorCallback() {
            @Override
            public void onError(Throwable paramAnonymousThrowable) {
                connectFuture.triggerError(paramAnonymousThrowable);
            }
        });
    }

    void advanceSlide(int goBackType) {
        compressAndUpload(goBackType + 1);
    }

    /**
     * Asks only when downloads are allowed and the URL is a share URL; otherwise nothing happens.
     */
    void promptFileDownload(String url) {
        if (!this.canDownloadFile) {
            return;
        }
        if (!isShareUrl(url)) {
            return;
        }
        this.getBaseHelper().showConfirmDialogWithCancel(this.getString(R.string.dialog_prompt),
                this.getString(R.string.session_content_file_download_info4),
                this.getString(R.string.session_content_file_download_ok),
                this.getString(R.string.session_content_file_download_cancel),
                new StoragePermissionClickListener(this, url), null, true);
    }

    void loadContentPageVisible(boolean paramBoolean) {
        updateToolbarVisibility(true);
        final String targetUrl = String.format(getBaseHelper().baseUrl + "content/html/%1$s", new Object[] {currentQuestion2.getContentId()});
        if (audioEnabled) {
            showWebView(primaryWebView, null, targetUrl, true, paramBoolean);

            EQ_PaintView localEQ_PaintView = paintView;
            imageButtonFive.setVisibility(View.GONE);
            mainPaintMask.setVisibility(View.VISIBLE);
            mainPaintHalf.setVisibility(View.VISIBLE);
            mainPaintHalfLine.setVisibility(View.VISIBLE);

            paintView.setVisibility(View.VISIBLE);

            mainPaintContainer.setVisibility(View.VISIBLE);
            controlBar.setVisibility(View.VISIBLE);
            localEQ_PaintView.onPause();
        } else {
            showWebView(secondaryWebView, null, targetUrl, true, paramBoolean);
            EQ_PaintView localEQ_PaintView2 = overlayPaintView;
            subPaintMask.setVisibility(View.VISIBLE);
            subPaintHalf.setVisibility(View.VISIBLE);
            subPaintHalfLine.setVisibility(View.VISIBLE);
            overlayPaintView.setVisibility(View.VISIBLE);
            subPaintContainer.setVisibility(View.VISIBLE);
            controlBar.setVisibility(View.VISIBLE);
            localEQ_PaintView2.onPause();
        }
    }

    boolean canGoNext(WebView paramWebView) {
        NavigationStatus status = getControlData(paramWebView);
        return status != null ? status.isCanNext() : false;
    }

    /**
     * Ignored on a repeat click of the same button and when no upload slot is left.
     */
    void onCameraUploadClick() {
        if (!getBaseHelper().clickChecker.isFastClick(Integer.valueOf(R.id.imgUploadCameraBtn))) {
            if (getCurrentPageCount() > 0) {
                getImagePicker().takePhoto();
            }
        }
    }

    FilePicker getFilePicker() {
        if (this.audioPlayer == null) {
            this.audioPlayer = new FilePicker(this, new FilePicker.OnFilePickedListener() {
                @Override
                public void onFilePicked(List<Uri> paramAnonymousList) {
                    // i counts the free upload slots, and each accepted file uses one. The loop
                    // ends once every URI is seen or no slot remains. Only URIs for which
                    // containsQuestionId returns true are considered. A URI with no readable
                    // DocumentFile is skipped without a message. 20971520 is 20 × 1024 × 1024
                    // bytes.
                    boolean flag1 = false;
                    ArrayList localArrayList = new ArrayList();
                    int i = getCurrentPageIndex();
                    List localList = getCurrentImages();
                    int j = 0;
                    for (; ; ) {
                        boolean flag2 = flag1;
                        if (j < paramAnonymousList.size()) {
                            flag2 = flag1;
                            if (i > 0) {
                                Uri uri = paramAnonymousList.get(j);
                                if (containsQuestionId(localList, uri.toString())) {
                                    DocumentFile file = AppUtils.getDocumentFile(SessionContentV3Activity.this, uri, false);
                                    if (file != null) {
                                        // Files above 20 MB are skipped and reported
                                        if (file.length() <= 20971520L) {
                                            UploadItem item = new UploadItem();
                                            item.setPath(uri.toString());
                                            item.setUri(uri);
                                            item.setDescription("");
                                            item.setType("Documentation");
                                            item.setName(file.getName());
                                            localArrayList.add(item);
                                            i--;
                                        } else {
                                            flag1 = true;
                                        }
                                    }
                                }
                                j++;
                                continue;
                            }
                        }
                        // The size message is shown once, however many files were too large. The
                        // accepted items are passed on even when the list is empty, which is
                        // always the case when no slot was free at the start.
                        if (flag2) {
                            getBaseHelper().postAlert(getString(R.string.dialog_prompt), getString(R.string.file_limit_large));
                        }
                        setQuestionList(localArrayList);
                        return;
                    }
                }
            });
        }
        return this.audioPlayer;
    }

    /**
     * Returns true without checking the process list while a PDF, overlay or full-screen overlay
     * is shown, unless contentActive is set. Otherwise it looks for this package in a process
     * whose importance is 100, the platform's foreground level.
     */
    public boolean isAppInForeground() {
        if ((!isNonPdfDocument() && !isOverlayVisible() && !isFullScreenOverlay()) || contentActive) {
            List list = ((ActivityManager) this.getSystemService("activity")).getRunningAppProcesses();
            String packageName = getPackageName();
            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                ActivityManager.RunningAppProcessInfo instance = (ActivityManager.RunningAppProcessInfo) iterator.next();
                if ((instance.importance == 100)) {
                    String[] pkgList = instance.pkgList;
                    int length = pkgList.length;
                    for (int i = 0; i < length; i++) {
                        if (pkgList[i].equals(packageName)) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }
        return true;
    }

    void reconnectHub() {
        restartHubConnection();
    }

    /**
     * Scans forward from the index after paramInt and returns the first index whose question is
     * available in this session. When none is found it returns questions.size(), so callers must
     * bounds-check the result. Example: with five questions and paramInt 1, if question 2 is
     * unavailable and 3 is available the result is 3; if 2 to 4 are all unavailable it is 5.
     * Passing -1 starts the scan at index 0.
     */
    int findNextValidIndex(int paramInt) {
        int i;
        for (; ; ) {
            i = paramInt + 1;
            paramInt = i;
            if (i < 0) {
                break;
            }
            paramInt = i;
            if (i >= this.questions.size()) {
                break;
            }
            if (AppUtils.isQuestionAvailable(this.questions.get(i), this.isOfflineSession, this)) {
                break;
            }
        }
        return i;
    }

    /**
     * The control data tag must hold a JSON string. Null is returned when the view is null, the
     * tag is missing or the string is empty, and canGoBack and canGoNext then answer false.
     */
    NavigationStatus getControlData(WebView paramWebView) {
        NavigationStatus localNavigationStatus = null;
        if (paramWebView != null) {
            Object tag = paramWebView.getTag(R.id.tag_eql_control_data);
            if (tag != null) {
                String data = (String) tag;
                if (!TextUtils.isEmpty(data)) {
                    localNavigationStatus = AppUtils.fromJson(data, NavigationStatus.class);
                }
            }
        }
        return localNavigationStatus;
    }

    /**
     * Example: flag abc gives the answer directory followed by the separator and abc.txt.
     */
    String getAnswerFilePath(String flag) {
        return AppUtils.getAnswerDirectory(this) + File.separator + flag + ".txt";
    }

    /**
     * Progress is dismissed and a toast is shown either way. Overlays are hidden only on success.
     */
    void onAnswerExportResult(boolean flag) {
        this.getBaseHelper().dismissProgress();
        this.getBaseHelper().showToast(this.getString(flag
                ? R.string.activity_session_content_v3_session_answer_export_success
                : R.string.activity_session_content_v3_session_answer_export_failed), 1);
        if (flag) {
            this.hideAllOverlays();
        }
    }

    /**
     * The free slot count is passed as the largest number of images the picker may return.
     */
    void onLibraryUploadClick() {
        if (!this.getBaseHelper().clickChecker.isFastClick(Integer.valueOf(R.id.imgUploadLibBtn))) {
            int i = getCurrentPageCount();
            if (i > 0) {
                getImagePicker().pickImages(i);
            }
        }
    }

    /**
     * Created once. Every picked image becomes an Image upload with an empty description, with no
     * size or count check here.
     */
    ImagePickerHelper getImagePicker() {
        if (this.imagePicker == null) {
            this.imagePicker = new ImagePickerHelper(this);
            this.imagePicker.setListener(new ImagePickerHelper.ImagePickCallback() {
                @Override
                public void onImagePickComplete(List<ImageItem> paramAnonymousList) {
                    ArrayList localArrayList = new ArrayList();
                    for (int i = 0; i < paramAnonymousList.size(); i++) {
                        UploadItem item = new UploadItem();
                        item.setPath(paramAnonymousList.get(i).path);
                        item.setUri(paramAnonymousList.get(i).getUri());
                        item.setDescription("");
                        item.setType("Image");
                        localArrayList.add(item);
                    }
                    showQuestions(localArrayList);
                }
            });
        }
        return this.imagePicker;
    }

    /**
     * Uses the same guard as isAppInForeground. Past the guard, it returns true only when the top
     * activity of the most recent task belongs to this package, and false when no task is
     * returned.
     */
    public boolean isAppOnTop() {
        if ((!isNonPdfDocument() && !isOverlayVisible() && !isFullScreenOverlay()) || contentActive) {
            ActivityManager instance = (ActivityManager) getSystemService("activity");
            String packageName = getPackageName();
            List<ActivityManager.RunningTaskInfo> runningTasks = instance.getRunningTasks(1);
            return runningTasks.size() > 0 && runningTasks.get(0).topActivity.getPackageName().equals(packageName);
        }
        return true;
    }

    /**
     * isNavigating is set before the service is told, and registerRecorderReceiver clears it. The
     * service is started only while a recording runs.
     */
    void startRecorderService() {
        this.isNavigating = true;
        if (RecorderService.isRecording()) {
            Intent intent = new Intent(this, RecorderService.class);
            intent.putExtra("action_type", 3);
            this.startService(intent);
        }
    }

    /**
     * Scans backward from paramInt - 1 and returns the first available question's index, or -1
     * when none is available below. Example: paramInt 3 with questions 2 and 1 unavailable and 0
     * available gives 0. A paramInt above questions.size() returns paramInt - 1 unchecked, because
     * the size test ends the loop first.
     */
    int findPreviousValidIndex(int paramInt) {
        int i;
        for (; ; ) {
            i = paramInt - 1;
            paramInt = i;
            if (i < 0) {
                break;
            }
            paramInt = i;
            if (i >= this.questions.size()) {
                break;
            }
            if (AppUtils.isQuestionAvailable(this.questions.get(i), this.isOfflineSession, this)) {
                break;
            }
        }
        return i;
    }

    // Visible content size as a percentage of the HTML page height
    int getContentPercent(boolean primary) {
        int height;
        int width;
        if (primary) {
            height = primaryWebView.getHeight();
            // A view that has not been laid out yet reports 0, so the size of the matching
            // alternate web view is used instead.
            if (height == 0) {
                height = altWebView.getHeight();
            }
            width = primaryWebView.getWidth();
            if (width == 0) {
                width = altWebView.getWidth();
            }
        } else {
            height = secondaryWebView.getHeight();
            if (height == 0) {
                height = altWebViewTwo.getHeight();
            }
            width = secondaryWebView.getWidth();
            if (width == 0) {
                width = altWebViewTwo.getWidth();
            }
        }
        // Portrait divides the view height, and landscape the width, by the HTML page height, then
        // rounds to a whole percent. Example: a height of 900 against an HTML height of 1200 gives
        // 75.
        return (int) Math.round((isPortrait ? (double) height : width) * 1.0 / sessionExtend.getHtmlHeight() * 100.0);
    }

    /**
     * Appends path directly, with no separator added.
     */
    public String buildUrl(String path) {
        return buildContentKey() + path;
    }

    /**
     * True only when the status tag equals Boolean true. A missing or false tag gives false.
     */
    protected boolean isStatusSet(WebView paramWebView) {
        boolean bool = false;
        if ((paramWebView != null) && (paramWebView.getTag(R.id.tag_status) != null) && (paramWebView.getTag(R.id.tag_status).equals(true))) {
            bool = true;
        }
        return bool;
    }

    void onAutoPlayCheck() {
        if (playState.mode != 1)
            return;
        refreshPlayback(false);
    }

    /**
     * Captures the drawing together with primaryWebView and backIcon. saveSignatureWithoutWebView
     * captures it without the web view. Both always use the primary set, whatever audioEnabled is.
     */
    void saveSignature() {
        lastAnswer = paintView.captureViews(primaryWebView, backIcon);
        submitAnswer2(true);
    }

    boolean canShowResultButton() {
        return (this.sessionExtend.isCanCompleteType(this.isOfflineSession, this.sessionType)) && (this.sessionExtend.isDisplayResultButton());
    }

    /**
     * Registers the recording receiver before clearing isNavigating and refreshing the recording
     * UI. The service is notified only if a recording is still running.
     */
    void registerRecorderReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(RecorderService.getBroadcastAction(this));
        this.registerReceiver(getRecordingReceiver(), filter);
        this.isNavigating = false;
        this.updateRecordingUi();
        if (RecorderService.isRecording()) {
            Intent intent = new Intent(this, RecorderService.class);
            intent.putExtra("action_type", 4);
            this.startService(intent);
        }
    }

    /**
     * Titles are read from resources on the first call and then cached. Both enum names and the
     * fixed questionType keys are accepted. An unknown type is returned unchanged as its own
     * title.
     */
    String getQuestionTitle(final String questionId) {
        if (titleMap == null) {
            titleMap = new HashMap<String, String>();
            titleMap.put(QuestionType.SingleChoice.name(), getString(R.string.result_title_single_choice));
            titleMap.put(QuestionType.MultipleChoice.name(), getString(R.string.result_title_multiple_choice));
            titleMap.put(QuestionType.FillBlank.name(), getString(R.string.result_title_fill_blank));
            titleMap.put(QuestionType.OpenEnded.name(), getString(R.string.result_title_open_ended));
            titleMap.put("questionTypeDrawing", getString(R.string.result_title_drawing));
            titleMap.put("questionTypeRecording", getString(R.string.result_title_recording));
            titleMap.put("questionTypePage", getString(R.string.result_title_page));
            titleMap.put(QuestionType.Video.name(), getString(R.string.result_title_video));
            titleMap.put(QuestionType.Game.name(), getString(R.string.result_title_game));
        }
        return titleMap.containsKey(questionId) ? titleMap.get(questionId) : questionId;
    }

    void advancePage(int paramInt) {
        uploadNextFile(paramInt + 1);
    }

    /**
     * The loaded page must define window.$.contentRunTime.media, because the call is sent as a
     * javascript: URL.
     */
    void pauseMedia(WebView paramWebView) {
        paramWebView.loadUrl("javascript:window.$.contentRunTime.media.pause();");
    }

    /**
     * true selects mode 1, the PlayState default and the only mode in which onAutoPlayCheck
     * refreshes playback.
     */
    void setPlayMode(boolean paramBoolean) {
        playState.mode = (paramBoolean ? 1 : 2);
    }

    void onSubmitUploadClick() {
        if (!this.getBaseHelper().clickChecker.isFastClick(Integer.valueOf(R.id.imgUploadSubmitBtn))) {
            confirmImageSubmit();
        }
    }

    void saveSignatureWithoutWebView() {
        lastAnswer = paintView.captureViews(null, backIcon);
        submitAnswer2(true);
    }

    /**
     * False unless the session requires the SD-card check and the role may export SD-card answers;
     * in that case it follows isSDCard.
     */
    boolean isExportToSdCard() {
        return (sessionExtend.isNeedCheckSDCard() && RolePermissions.canAccess("exportSDCardAnswers")) ? sessionExtend.isSDCard() : false;
    }

    /**
     * After 5000 ms the layout is applied only if the overlay is still hidden at that moment. The
     * future is kept in scheduledTask.
     */
    void scheduleAutoSave() {
        scheduledTask = schedule(new Runnable() {
            @Override
            public void run() {
                if (isOverlayHidden())
                    applyLayout(true);
            }
        }, 5000L);
    }

    void showItem(int paramInt) {
        selectQuestion(paramInt, false);
    }

    void playMedia(WebView paramWebView) {
        paramWebView.loadUrl("javascript:window.$.contentRunTime.media.play();");
    }

    /**
     * State 2 is set first and changes to 1 only when the answer has non-empty content. The answer
     * value is then kept in firstPageData or pendingExtra, depending on the active set. On any
     * exception, loading is hidden and onCheckResult is not reached. hideLoading also runs on the
     * normal path.
     */
    void loadQuestionData(String paramString) {
        if (this.currentQuestion2 != null) {
            if (this.audioEnabled) {
                setNavigationState(2);
            } else {
                setSecondNavigationState(2);
            }

            try {
                AnswerData localAnswerData = this.currentQuestion2.getAnswer();
                boolean bool = false;
                Object answerValue = null;
                if ((localAnswerData != null) && (!localAnswerData.getContent().equals(""))) {
                    answerValue = localAnswerData.getValue();
                    bool = true;
                }
                if (this.audioEnabled) {
                    setNavigationState(bool ? 1 : 2);
                    this.firstPageData = answerValue;
                } else {
                    setSecondNavigationState(bool ? 1 : 2);
                    this.pendingExtra = answerValue;
                }
                onCheckResult(bool, answerValue);
            } catch (Exception localException) {
                getBaseHelper().dismissProgress();
            } catch (Throwable throwable) {
                getBaseHelper().dismissProgress();
                throw throwable;
            }
        }
        getBaseHelper().dismissProgress();
    }

    void setIndicatorVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.INVISIBLE;
        questionIndexLayout.setVisibility(visibility);
    }

    void onResumeCheck() {
        if (!this.isOverlayHidden()) {
            return;
        }

        cancelAutoAdvance();
        submitIfNotDone(!this.busyFlag);
    }

    /**
     * Built once and returned as the cached list itself, so any change a caller makes persists for
     * later calls.
     */
    List<String> getSupportedTypes() {
        if (this.pendingUrls == null) {
            this.pendingUrls = new ArrayList<String>();
            this.pendingUrls.add(QuestionType.SingleChoice.name());
            this.pendingUrls.add(QuestionType.MultipleChoice.name());
            this.pendingUrls.add(QuestionType.FillBlank.name());
        }
        return this.pendingUrls;
    }

    boolean isCustomMode() {
        return this.goBackType == 7;
    }

    void openSessionList() {
        ActivityStart.StartSessionListActivity(this,
                userInfo.getId(),
                LoginHelper.getListType(userInfo.getRoles()),
                userInfo.getUserName(),
                userInfo.getPassword(),
                userInfo.getSchoolId(),
                userInfo.getFirstRole());
    }

    /**
     * When navigation is disabled, the state is forced to 1 whatever is passed.
     */
    void setNavigationState(int paramInt) {
        firstPageState = canInteract() ? paramInt : 1;
    }

    // Blanks the page in place, so the old content is not shown while the next url loads.
    void clearWebContent(WebView paramWebView) {
        paramWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
    }

    /**
     * When an answer exists, its image goes to the active preview, state 1 is set and the stored
     * data field is set to null. Without an answer, state stays 2 and updateOverlay gets false.
     */
    void loadImageData(String paramString) {
        ImageLoader imageLoader2;
        ImageView backIcon2;
        if (audioEnabled) {
            imageLoader2 = this.imageLoader;
            backIcon2 = this.backIcon;
        } else {
            imageLoader2 = this.imageLoader;
            backIcon2 = this.bottomPreview;
        }
        imageLoader2.displayImage("", backIcon2);

        if (this.currentQuestion2 != null) {
            if (this.audioEnabled) {
                setNavigationState(2);
            } else {
                setSecondNavigationState(2);
            }
            try {
                AnswerData localAnswerData = this.currentQuestion2.getAnswer();
                boolean bool;
                if (localAnswerData != null) {
                    if (this.audioEnabled) {
                        ImageLoader imageLoader22 = this.imageLoader;
                        String imageUrl = AppUtils.toImageUrl(localAnswerData.getImagePath());
                        imageLoader22.displayImage(imageUrl, this.backIcon);
                    } else {
                        ImageLoader imageLoader22 = this.imageLoader;
                        String imageUrl = AppUtils.toImageUrl(localAnswerData.getImagePath());
                        imageLoader22.displayImage(imageUrl, this.bottomPreview);
                    }
                    bool = true;
                    updatePaintVisibility(false);
                    if (this.audioEnabled) {
                        setNavigationState(bool ? 1 : 2);
                        this.firstPageData = null;
                    } else {
                        setSecondNavigationState(bool ? 1 : 2);
                        this.pendingExtra = null;
                    }
                } else {
                    bool = false;
                }
                updateOverlay(bool, null);
            } catch (Exception localException) {
                getBaseHelper().dismissProgress();
            } catch (Throwable throwable) {
                getBaseHelper().dismissProgress();
                throw throwable;
            }
        }
        getBaseHelper().dismissProgress();
    }

    /**
     * Expanding cancels any pending hide before the menu opens. Collapsing schedules a hide only
     * when auto-hide is enabled.
     */
    void toggleMenu(boolean expanded) {
        if (expanded) {
            cancelAutoAdvance();
            updateMenuState(false);
            onToolbarShown();
        } else {
            if (canHideNavigationBar()) {
                scheduleAutoSave();
            }
            onToolbarHidden();
            updateMenuState(true);
        }
    }

    void onPauseHook() {
    }
    RelativeLayout frameLayout;
    View standbyOverlayView;
    RelativeLayout secondaryContentLayout;
    View standbyLeftArrow;
    RelativeLayout secondaryFrameLayout;
    View secondaryLeftArrow;
    View alternateView;
    View secondaryOverlayView;
    View standbySecondaryOverlayView;
    View standbySecondaryLeftArrow;
    ProgressBar primaryProgressBar;
    RelativeLayout standbyFrameLayout;
    RelativeLayout standbyContentLayout;
    ImageView imageButton;
    Animation showAnim;
    View closeButton;
    boolean hubRestore;
    private boolean destroyed;
    private String savedText;

    List<Question2> buildQuestionList() {
        List<Question2> list = new ArrayList<Question2>();
        if (questions != null) {
            List<String> types = getSupportedTypes();
            for (int i = 0; i < questions.size(); i++) {
                Question2 q = questions.get(i);
                if (isAnswered(q, types)) {
                    q.setNumber(String.valueOf(i + 1));
                    q.setParentIndex(i);
                    list.add(q);
                }
                List<Question2> sub = q.getChildren();
                if (sub.size() > 0) {
                    for (int j = 0; j < sub.size(); j++) {
                        Question2 q3 = sub.get(j);
                        if (isAnswered(q3, types)) {
                            q3.setNumber((i + 1) + "." + (j + 1));
                            q3.setParentIndex(i);
                            list.add(q3);
                        }
                    }
                }
            }
        }
        return list;
    }

    boolean isSideViewShown() {
        return isDrawerLayoutInUse() ? ((FullDrawerLayout) drawerLayout).isDrawerOpen(slidingMenuItem) : slidingMenuItem.getVisibility() == View.VISIBLE;
    }

    void stopRecorder() {
        if (soundRecorder != null) soundRecorder.stopPlayer();
    }

    void setSecondNavigationState(int readFlag) {
        pageFlag = canInteract() ? readFlag : 1;
    }

    void showWarningDialog(final String msg) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (!msg.equals("")) {
                    disconnectHubAndSocket();
                    try {
                        if (!isFinishing()) {
                            AppAlertDialog builder = new AppAlertDialog(SessionContentV3Activity.this);
                            builder.setTitle("Warning");
                            builder.setCancelable(false);
                            builder.setMessage(msg);
                            builder.setPositiveButton(R.string.operation_close, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    hideAllOverlays();
                                }
                            });
                            AlertDialog dialog = builder.create();
                            AppUtils.beforeDialogShow(dialog.getWindow());
                            dialog.show();
                            AppUtils.afterDialogShow(dialog.getWindow());
                            AppUtils.finishDialogShow(dialog.getWindow());
                        }
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    void submitAnswer2(boolean skip) {
        JSONObject json = new JSONObject();
        final Boolean result[] = new Boolean[1];
        try {
            json.put("studentId", RolePermissions.getCurrentUserId());
            json.put("questionId", currentQuestion2.getId());

            QuestionType qt = Enum.valueOf(QuestionType.class, currentQuestion2.getType());
            json.put("sessionId", sessionId);
            if (qt.equals(QuestionType.PaintIn) || qt.equals(QuestionType.PaintOut)) {
                json.put("answerMedia", lastAnswer);
                json.put("answerContent", "");
            } else {
                json.put("answerContent", answerContent);
                if (!skip) {
                    result[0] = answerContent.equalsIgnoreCase(correctAnswer);
                    json.put("isCorrect", result[0]);
                }
            }
        } catch (Exception e) {
            getBaseHelper().reportError();
        }
        StringEntity content = null;
        try {
            content = new StringEntity(json.toString(), "UTF-8");
        } catch (Exception e) {
            getBaseHelper().reportError();
        }
        getBaseHelper().showLoading("", getString(R.string.action_waiting));
        String url = getBaseHelper().baseUrl + "api/answer";
        getBaseHelper().createRequestBuilder(getOrLoadCookieStore()).post(this, url,
            content, "application/json", new SessionResponseHandler(this, result[0]));
    }

    void onAutoSaveTick() {
        scheduleAutoSave();
    }

    void onStartHook() {
    }

    boolean isDrawerLayoutInUse() {
        return drawerLayout != null && (drawerLayout instanceof FullDrawerLayout);
    }

    void finishRecording() {
        if (soundRecorder != null) soundRecorder.stopAll();
        updateRecordingUi2();
    }

    void showImageDialog(int p) {
        if (p >= 0 && p < imgUploadImgLayout.getChildCount()) {
            Object data = imgUploadImgLayout.getChildAt(p).getTag();
            if (!isNotAnswer(data)) {
                try {
                    if (activeDialog != null) activeDialog.dismiss();
                    activeDialog = new AlertDialog.Builder(SessionContentV3Activity.this, R.style.Dialog_NotTitle).create();
                    Window window = activeDialog.getWindow();
                    AppUtils.beforeDialogShow(window);
                    window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    window.getAttributes().windowAnimations = R.style.Dialog_NotTitle;
                    activeDialog.show();
                    AppUtils.afterDialogShow(window);
                    AppUtils.finishDialogShow(window);
                    activeDialog.setCancelable(true);
                    activeDialog.setCanceledOnTouchOutside(false);
                    activeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (activeDialog == dialog) activeDialog = null;
                        }
                    });
                    activeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (activeDialog == dialog) activeDialog = null;
                        }
                    });
                    activeDialog.setContentView(R.layout.img_show);
                    window.findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            activeDialog.dismiss();
                        }
                    });
                    final WindowManager.LayoutParams lp = window.getAttributes();
                    Point point = AppUtils.getScreenSize(SessionContentV3Activity.this);
                    if (!isPortrait) {
                        lp.width = Math.max(point.x, point.y);
                        lp.height = Math.min(point.x, point.y);
                    } else {
                        lp.height = Math.max(point.x, point.y);
                        lp.width = Math.min(point.x, point.y);
                    }
                    displayImage((RecordItem) data, (ImageView) window.findViewById(R.id.imgBody), Math.max(lp.width, lp.height), -1, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            hideProgressBar();
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            hideProgressBar();
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                        }
                    });
                    activeDialog.getWindow().setAttributes(lp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    void notifyQuestionReceived(String id) {
        if (hubConnection != null && hubProxy != null) {
            hubProxy.invoke("StudentReceivedQuestion", sessionId, id).done(
                    new Action<Void>() {
                        @Override
                        public void run(Void aVoid) throws Exception {
                        }
                    }
            ).onError(new ErrorCallback() {
                @Override
                public void onError(Throwable error) {
                }
            });
        }
    }

    void setRecorderState(boolean start) {
        recorderState.state = start ? 1 : 2;
        updateRecordingUi();
    }

    void onBackAction() {
        confirmExit();
    }

    void onResumeHook() {
    }

    void refreshQuestions() {
        setOverlayVisible(false);
        if (answerList != null && answerList.getCount() > 0) {
            showItem(findNextValidIndex(-1));
        } else {
            getBaseHelper().dismissProgress();
        }
    }

    void showPrimaryView() {
        progressView.setVisibility(View.VISIBLE);
        alternateView.setVisibility(View.GONE);
        setFullscreen(true);
    }

    void sendQuestionReceived(String id) {
        if (socketClient != null && socketClient.f()) {
            RpcRequest rpcRequest = new RpcRequest();
            rpcRequest.setMethod("StudentReceivedQuestion");
            rpcRequest.setParams(new String[] {sessionId, id});
            try {
                socketClient.a(toPrettyJson(rpcRequest).getBytes());
            } catch (Exception e) {
            }
        }
    }

    void updateNavigationButtons(boolean navigating) {
        int paintMode = 0;
        if (!navigating) {
            int a2 = attemptCount - 1;
            if (a2 < 0) a2 = 0;
            HashMap<String, Question2> map = buildPageMap(currentIndex - 1, a2);
            String url2 = "", url3 = "";
            Question2 q2 = null, q3 = null;
            if (map.containsKey(currentUrl2)) {
                q2 = map.get(currentUrl2);
                url2 = (String) buildQuestionParams(q2).get(urlKey);
            }
            if (map.containsKey(primaryPageKey)) {
                q3 = map.get(primaryPageKey);
                url3 = (String) buildQuestionParams(q3).get(urlKey);
            }

            if (audioEnabled) {
                if (url2 == null || "".equals(url2) || !isSameUrl(altWebView, url2) || mainSecondaryClient.loading) {
                    navigating = true;
                }
                if (navigating) {
                    paintMode = 0;
                } else {
                    QuestionType qt = Enum.valueOf(QuestionType.class, q2.getType());
                    paintMode = (QuestionType.PaintOut != qt) ? 0 : 1;
                }

            } else {
                if (url3 == null || "".equals(url3) || !isSameUrl(altWebViewTwo, url3) || fallbackWebClient.loading) {
                    navigating = true;
                }
                if (navigating) {
                    paintMode = 0;
                } else {
                    QuestionType qt = Enum.valueOf(QuestionType.class, q3.getType());
                    paintMode = (QuestionType.PaintOut != qt) ? 0 : 1;
                }
            }
        }

        RelativeLayout swv = audioEnabled ? contentLayout : subBottomWebViewFullLayout;

        ViewGroup awv, butLay;
        butLay = (ViewGroup) swv.getParent();
        awv = (ViewGroup) butLay.getChildAt(0);
        butLay = (ViewGroup) butLay.getChildAt(1);
        (butLay.getChildAt(1)).setVisibility(View.INVISIBLE);
        (butLay.getChildAt(1)).setTag(View.INVISIBLE);
        View task = ((ViewGroup) awv.getChildAt(0)).getChildAt(1);
        View skip = ((ViewGroup) awv.getChildAt(0)).getChildAt(2);
        if (!navigating) {
            (awv.getChildAt(1)).setVisibility(View.INVISIBLE);
            (awv.getChildAt(1)).setTag(View.INVISIBLE);
            task.setVisibility(paintMode != 0 ? View.VISIBLE : View.GONE);
            skip.setVisibility(paintMode == 0 ? View.GONE : View.VISIBLE);
        } else {                        // when navigating hide options
            (awv.getChildAt(1)).setVisibility(View.VISIBLE);
            (awv.getChildAt(1)).setTag(View.VISIBLE);
            task.setVisibility(View.GONE);
            skip.setVisibility(View.GONE);

        }
    }

    void restoreFullscreen() {
        setFullscreen(false);
    }

    HttpHelper getHelper() {
        if (cacheLoader == null) cacheLoader = new HttpHelper(this);
        return cacheLoader;
    }

    void loadContents() {
        String link = String.format(getBaseHelper().baseUrl + "api/app/session/%1$s/Contents", this.sessionId);
        ApiClient client = getBaseHelper().createRequestBuilder(getOrLoadCookieStore());
        client.addHeader("userId", RolePermissions.getCurrentUserId());
        client.get(link, new ProgressCallback() {

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    String str = new String(bytes);
                    GsonBuilder gb = new GsonBuilder();
                    gb.excludeFieldsWithoutExposeAnnotation();
                    Gson gson = gb.create();
                    questions = gson.fromJson(str, new TypeToken<List<Question2>>() {
                    }.getType());
                    if (!RolePermissions.canAccess("questionRecordSubmit") && questions != null &&
                            questions.size() > 0) {
                        for (Question2 q : questions) {
                            q.setRecordType("Nothing");
                        }
                    }
                    showInteractiveLayout();
                    if (!sessionType.equals("Interactive")) {
                        answerList.clear();
                        answerList.addAll(questions);
                        refreshQuestions();
                    } else {
                        getBaseHelper().dismissProgress();
                    }
                } catch (Exception E) {
                    getBaseHelper().dismissProgress();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] errorResponse, Throwable e) {
                try {
                    String json = new String(errorResponse);
                    String message = new JSONObject(json).getString("message");
                    getBaseHelper().postAlert(getString(R.string.dialog_sorry), message);
                } catch (Exception ex) {
                    getBaseHelper().dismissProgress();
                    getBaseHelper().showRequestErrorQuietly(i);
                } finally {
                    getBaseHelper().dismissProgress();
                }
            }

            @Override
            public void onProgress(float p) {
            }
        });
    }

    void swapWebViews() {
        if (audioEnabled) {
            WebView wv1 = primaryWebView;
            primaryWebView = altWebView;
            primaryWebView.setTag(R.id.tag_status, true);
            altWebView = wv1;
            altWebView.setTag(R.id.tag_status, false);
            PageLoadClient fw = primaryWebClient;
            primaryWebClient = mainSecondaryClient;
            mainSecondaryClient = fw;
            RelativeLayout rv = mainWebViewFullLayout;
            mainWebViewFullLayout = mainBottomWebViewFullLayout;
            mainBottomWebViewFullLayout = rv;
            rv = frameLayout;
            frameLayout = standbyFrameLayout;
            standbyFrameLayout = rv;
            View awv = leftArrow;
            leftArrow = standbyLeftArrow;
            standbyLeftArrow = awv;
            awv = overlayView;
            overlayView = standbyOverlayView;
            standbyOverlayView = awv;

        } else {
            WebView wv1 = secondaryWebView;
            secondaryWebView = altWebViewTwo;
            secondaryWebView.setTag(R.id.tag_status, true);
            altWebViewTwo = wv1;
            altWebViewTwo.setTag(R.id.tag_status, false);
            PageLoadClient fw = secondaryWebClient;
            secondaryWebClient = fallbackWebClient;
            fallbackWebClient = fw;
            RelativeLayout rv = subBottomWebViewFullLayout;
            subBottomWebViewFullLayout = bottomBar2;
            bottomBar2 = rv;
            rv = secondaryFrameLayout;
            secondaryFrameLayout = contentFrame;
            contentFrame = rv;
            View awv = secondaryLeftArrow;
            secondaryLeftArrow = standbySecondaryLeftArrow;
            standbySecondaryLeftArrow = awv;
            awv = secondaryOverlayView;
            secondaryOverlayView = standbySecondaryOverlayView;
            standbySecondaryOverlayView = awv;
        }
    }

    @Override
    public void offlineStatusChange() {
        final List cookies = getOrLoadCookieStore().getCookies();
        AppUtils.refreshCookies(SessionContentV3Activity.this, cookies, new AppUtils.Callback() {
                    @Override
                    public void onComplete() {
                        storeCookies(cookies);
                        loadSessionSettings();
                        canPlayAudio();
                        if (answerList != null) answerList.refresh();
                    }
                }
        );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            hideAllOverlays();
        }
        getImagePicker().onActivityResult(requestCode, resultCode, data);
        getFilePicker().handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!autoAdvance) InitImpl();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        autoAdvance = false;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        try {
            if (progressDialog != null) progressDialog.dismiss();
        } catch (Exception e) {
        }
        destroyed = true;
        disconnectSocket();
        if (wakeLock != null) wakeLock.release();
        paintView.releasePages();
        overlayPaintView.releasePages();
        paintView2.releasePages();
        System.gc();
        super.onDestroy();
        openRecordingFile();
        try {
            unregisterReceiver(getRecordingReceiver());
            unregisterReceiver(connectivityReceiver);
        } catch (Exception e) {
        }
        try {
            if (receiver != null) unregisterReceiver(receiver);
        } catch (Exception e) {
        }
        if (primaryWebClient != null) primaryWebClient.resetTimer(false);
        if (secondaryWebClient != null) secondaryWebClient.resetTimer(false);
        if (primaryWebView != null) {
            clearWebContent(primaryWebView);
            primaryWebView.loadUrl("");
            primaryWebView.setTag(R.id.tag_url, "");
            primaryWebView.clearCache(true);
        }
        if (altWebView != null) {
            clearWebContent(altWebView);
            altWebView.loadUrl("");
            altWebView.setTag(R.id.tag_url, "");
            altWebView.clearCache(true);
        }
        if (secondaryWebView != null) {
            clearWebContent(secondaryWebView);
            secondaryWebView.loadUrl("");
            secondaryWebView.setTag(R.id.tag_url, "");
            secondaryWebView.clearCache(true);
        }
        if (altWebViewTwo != null) {
            clearWebContent(altWebViewTwo);
            altWebViewTwo.loadUrl("");
            altWebViewTwo.setTag(R.id.tag_url, "");
            altWebViewTwo.clearCache(true);
        }
        hideDialogs();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (isSideViewShown()) setFullscreen(false);
                else {
                    confirmExit();
                }
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        startRecorderService();
        super.onPause();
        answerLocked = false;
    }
    ImageButton playButton;
    View drawerPanel;
    View sideMenuView;
    TextView currentIndexText;
    ImageView editIcon;
    View progressPanel;
    Animation slideInLeftAnimation;
    ImageView headerImage;
    Animation slideOutLeftAnimation;
    Animation slideInTopAnimation;
    Animation slideInRightAnimation;
    Animation slideOutTopAnimation;
    RelativeLayout blankLayout;
    Animation slideOutRightAnimation;
    Animation slideInBottomAnimation;
    Animation scaleInAnimation;
    View dimOverlay2;
    Animation slideOutBottomAnimation;
    View dimOverlay3;
    Animation scaleOutAnimation;
    ViewGroup containerLayout;
    private final Handler handler = new Handler();
    Integer lastIndex;

    @Override
    protected void onResume() {
        registerRecorderReceiver();
        super.onResume();
        answerLocked = true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplied every time focus returns, and only on API 19+, where immersive mode exists.
        if (hasFocus && Build.VERSION.SDK_INT >= 19) {
            AppUtils.applyImmersiveMode(getWindow());
        }
    }

    /**
     * audioEnabled picks the active side. When true it uses currentQuestion with firstPageState
     * and firstPageData; when false it uses secondaryQuestion with pageFlag and pendingExtra.
     * paintVisible hides both question paint views and shows paintView2. Otherwise a question
     * paint view is shown only for PaintIn and PaintOut.
     */
    void updateViewState(boolean paintVisible) {
        QuestionType questionType;
        if (audioEnabled) {
            if (currentQuestion == null) {
                questionType = null;
            } else {
                currentQuestion.getMarked().booleanValue();
                // valueOf throws IllegalArgumentException for a type string that matches no
                // QuestionType constant.
                questionType = QuestionType.valueOf(currentQuestion.getType());
            }
        } else {
            if (secondaryQuestion == null) {
                questionType = null;
            } else {
                secondaryQuestion.getMarked().booleanValue();
                questionType = QuestionType.valueOf(secondaryQuestion.getType());
            }
        }
        if (paintVisible) {
            updateToolbarVisibility(true);
            paintView.setVisibility(View.GONE);
            overlayPaintView.setVisibility(View.GONE);
            // This reads currentQuestion2, not the question chosen above.
            updatePaintVisibility(false);
            updateButtonsState(false);
        } else {
            updateToolbarVisibility(false);
            paintView.setVisibility(View.GONE);
            overlayPaintView.setVisibility(View.GONE);
            // With no active question the buttons are enabled. With one, its stored check state (1
            // means checked) is passed to onCheckResult.
            if (questionType != null) {
                if (questionType.equals(QuestionType.PaintIn) || questionType.equals(QuestionType.PaintOut)) {
                    updateToolbarVisibility(true);
                    if (audioEnabled) {
                        paintView.setVisibility(View.VISIBLE);
                        overlayPaintView.setVisibility(View.GONE);
                    } else {
                        paintView.setVisibility(View.GONE);
                        overlayPaintView.setVisibility(View.VISIBLE);
                    }
                }
                boolean checked;
                if (audioEnabled) {
                    checked = firstPageState == 1;
                } else {
                    checked = pageFlag == 1;
                }
                onCheckResult(checked, audioEnabled ? firstPageData : pendingExtra);
            } else {
                updateButtonsState(true);
            }
        }
        paintView2.setVisibility(paintVisible ? View.VISIBLE : View.GONE);
        setToggleSelected(paintVisible);
    }

    /**
     * Case-insensitive, so a path containing "/SHARE/" matches. A null or empty url gives false.
     */
    boolean isShareUrl(String url) {
        return !TextUtils.isEmpty(url) && url.toLowerCase().contains("/share/");
    }

    void clearLoadingState() {
        setFullscreen(false);
    }

    /**
     * Created once and reused, because unregistering must pass the same instance that was
     * registered.
     */
    RecordingReceiver getRecordingReceiver() {
        if (recordingReceiver == null) {
            recordingReceiver = new RecordingReceiver();
        }
        return recordingReceiver;
    }

    void finishSessionFlow() {
        loadContents();
    }

    /**
     * Percent sizes apply only when the frame's params come from the percent layout. Otherwise the
     * frame keeps its size. The percent strings follow isPortrait.
     */
    void applyHtmlSize() {
        ViewGroup.LayoutParams params = frameContainer.getLayoutParams();
        if (params != null && params instanceof PercentLayoutHelper.b) {
            PercentLayoutHelper.a(
                    sessionExtend.getHtmlWidthPercentStr(isPortrait), sessionExtend.getHtmlHeightPercentStr(isPortrait),
                    ((PercentLayoutHelper.b) params).a());
            frameContainer.requestLayout();
        }
    }

    // Drops the given id and every id queued before it.
    void removeFromQuestionOrder(String questionId) {
        // Every other access to pendingLogs has to lock the same list for this rewrite to be seen
        // whole.
        synchronized (pendingLogs) {
            if (pendingLogs.size() <= 0 || questionId == null) {
                return;
            }
            int index = pendingLogs.indexOf(questionId);
            if (index < 0) {
                return;
            }
            // Example: with [a, b, c, d], "b" leaves [c, d] and "d" empties the list. indexOf
            // finds the first match, so [a, b, a] with "a" leaves [b, a]. A null or unknown id
            // leaves the list unchanged.
            if (index != pendingLogs.size() - 1) {
                List<String> remaining = new ArrayList<String>();
                for (int i = index + 1; i < pendingLogs.size(); i++) {
                    remaining.add(pendingLogs.get(i));
                }
                pendingLogs.clear();
                pendingLogs.addAll(remaining);
                remaining.clear();
            } else {
                pendingLogs.clear();
            }
        }
    }

    void setToggleSelected(boolean selected) {
        footerView2.setSelected(selected);
        ((ViewGroup) footerView2).getChildAt(0).setSelected(selected);
    }

    void hideLoadingState() {
        setFullscreen(false);
    }

    /**
     * Returns one entry per type key, in the order of getQuestionTypeNames(). Questions whose key
     * is outside that list are not counted, and a key with no questions gets no entry. Example:
     * three questions of one key, one answered, give total 3 and completed 1.
     */
    List<RequestBuilder.QuestionCount> buildQuestionCounts() {
        List<RequestBuilder.QuestionCount> result = new ArrayList<RequestBuilder.QuestionCount>();
        if (questions != null) {
            List<String> accepted = getQuestionTypeNames();
            List<String> pending = getSupportedTypes();
            Map<String, RequestBuilder.QuestionCount> countMap = new HashMap<String, RequestBuilder.QuestionCount>();
            for (Question2 question : questions) {
                boolean custom = question.isCustom();
                String typeKey = questionTypeKey(QuestionType.valueOf(question.getType()), custom);
                if (accepted.contains(typeKey)) {
                    RequestBuilder.QuestionCount entry;
                    if (!countMap.containsKey(typeKey)) {
                        entry = new RequestBuilder.QuestionCount();
                        entry.label = getQuestionTitle(typeKey);
                        entry.completed = 0;
                        entry.total = 0;
                        countMap.put(typeKey, entry);
                    } else {
                        entry = countMap.get(typeKey);
                    }
                    entry.total++;
                    // For keys in getSupportedTypes(), completion means the answer's flag is
                    // Boolean true. A null answer or flag counts as not completed. Other keys use
                    // isCustomAnswered() for custom questions and isAnswered() otherwise.
                    if (pending.contains(typeKey)) {
                        AnswerData2 answerData = question.getAnswer();
                        if (answerData == null) {
                            // The continue skips only completed++; total was already incremented.
                            continue;
                        }
                        Object flag = answerData.getFlag();
                        // The cast requires the flag to be a Boolean; any other type throws
                        // ClassCastException.
                        if (flag == null || !((Boolean) flag).booleanValue()) {
                            continue;
                        }
                    } else {
                        if (custom) {
                            if (!question.isCustomAnswered()) {
                                continue;
                            }
                        } else if (!question.isAnswered()) {
                            continue;
                        }
                    }
                    entry.completed++;
                }
            }
            for (String key : accepted) {
                if (countMap.containsKey(key)) {
                    result.add(countMap.get(key));
                }
            }
        }
        return result;
    }

    void resetAndLoad() {
        scheduleAutoSave();
        dismissSubmitState();
        setQuestionVisibility(true, false);
        layoutLeftPointer();
        updateFileList();
    }

    /**
     * scrollHeight is how far the content overflows the viewport, forced to 0 while scrollView has
     * no height yet. Example: child 1500 and viewport 1000 give 500. Up is enabled for any scrollY
     * other than 0, and down while 1500 > scrollY + 1000, so at scrollY 500 down is off. With both
     * buttons off the panel goes INVISIBLE and keeps its space.
     */
    void updateScrollButtons() {
        int vHeight = scrollView.getHeight();
        int scrollHeight = vHeight > 0 ? scrollView.getChildAt(0).getHeight() - scrollView.getHeight() : 0;
        int scrollY = scrollView.getScrollY();
        scrollView.measure(0, 0);
        setNavButtonState(scrollHeight > 0 && scrollY != 0, playButton);
        setNavButtonState(scrollHeight > 0 && scrollView.getChildAt(0).getHeight() > scrollY + scrollView.getHeight(), scrollDownButton);
        ViewGroup panel = contentContainer;
        panel.setVisibility(!playButton.isEnabled() && !scrollDownButton.isEnabled()
                ? View.INVISIBLE : View.VISIBLE);
    }

    void showMessage(String message) {
        if (isAppVisible()) {
            getBaseHelper().showToast(message, 0);
        }
    }

    /**
     * tabPrimary and loadingView are always selected oppositely. Each must be a ViewGroup with a
     * first child.
     */
    void setTabSelection(boolean primary) {
        tabPrimary.setSelected(primary);
        ((ViewGroup) tabPrimary).getChildAt(0).setSelected(primary);
        loadingView.setSelected(!primary);
        ((ViewGroup) loadingView).getChildAt(0).setSelected(!primary);
    }

    void onEmptyHook2() {
    }

    void captureSnapshot() {
        lastAnswer = overlayPaintView.captureViews(secondaryWebView, bottomPreview);
        submitAnswer2(true);
    }

    void resetAndLoadPaint() {
        scheduleAutoSave();
        dismissSubmitState();
        setQuestionVisibility(true, false);
        layoutRightPointer();
        updateImageList();
    }

    boolean canPlayAudio() {
        return false;
    }

    void notifyQuestionChanged(String selectedId) {
        if (isCheckMarkEnabled()) {
            answerList.markChecked(selectedId);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the layout stable. titleText and displayNameView show
     * exactly when the tabs are hidden. setSelected(true) is what lets a marquee TextView scroll.
     */
    void updateToolbarVisibility(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.INVISIBLE;
        loadingView.setVisibility(visibility);
        tabPrimary.setVisibility(visibility);
        extraPanel.setVisibility(visibility);
        dimOverlay.setAlpha(visible ? 0.f : 1.f);
        if (titleText != null) {
            titleText.setVisibility(tabPrimary.getVisibility() != View.VISIBLE ? View.VISIBLE : View.INVISIBLE);
            titleText.setSelected(true);
        }
        displayNameView.setVisibility(tabPrimary.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Acts only when recorderState.state is 1; any other state returns with nothing changed.
     */
    void hideProgressIfIdle() {
        if (recorderState.state != 1) {
            return;
        }
        resetPaint(false);
    }

    void captureBlankSnapshot() {
        lastAnswer = overlayPaintView.captureViews(null, bottomPreview);
        submitAnswer2(true);
    }

    void resetAndLoadHtml() {
        scheduleAutoSave();
        dismissSubmitState();
        buildRecordKey();
        setQuestionVisibility(true, false);
        positionPaintToolbar();
        updateRecordingUi();
    }

    /**
     * Each child of fileContainer is a slot. Slot i shows images.get(i) or is cleared, and items
     * beyond the child count are not shown. The tag holds the RecordItem shown, so text is
     * rewritten only when the id in that slot changes. A blank item enables bodyGroup.
     * fileEmptyState is enabled only when editable and some slot is empty.
     */
    void updateFileList() {
        List<RecordItem> images = getCurrentImages();
        boolean editable = canProceedToNext();
        Math.max(docIcon.getHeight(), docIcon.getWidth());
        boolean hasBlankAvailable = false;
        boolean hasData = false;
        for (int i = 0; i < fileContainer.getChildCount(); i++) {
            View itemView = fileContainer.getChildAt(i);
            ImageView closeView = itemView.findViewById(R.id.fileClose);
            TextView textView = itemView.findViewById(R.id.fileBody);
            ImageView stateView = itemView.findViewById(R.id.fileLocal);
            stateView.setVisibility(View.INVISIBLE);
            closeView.setVisibility(View.INVISIBLE);
            textView.setVisibility(View.VISIBLE);
            if (i < images.size()) {
                RecordItem currentItem = images.get(i);
                RecordItem existingItem = (RecordItem) itemView.getTag();
                // currentItem.getId() must be non-null, since equals is called on it.
                if (existingItem == null || !currentItem.getId().equals(existingItem.getId())) {
                    itemView.setTag(currentItem);
                    textView.setText(currentItem.getName());
                }
                if (isBlankItem(currentItem)) {
                    stateView.setVisibility(View.VISIBLE);
                    closeView.setVisibility(View.VISIBLE);
                    hasData = true;
                } else if (editable) {
                    closeView.setVisibility(View.VISIBLE);
                }
            } else {
                itemView.setTag(null);
                textView.setText("");
                if (!editable) {
                    textView.setVisibility(View.INVISIBLE);
                }
                hasBlankAvailable = true;
            }
        }
        boolean updatedEmptyState = editable ? hasBlankAvailable : false;
        setGroupEnabled(bodyGroup, hasData);
        setGroupEnabled(fileEmptyState, updatedEmptyState);
    }

    void openFile(String localPath) {
        try {
            File file = new File(localPath);
            if (!file.exists() || file.length() <= 0) {
                return;
            }
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri;
            if (AppUtils.isSdCardExportEnabled()) {
                uri = MediaStoreDownloads.findOrCreateDownload(this, localPath, AppUtils.getSdCardPath(), true);
            } else if (Build.VERSION.SDK_INT >= 24) {
                // The authority must match the provider declared in the manifest: package name
                // plus ".fileprovider".
                uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(file);
            }
            intent.setDataAndType(uri, AppUtils.getMimeType(localPath));
            startActivity(intent);
        } catch (Exception e) {
        }

    }

    void showSubmitFailure(boolean success) {
        if (!success) {
            try {
                getBaseHelper().showToast(getString(R.string.answer_submit_failed), 0);
            } catch (Exception e) {
            }
        }
    }

    void submitIfReady() {
        if (!canProceedToNext()) {
            return;
        }
        submitRecording(false, true);
    }

    HttpHelper getHelper2() {
        if (helper == null) {
            helper = new HttpHelper(this);
        }
        return helper;
    }

    boolean isOverlayVisible() {
        return backView != null && backView.getVisibility() == View.VISIBLE && contentLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Uses the same slot scheme as updateFileList, but with images sized to the larger side of
     * backView. That side is 0 before layout. imageSubmitBtnLocal is enabled when any slot holds a
     * blank item. audioListContainer and imageLibBtnLocal are enabled only when editable and at least
     * one slot is empty.
     */
    void updateImageList() {
        List<RecordItem> images = getCurrentImages();
        boolean editable = canProceedToNext();
        int size = Math.max(backView.getHeight(), backView.getWidth());
        boolean hasAvailableBlank = false;
        boolean hasBlankSlot = false;
        boolean hasEmptySlot = false;
        for (int i = 0; i < imgUploadImgLayout.getChildCount(); i++) {
            View itemView = imgUploadImgLayout.getChildAt(i);
            ImageView closeView = itemView.findViewById(R.id.imgClose);
            ImageView imageView = itemView.findViewById(R.id.imgBody);
            ImageView stateView = itemView.findViewById(R.id.imgLocal);
            stateView.setVisibility(View.INVISIBLE);
            closeView.setVisibility(View.INVISIBLE);
            imageView.setVisibility(View.VISIBLE);
            if (i < images.size()) {
                RecordItem currentItem = images.get(i);
                RecordItem existingItem = (RecordItem) itemView.getTag();
                if (existingItem == null || !currentItem.getId().equals(existingItem.getId())) {
                    itemView.setTag(currentItem);
                    displayImage(currentItem, imageView, size, R.drawable.shape_rectangle_dash, null);
                }
                if (isBlankItem(currentItem)) {
                    stateView.setVisibility(View.VISIBLE);
                    closeView.setVisibility(View.VISIBLE);
                    hasAvailableBlank = false;
                    hasBlankSlot = true;
                } else {
                    if (editable) {
                        closeView.setVisibility(View.VISIBLE);
                    }
                    hasAvailableBlank = false;
                }
            } else {
                itemView.setTag(null);
                hasAvailableBlank = false;
                displayImage(null, imageView, size, R.drawable.shape_rectangle_dash, null);
                if (!editable) {
                    imageView.setVisibility(View.INVISIBLE);
                }
                hasEmptySlot = true;
            }
        }
        if (editable) {
            hasAvailableBlank = hasEmptySlot;
        }
        setGroupEnabled(imageSubmitBtnLocal, hasBlankSlot);
        setGroupEnabled(audioListContainer, hasAvailableBlank);
        setGroupEnabled(imageLibBtnLocal, hasAvailableBlank);
    }

    /**
     * When hidden is true the paint tools show and the edit icon hides; false reverses this.
     * paintInIndicator is visible only for PaintOut. Any other type returns before the other views
     * are touched.
     */
    void updatePaintVisibility(boolean hidden) {
        QuestionType qType = QuestionType.valueOf(currentQuestion2.getType());
        if (hidden) {
            switch (qType) {
                case PaintIn:
                    paintInIndicator.setVisibility(View.GONE);
                    break;
                case PaintOut:
                    paintInIndicator.setVisibility(View.VISIBLE);
                    break;
                default:
                    return;
            }
            editIcon.setVisibility(View.GONE);
            paintToolsLayout.setVisibility(View.VISIBLE);
            paintView.hidden = true;
            overlayPaintView.hidden = true;
        } else {
            switch (qType) {
                case PaintIn:
                    paintInIndicator.setVisibility(View.GONE);
                    break;
                case PaintOut:
                    paintInIndicator.setVisibility(View.VISIBLE);
                    break;
                default:
                    return;
            }
            editIcon.setVisibility(View.VISIBLE);
            paintToolsLayout.setVisibility(View.GONE);
            paintView.hidden = false;
            overlayPaintView.hidden = false;
        }
    }

    void onPreparedEmpty() {

    }

    void hideAllOverlays() {
        finishOrContinue(false, false, false, false);
    }

    // True when the current documentation question holds a file that is not a PDF.
    boolean isNonPdfDocument() {
        // Content is JSON with DocumentName and FileExtension. The extension is appended only when
        // the name does not already end with it, compared case-insensitively. Example: "Report"
        // with "PDF" becomes "Report.PDF" and gives false, while "notes.docx" gives true.
        if (!documentMode || currentQuestion2 == null || !QuestionType.valueOf(currentQuestion2.getType()).equals(QuestionType.Documentation)) {
            return false;
        }
        String displayName = "";
        try {
            JSONObject answer = new JSONObject(currentQuestion2.getContent());
            displayName = answer.getString("DocumentName");
            String ext = answer.getString("FileExtension");
            if (!TextUtils.isEmpty(ext) && !displayName.toLowerCase().endsWith("." + ext.toLowerCase())) {
                displayName = displayName + "." + ext;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return !displayName.toLowerCase().endsWith(".pdf");
    }

    /**
     * Shows a 1-based position and the total, both 0 without questions. currentIndex 2 of 5 shows
     * "3" and "5", and the initial -1 shows 0.
     */
    void updateCounter() {
        int index = 0;
        int total = 0;
        if (questions != null && questions.size() > 0) {
            total = questions.size();
            index = currentIndex + 1;
        }
        currentIndexText.setText("" + index);
        hintText2.setText("" + total);
    }

    /**
     * While isConnected only paintView2 changes. Otherwise only the active side's paint view
     * changes, and only for PaintIn or PaintOut. Its hidden flag mirrors the visibility.
     */
    void setPaintVisibility(boolean visible) {
        if (isConnected) {
            paintView2.setVisibility(visible ? View.VISIBLE : View.GONE);
        } else {
            QuestionType questionType = null;
            if (audioEnabled) {
                if (currentQuestion != null) {
                    questionType = QuestionType.valueOf(currentQuestion.getType());
                }
            } else {
                if (secondaryQuestion != null) {
                    questionType = QuestionType.valueOf(secondaryQuestion.getType());
                }
            }
            if (questionType != null) {
                if (questionType.equals(QuestionType.PaintIn) || questionType.equals(QuestionType.PaintOut)) {
                    if (audioEnabled) {
                        paintView.setVisibility(visible ? View.VISIBLE : View.GONE);
                        paintView.hidden = !visible;
                    } else {
                        overlayPaintView.setVisibility(visible ? View.VISIBLE : View.GONE);
                        overlayPaintView.hidden = !visible;
                    }
                }
            }

        }
    }

    /**
     * Runs only while isConnected is true; it clears the flag once and rebuilds the views in
     * non-paint mode.
     */
    void dismissSubmitState() {
        if (isConnected) {
            isConnected = false;
            updateViewState(false);

        }
    }

    void startRegisterActivity() {
        Session session = new Session();
        session.setSchoolId(sessionExtend.getSchoolId());
        session.setSessionId(sessionId);
        session.setSessionType(sessionType);
        session.setAllowEditAfterSubmit(allowEditAfterSubmit);
        session.setClientShowResult(clientShowResult);
        session.setDownloaded(isOfflineSession);
        session.setTitle(sessionTitle);
        session.setSessionExtend(sessionExtend);
        ActivityStart.StartStudentRegisterActivity(this, session, 1, 3);
    }

    boolean isFullScreenOverlay() {
        return docIcon != null && docIcon.getVisibility() == View.VISIBLE && fileUploadMainLocal.getVisibility() == View.VISIBLE;
    }

    // Shows the recording time (counting down when a limit is set) and keeps ticking while recording.
    void updateRecordingUi2() {
        if (soundRecorder == null) {
            return;
        }
        int state = soundRecorder.getState();
        boolean canContinue = (state == 1);
        long displayTime = soundRecorder.getElapsedSeconds();
        // A heartbeatInterval of -1 means no limit, so elapsed time is shown counting up.
        // Otherwise the display counts down and is clamped at 0: a limit of 60 with 45 elapsed
        // shows 15, and with 70 elapsed shows 0.
        if (state == 1 && heartbeatInterval != -1) {
            displayTime = heartbeatInterval - displayTime;
            if (displayTime < 0) {
                displayTime = 0;
            }
        }
        infoText.setText(String.format(getString(R.string.sound_record_time_calculator), String.valueOf(displayTime)));
        if (state == 1) {
            // Reaching 0 under a limit stops the recorder and submits it. Otherwise storage space
            // is checked on every tick.
            if (heartbeatInterval != -1 && displayTime == 0) {
                soundRecorder.stopAll();
                submitRecording(true, false);
            } else {
                checkStorageSpace();
            }
        }
        // The 500 ms tick is re-posted only while state is 1, so any other state ends the loop.
        if (canContinue) {
            handler.postDelayed(autoAdvanceTask, 500);
        }
    }

    /**
     * The WebViews are released and blanked before finish().
     */
    void releaseWebViewsAndFinish() {
        try {
            releaseWebViews();
            showWebView(primaryWebView, null, "", false, false);
            showWebView(secondaryWebView, null, "", false, false);
            finish();
        } catch (Exception e) {
        }
    }

    void submitIfNotDone(boolean isFlip) {
        if (!isCurrentQuestionSet()) {
            setIndicatorVisible(isFlip);
        }
    }

    void toggleDrawer() {
        if (isDrawerLayoutInUse()) {
            sideMenuView.setVisibility(View.GONE);
            ((FullDrawerLayout) drawerLayout).closeDrawerPanel(drawerPanel, false);
        } else {
            drawerPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing unless both hubConnection and hubProxy exist, so it must run after they are
     * set. The message text is ignored, and the handler moves to the UI thread before touching
     * views.
     */
    void registerCourseEndHandler() {
        if (hubConnection != null && hubProxy != null) {
            hubProxy.on("CourseEnd", new SubscriptionHandler1<String>() {
                @Override
                public void run(String msg) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finishOrContinue(true, false, false, false);
                        }
                    });
                }
            }, String.class);
        }
    }

    /**
     * sessionType must be non-null. Interactive and Public sessions never get check marks.
     */
    boolean isCheckMarkEnabled() {
        return RolePermissions.canAccess("questionCheckMarkSubmit") &&
                !sessionType.equals("Interactive") &&
                !sessionType.equals("Public");
    }
    View returnView;
    View errorPanel;
    ImageView imageButtonFour;
    View loadingMask;
    Animation animFadeIn;
    Animation animFadeOut;
    Animation animSlideIn;
    ViewGroup topContainer;
    Animation animSlideOut;
    Animation animSlideUp;
    String sessionResult;
    boolean hubConnected;
    private boolean awaitingStart;
    private int retryTimes;
    SoundRecordController.RecordListener recordListener;
    private boolean recordingStarted;
    boolean audioPlaying;

    public void openRecordingFile() {
        String tempDir = getTempDir();
        File dirFile = new File(tempDir);
        if (dirFile.exists()) {
            deleteRecursively(dirFile);
        }
        AppUtils.scanFile(this, AppUtils.getStorageDir());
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
                            if (Session2.isAllOrLastOption(clientShowResult)) {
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
            clearLoadingState();
        }
    }

    void showContentPanel() {
        clearLoadingState();
        errorPanel.setVisibility(View.GONE);
        contentContainer2.setVisibility(View.VISIBLE);
        setToolbarEnabled(true);
        refreshFillBlankStatus();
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
        getBaseHelper().clickChecker.disable(Integer.valueOf(R.id.mSubmitTool));
        getBaseHelper().dismissProgressDialogLater();
        advanceOrSubmit();
    }

    void applyLayout(boolean delay) {
        submitIfNotDone(delay);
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
                animateSwap(webAnimLayout, container,
                        new AnimationCallbacks(null, new AnimationEndCallback() {
                            @Override
                            public void End(boolean result) {
                                webAnimLayout.setVisibility(View.GONE);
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
                                setQuestionVisibility(false, false);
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
            slideBackground.setVisibility(View.VISIBLE);
            ((FullDrawerLayout) drawerLayout).showDrawer(slidingMenuItem, false);
        } else {
            slidingMenuItem.setVisibility(View.VISIBLE);
        }
    }

    // true shows the side panel, false hides it (back key, restoreFullscreen).
    void setFullscreen(boolean show) {
        if (show) {
            showSidePanel();
        } else if (isDrawerLayoutInUse()) {
            ((FullDrawerLayout) drawerLayout).closeDrawerPanel(slidingMenuItem, false);
            slideBackground.setVisibility(View.GONE);
        } else {
            slidingMenuItem.setVisibility(View.GONE);
        }
    }

    // The sound record submit button is disabled while its upload runs.
    void setUploadEnabled(boolean enabled) {
        soundRecordSubmitBtn.setEnabled(enabled);
    }

    // Called once an image or document upload sequence has gone past its last index: done gives
    // back mode 1, which resetToFirstPage and resetToSecondPage left for the upload's run.
    void setUploadState(boolean done) {
        setPlayMode(done);
    }

    void onSubmitClicked() {
        onSubmitTool();
    }

    void showLoading(boolean show) {
        updateRecordViews(0, show);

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
        public void getUserAnswer(final String answer, final String rightAnswer, final String skip, boolean detailRun) {
            if(!isStatusSet(webView)){
                return;
            }
            answerContent = answer.trim();
            correctAnswer = rightAnswer.trim();
            boolean skipped = "true".equals(skip);
            if (!detailRun) {
                if (skipped) {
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
        public void setEBookPage(String page, String pageCount) {
            if (!isStatusSet(webView)) {
                return;
            }
            if (!"1".equals(pageCount)) {
                getBaseHelper().showToast(page + "/" + pageCount, 0);
            }

        }
        @android.webkit.JavascriptInterface
        public void setEqlControl(String str) {
            // 开始加载完成后隐藏加载页面
            getBaseHelper().dismissProgress();
            setControlData(webView, str);
            if (isControlFlagF(webView)) {
                goNext();
            }
            if (isPrimaryNavigable(webView)) {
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

    // Views that SessionContentV3Activity_ binds from the layout.
    ViewGroup contentLeftLayout;
    View contentMenu;
    ImageView courseBookLogo;
    TextView exitLessonText;
    RelativeLayout fileUploadMainLocal;
    View fullScreenOffLayout;
    View imageButtonView;
    ViewGroup imageLibBtnLocal;
    ViewGroup imageSubmitBtnLocal;
    ViewGroup imgUploadImgLayout;
    View mainBottomPaintHalf;
    View mainBottomPaintHalfLine;
    RelativeLayout mainBottomWebViewFullLayout;
    RelativeLayout mainBottomWebViewLayout;
    View mainBottomWebViewMask;
    View mainPaintAnswerHalf;
    RelativeLayout mainPaintContainer;
    View mainPaintHalf;
    View mainPaintHalfLine;
    View mainPaintMask;
    RelativeLayout mainWebViewFullLayout;
    RelativeLayout mainWebViewLayout;
    View mainWebViewMask;
    LinearLayout paintAnswerContainer;
    ImageView paintAnswerLargeImage;
    ImageView paintAnswerSmallImage;
    View playPreviewLocal;
    View playStopLocal;
    View playToolbar;
    View progressView2;
    View questionIndexLayout;
    View remotePlayButton;
    View remotePlayStopButton;
    View remotePlayStopLayout;
    View rootView;
    View slideBackground;
    RoundedImageView slideHeadImage;
    View slidingMenuItem;
    View soundRecordBtnLayout;
    RelativeLayout soundRecordMain;
    View soundRecordRedoBtn;
    View soundRecordStartBtn;
    View soundRecordSubmitBtn;
    View soundRecordSubmittingLayout;
    View soundRecordTrashBtn;
    View soundRecordTrashLayout;
    View subBottomPaintHalf;
    View subBottomPaintHalfLine;
    RelativeLayout subBottomWebViewFullLayout;
    RelativeLayout subBottomWebViewLayout;
    View subBottomWebViewMask;
    View subPaintAnswerHalf;
    RelativeLayout subPaintContainer;
    View subPaintHalf;
    View subPaintHalfLine;
    View subPaintMask;
    View subWebViewMask;
    View viewImageBtnMainLayout;
    RelativeLayout webAnimLayout;
    TextView welcomeInfoText;

    // SessionContentV3Activity_ looks up mainScreenBottom and beginView without keeping them; the
    // pieces hold them (and mainScreenTop, and the bound views below) under these names. beginView
    // covers the content while it loads (loadingMask) and goes when the question menu shows the
    // content (errorPanel).
    @Override
    protected void onHelperReady() {
        topContainer = findViewById(R.id.mainScreenTop);
        bottomContainer = findViewById(R.id.mainScreenBottom);
        loadingMask = findViewById(R.id.beginView);
        errorPanel = loadingMask;
        // initWebViews and loadContentPage name the bound web views and their layouts so.
        layout2 = mainWebViewLayout;
        frameLayout1 = mainWebViewFullLayout;
        layout3 = contentFrame;
        frameLayout2 = bottomBar2;
        webLoading = progressBar;
        subWebLoading = progressBottom;
        super.onHelperReady();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public WebView getWebView() {
        return audioEnabled ? primaryWebView : secondaryWebView;
    }

    @Override
    public View getParentView() {
        return (View) getWebView().getParent();
    }

    // setInitialZoom keeps the scale a web view was opened with under tag_scale.
    @Override
    public int getInitialScale() {
        Object scale = getWebView().getTag(R.id.tag_scale);
        return scale instanceof Integer ? (Integer) scale : 100;
    }

    // sessionType is protected in SessionZoomBaseActivity; package helpers read it here.
    String getSessionType() {
        return sessionType;
    }

    // Called when the lesson loading dialog is cancelled: the current content is loaded again.
    @Override
    public void refresh() {
        loadContentPage(false);
    }

    // NavigationStatus flags the page sets through setEqlControl: E asks to stop the running
    // action, F asks to turn to the next page.
    boolean isControlFlagE(WebView webView) {
        NavigationStatus status = getControlData(webView);
        return status != null && status.isStopAction();
    }

    boolean isControlFlagF(WebView webView) {
        NavigationStatus status = getControlData(webView);
        return status != null && status.isTurnNext();
    }

    void updateUserName() {
        String displayName = userInfo.getFullName();
        nameText.setText(displayName);
        if (captionText != null) captionText.setText(displayName);
    }

    // false hides the menu button while the menu is expanded or closed by hideMenu.
    void updateMenuState(boolean shown) {
        if (menuView != null) menuView.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    // The source is kept; an existing target is overwritten.
    void copyFile(String sourcePath, String targetPath) {
        try (InputStream in = new FileInputStream(sourcePath);
             OutputStream out = new FileOutputStream(targetPath)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Hub and socket report the login state here; the callers keep studentLoggedIn.
    void onStudentLogin() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getBaseHelper().dismissProgress();
            }
        });
    }

    void onStudentLogout() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideDialogs();
            }
        });
    }

    // Same handling as the hub's CourseEnd message.
    void onCourseEnd() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finishOrContinue(true, false, false, false);
            }
        });
    }

    void releaseWebViews() {
        for (WebView webView : getWebViews()) {
            if (webView != null) webView.stopLoading();
        }
    }
}
