/*
 * Runs a student's pass through one session: reloadSessionContents fetches the question list,
 * showQuestion loads the chosen question into primaryWebView, and the page reports its answer
 * through PageJsBridge, which leads through submitAnswer and postAnswer to onAnswerSubmitted and
 * then goToNextQuestion. Past the last question handleNavigation posts the end of the session and
 * applyCompletion shows the score or the course-book finish dialog. Interactive sessions don't
 * page by themselves: the ExamHub proxy, or the socket opened in display mode 2, names the
 * question to show and ends the class. Photos, documents and voice recordings go up on their own
 * paths through api/Session/addRecord and the record URL. currentIndex, currentQuestion,
 * answerContent and answerLocked are the state these paths share, and the API requests are built
 * with the login cookie store.
 */
package com.vallevel.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vallevel.activity.view.WaterMarkText;
import com.vallevel.activity.view.roundedimage.RoundedImageView;
import com.vallevel.api.ActivityStart;
import com.vallevel.core.ApiClient;
import com.vallevel.core.AppUtils;
import com.vallevel.core.EQLApplication;
import com.vallevel.core.FileDownloadHandler;
import com.vallevel.core.HttpHelper;
import com.vallevel.core.ResponseCallback;
import com.vallevel.core.RolePermissions;
import com.vallevel.core.SessionBaseActivity;
import com.vallevel.core.SessionResultDialog;
import com.vallevel.core.broadcast.BroadcastHelper;
import com.vallevel.domain.AnswerData;
import com.vallevel.domain.Question2;
import com.vallevel.domain.Session2;
import com.vallevel.domain.SessionAnim;
import com.vallevel.domain.SessionExtend;
import com.vallevel.paint.EQ_PaintView;
import com.vallevel.standard.service.api.EQLServiceUtils;
import com.vallevel.standard.activity.sdk.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.cookie.Cookie;
import cz.msebera.android.httpclient.entity.StringEntity;

import de.tavendo.autobahn.WebSocketException;

import microsoft.aspnet.signalr.client.Action;
import microsoft.aspnet.signalr.client.ErrorCallback;
import microsoft.aspnet.signalr.client.Platform;
import microsoft.aspnet.signalr.client.http.CookieCredentials;
import microsoft.aspnet.signalr.client.http.android.AndroidPlatformComponent;
import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.hubs.HubProxy;
import microsoft.aspnet.signalr.client.hubs.SubscriptionHandler1;
import microsoft.aspnet.signalr.client.hubs.SubscriptionHandler2;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The plain (non-Zoom) session screen. Loads the session's questions, shows each question page in
 * the main WebView, posts answers, pages next/previous, and ends the session with its score.
 * Start SessionContentV3Activity_, which copies the launch extras, binds the views and moves the
 * marked methods onto the main thread or the background pool.
 */
public class SessionContentV3Activity extends SessionBaseActivity {

    /**
     * Request codes of the gallery, camera and document pickers, told apart in onActivityResult;
     * they must stay distinct.
     */
    static final int REQUEST_IMAGE = 2;
    static final int REQUEST_CAMERA = 3;
    static final int REQUEST_FILE = 4;

    /** Result of a request that only succeeds or fails. */
    public interface BooleanCallback {
        /**
         * sendAnswer reports here: true when there is no hub or the hub call completes, false when
         * it errors or throws.
         */
        void onResult(boolean b);
    }

    /** Told where a fetched file ended up, or that it could not be had. */
    public interface ContentLoadListener {
        /**
         * fetchContentFile passes its target path in both cases, so path is set even on failure;
         * downloadAndOpen opens it only when success is true.
         */
        void onLoaded(boolean success, String path);
    }

    // Launch extras, copied in by SessionContentV3Activity_.injectExtras.
    String mySessionId;
    String mySessionType;
    int sessionContentGoBackType;
    String mSessionTitle;
    boolean isAllowEditAfterSubmit;
    /**
     * True for a downloaded or SD-card session; InitImpl then points baseUrl at the local API, so
     * every URL this class builds from baseUrl goes there.
     */
    boolean isOfflineSession;
    SessionAnim mSessionAnim;
    /**
     * May be null: updateToolbar then lets every question submit, and applyCompletion skips the
     * status update and the course-book finish dialog.
     */
    SessionExtend mSessionExtend;

    // Views bound by SessionContentV3Activity_.onViewChanged.
    View userNameContainer;
    WaterMarkText userNameText;
    TextView backLabel;
    TextView titleText2;
    TextView signOutButton2;
    RelativeLayout webControlsLayout;
    ViewSwitcher contentSwitcher;
    /**
     * Shows every question page; initWebView turns on JavaScript, adds the androidEQ bridge and
     * copies the cookies for it.
     */
    WebView primaryWebView;
    RelativeLayout primaryStepLayout;
    RelativeLayout secondaryStepLayout;
    View navView;
    ProgressBar loadingBar;
    WebView secondaryWebView;
    RelativeLayout contentLayout;
    RelativeLayout answerLayout;
    /**
     * Masks the page while answerLocked holds.
     */
    View overlayView;
    ProgressBar progressBar;
    ImageView ebookIcon;
    FrameLayout container;
    LinearLayout contentContainer;
    ImageView imageIcon;
    ImageView drawingImage;
    View bottomPanel;
    RelativeLayout topLayout;
    View contentFrame;
    View headerView2;
    ViewGroup imageListView;
    ViewGroup fileListView;
    View answerPanel;
    View bottomBar2;
    View overlayPanelView;
    View gridView;
    View brushTool;
    View undoTool;
    /**
     * The submit tool; setAnswerFlag disables it while the answer is locked.
     */
    View webContainer;
    /**
     * The previous-question tool: updateToolStates shows it only past the first question of a
     * non-Interactive session.
     */
    View hintButton;
    /**
     * audioRecordPanel, hintView2 and documentPanel open the voice, photo and document tools; only
     * the one matching the question's record type is shown.
     */
    View audioRecordPanel;
    View hintView2;
    View documentPanel;
    View answerBar;
    View loadingView2;
    View answerView2;
    TextView counterText2;
    RoundedImageView avatarView;
    RoundedImageView roundedPreview;
    TextView primaryLabel;
    TextView titleText;
    /**
     * The side menu panel; several handlers below only show, hide or toggle it.
     */
    View drawerLayout;
    View footerView;
    View drawerButton;
    View contentView;
    View contentPanelView;
    RecyclerView menuList;
    View contentAlphaView;
    /**
     * Shows currentIndex + 1, so the first question reads 1; titleLabel beside it shows the
     * question count.
     */
    TextView currentIndexText;
    TextView secondaryLabel;
    TextView titleLabel;
    ImageView imageView;
    ImageView rightImageView;
    View feedbackView;
    /**
     * Activated for a right answer and not for a wrong one, by checkAnswerFeedback.
     */
    ImageView feedbackIcon;
    TextView sessionLabel;
    TextView audioRecordView;
    TextView pageText;
    TextView counterText;
    TextView pageCounterText;
    View loadingView;
    View dragSource;
    View dropTarget;
    RelativeLayout overlayLayout;
    View leftControls;
    View secondaryOverlayView;
    View bottomBar;
    View headerView;
    /**
     * Drawing layer of PaintIn and PaintOut questions; showQuestion clears its strokes whenever
     * the question changes.
     */
    EQ_PaintView primaryPaintView;
    RelativeLayout secondaryOverlay;
    View hintView;
    View secondaryChoiceView;
    View secondaryDocumentView;
    View secondaryExtraView;
    EQ_PaintView secondaryPaintView;
    LinearLayout buttonLayout;
    View paintAnswerHalf;
    ImageView expandIcon;
    ImageView collapseIcon;
    /**
     * Sketch layer toggled by toggleSketchTool and saved by saveWebPaintAnswer.
     */
    EQ_PaintView answerPaintView;
    /**
     * The voice record panel: clearPaintState leaves it open while a recording runs, and
     * clearRecording2 and onResumeFlow close it.
     */
    RelativeLayout overlayContainer;
    View primaryFooterView;
    View primaryHeaderView;
    View progressView;
    View answerView;
    /**
     * The photo panel, closed when an upload finishes or the question offers no photo.
     */
    RelativeLayout feedbackLayout;
    View pageFrame;
    View progressView2;
    /**
     * Thumbnails of pickedImages, one per pick, emptied after the last image is posted.
     */
    ViewGroup imageContainer;
    ViewGroup containerGroup;
    ViewGroup primaryContainer;
    ViewGroup questionContainer;
    /**
     * The document panel, closed when an upload finishes or the question offers no document.
     */
    RelativeLayout primaryDocumentPanel;
    View fileUploadBtnLayout;
    View fileUploadBtnMainLayout;
    /**
     * Holds the picked document's name row; a new pick or a finished upload empties it.
     */
    ViewGroup audioContainer;
    ViewGroup fileGridSecondary;
    ViewGroup fileListPanel;
    ImageView statusImage;
    View recordButtonView;
    TextView timerText;
    RelativeLayout correctLayer;
    View emptyView;
    RelativeLayout contentContainer2;
    View leftPanel;
    View primaryOverlayView;
    RelativeLayout bottomLayout;
    View scrollPanel;
    RelativeLayout bottomLayout2;
    View bottomView;
    View secondaryAuxViewB;
    View normalStatusView;
    /**
     * The start-record control, hidden while recording and shown again by clearRecording.
     */
    View normalStatusAltView;
    /**
     * Shown only while a recording runs.
     */
    View navigationView;
    View updateActionView;
    /**
     * updateActionView and deleteActionView appear after a recording stops and go again with
     * clearRecording.
     */
    View updateActionAltView;
    View updateActionHiddenView;
    /**
     * Shown once a voice recording has been uploaded.
     */
    View submitActionView;
    View submitActionAltView;
    View submitActionHiddenView;
    View deleteActionView;
    View leftPanel2;
    View deleteActionAltView;
    View nextButtonView;
    View prevButtonView;
    View menuView;
    /**
     * Busy mark of the voice upload, shown from the post until its answer.
     */
    View errorStatusView;
    RelativeLayout loadingLayout;
    ImageButton prevButton;
    ImageButton nextButton;
    /**
     * Paged by a full visible height in scrollPageUp and scrollPageDown.
     */
    NestedScrollView contentScroll;
    ViewGroup scrollNavBar;

