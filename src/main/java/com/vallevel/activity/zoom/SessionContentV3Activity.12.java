package com.vallevel.activity.zoom;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.documentfile.provider.DocumentFile;

import com.vallevel.api.ActivityStart;
import com.vallevel.api.LoginHelper;
import com.vallevel.core.AppUtils;
import com.vallevel.core.FilePicker;
import com.vallevel.core.HttpHelper;
import com.vallevel.core.ImagePickerHelper;
import com.vallevel.core.ResponseCallback;
import com.vallevel.core.RolePermissions;
import com.vallevel.core.SoftKeyboardResizer;
import com.vallevel.core.zoom.SessionZoomBaseActivity;
import com.vallevel.domain.AnswerData;
import com.vallevel.domain.NavigationStatus;
import com.vallevel.domain.Question2;
import com.vallevel.domain.QuestionItem;
import com.vallevel.domain.Refreshable;
import com.vallevel.domain.RpcRequest;
import com.vallevel.domain.UploadItem;
import com.vallevel.myEnum.QuestionType;
import com.vallevel.paint.EQ_PaintView;
import com.vallevel.standard.SoundRecorder.RecorderService;
import com.vallevel.standard.SoundRecorder.SoundRecordController;
import com.vallevel.standard.activity.sdk.R;
import com.guiguan.imagepicker.bean.ImageItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import cz.msebera.android.httpclient.Header;
import de.tavendo.autobahn.e;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

import microsoft.aspnet.signalr.client.Action;
import microsoft.aspnet.signalr.client.ErrorCallback;
import microsoft.aspnet.signalr.client.SignalRFuture;
import microsoft.aspnet.signalr.client.http.CookieCredentials;
import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.hubs.HubProxy;
import org.json.JSONException;

/**
 * Most views come in two sets, and audioEnabled chooses between them. True uses primaryWebView,
 * paintView, backIcon and the primary tools; false uses secondaryWebView, overlayPaintView,
 * bottomPreview and the secondary tools. Code that touches one set must branch on the same flag,
 * or it will update views that are not showing.
 */
public class SessionContentV3Activity extends SessionZoomBaseActivity implements SoftKeyboardResizer.ResizeHost, Refreshable {
    private ProgressDialog progressDialog;
    View controlBar;
    HttpHelper contentLoader;
    ImageLoader imageLoader;
    List<Question2> questions;
    View submitIcon;
    RelativeLayout primaryPaintLayout;
    List<String> pendingUrls;
    TextView headingText;
    Question2 currentQuestion2;
    View primaryToolOne;
    HashMap<String, String> titleMap;
    View primaryToolTwo;
    private ImagePickerHelper imagePicker;
    View primaryToolThree;
    private FilePicker audioPlayer;
    EQ_PaintView paintView;
    RelativeLayout secondaryPaintLayout;
    View secondaryToolOne;
    View secondaryToolTwo;
    View secondaryToolThree;
    EQ_PaintView overlayPaintView;
    ImageView backIcon;
    private boolean isNavigating;
    ImageView bottomPreview;
    WebView primaryWebView;
    RelativeLayout contentLayout;
    EQ_PaintView paintView2;
    View floatingToolbar;
    TextView captionText;
    List<Object> fileItems;
    View backgroundView;
    View loadingView;
    TextView displayNameView;
    View hintView;
    ProgressBar progressBar;
    TextView captionState;
    View hintPanel;
    WebView secondaryWebView;
    TextView nameText;
    View exitButton;
    RelativeLayout contentFrame;
    TextView subtitleText;
    View actionButton;
    private PlayState playState;
    RelativeLayout headerLayout;
    View indicatorView;
    View menuButton;
    View headerView;
    View footerView;
    SignalRFuture<Void> connectFuture;
    RelativeLayout footerLayout;
    WebView altWebView;
    WebView altWebViewTwo;
    ImageView imageButtonFive;
    Animation beginHideAnim;
    View topBar;
    Animation endHideAnim;
    View bottomBar;
    RelativeLayout overlayLayout;
    ViewGroup bodyContainer;
    ViewGroup sideContainer;
    ViewGroup bottomContainer;
    final CookieCredentials cookieCredentials = new CookieCredentials();
    Boolean audioEnabled = true;
    boolean busyFlag;
    private ScheduledFuture scheduledTask;
    private ScheduledExecutorService scheduler;
    int firstPageState;
    Object firstPageData;
    Object pendingExtra;
    Integer imageIndex;
    String lastAnswer;
    boolean answerLocked;
    HubConnection hubConnection;
    HubProxy hubProxy;
    boolean hasDrawer;
    private e socketClient;
    private boolean studentLoggedIn;
    private Object lock;
    private String currentUrl;
    private boolean isPortrait;
    private String answerPageUrl;
    boolean contentActive;
    View.OnTouchListener touchListener;
    private String audioMimeType;

