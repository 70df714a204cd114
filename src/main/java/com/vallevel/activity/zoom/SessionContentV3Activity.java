package com.vallevel.activity.zoom;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.PowerManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.vallevel.certificate.ContentAdapter;
import com.vallevel.activity.view.AppAlertDialog;
import com.vallevel.activity.view.WaterMarkText;
import com.vallevel.activity.view.roundedimage.RoundedImageView;
import com.vallevel.core.SoftKeyboardResizer;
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

/**
 * Session screen that shows question content in web views and handles per-question recording and
 * image attachments. Most helpers pick between currentQuestion and secondaryQuestion using
 * primaryActive.
 */
public class SessionContentV3Activity extends SessionZoomBaseActivity implements SoftKeyboardResizer.ResizeHost, Refreshable {

    /**
     * Extras are checked in a fixed order: "is_recording" first, then "error_code", then
     * "is_recording_stop". A broadcast carrying more than one of them is handled only for the
     * first match.
     */
    private class RecordingReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("is_recording")) {
                // The boolean extra becomes recorder state 1 (recording) or 0 (not recording). A
                // missing value counts as not recording.
                int state = intent.getBooleanExtra("is_recording", false) ? 1 : 0;
                // Starting a recording clears the duration kept from the previous stop.
                if (state != 0) {
                    lastRecordingTime = 0L;
                }
                soundRecorder.setState(state);
            } else {
                if (intent.hasExtra("error_code")) {
                    int eCode = intent.getIntExtra("error_code", 0);
                    soundRecorder.notifyError(eCode);
                } else {
                    if (intent.hasExtra("is_recording_stop")){
                        // Whole seconds since the recorder's start time, truncated. For example, a
                        // start at 10,000 ms and a stop at 73,500 ms gives 63.
                        lastRecordingTime = (int)((System.currentTimeMillis() - soundRecorder.getStartTime()) / 1000L);
                        updateRecordingUi2();
                    }
                }
            }
        }
    }

    private final class ContentJsBridge extends BaseWebBridge {
        ContentJsBridge(WebView webView) { super(webView); }

        /**
         * Returns 1 or 0 rather than a boolean for the page script. All four conditions must hold,
         * including the side panel being hidden.
         */
        @JavascriptInterface
        public int audioPlayHandler() {
            return (!audioBusy
                    && isStatusSet(webView)
                    && primaryActive
                    && isPanelHidden()) ? 1 : 0;
        }

        @JavascriptInterface
        public void loadUrl(String url) {
            // Requests from a web view without its status set are ignored. Accepted URLs always
            // load into primaryWebView, whichever view sent them.
            if (!isStatusSet(webView)) return;
            loadUrlInto(primaryWebView, null, url, true, false);
        }
    }

    /**
     * Mode starts at 1 for every new instance.
     */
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
        void End(boolean collapseState);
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
    View recordPanel;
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
    View backNavButton;
    WaterMarkText watermarkText;
    View listEmptyView;
    View drawUndoView;
    View forwardNavButton;
    private RecordTimeEstimator recordTimeEstimator;
    TextView headingText;
    TextView skipText;
    View drawCloseView;
    View toolbarSpacer;
    TextView stepText;
    TextView continueText;
    EQ_PaintView overlayPaintView;
    View footerBar;
    private boolean isRecording;
    TextView nameText;
    TextView cancelText;
    LinearLayout bottomLayout;
    View bottomBar;
    RelativeLayout headerLayout;
    ImageView thumbnailImage;
    View attachmentPanel;
    View emptyView;
    private boolean isNavigating;
    ViewSwitcher contentSwitcher;
    ImageView playImage;
    ImageView leftArrowImage;
    View prevButton;
    private long recordStartTime;
    WebView primaryWebView;
    View thumbnailFrame;
    ImageView rightArrowImage;
    View nextButton;
    private String recordKey;
    RelativeLayout contentLayout;
    ImageView previewImage;
    EQ_PaintView notePaintView;
    View submitView;
    RelativeLayout webLayout;
    TextView indexText;
    List<Object> fileItems;
    View toolbarButton;
    View webContainerView;
    TextView numbersText;
    View menuView;
    ProgressBar progressBar;
    TextView timeText;
    View optionsButton;
    private long lastRecordingTime;
    WebView secondaryWebView;
    TextView counterText;
    View questioningView;
    private RecorderState recorderState;
    RelativeLayout secondaryWebLayout;
    TextView captionText;
    View actionButton;
    private PlayState playState;
    RelativeLayout loadingLayout;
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
    private boolean contentActive;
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
    RelativeLayout footerLayout;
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
    ViewGroup contentGroup;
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
     */
    Boolean primaryActive = true;
    String correctAnswer = "";
    String answerContent = "";
    boolean audioBusy;
    boolean pageReady;
    private ScheduledFuture scheduledTask;
    private ScheduledExecutorService scheduler;
    Integer attemptCount;
    int resultId;
    String localReviewUrl;
    String pendingReviewUrl;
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
    private boolean answerLocked;
    private boolean sessionEnded;
    private boolean sessionEnding;
    private boolean hasPendingReview;
    private boolean isAutoRecording;
    private boolean canceled;
    private String audioMimeType;
    private BroadcastReceiver receiver;
    private String recordingPath;
    private long lastTimestamp;
    private int selectedIndex;
    private Runnable autoAdvanceTask;
    private int defaultRecordingTime;
    SoundRecordController.StateListener recorderListener;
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
        localReviewUrl = "";
        pendingReviewUrl = "";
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
                getBaseHelper().showMessage(getString(R.string.message_loading_empty), 0);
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
        recorderListener = new SoundRecordController.StateListener() {
            @Override
            public void onStateChanged(int state) {
                // States 1 and 2 both end the current recording and forget its path. The UI is
                // refreshed for every state, not only these two.
                if (state == 2 || state == 1) {
                    isRecording = false;
                    recordingPath = null;
                }
                refreshRecordUi();
            }

            @Override
            public void onError(int errorCode) {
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
        for (int i = 0; i < recordItemContainer.getChildCount(); i++) {
            RecordItem recordItem = null;

            View item = recordItemContainer.getChildAt(i);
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
        Question2 question = primaryActive ? currentQuestion : secondaryQuestion;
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
        Question2 question = primaryActive ? currentQuestion : secondaryQuestion;
        if (question == null) {
            return 0;
        }
        // Returns 0 when there is no active question, so callers see an empty page range.
        return question.getPageCount();
    }

    private void setPrevNextEnabled(boolean enable){
        prevButton.setEnabled(enable);
        nextButton.setEnabled(enable);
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
        footerBar.setEnabled(enable);
        bottomBar.setEnabled(enable);
    }

    /**
     * Returns false when the active side has no question. A question marked edit-required also
     * needs isEditable() to be true.
     */
    private boolean canProceedToNext(){
        if(primaryActive){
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
        actionButton.setEnabled(enable);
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
        backNavButton.setEnabled(enable);
        forwardNavButton.setEnabled(enable);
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
        toolbarButton.setEnabled(enable);
    }

    /**
     * Builds "<userId>_<questionId>" for the active question and also stores it in recordKey. For
     * example, user 42 and question 7 give "42_7". Returns "" when the user, the question or its
     * id is null.
     */
    private String buildRecordKey() {
        recordKey = "";

        if (primaryActive) {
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
        optionsButton.setEnabled(enable);
    }

    /**
     * Never returns null. When the question has no list, a new empty list is returned that is not
     * attached to the question, so items added to it are not kept.
     */
    private List<RecordItem> getCurrentImages() {
        List<RecordItem> items = null;
        if (primaryActive) {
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
}