    // Session state.
    List<Question2> questions = new ArrayList<Question2>();
    /**
     * -1 until the first question is shown; showQuestion sets it together with currentQuestion,
     * and only to an index inside questions.
     */
    int currentIndex = -1;
    Question2 currentQuestion;
    /**
     * The page's answer as getUserAnswer trimmed it; emptied after each post, and submitAnswer
     * refuses to post while it is empty.
     */
    String answerContent = "";
    /**
     * The page's key answer, empty when the page has none; the answer is then posted without
     * isCorrect.
     */
    String correctAnswer = "";
    /**
     * True after a submit unless editing after submit is allowed; submitAnswerFlow does nothing
     * while it holds.
     */
    boolean answerLocked;
    /**
     * Body of the last voice-upload response, played by stopRecordingForContent as a full URL or
     * as a path joined to baseUrl.
     */
    String remoteRecord;
    /**
     * Cache paths of photos awaiting upload, in pick order; postRecordEntity walks them by index
     * and clears them after the last is posted.
     */
    final List<String> pickedImages = new ArrayList<String>();
    /**
     * Cache path of the one document awaiting upload; a new pick replaces it and a successful
     * upload sets it back to null.
     */
    String pickedFile;
    /**
     * volatile since PageJsBridge.getToken reads it on the bridge's background thread while
     * onPageStarted writes it on the main thread.
     */
    volatile String pageUrl;