    public static class PlayState {
        public int mode = 1;
    }

    public static class RecorderState {
        public SoundRecordController recorder;
        public int state;

        public RecorderState(SoundRecordController r) {
            recorder = r;
            state = 1;
        }
    }

    public interface DownloadListener {
        void onStart();

        void onEnabledChanged(boolean enabled);

        void onCountChanged(int progress);
    }

    /**
     * Sends StudentLogin at most once until sendStudentLogout clears the flag. The flag is checked
     * and set under lock, so concurrent callers send a single request. It is set only after the
     * send returns without throwing, so a failed send is retried on the next call.
     */
    void sendStudentLogin() {
        if ((socketClient != null) && (socketClient.f())) {
            synchronized (this.lock) {
                if (!studentLoggedIn) {
                    RpcRequest localRpcRequest = new RpcRequest();
                    localRpcRequest.setMethod("StudentLogin");
                    localRpcRequest.setParams(new String[] {studentId});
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
        resetPanels(true, true, false, false);
    }

    @Override
    public WebView getRootWebView() {
        return audioEnabled ? primaryWebView : secondaryWebView;
    }

    void handleNavigation(int goBackType) {
        if (isContentReady()) {
            Question2 questionItem = this.currentQuestion2;
            if (questionItem != null) {
                Enum.valueOf(QuestionType.class, questionItem.getType()).equals(QuestionType.EBook);
                if (goBackType != 2) {
                    if (goBackType == 3) {
                        if (!isCurrentQuestionSet())
                            goToPreviousPage();
                    }
                } else if (!isCurrentQuestionSet())
                    goToNextPage();
            }
        }
    }

    void downloadFile(final String url) {
        getDownloadHelper().download(url, false, new ResponseCallback() {

            @Override
            public void onFailure(int paramAnonymousInt, Header[] paramAnonymousArrayOfHeader, byte[] paramAnonymousArrayOfByte, Throwable paramAnonymousThrowable) throws JSONException {
                handleDownloadResult(url, "", false);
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
                    handleDownloadResult(url, realName, true);
                } else {
                    handleDownloadResult(url, "", false);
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
        final String targetUrl = String.format(getBaseHelper().serverUrl + "content/html/%1$s", new Object[] {currentQuestion2.getContentId()});

        if (audioEnabled) {
            showWebView(primaryWebView, null, targetUrl, true, paramBoolean);
            EQ_PaintView localEQ_PaintView = paintView;
            imageButtonFive.setVisibility(View.GONE);
            primaryToolOne.setVisibility(View.GONE);
            primaryToolTwo.setVisibility(View.GONE);
            primaryToolThree.setVisibility(View.GONE);
            paintView.setVisibility(View.VISIBLE);

            primaryPaintLayout.setVisibility(View.VISIBLE);
            controlBar.setVisibility(View.VISIBLE);
            localEQ_PaintView.onPause();
        } else {
            showWebView(secondaryWebView, null, targetUrl, true, paramBoolean);
            EQ_PaintView localEQ_PaintView2 = overlayPaintView;
            secondaryToolOne.setVisibility(View.GONE);
            secondaryToolTwo.setVisibility(View.GONE);
            secondaryToolThree.setVisibility(View.GONE);
            overlayPaintView.setVisibility(View.VISIBLE);
            secondaryPaintLayout.setVisibility(View.VISIBLE);
            controlBar.setVisibility(View.VISIBLE);
            localEQ_PaintView2.onPause();
        }
    }

    boolean canGoBack(WebView paramWebView) {
        NavigationStatus status = getControlData(paramWebView);
        return status != null ? status.canGoBack() : false;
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
            localRpcRequest.setParams(new String[] {studentId});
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
        moveToPage(goBackType + 1);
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
        this.getBaseHelper().showConfirmDialog(this.getString(R.string.dialog_prompt),
                this.getString(R.string.session_content_file_download_info4),
                this.getString(R.string.session_content_file_download_ok),
                this.getString(R.string.session_content_file_download_cancel),
                new StoragePermissionClickListener(this, url), null, true);
    }

    void loadContentPageVisible(boolean paramBoolean) {
        updateToolbarVisibility(true);
        final String targetUrl = String.format(getBaseHelper().serverUrl + "content/html/%1$s", new Object[] {currentQuestion2.getContentId()});
        if (audioEnabled) {
            showWebView(primaryWebView, null, targetUrl, true, paramBoolean);

            EQ_PaintView localEQ_PaintView = paintView;
            imageButtonFive.setVisibility(View.GONE);
            primaryToolOne.setVisibility(View.VISIBLE);
            primaryToolTwo.setVisibility(View.VISIBLE);
            primaryToolThree.setVisibility(View.VISIBLE);

            paintView.setVisibility(View.VISIBLE);

            primaryPaintLayout.setVisibility(View.VISIBLE);
            controlBar.setVisibility(View.VISIBLE);
            localEQ_PaintView.onPause();
        } else {
            showWebView(secondaryWebView, null, targetUrl, true, paramBoolean);
            EQ_PaintView localEQ_PaintView2 = overlayPaintView;
            secondaryToolOne.setVisibility(View.VISIBLE);
            secondaryToolTwo.setVisibility(View.VISIBLE);
            secondaryToolThree.setVisibility(View.VISIBLE);
            overlayPaintView.setVisibility(View.VISIBLE);
            secondaryPaintLayout.setVisibility(View.VISIBLE);
            controlBar.setVisibility(View.VISIBLE);
            localEQ_PaintView2.onPause();
        }
    }

    boolean canGoNext(WebView paramWebView) {
        NavigationStatus status = getControlData(paramWebView);
        return status != null ? status.canGoNext() : false;
    }

    /**
     * Ignored on a repeat click of the same button and when no upload slot is left.
     */
    void onCameraUploadClick() {
        if (!getBaseHelper().clickGuard.isRepeatClick(Integer.valueOf(R.id.imgUploadCameraBtn))) {
            if (getCurrentPageCount() > 0) {
                getImagePicker().takePhoto();
            }
        }
    }

    FilePicker getFilePicker() {
        if (this.audioPlayer == null) {
            this.audioPlayer = new FilePicker(this, new FilePicker.OnFilesPickedListener() {
                @Override
                public void onFilesPicked(List<Uri> paramAnonymousList) {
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
                            getBaseHelper().showMessage(getString(R.string.dialog_prompt), getString(R.string.file_limit_large));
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
        if ((!isPdfDocument() && !isOverlayVisible() && !isFullScreenOverlay()) || contentActive) {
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
        if (!this.getBaseHelper().clickGuard.isRepeatClick(Integer.valueOf(R.id.imgUploadLibBtn))) {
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
        if ((!isPdfDocument() && !isOverlayVisible() && !isFullScreenOverlay()) || contentActive) {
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
    int calculateScalePercent(boolean primary) {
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
        return (int) Math.round((!isLandscape ? (double) height : width) * 1.0 / sessionExtend.getHtmlHeight() * 100.0);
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
        if (!this.getBaseHelper().clickGuard.isRepeatClick(Integer.valueOf(R.id.imgUploadSubmitBtn))) {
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
        showItemAt(paramInt, false);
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
                getBaseHelper().hideLoading();
            } catch (Throwable throwable) {
                getBaseHelper().hideLoading();
                throw throwable;
            }
        }
        getBaseHelper().hideLoading();
    }

    void setIndicatorVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.INVISIBLE;
        indicatorView.setVisibility(visibility);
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
        firstPageState = isNavigationEnabled() ? paramInt : 1;
    }

    void clearWebContent(WebView paramWebView) {
        loadContent(paramWebView, "");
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
                getBaseHelper().hideLoading();
            } catch (Throwable throwable) {
                getBaseHelper().hideLoading();
                throw throwable;
            }
        }
        getBaseHelper().hideLoading();
    }

    /**
     * Expanding cancels any pending hide before the menu opens. Collapsing schedules a hide only
     * when auto-hide is enabled.
     */
    void toggleMenu(boolean expanded) {
        if (expanded) {
            cancelHideTask();
            updateMenuState(false);
            onMenuExpanded();
        } else {
            if (isAutoHideEnabled()) {
                scheduleAutoSave();
            }
            onMenuCollapsed();
            updateMenuState(true);
        }
    }

    void onPauseHook() {
    }
}