    /**
     * Set before start so onDestroy and reconnectHub can stop it; hubProxy is only set once start
     * completes, so a null hubProxy means not yet connected and showQuestion and sendAnswer leave
     * the hub out.
     */
    HubConnection hubConnection;
    HubProxy hubProxy;
    /**
     * Created only by connectWebSocket, so it stays null unless display mode 2 was pushed;
     * onDestroy and sendHeartBeat check for that.
     */
    de.tavendo.autobahn.e socketClient;
    /**
     * Non-null only while recording; stopRecorder sets it back to null, and clearPaintState and
     * stopRecordingIfActive test it for a running recording.
     */
    MediaRecorder recorder;
    /**
     * The one player in use; play releases the previous one before making another.
     */
    MediaPlayer player;
    /**
     * Made on first use by getWebHelper and shared by every download.
     */
    HttpHelper webHelper;
    /**
     * Made once by getResultDialog and reused for later scores.
     */
    SessionResultDialog resultDialog;
    /**
     * Stays null when the layout has no menuList; refreshContentList allows for that.
     */
    QuestionMenuAdapter menuAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are already in the my*/m* fields; the base class works with its own names.
        sessionId = mySessionId;
        sessionType = mySessionType;
        goBackType = sessionContentGoBackType;
        sessionTitle = mSessionTitle;
        allowEditAfterSubmit = isAllowEditAfterSubmit;
        offlineSession = isOfflineSession;
        sessionAnim = mSessionAnim;
        sessionExtend = mSessionExtend;
        // The copies come before super.onCreate, so the base fields already hold the extras while
        // it runs.
        super.onCreate(savedInstanceState);
    }

    /**
     * Runs once the helper is set up after the views exist: prepares the page view and starts
     * loading the questions (Interactive sessions also join the hub, which pushes questions).
     */
    @Override
    public void InitImpl() {
        if (offlineSession) {
            // A downloaded or SD-card session is the local service's, as the Zoom screen's loadSessionSettings has it.
            getBaseHelper().baseUrl = EQLApplication.getInstance().getApiUrl();
        }
        // Names and title go in first, the WebView is set up before any page loads, and the menu
        // adapter exists before reloadSessionContents refreshes it.
        refreshViews();
        initWebView();
        if (menuList != null) {
            menuAdapter = new QuestionMenuAdapter();
            menuList.setLayoutManager(new LinearLayoutManager(this));
            menuList.setAdapter(menuAdapter);
        }
        // The hub starts before the list arrives; a question pushed in between finds no index and
        // showQuestion ignores it.
        if ("Interactive".equals(sessionType)) {
            initSignalR();
        }
        reloadSessionContents();
    }

    void initWebView() {
        // JavaScript must stay on: answers, status refreshes and messages are all sent to the page
        // as javascript: URLs.
        primaryWebView.getSettings().setJavaScriptEnabled(true);
        primaryWebView.getSettings().setDomStorageEnabled(true);
        // Pins text zoom at 100 percent so the system font size doesn't rescale the question
        // pages.
        primaryWebView.getSettings().setTextZoom(100);
        primaryWebView.setWebViewClient(new PageWebViewClient(primaryWebView));
        // Question pages call back through window.androidEQ.
        primaryWebView.addJavascriptInterface(new PageJsBridge(), "androidEQ");
        // The page requests carry the login cookies, like the API calls.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Each cookie is set on baseUrl as a bare name=value pair, with no path or expiry.
        for (Cookie cookie : getCookieStore().getCookies()) {
            cookieManager.setCookie(getBaseHelper().baseUrl, cookie.getName() + "=" + cookie.getValue());
        }
    }

    /**
     * Empty when nobody is signed in, so the URLs and JSON built from it still form.
     */
    String userId() {
        return currentUser == null ? "" : currentUser.getId();
    }

    // ---------------------------------------------------------------- questions and pages

    void reloadSessionContents() {
        showLoading();
        // For session abc the URL is {baseUrl}api/app/session/abc/Contents.
        String url = String.format(getBaseHelper().baseUrl + "api/app/session/%1$s/Contents", sessionId);
        ApiClient client = getBaseHelper().createRequestBuilder(getCookieStore());
        // The local service answers for the user signed in now, whatever local token the cookies keep.
        client.addHeader("userId", userId());
        client.getRequest(url, new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                try {
                    // Only the @Expose fields of Question2 are read.
                    Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                    List<Question2> list = gson.fromJson(new String(bytes), new TypeToken<List<Question2>>() {
                    }.getType());
                    // An empty body parses to null, which becomes an empty list so later size and
                    // get calls need no null check.
                    questions = list == null ? new ArrayList<Question2>() : list;
                    refreshContentList();
                    // Interactive questions are pushed by the teacher over the hub.
                    if (!"Interactive".equals(sessionType) && !questions.isEmpty()) {
                        showQuestion(true, 0, false);
                    } else {
                        hideLoading();
                    }
                } catch (Exception e) {
                    // A body that isn't a question list ends in the generic request error.
                    hideLoading();
                    showStatusMessage(false, getString(R.string.request_error1));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable error) {
                hideLoading();
                try {
                    // The server's JSON message is shown when the body has one; an empty or
                    // non-JSON body falls back to the helper's status-code message.
                    showStatusMessage(false, new JSONObject(new String(bytes)).getString("message"));
                } catch (Exception e) {
                    getBaseHelper().showRequestErrorQuietly(statusCode);
                }
            }
        });
    }

    /**
     * Shows question index in the main page view. changed is false when the same question is
     * reloaded; reverse is true when paging backwards.
     */
    void showQuestion(boolean changed, int index, boolean reverse) {
        // Covers -1 from indexOf when a pushed id isn't in the list: the loading mark is cleared
        // and the current question stays.
        if (index < 0 || index >= questions.size()) {
            hideLoading();
            return;
        }
        // Only a real change drops the old answer text, key and strokes; reloading the same
        // question keeps them.
        if (changed) {
            answerContent = "";
            correctAnswer = "";
            if (primaryPaintView != null) {
                primaryPaintView.clearActions();
            }
        }
        currentIndex = index;
        currentQuestion = questions.get(index);
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if (feedbackView != null) {
            feedbackView.setVisibility(View.GONE);
        }
        if (counterText2 != null) {
            counterText2.setText(currentQuestion.getTitle());
        }
        String type = currentQuestion.getQuestionTypeId();
        // Painting is on only for PaintIn and PaintOut questions.
        updatePaintVisibility("PaintIn".equals(type) || "PaintOut".equals(type));
        // isAnswered comes from the list or from markQuestionDone, so returning to an answered
        // question shows it locked again unless editing after submit is allowed.
        setAnswerFlag(currentQuestion.isAnswered());
        updateToolbar();
        updateLayout();
        // Question q1 in session s1 for user u1 loads
        // {baseUrl}content/html/q1?sessionid=s1&userId=u1.
        String url = String.format(getBaseHelper().baseUrl + "content/html/%1$s?sessionid=%2$s&userId=%3$s",
                currentQuestion.getId(), sessionId, userId());
        // Going back keeps the page history so the WebView can page within the question again.
        loadPageInto(primaryWebView, contentLayout, url, true, !reverse);
        // Tells the teacher the question arrived; skipped while the hub is still starting.
        if ("Interactive".equals(sessionType) && hubProxy != null) {
            hubProxy.invoke("StudentReceivedQuestion", sessionId, currentQuestion.getId());
        }
    }

    /**
     * parent may be null; the progress shown here is hidden by onPageFinished or by a second load
     * error.
     */
    void loadPageInto(WebView webView, ViewGroup parent, String url, boolean showProgress, boolean clearHistory) {
        if (parent != null) {
            parent.setVisibility(View.VISIBLE);
        }
        if (showProgress) {
            showLoading();
        }
        if (clearHistory) {
            webView.clearHistory();
        }
        webView.loadUrl(url);
    }

    /**
     * Loads into the client's own WebView; PageWebViewClient uses it for its one retry.
     */
    void reloadWebView(PageWebViewClient client, String url) {
        client.webView.loadUrl(url);
    }

    /**
     * With 5 questions and currentIndex 4, next is 5 and the session ends; an Interactive session
     * instead stays on its last question until the hub pushes another.
     */
    void goToNextQuestion() {
        int next = currentIndex + 1;
        if (next < questions.size()) {
            showQuestion(true, next, false);
        } else if (!"Interactive".equals(sessionType)) {
            // Past the last question the session ends; the score follows when results are shown.
            handleNavigation(true, Session2.isAllOrLastOption(clientShowResult), false, false);
        }
    }

    /**
     * Marks the question object in the shared list, so the side menu shows its check mark after
     * the refresh.
     */
    void markQuestionDone() {
        if (currentQuestion != null) {
            currentQuestion.setAnswered(true);
        }
        refreshContentList();
    }

    void refreshContentList() {
        if (menuAdapter != null) {
            menuAdapter.notifyDataSetChanged();
        }
    }

    /**
     * With no questions and currentIndex -1 the index and the count both read 0, and the content
     * view turns invisible.
     */
    void updateLayout() {
        boolean hasQuestions = !questions.isEmpty();
        if (contentAlphaView != null) {
            contentAlphaView.setVisibility(hasQuestions ? View.VISIBLE : View.INVISIBLE);
        }
        if (currentIndexText != null) {
            currentIndexText.setText(String.valueOf(currentIndex + 1));
        }
        if (titleLabel != null) {
            titleLabel.setText(String.valueOf(questions.size()));
        }
    }

    /**
     * Called by onPageFinished after every page load.
     */
    void refreshAfterDelay() {
        refreshFillBlankStatus();
        updateLayout();
    }

    public void refreshFillBlankStatus() {
        if (currentQuestion == null) {
            return;
        }
        String type = currentQuestion.getQuestionTypeId();
        if ("FillBlank".equals(type) || "OpenEnded".equals(type)) {
            // Each step of the script is tested before the call, so pages without this runtime
            // ignore it.
            primaryWebView.loadUrl("javascript:($ && $.contentRunTime && $.contentRunTime.displayFillBlankStatus) && $.contentRunTime.displayFillBlankStatus()");
        }
    }

    /**
     * message is put into the script as raw JavaScript, so it must already be a valid expression
     * such as a quoted string or an object literal.
     */
    void sendMessage(String message) {
        primaryWebView.loadUrl("javascript:window.$.contentRunTime.postH5Message(" + message + ");");
    }

    /**
     * The user's full name goes into three labels and the session title into two; no user shows an
     * empty name.
     */
    void refreshViews() {
        String name = currentUser == null ? "" : currentUser.getFullName();
        if (userNameText != null) {
            userNameText.setText(name);
        }
        if (primaryLabel != null) {
            primaryLabel.setText(name);
        }
        if (pageText != null) {
            pageText.setText(name);
        }
        if (audioRecordView != null) {
            audioRecordView.setText(sessionTitle);
        }
        if (counterText2 != null) {
            counterText2.setText(sessionTitle);
        }
    }

    void updateToolbar() {
        if (currentQuestion == null) {
            return;
        }
        // getRecordType must not be null here; its enum name picks the tool: Audio, Image or
        // Documentation, and anything else none.
        String recordType = currentQuestion.getRecordType().name();
        // Without a sessionExtend every question may submit.
        boolean canSubmit = sessionExtend == null || sessionExtend.canSubmitAnswer(isOfflineSession, sessionType);
        updateToolStates(currentIndex > 0 && !"Interactive".equals(sessionType), canSubmit,
                "Audio".equals(recordType), "Image".equals(recordType), "Documentation".equals(recordType));
    }

    /**
     * Tools the question lacks are hidden and their open panels closed, except that a running
     * recording keeps its panel.
     */
    void updateToolStates(boolean prev, boolean submit, boolean record, boolean image, boolean file) {
        setVisible(hintButton, prev);
        setVisible(webContainer, submit);
        setVisible(audioRecordPanel, record);
        setVisible(hintView2, image);
        setVisible(documentPanel, file);
        // The panels of tools this question doesn't offer close.
        if (!record) {
            clearPaintState();
        }
        if (!image) {
            handlePageState();
        }
        if (!file) {
            handleFileUploadMain();
        }
    }

    /**
     * busy disables the submit and previous tools; false enables them again.
     */
    void updateUiState(boolean busy) {
        if (webContainer != null) {
            webContainer.setEnabled(!busy);
        }
        if (hintButton != null) {
            hintButton.setEnabled(!busy);
        }
    }

    /**
     * Null views are skipped, so callers need no null checks.
     */
    static void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Both indicators move together; hideLoading clears both.
     */
    void showLoading() {
        setVisible(loadingBar, true);
        setVisible(loadingLayout, true);
    }

    void hideLoading() {
        setVisible(loadingBar, false);
        setVisible(loadingLayout, false);
    }

    void updateStatusText(String text) {
        if (sessionLabel != null) {
            sessionLabel.setText(text);
        }
    }

    public void showMessage(String message) {
        getBaseHelper().showToast(message, Toast.LENGTH_SHORT);
    }

    /**
     * flag true shows a short toast; false a sorry alert that must be dismissed.
     */
    void showStatusMessage(boolean flag, String message) {
        if (flag) {
            showMessage(message);
        } else {
            getBaseHelper().showAlert(getString(R.string.dialog_sorry), message);
        }
    }

    // ---------------------------------------------------------------- answers

    /** Asks the page for its answer; paint questions send the drawing instead. */
    void submitAnswerFlow() {
        // A locked answer or no question returns before the wait dialog opens.
        if (currentQuestion == null || answerLocked) {
            return;
        }
        String type = currentQuestion.getQuestionTypeId();
        // This wait dialog is closed by onAnswerSubmitted, by submitAnswer for an empty answer, or
        // by getUserAnswer when there is nothing to submit.
        getBaseHelper().showLoading("", getString(R.string.action_waiting));
        // Paint answers skip the page and post the drawing at once, unjudged.
        if ("PaintIn".equals(type)) {
            saveAnswerWithPaint();
        } else if ("PaintOut".equals(type)) {
            saveAnswerWithoutPaint();
        } else {
            // The page reports back through PageJsBridge.getUserAnswer. The last argument is true
            // when the page has no answer field, i.e. nothing to submit.
            primaryWebView.loadUrl("javascript:window.androidEQ.getUserAnswer(document.getElementById('answer') ? document.getElementById('answer').value : ''"
                    + ",document.getElementById('correctAnswer') ? document.getElementById('correctAnswer').value : ''"
                    + ",'" + currentQuestion.getAnswerId() + "'"
                    + ",document.getElementById('answer') && document.getElementById('correctAnswer') ? false : true)");
        }
    }

    void submitAnswer(boolean skip) {
        // An empty answer closes the wait dialog and alerts instead of posting.
        if (answerContent.equals("")) {
            getBaseHelper().dismissProgressDialogLater();
            getBaseHelper().showAlert(getString(R.string.dialog_sorry), getString(R.string.message_userAnswer_empty));
            return;
        }
        // Judged only when there is a key and skip is false, ignoring case: answer Paris against
        // key paris gives true; otherwise isCorrect stays null and is left out of the post.
        Boolean isCorrect = skip || correctAnswer.equals("") ? null : answerContent.equalsIgnoreCase(correctAnswer);
        postAnswer(answerContent, null, isCorrect);
    }

    /** Posts to api/answer; SessionResponseCallback reports back through onAnswerSubmitted. */
    void postAnswer(String content, String media, Boolean isCorrect) {
        try {
            JSONObject json = new JSONObject();
            json.put("studentId", userId());
            json.put("questionId", currentQuestion.getId());
            json.put("sessionId", sessionId);
            // A media answer sends answerMedia with an empty answerContent; a text answer sends
            // answerContent alone.
            if (media != null) {
                json.put("answerMedia", media);
                json.put("answerContent", "");
            } else {
                json.put("answerContent", content);
            }
            if (isCorrect != null) {
                json.put("isCorrect", isCorrect.booleanValue());
            }
            // Sent as UTF-8 JSON; isCorrect rides along to the callback for the feedback icon.
            getBaseHelper().createRequestBuilder(getCookieStore()).post(this, getBaseHelper().baseUrl + "api/answer",
                    new StringEntity(json.toString(), "UTF-8"), "application/json", new SessionResponseCallback(this, isCorrect));
        } catch (Exception e) {
            // A JSON or encoding error fails the submit without sending anything.
            onAnswerSubmitted(false, null, null);
        }
    }

    /** data is what the answer was judged (Boolean) or null when not judged here. */
    void onAnswerSubmitted(boolean success, AnswerData answer, Object data) {
        getBaseHelper().dismissProgressDialogLater();
        // Emptied on both outcomes, so each submit needs a fresh answer from the page.
        answerContent = "";
        if (!success) {
            onSubmitResult(false);
            return;
        }
        markQuestionDone();
        setAnswerFlag(true);
        refreshFillBlankStatus();
        // Only non-Interactive sessions move to the next question by themselves.
        checkAnswerFeedback(data, !"Interactive".equals(sessionType));
    }

    void onSubmitResult(boolean success) {
        if (!success) {
            showMessage(getString(R.string.answer_submit_failed));
        }
    }

    /** Shows right/wrong when the session shows results, then moves on if advance is set. */
    void checkAnswerFeedback(Object result, boolean advance) {
        // Needs a judged answer (a Boolean, not null) and a clientShowResult accepted by
        // Session2.isAllOption.
        if (result instanceof Boolean && Session2.isAllOption(clientShowResult) && feedbackView != null) {
            feedbackIcon.setActivated((Boolean) result);
            feedbackView.setVisibility(View.VISIBLE);
        }
        if (advance) {
            goToNextQuestion();
        }
    }

    /** After a submit the page is masked unless the session allows editing afterwards. */
    void setAnswerFlag(boolean flag) {
        // With allowEditAfterSubmit the answer never locks, so the overlay stays hidden and the
        // submit tool enabled.
        answerLocked = flag && !allowEditAfterSubmit;
        setVisible(overlayView, answerLocked);
        if (webContainer != null) {
            webContainer.setEnabled(!answerLocked);
        }
    }

    /**
     * Unlocks and asks the page runtime, when present, to let the answer be edited.
     */
    void resubmit() {
        setAnswerFlag(false);
        primaryWebView.loadUrl("javascript:($ && $.contentRunTime && $.contentRunTime.enableEditAnswer) && $.contentRunTime.enableEditAnswer()");
    }

    /** Interactive answers also go to the teacher over the hub; without a hub they count as sent. */
    void sendAnswer(String questionId, String answer, final BooleanCallback callback) {
        if (hubProxy == null) {
            callback.onResult(true);
            return;
        }
        try {
            // The hub gets question, session and answer in that order.
            hubProxy.invoke("ReceiveAnswer", questionId, sessionId, answer).done(new Action<Void>() {
                @Override
                public void run(Void v) {
                    callback.onResult(true);
                }
            }).onError(new ErrorCallback() {
                @Override
                public void onError(Throwable error) {
                    callback.onResult(false);
                }
            });
        } catch (Exception e) {
            callback.onResult(false);
        }
    }

    // ---------------------------------------------------------------- paint answers

    void saveAnswerWithPaint() {
        // The drawing is captured with imageView passed in, then posted unjudged.
        postAnswer(null, primaryPaintView.captureBase64(imageView), null);
    }

    void saveAnswerWithoutPaint() {
        // PaintOut posts the paint view's bitmap alone, unjudged.
        postAnswer(null, primaryPaintView.getBitmapBaseString(), null);
    }

    void saveAnswerWithoutMedia() {
        // Hands the drawing to the paint view's own save with user, session and question ids;
        // nothing is posted here.
        primaryPaintView.save(userId(), sessionId, currentQuestion.getId());
    }

    void saveWebPaintAnswer() {
        answerPaintView.save(userId(), sessionId, currentQuestion.getId());
    }

    /**
     * The paint tools and their layer show and hide together, and the drawing mode follows.
     */
    void updatePaintVisibility(boolean visible) {
        setVisible(overlayLayout, visible);
        setVisible(brushTool, visible);
        setVisible(gridView, visible);
        setVisible(undoTool, visible);
        setPaintState(visible);
    }

    void setPaintState(boolean enabled) {
        // The mask over the paint layer blocks drawing while painting is off.
        setVisible(leftControls, !enabled);
        if (enabled && primaryPaintView != null) {
            primaryPaintView.setPen();
        }
    }

    void showBitmapPreview(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
        imageView.setVisibility(View.VISIBLE);
    }

    void showColorPicker() {
        // Colors and labels pair by position, so the two arrays must keep the same order.
        final int[] colors = {0xFF000000, 0xFFE53935, 0xFF1E88E5, 0xFF43A047};
        new AlertDialog.Builder(this).setItems(new CharSequence[]{"Black", "Red", "Blue", "Green"},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        primaryPaintView.setPen();
                        primaryPaintView.setColor(colors[which]);
                    }
                }).show();
    }

    void showEraserSizeDialog() {
        // S, M and L map to eraser sizes 10, 30 and 60 by position.
        final int[] sizes = {10, 30, 60};
        new AlertDialog.Builder(this).setItems(new CharSequence[]{"S", "M", "L"},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        primaryPaintView.setEraser();
                        primaryPaintView.setEraserSize(sizes[which]);
                    }
                }).show();
    }

    void undoPaint() {
        primaryPaintView.undo();
    }

    void clearPaintView() {
        primaryPaintView.clearActions();
    }

    void toggleSketchTool() {
        // Flips the sketch view's current visibility; its half panel follows.
        boolean show = answerPaintView.getVisibility() != View.VISIBLE;
        setVisible(answerPaintView, show);
        setVisible(paintAnswerHalf, show);
    }

    /**
     * The two icons always show opposite states and switch together with buttonLayout.
     */
    void showControls() {
        setVisible(buttonLayout, true);
        setVisible(collapseIcon, false);
        setVisible(expandIcon, true);
    }

    void disableNavigation() {
        setVisible(buttonLayout, false);
        setVisible(expandIcon, false);
        setVisible(collapseIcon, true);
    }

    // ---------------------------------------------------------------- end, score, exit

    /**
     * Ends the session for this student (finished marks it complete), then applyCompletion shows
     * the score when showScore is set. isBack or closeAfter close the screen once it has ended.
     */
    void handleNavigation(boolean finished, final boolean showScore, final boolean isBack, final boolean closeAfter) {
        getBaseHelper().showLoading("", getString(R.string.action_waiting));
        // Session s1 and user u1 give {baseUrl}api/session/s1/student/u1/end?status=IsFinished
        // when finished, else the same path without the status.
        String url = String.format(getBaseHelper().baseUrl + (finished
                ? "api/session/%1$s/student/%2$s/end?status=IsFinished"
                : "api/session/%1$s/student/%2$s/end"), sessionId, userId());
        // Posted with no body.
        getBaseHelper().createRequestBuilder(getCookieStore()).post(this, url, null, "application/json", new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                if (finished) {
                    // My stuff marks the session finished, as the Zoom screen tells it.
                    BroadcastHelper.sendSessionFinished(SessionContentV3Activity.this, sessionId);
                }
                // A null sessionTitle means no score even when showScore is set, since
                // applyCompletion treats null as no score.
                applyCompletion(true, showScore ? sessionTitle : null);
                // The screen closes only after a successful end; a failure stays with the alert.
                if (isBack || closeAfter) {
                    finish();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable error) {
                applyCompletion(false, null);
            }
        });
    }

    /** result is the title to show the score under, or null for no score. */
    void applyCompletion(boolean flag, Object result) {
        getBaseHelper().dismissProgress();
        if (!flag) {
            getBaseHelper().showAlert(getString(R.string.dialog_sorry), getString(R.string.answer_submit_failed));
            return;
        }
        // RESULT_OK is set only after a successful end.
        setResult(RESULT_OK);
        if (sessionExtend != null) {
            sessionExtend.finishSessionStudentStatus();
        }
        // The score dialog and the finish dialog never both show; the score wins.
        if (result != null) {
            getResultDialog().submitFeedback(sessionId, result.toString());
        } else if (sessionExtend != null && sessionExtend.isCoursebook()) {
            showSessionFinish();
        }
    }

    /**
     * A course book's lesson ends in the finish dialog, as on the Zoom screen: Contents, Exit and,
     * for an SD-card lesson, Export answers (a course book's lesson has no Results).
     */
    void showSessionFinish() {
        // Export is offered only when the lesson needs the SD-card check, the role may export
        // SD-card answers and the lesson is on the SD card.
        boolean export = sessionExtend.isNeedCheckSDCard() && RolePermissions.canAccess("exportSDCardAnswers") && sessionExtend.isSDCard();
        getBaseHelper().showSessionFinish(false, isPortrait, contentFrame.getLayoutParams(), 0, false, export, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are told apart by button id; any other button does nothing here.
                if (v.getId() == R.id.mBtnContents) {
                    showContentPanel();
                } else if (v.getId() == R.id.mBtnExit) {
                    finish();
                } else if (v.getId() == R.id.mBtnExportAnswer) {
                    exportAnswers();
                }
            }
        });
    }

    SessionResultDialog getResultDialog() {
        // Created on first use and kept, so later scores reuse the same dialog and listener.
        if (resultDialog == null) {
            resultDialog = new SessionResultDialog(this, getBaseHelper(), currentUser, new SessionResultDialog.SessionResultListener() {
                @Override
                public void onClose() {
                    finish();
                }

                @Override
                public void onViewResults(String id) {
                    ActivityStart.StartSessionResultsActivity(SessionContentV3Activity.this, sessionId, userId(), isPortrait);
                }

                @Override
                public void onAnswersCleared(String id) {
                    // A retake starts again from the first question.
                    reloadSessionContents();
                }
            });
        }
        return resultDialog;
    }

    /**
     * Only Yes has an action: it finishes without ending the session on the server.
     */
    void exitSession() {
        getBaseHelper().showConfirmDialog(getString(R.string.dialog_prompt), getString(R.string.message_exit_session),
                getString(R.string.operation_yes), getString(R.string.operation_no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }, null);
    }

    @Override
    public void onBackPressed() {
        // Back always asks first instead of leaving.
        exitSession();
    }

    @Override
    protected void onDestroy() {
        // Hub, socket, recorder and player are let go before the base teardown.
        if (hubConnection != null) {
            hubConnection.stop();
        }
        if (socketClient != null) {
            socketClient.d();
        }
        stopRecorder();
        stopPlayer();
        super.onDestroy();
    }

    // ---------------------------------------------------------------- hub and socket

    void initSignalR() {
        // Runs on every start, reconnects included.
        Platform.loadPlatformComponent(new AndroidPlatformComponent());
        HubConnection hub = new HubConnection(getBaseHelper().baseUrl);
        // The hub gets the same login cookies as the API calls.
        CookieCredentials credentials = new CookieCredentials();
        for (Cookie cookie : getCookieStore().getCookies()) {
            credentials.addCookie(cookie.getName(), cookie.getValue());
        }
        hub.setCredentials(credentials);
        final HubProxy proxy = hub.createHubProxy("ExamHub");
        proxy.on("SendQuestionToStudent", new SubscriptionHandler2<String, String>() {
            @Override
            public void run(String questionId, String randomKey) {
                // The random key is not used; an unknown id gives -1 and the page stays.
                showQuestion(true, indexOf(questionId), false);
            }
        }, String.class, String.class);
        proxy.on("SetDisplayMode", new SubscriptionHandler1<Integer>() {
            @Override
            public void run(Integer mode) {
                // Mode 2 (document mode) talks to the local service over a websocket.
                if (mode != null && mode == 2) {
                    connectWebSocket();
                }
            }
        }, Integer.class);
        proxy.on("CourseEnd", new SubscriptionHandler1<String>() {
            @Override
            public void run(String msg) {
                // Ends the session as finished, with no score, and closes the screen.
                handleNavigation(true, false, false, true);
            }
        }, String.class);
        // Code 10: the student logged in on another device.
        proxy.on("Notify", new SubscriptionHandler1<JsonObject>() {
            @Override
            public void run(JsonObject notice) {
                // A notice without Code, or with another code, is ignored.
                if (notice != null && notice.has("Code") && notice.get("Code").getAsInt() == 10) {
                    AppUtils.forceLogout(SessionContentV3Activity.this);
                }
            }
        }, JsonObject.class);
        hub.error(new ErrorCallback() {
            @Override
            public void onError(Throwable error) {
                // Any connection error rebuilds the whole connection.
                reconnectHub();
            }
        });
        // Kept before start so it can be stopped even if start never completes.
        hubConnection = hub;
        hub.start().done(new Action<Void>() {
            @Override
            public void run(Void v) {
                // Only a completed start publishes the proxy; the student then joins the session
                // with StudentLogin.
                hubProxy = proxy;
                proxy.invoke("StudentLogin", sessionId);
            }
        }).onError(new ErrorCallback() {
            @Override
            public void onError(Throwable error) {
                // A failed start only shows a message; no retry follows from here.
                showMessage(getString(R.string.connect_fail));
            }
        });
    }

    void reconnectHub() {
        // A finishing screen doesn't reconnect, so a late error can't restart the hub after the
        // user left.
        if (!isFinishing()) {
            // hubProxy is cleared first so nothing invokes the old proxy while the new connection
            // starts.
            hubProxy = null;
            hubConnection.stop();
            initSignalR();
        }
    }

    int indexOf(String questionId) {
        for (int i = 0; i < questions.size(); i++) {
            // Ids compare ignoring case, so a pushed ABC matches abc.
            if (questions.get(i).getId().equalsIgnoreCase(questionId)) {
                return i;
            }
        }
        return -1;
    }

    public void connectWebSocket() {
        socketClient = new de.tavendo.autobahn.e();
        String url = String.format("ws://%1$s:%2$s", sessionInfo.getSystemSettingHost(),
                Integer.valueOf(sessionInfo.getSystemSettingPort()) + 1);
        // The login cookies go along as name/value header pairs.
        List<BasicNameValuePair> headers = new ArrayList<BasicNameValuePair>();
        for (Cookie cookie : getCookieStore().getCookies()) {
            headers.add(new BasicNameValuePair(cookie.getName(), cookie.getValue()));
        }
        try {
            socketClient.a(url, null, new de.tavendo.autobahn.f() {
                @Override
                public void a() {
                    // The student logs in by user id before the heartbeat starts.
                    sendSocket("StudentLogin", userId());
                    sendHeartBeat();
                }

                @Override
                public void a(String payload) {
                    onSocketMessage(payload);
                }

                @Override
                public void d(byte[] payload) {
                    // Byte payloads are decoded with the platform's default charset and handled
                    // like text ones.
                    onSocketMessage(new String(payload));
                }
            }, new de.tavendo.autobahn.u(), headers);
        } catch (WebSocketException e) {
            showMessage(getString(R.string.connect_fail));
        }
    }

    /**
     * Builds method, params and userId: sendSocket("StudentLogin", "u1") gives method
     * StudentLogin, params ["u1"] and userId u1; any error drops the message.
     */
    void sendSocket(String method, String... params) {
        try {
            JSONObject json = new JSONObject();
            json.put("method", method);
            json.put("params", new JSONArray(params));
            json.put("userId", userId());
            socketClient.a(json.toString().getBytes());
        } catch (Exception e) {
        }
    }

    /** HubMessage {type, params}: the teacher pushes questions and ends the class. */
    void onSocketMessage(String payload) {
        // Malformed payloads are dropped silently.
        try {
            JSONObject json = new JSONObject(payload);
            String type = json.optString("type");
            JSONArray params = json.optJSONArray("params");
            // The first param is the question id.
            if ("SendQuestionToStudent".equals(type) && params != null) {
                showQuestion(true, indexOf(params.getString(0)), false);
            } else if ("StudentCompletedSession".equals(type) || "CourseEnd".equals(type)) {
                // StudentCompletedSession and CourseEnd both end the session as finished and close
                // the screen.
                handleNavigation(true, false, false, true);
            }
        } catch (Exception e) {
        }
    }

    /** Pings while the socket is open; SessionContentV3Activity_ runs each ping 5 s later. */
    void sendHeartBeat() {
        if (socketClient != null && socketClient.f()) {
            // Each beat carries a fresh random UUID; the call below schedules the next, and the
            // chain stops once the check above fails.
            socketClient.b(UUID.randomUUID().toString().getBytes());
            sendHeartBeat();
        }
    }

    // ---------------------------------------------------------------- files

    HttpHelper getWebHelper() {
        if (webHelper == null) {
            webHelper = new HttpHelper(this);
        }
        return webHelper;
    }

    /** Asks before fetching url: openAfter opens it in place, otherwise it goes to Downloads. */
    void confirmDownload(String url, String fileName, boolean openAfter) {
        // The open-in-place copy lives in the app's external files root under fileName; nothing is
        // fetched until OK is tapped.
        File file = new File(getExternalFilesDir(null), fileName);
        DialogInterface.OnClickListener listener = openAfter
                ? new FileOpenClickListener(this, file, file.getPath(), url, fileName)
                : new StoragePermissionClickListener(this, url);
        new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_prompt)).setMessage(fileName)
                .setPositiveButton(getString(R.string.operation_ok), listener)
                .setNegativeButton(getString(R.string.operation_cancel), null).show();
    }

    void downloadFile(String url) {
        // The name is the URL's last path segment: .../docs/report.pdf gives report.pdf.
        downloadFile(url, Uri.parse(url).getLastPathSegment());
    }

    public void downloadFile(String url, String fileName) {
        File dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        File file = new File(dir, fileName);
        // A name already taken gets the time inserted before its extension.
        if (file.exists()) {
            // report.pdf already there becomes report_<millis>.pdf; a name without a dot gets the
            // stamp at its end, and only the last dot counts, so a.b.pdf gives a.b_<millis>.pdf.
            int dot = fileName.lastIndexOf('.');
            String stamp = "_" + System.currentTimeMillis();
            file = new File(dir, dot >= 0 ? fileName.substring(0, dot) + stamp + fileName.substring(dot) : fileName + stamp);
        }
        downloadToFile(url, file);
    }

    void downloadToFile(String url, final File file) {
        getWebHelper().download(url, file, false, new FileDownloadHandler(file) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, File f) {
                handleDownloadResult(file, true);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File f) {
                handleDownloadResult(file, false);
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                // Progress is a percent computed in long before the cast: 512 of 2048 bytes gives
                // 25; an unknown total sends nothing.
                if (totalSize > 0) {
                    getBaseHelper().setProgress((int) (bytesWritten * 100 / totalSize));
                }
            }
        });
    }

    void handleDownloadResult(File file, boolean success) {
        getBaseHelper().dismissProgressDialog();
        showMessage(getString(success ? R.string.session_content_file_download_success
                : R.string.session_content_file_download_failed));
        if (!success) {
            // A failed download's file is deleted; a success opens it at once.
            file.delete();
            return;
        }
        openFile(file.getPath());
    }

    void downloadAndOpen(String url, String fileName, String filePath, boolean overwrite) {
        // The wait mark is closed on both outcomes once the listener runs.
        getBaseHelper().showWaiting();
        fetchContentFile(url, fileName, filePath, overwrite, new ContentLoadListener() {
            @Override
            public void onLoaded(boolean success, String path) {
                getBaseHelper().dismissProgressDialogLater();
                if (success) {
                    openFile(path);
                } else {
                    showStatusMessage(true, getString(R.string.session_content_file_download_failed));
                }
            }
        });
    }

    /** Fetches url to filePath unless it is already there (and overwrite is off). */
    public void fetchContentFile(String url, String fileName, final String filePath, boolean overwrite, final ContentLoadListener listener) {
        final File file = new File(filePath);
        // An existing file counts as fetched without a request; with overwrite it is deleted
        // first.
        if (file.exists()) {
            if (!overwrite) {
                listener.onLoaded(true, filePath);
                return;
            }
            file.delete();
        }
        getWebHelper().download(url, file, false, new FileDownloadHandler(file) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, File f) {
                listener.onLoaded(true, filePath);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File f) {
                listener.onLoaded(false, filePath);
            }
        });
    }

    void downloadFileByIndex(int index) {
        // index must be inside questions and that question must have a file URL.
        String fileUrl = questions.get(index).getFileUrl();
        String name = Uri.parse(fileUrl).getLastPathSegment();
        // Relative URLs are joined to baseUrl; http and https ones are kept. The local copy is
        // reused when present, since overwrite is false.
        String url = fileUrl.startsWith("http") ? fileUrl : getBaseHelper().baseUrl + fileUrl;
        downloadAndOpen(url, name, new File(getExternalFilesDir(null), name).getPath(), false);
    }

    void openFile(String path) {
        File file = new File(path);
        // Missing or empty files are ignored silently.
        if (!file.exists() || file.length() <= 0) {
            return;
        }
        try {
            String ext = MimeTypeMap.getFileExtensionFromUrl(file.getName());
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file),
                    MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } catch (Exception e) {
            showMessage(e.getMessage());
        }
    }

    void handleHeaderTap() {
        // A question without a file does nothing on a header tap.
        if (currentQuestion == null || currentQuestion.getFileUrl() == null) {
            return;
        }
        String fileUrl = currentQuestion.getFileUrl();
        String url = fileUrl.startsWith("http") ? fileUrl : getBaseHelper().baseUrl + fileUrl;
        confirmDownload(url, Uri.parse(fileUrl).getLastPathSegment(), true);
    }

    /** Writes the student's answers of the lesson on the SD card, as the Zoom screen's Export answers does. */
    void exportAnswers() {
        // The export result shows as one of two messages.
        showExportResult(new EQLServiceUtils(this).exportCourseBookSessionAnswer(sessionId, userId()));
    }

    void showExportResult(boolean success) {
        showMessage(getString(success ? R.string.activity_session_content_v3_session_answer_export_success
                : R.string.activity_session_content_v3_session_answer_export_failed));
    }

    void onOfflineDeleted(boolean success, View view, boolean refresh) {
        getBaseHelper().dismissProgressDialogLater();
        if (!success) {
            getBaseHelper().showAlert(getString(R.string.dialog_sorry), getString(R.string.offline_delete_failed));
            return;
        }
        showMessage(getString(R.string.offline_delete_success));
        // The deleted item's view is removed when it is still attached.
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        if (refresh) {
            refreshContentList();
        }
    }

    // ---------------------------------------------------------------- image and document upload

    void pickImageFromLibrary() {
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_IMAGE);
    }

    void takePhotoUpload() {
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
    }

    void showFileSelectDialog() {
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"), REQUEST_FILE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers and empty results return before the request code is checked.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        try {
            if (requestCode == REQUEST_CAMERA) {
                // Without an output URI the camera returns only a small bitmap in the data extra;
                // that is what is saved and uploaded.
                Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                // Stored as JPEG at quality 90 under a millis-stamped name in the cache dir.
                File file = new File(getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
                FileOutputStream out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();
                pickedImages.add(file.getPath());
                showThumbnail(bitmap);
            } else if (requestCode == REQUEST_IMAGE) {
                // Gallery picks are copied into the cache so the upload reads a plain file.
                File file = copyToCache(data.getData(), "image_" + System.currentTimeMillis());
                pickedImages.add(file.getPath());
                showThumbnail(BitmapFactory.decodeFile(file.getPath()));
            } else if (requestCode == REQUEST_FILE) {
                // The document keeps its last path segment as its name; a new pick replaces the
                // old one and its row.
                String name = new File(data.getData().getLastPathSegment()).getName();
                pickedFile = copyToCache(data.getData(), name).getPath();
                TextView row = new TextView(this);
                row.setText(name);
                audioContainer.removeAllViews();
                audioContainer.addView(row);
            }
        } catch (Exception e) {
            // Any copy or decode error is shown as a message.
            showMessage(e.getMessage());
        }
    }

    File copyToCache(Uri uri, String name) throws Exception {
        File file = new File(getCacheDir(), name);
        // Both streams close even on error; the loop ends at end of stream, where read returns -1.
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        return file;
    }

    void showThumbnail(Bitmap bitmap) {
        ImageView thumb = new ImageView(this);
        thumb.setImageBitmap(bitmap);
        imageContainer.addView(thumb);
    }

    void submitImageUpload() {
        // Nothing picked means no request and no wait dialog.
        if (pickedImages.isEmpty()) {
            return;
        }
        getBaseHelper().showLoading("", getString(R.string.action_waiting));
        // Images go up one at a time, each next one started by postRecordEntity after the previous
        // succeeds.
        compressAndUploadFile(0);
    }

    /** Scales picked image index down to at most 1280 px and posts it as an Image record. */
    void compressAndUploadFile(int index) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(pickedImages.get(index), bounds);
            BitmapFactory.Options options = new BitmapFactory.Options();
            int sample = 1;
            // A 4000 x 3000 photo gives 4000, 2000, 1000 over sample 1, 2, 4, so it decodes at
            // 1000 x 750; the doubling keeps inSampleSize a power of two.
            while (Math.max(bounds.outWidth, bounds.outHeight) / sample > 1280) {
                sample *= 2;
            }
            options.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeFile(pickedImages.get(index), options);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Sent as JPEG at quality 80.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            postRecordEntity(recordEntity("Image", null, out.toByteArray()), index);
        } catch (Exception e) {
            postRecordEntity(null, index);
        }
    }

    void submitFileUpload() {
        if (pickedFile == null) {
            return;
        }
        getBaseHelper().showLoading("", getString(R.string.action_waiting));
        uploadFile(pickedFile);
    }

    void uploadFile(String path) {
        try {
            File file = new File(path);
            // The whole file is read into memory and sent as Base64 in one JSON body, so it must
            // fit in memory and in an int length.
            byte[] bytes = new byte[(int) file.length()];
            FileInputStream in = new FileInputStream(file);
            int read = 0;
            while (read < bytes.length) {
                read += in.read(bytes, read, bytes.length - read);
            }
            in.close();
            // -1 marks the document upload for postRecordEntity.
            postRecordEntity(recordEntity("Documentation", file.getName(), bytes), -1);
        } catch (Exception e) {
            postRecordEntity(null, -1);
        }
    }

    StringEntity recordEntity(String type, String fileName, byte[] content) throws Exception {
        JSONObject json = new JSONObject();
        json.put("sessionId", sessionId);
        // currentQuestion must be set; the record is tied to it.
        json.put("questionId", currentQuestion.getId());
        json.put("userId", userId());
        json.put("type", type);
        if (fileName != null) {
            json.put("fileName", fileName);
        }
        // NO_WRAP keeps the Base64 one unbroken line.
        json.put("content", Base64.encodeToString(content, Base64.NO_WRAP));
        return new StringEntity(json.toString(), "UTF-8");
    }

    /**
     * Posts one attachment to api/Session/addRecord. index is the picked image's position (the
     * next one follows), or -1 for a document. A null entity counts as a failed upload.
     */
    void postRecordEntity(StringEntity entity, final int index) {
        if (entity == null) {
            hideImageProgress();
            onSubmitResult(false);
            return;
        }
        getBaseHelper().createRequestBuilder(getCookieStore()).post(this, getBaseHelper().baseUrl + "api/Session/addRecord",
                entity, "application/json", new ResponseCallback() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                        // With 3 images, 0 and 1 start the next, and 2 is last and clears the
                        // list; a failure anywhere stops the chain and leaves pickedImages, so a
                        // retry starts from the first image.
                        if (index >= 0 && index + 1 < pickedImages.size()) {
                            compressAndUploadFile(index + 1);
                            return;
                        }
                        if (index >= 0) {
                            pickedImages.clear();
                            imageContainer.removeAllViews();
                        } else {
                            pickedFile = null;
                            audioContainer.removeAllViews();
                        }
                        hideImageProgress();
                        // A finished upload counts as answering the question.
                        markQuestionDone();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable error) {
                        hideImageProgress();
                        onSubmitResult(false);
                    }
                });
    }

    void hideImageProgress() {
        // Closes the wait dialog and both upload panels on either outcome.
        getBaseHelper().dismissProgress();
        setVisible(feedbackLayout, false);
        setVisible(primaryDocumentPanel, false);
    }

    // ---------------------------------------------------------------- voice answers

    File recordFile() {
        // User u1 and question q1 give u1_q1.m4a in the cache dir; start, play, submit and delete
        // all find the recording by this name.
        return new File(getCacheDir(), userId() + "_" + currentQuestion.getId() + ".m4a");
    }

    void onSoundRecordStartClicked() {
        if (currentQuestion == null) {
            return;
        }
        try {
            // AAC in an MPEG-4 container, to match the .m4a name.
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(recordFile().getPath());
            // prepare must come before start.
            recorder.prepare();
            recorder.start();
            setVisible(normalStatusAltView, false);
            setVisible(navigationView, true);
        } catch (Exception e) {
            // A failed setup releases the half-made recorder.
            stopRecorder();
            showMessage(e.getMessage());
        }
    }

    void onSoundRecordStopClicked() {
        stopRecorder();
        setVisible(navigationView, false);
        setVisible(updateActionView, true);
        setVisible(deleteActionView, true);
    }

    void stopRecorder() {
        if (recorder != null) {
            try {
                // stop throws when nothing was recorded yet; the error is swallowed and the
                // recorder is still released.
                recorder.stop();
            } catch (Exception e) {
            }
            recorder.release();
            recorder = null;
        }
    }

    void stopPlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    void play(String source) {
        // Any earlier player is released first, so only one plays.
        stopPlayer();
        try {
            player = new MediaPlayer();
            player.setDataSource(source);
            // prepare blocks the calling thread until the source is ready, a remote URL included.
            player.prepare();
            player.start();
        } catch (Exception e) {
            stopPlayer();
            showMessage(e.getMessage());
        }
    }

    /** Plays the local recording, ending a recording still running first. */
    void stopRecordingIfActive() {
        if (recorder != null) {
            onSoundRecordStopClicked();
        }
        // The local file is played whether or not it exists; a missing one ends in the message
        // from play.
        play(recordFile().getPath());
    }

    /** Plays the recording already submitted for this question. */
    void stopRecordingForContent() {
        stopRecorder();
        if (remoteRecord != null) {
            // A full URL is played as it is; a path is joined to baseUrl.
            play(remoteRecord.startsWith("http") ? remoteRecord : getBaseHelper().baseUrl + remoteRecord);
        }
    }

    /**
     * Both toggles only stop playback.
     */
    void togglePlayback() {
        stopPlayer();
    }

    void toggleRemotePlayback() {
        stopPlayer();
    }

    /** Trash: drops the recording and closes the record panel. */
    void clearRecording2() {
        stopPlayer();
        // Only the local file goes; an uploaded recording stays on the server.
        recordFile().delete();
        setVisible(overlayContainer, false);
    }

    /** Redo: drops the recording and offers the start button again. */
    void clearRecording() {
        stopPlayer();
        recordFile().delete();
        setVisible(updateActionView, false);
        setVisible(deleteActionView, false);
        setVisible(normalStatusAltView, true);
    }

    void checkAndShowPrompt() {
        // Without a local recording nothing is sent.
        if (!recordFile().exists()) {
            showMessage(getString(R.string.sound_record_submit_file_not_existed));
            return;
        }
        submitRecordings();
    }

    /** Uploads the recording as a quoted Base64 string. */
    void submitRecordings() {
        // Session s1, question q1 and user u1 give
        // {baseUrl}api/Session/s1/content/q1/student/u1/record.
        String url = String.format(getBaseHelper().baseUrl + "api/Session/%1$s/content/%2$s/student/%3$s/record",
                sessionId, currentQuestion.getId(), userId());
        StringEntity entity;
        try {
            FileInputStream in = new FileInputStream(recordFile());
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                data.write(buffer, 0, n);
            }
            in.close();
            // The body is the Base64 text wrapped in double quotes, a JSON string literal.
            entity = new StringEntity("\"" + Base64.encodeToString(data.toByteArray(), Base64.NO_WRAP) + "\"");
        } catch (Exception e) {
            showMessage(getString(R.string.sound_record_submit_failed));
            return;
        }
        // Shown from the post until its answer.
        setVisible(errorStatusView, true);
        getBaseHelper().createRequestBuilder(getCookieStore()).post(this, url, entity, "application/json", new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                setVisible(errorStatusView, false);
                // The response body is kept for stopRecordingForContent.
                remoteRecord = new String(bytes);
                onSubmitSuccess();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable error) {
                setVisible(errorStatusView, false);
                showMessage(getString(R.string.sound_record_submit_failed));
            }
        });
    }

    void onSubmitSuccess() {
        // The local file goes once uploaded, so checkAndShowPrompt refuses a second submit until a
        // new recording exists.
        recordFile().delete();
        markQuestionDone();
        setVisible(submitActionView, true);
        showMessage(getString(R.string.sound_record_submit_success));
    }

    // ---------------------------------------------------------------- click handlers

    void submitAfterRefresh() {
        // The previous-question tool.
        if (currentIndex > 0) {
            // reverse true keeps the page history.
            showQuestion(true, currentIndex - 1, true);
        }
    }

    void reloadContent() {
        if (currentQuestion != null) {
            // changed false keeps the answer text and drawing.
            showQuestion(false, currentIndex, false);
        }
    }

    void handleListBegin() {
        setVisible(loadingView, false);
        // Opens the first question only when none is shown yet, outside Interactive sessions.
        if (currentQuestion == null && !questions.isEmpty() && !"Interactive".equals(sessionType)) {
            showQuestion(true, 0, false);
        }
    }

    void handleContentContainer() {
        handleListBegin();
    }

    void closeSessionPanel() {
        // An open side menu closes first; otherwise the tap asks to leave.
        if (drawerLayout != null && drawerLayout.getVisibility() == View.VISIBLE) {
            drawerLayout.setVisibility(View.GONE);
        } else {
            exitSession();
        }
    }

    void onResumeSession() {
        exitSession();
    }

    void clearStudentStatus() {
        // Leaves the lesson without ending it; it can be resumed later.
        finish();
    }

    void showContentPanel() {
        setVisible(drawerLayout, true);
    }

    void showSessionView() {
        // Toggles the side menu.
        setVisible(drawerLayout, drawerLayout.getVisibility() != View.VISIBLE);
    }

    void resetContentView() {
        setVisible(drawerLayout, false);
    }

    void restoreView() {
        setVisible(drawerLayout, false);
    }

    void clearContentSelection() {
        setVisible(drawerLayout, false);
    }

    void onSessionReady3() {
        // Content tab of the side menu.
        setVisible(menuList, true);
        // contentView and contentPanelView are marked as the selected tab in turn by this and
        // onSubmitHook.
        contentView.setSelected(true);
        contentPanelView.setSelected(false);
    }

    void onSubmitHook() {
        // Student tab of the side menu.
        setVisible(menuList, false);
        contentView.setSelected(false);
        contentPanelView.setSelected(true);
    }

    void dismissOverlay() {
        // Leaves full screen.
        setVisible(dropTarget, false);
        setVisible(answerPanel, true);
    }

    void resumeTimers() {
        // resumeTimers acts on every WebView of the app, not just this one.
        primaryWebView.onResume();
        primaryWebView.resumeTimers();
    }

    void onResumeFlow() {
        // A tap on the content closes any open tool panel.
        setVisible(overlayContainer, false);
        setVisible(feedbackLayout, false);
        setVisible(primaryDocumentPanel, false);
    }

    void refreshState() {
        updateLayout();
    }

    void refreshLayoutV3() {
        setVisible(overlayContainer, true);
    }

    void refreshWithPaintOut() {
        setVisible(feedbackLayout, true);
    }

    void refreshAfterRecord() {
        setVisible(primaryDocumentPanel, true);
    }

    void clearPaintState() {
        // A running recording keeps its panel open.
        if (recorder == null) {
            setVisible(overlayContainer, false);
        }
    }

    void handlePageState() {
        setVisible(feedbackLayout, false);
    }

    void handleFileUploadMain() {
        setVisible(primaryDocumentPanel, false);
    }

    // Tap sinks: these layouts take taps so they do not reach the views below.
    void handleTopLayoutTap() {
    }

    void clearHistory() {
    }

    void noopHook() {
    }

    void onSessionReady2() {
    }

    void onStopSession() {
    }

    void scrollPageUp() {
        // One visible height per tap; scrollPageDown goes the other way.
        contentScroll.smoothScrollBy(0, -contentScroll.getHeight());
    }

    void scrollPageDown() {
        contentScroll.smoothScrollBy(0, contentScroll.getHeight());
    }

    // ---------------------------------------------------------------- nested types

    /** Keeps the loading state in step with the page and retries a failed load once. */
    class PageWebViewClient extends WebViewClient {
        final WebView webView;
        /**
         * Per client and never reset, so only the first load error in the screen's life is
         * retried; later errors show at once.
         */
        boolean retried;

        PageWebViewClient(WebView webView) {
            this.webView = webView;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Kept for getToken's host check.
            pageUrl = url;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Every finished page, in-page navigation included, clears the loading mark and
            // refreshes the blank status and counters.
            hideLoading();
            refreshAfterDelay();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (!retried) {
                retried = true;
                // Retries the failing URL itself, which may differ from the question URL.
                reloadWebView(this, failingUrl);
            } else {
                hideLoading();
                showStatusMessage(true, description);
            }
        }
    }

    /** window.androidEQ on the question pages. */
    class PageJsBridge {
        @JavascriptInterface
        public String getToken() {
            String url = pageUrl;
            // The token goes only to a page whose host matches baseUrl's, ignoring case; any other
            // page, or none yet, gets an empty string. String.valueOf turns a null host into
            // "null" so the compare can't throw.
            if (url == null || !String.valueOf(Uri.parse(url).getHost()).equalsIgnoreCase(Uri.parse(getBaseHelper().baseUrl).getHost())) {
                return "";
            }
            return currentUser == null ? "" : currentUser.getToken();
        }

        @JavascriptInterface
        public void getUserAnswer(final String answer, final String correct, String answerId, final boolean noAnswer) {
            // Bridge calls arrive on a background thread, so the work moves to the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Both strings must be non-null; the injected script passes '' for a missing
                    // field.
                    answerContent = answer.trim();
                    correctAnswer = correct.trim();
                    // && binds tighter than ||: a page with both fields empty moves on only when
                    // the question is already answered or has a record; otherwise submitAnswer
                    // rejects the empty answer.
                    if (noAnswer || answerContent.isEmpty() && correctAnswer.isEmpty()
                            && (currentQuestion.isAnswered() || currentQuestion.hasRecord())) {
                        // A page without an answer field (video, web page …), or a question without
                        // a key answered by its record (photo …), only moves on.
                        getBaseHelper().dismissProgressDialogLater();
                        markQuestionDone();
                        goToNextQuestion();
                    } else {
                        // skip is true when there is no key, so the answer is posted unjudged.
                        submitAnswer(correctAnswer.equals(""));
                    }
                }
            });
        }
    }

    /** The question list in the side menu; a tap opens that question. */
    class QuestionMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView text = new TextView(parent.getContext());
            // Plain TextView rows, one per question.
            text.setPadding(24, 24, 24, 24);
            return new RecyclerView.ViewHolder(text) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            Question2 question = questions.get(position);
            TextView text = (TextView) holder.itemView;
            // Question 3 titled Volcano and answered reads "3. Volcano ✓".
            text.setText((position + 1) + ". " + question.getTitle() + (question.isAnswered() ? " \u2713" : ""));
            // The current question's row is marked selected.
            text.setSelected(position == currentIndex);
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setVisible(drawerLayout, false);
                    // Picking an earlier question pages backwards and keeps the history.
                    showQuestion(true, position, position < currentIndex);
                }
            });
        }

        @Override
        public int getItemCount() {
            // The list is read live, so notifyDataSetChanged must follow any change to questions.
            return questions.size();
        }
    }
}
