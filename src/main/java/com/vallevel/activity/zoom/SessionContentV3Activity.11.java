package com.vallevel.activity.zoom;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.RecyclerView;

import com.vallevel.certificate.ContentAdapter;
import com.vallevel.core.AppUtils;
import com.vallevel.certificate.ConfigStore;
import com.vallevel.core.SoftKeyboardResizer;
import com.vallevel.core.zoom.SessionZoomBaseActivity;
import com.vallevel.domain.BaseQuestion;
import com.vallevel.domain.EnumType;
import com.vallevel.domain.HubMessage;
import com.vallevel.domain.NavigationStatus;
import com.vallevel.domain.QuestionItem;
import com.vallevel.domain.RecordItem;
import com.vallevel.domain.Refreshable;
import com.vallevel.myEnum.QuestionType;
import com.vallevel.paint.EQ_PaintView;
import com.vallevel.standard.SoundRecorder.SoundRecordController;
import com.vallevel.standard.activity.sdk.R;
import com.vallevel.standard.service.api.EQLServiceUtils;
import cz.msebera.android.httpclient.cookie.Cookie;
import de.tavendo.autobahn.e;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import me.shaohui.advancedluban.Luban;
import me.shaohui.advancedluban.OnMultiCompressListener;

import microsoft.aspnet.signalr.client.Action;
import microsoft.aspnet.signalr.client.ErrorCallback;
import microsoft.aspnet.signalr.client.SignalRFuture;
import microsoft.aspnet.signalr.client.http.CookieCredentials;
import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.hubs.HubProxy;

public class SessionContentV3Activity extends SessionZoomBaseActivity implements SoftKeyboardResizer.ResizeHost, Refreshable {

    RelativeLayout questionLayout;
    View controlBar;
    View anchorView;
    View backView;
    View docIcon;
    View footerView2;

    List<View> documentViews;
    TextView infoText;
    List<View> attachmentViews;
    List<QuestionItem> questions;
    RelativeLayout extraContentLayout;
    ContentAdapter answerList;
    EQLServiceUtils serviceUtils;
    QuestionItem currentQuestion;
    View leftArrow;
    QuestionItem secondaryQuestion;
    View secondaryPanel;
    QuestionItem currentQuestion2;
    EQ_PaintView paintView;
    private SoundRecordController soundRecorder;
    RecyclerView recyclerView;
    EQ_PaintView overlayPaintView;
    TextView hintText;
    LinearLayout paintToolsLayout;
    ViewSwitcher contentSwitcher;
    ImageView bottomPreview;
    ImageView leftImageButton;
    View issueButton;
    WebView primaryWebView;
    View primaryProgressView;
    ImageView paintToolIcon;
    View toolbarItem;
    RelativeLayout contentFrame;
    ImageView centerImageButton;
    EQ_PaintView paintView2;
    View submitIcon;
    TextView displayNameView;
    ProgressBar progressBar;
    WebView secondaryWebView;
    private RecorderState recorderState;
    View actionButton;
    private PlayState playState;
    View bottomView;
    View topLayout;
    View answerButton;
    SignalRFuture<Void> connectFuture;

    RelativeLayout bottomLayout;
    Animation popupInAnimation;
    WebView extraWebView;
    ImageView zoomButton;
    FrameLayout frameContainer;
    Animation nextInAnimation;
    RelativeLayout audioRecordLayout;
    Animation nextOutAnimation;
    String currentUrl;
    Animation previousInAnimation;
    Animation animFlip;
    Animation previousOutAnimation;
    Animation alphaInAnim;


    View contentContainer2;
    RelativeLayout contentLayout;
    GestureDetector gestureDetector;
    ViewGroup bodyContainer;
    View headerView2;
    Animation animFlipReverse;
    final CookieCredentials cookieCredentials = new CookieCredentials();

    Boolean audioEnabled = true;

    boolean audioBusy;
    Integer attemptCount;
    String lastError;

    String lastNotifyId;
    int pageFlag;
    Object pendingExtra;
    int firstPageState;
    Object firstPageData;
    String pendingUrl;
    boolean isConnected;
    HubConnection hubConnection;
    HubProxy hubProxy;
    private e socketClient;
    private boolean studentLoggedIn;
    private Object loginLock;
    private boolean pendingRefresh;
    private String audioMimeType;
    boolean contentActive;
    String cookieHeader;
    List<String> pendingLogs;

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

    public interface DownloadListener {

        public void onCountChanged(int count);

        public void onEnabledChanged(boolean isEnabled);

        public void onStart();
    }

    /**
     * finishOrContinue only goes on while mode is 1.
     */
    public static class PlayState {
        public int mode = 1;
    }

    /**
     * A new recorder state starts at 1, the only state in which finishOrContinue goes on.
     */
    public static class RecorderState {
        public SoundRecordController recorder;
        public int state;

        public RecorderState(SoundRecordController recorder) {
            this.recorder = recorder;
            state = 1;
        }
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
        if (getBaseHelper().clickGuard.isFastClick(Integer.valueOf(R.id.fileUploadSelectBtn))) {
            return;
        }

        if (getCurrentPageIndex() > 0) {
            getFilePicker().pickFiles();
        }
    }

    void onSubmitFileClick() {
        if (getBaseHelper().clickGuard.isFastClick(Integer.valueOf(R.id.fileUploadSubmitBtn))) {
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
     * Any of the three callbacks may be null; that event is then ignored.
     */
    public class AnimationCallbacks implements Animation.AnimationListener {

        private AnimationStartCallback startCallback;
        private AnimationEndCallback endCallback;
        private AnimationRepeatCallback repeatCallback;

        public AnimationCallbacks(AnimationStartCallback start, AnimationEndCallback end,
                                  AnimationRepeatCallback repeat) {
            startCallback = start;
            endCallback = end;
            repeatCallback = repeat;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            if (startCallback != null) {
                startCallback.Start();
            }
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (endCallback != null) {
                // A null animation is reported as not ended.
                endCallback.End(animation == null ? false : animation.hasEnded());
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            if (repeatCallback != null) {
                repeatCallback.onAction();
            }
        }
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

    @Override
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
        onCheckResult(false, (Object) null);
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
                        openSession(((QuestionItem) currentQuestion.getChildren().get(attemptCount.intValue())).getContentId(), init);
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
                    attachPaintView(paintView2);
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
                attachPaintView(paintView2);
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
                if (!isCourseSession()) {
                    boolean showNext = true;
                    // Certificate sessions asking for detail open the results screen instead of
                    // initExtras.
                    if (showDetail && sessionExtend.isCertificate()) {
                        getResultsNavigator().open(sessionId, sessionTitle);
                        showNext = false;
                    }
                    if (showNext) {
                        initExtras();
                    }
                    return;
                }
                if (forceEnd) {
                    endSession(true, showDetail, isDoubleNav, false);
                    return;
                }
                // With questionCourseEnd access, sessions that are neither Interactive nor Public
                // end without the forced flag.
                if (ConfigStore.canAccess("questionCourseEnd")
                        && !sessionType.equals("Interactive")
                        && !sessionType.equals("Public")) {
                    endSession(false, showDetail, isDoubleNav, false);
                    return;
                }
                if (checkBackType) {
                    int mBackType = backType;
                    // Only back types 1, 4 and 5 ask for a new login; after that, initExtras still
                    // runs.
                    if (mBackType == 1 || mBackType == 4
                            || mBackType == 5) {
                        requestLogin();
                    }
                }
            }
        }
        initExtras();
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
        return isPageCompleted(getRootWebView());
    }

    /**
     * Needs both the connection and the proxy, and loginLock must be non-null. studentLoggedIn
     * turns true only once the hub confirms. On error, onStudentLogout runs and the flag stays as
     * it was.
     */
    void loginStudent() {
        if (hubConnection != null && hubProxy != null) {
            synchronized (loginLock) {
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
                            showCompletedView();
                        } else if (v.getId() == R.id.mBtnExit) {
                            exitSession();
                        } else if (v.getId() == R.id.mBtnResult) {
                            // The result button goes through finishOrContinue with showDetail set,
                            // so certificate sessions can open their results.
                            finishOrContinue(false, false, true, false);
                        } else if (v.getId() == R.id.mBtnExportAnswer) {
                            exportAnswers();
                        }
                    }
                });
    }

    /**
     * Uploads one document per index, moving on through upload or skip. Past the last index the
     * upload is marked done. Each view's tag must be a RecordItem. A URI that resolves to no file
     * is skipped, not failed.
     */
    void uploadNextDocument(int index) {
        if (index >= documentViews.size()) {
            setUploadState(true);
            onDocumentsUploaded();
            return;
        }
        DocumentFile file = AppUtils.findDocumentFile(this, ((RecordItem) documentViews.get(index).getTag()).getUri(), false);
        if (file != null) {
            uploadDocument(file, index);
        } else {
            skipDocument(index);
        }
    }

    void updateRecordViews(int index, boolean reload) {
        EnumType.EnumRecordType type;
        // Icons show only with questionRecordView access and a real index (not -1). The question
        // is the main or secondary one depending on audioEnabled. A null question hides all three
        // icons.
        if (ConfigStore.canAccess("questionRecordView") && index != -1) {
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
        refreshRecordButtons();
        refreshAudioRecordView();
        refreshImageRecordView();
        refreshDocumentRecordView();
        refreshRecordHint();
        refreshRecordToolbar();
    }

    /**
     * Three message types end in the logout dialog; the rest are handled in place. Unknown types
     * and parse errors are dropped without notice.
     */
    void onHubMessage(String json) {
        try {
            HubMessage message = fromJson(json, HubMessage.class);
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
                    onQuestionSent(message.getParams());
                    return;
                case RedoQuestion:
                    onRedoQuestion(message.getParams());
                    return;
                case SetDisplayMode:
                    updatePresentMode(message.getParams());
                    return;
                case StudentLoginFromOtherTerminal:
                    text = getResources().getString(R.string.student_login_from_other_terminal);
                    break;
                case StudentLimitOnline:
                    text = AppUtils.getString(R.string.student_limit_online, (Context) this);
                    break;
                case StudentCompletedSession:
                    text = AppUtils.getString(R.string.student_completed_session, (Context) this);
                    break;
                case CourseEnd:
                    onCourseEnd();
                    return;
                default:
                    return;
            }
            showLogoutDialog(text);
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
            audioRecordLayout.setVisibility((anchorView.getVisibility() == View.VISIBLE) ?
                    View.VISIBLE : View.GONE);
            contentLayout.setVisibility((backView.getVisibility() == View.VISIBLE) ?
                    View.VISIBLE : View.GONE);
            questionLayout.setVisibility((docIcon.getVisibility() == View.VISIBLE) ?
                    View.VISIBLE : View.GONE);
            pauseMedia(audioEnabled ? primaryWebView : secondaryWebView);
        } else {
            if (audioRecordLayout.getVisibility() == View.VISIBLE
                    || contentLayout.getVisibility() == View.VISIBLE
                    || questionLayout.getVisibility() == View.VISIBLE) {
                scheduleAutoSave();
            }
            audioRecordLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            questionLayout.setVisibility(View.GONE);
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

    void logoutStudent() {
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
    void compressImage(final int index) {
        int size = attachmentViews.size();
        boolean canCompress = true;
        if (index >= size) {
            AppUtils.deleteFile(new File(AppUtils.getCompressDir((Context) this)));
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
            Luban.compress(file, new File(AppUtils.getCompressDir((Context) this))).setMaxSize(500)
                    .setMaxHeight(1920).setMaxWidth(1080).putGear(4).launch(new OnMultiCompressListener() {
                @Override
                public void onError(Throwable error) {
                    onImageCompressFailed(index);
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
            onImageCompressFailed(index);
        }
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
                QuestionItem question = new QuestionItem();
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
            setInitialZoom(primaryWebView, getInitialZoom(true));
            showWebView(primaryWebView, null, url, true, isInit);
            controlBar.setVisibility(View.VISIBLE);
        } else {
            setInitialZoom(secondaryWebView, getInitialZoom(false));
            showWebView(secondaryWebView, null, url, true, isInit);
        }
        if (sessionType.equals("Interactive")) {
            showRecordButtons(false);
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

    /**
     * Its methods are called from page JavaScript on the WebView's bridge thread, not the UI
     * thread.
     */
    private final class JsBridge extends WebBridgeBase {
        JsBridge(WebView view) {
            super(view);
        }

        @JavascriptInterface
        public int audioPlayHandler() {
            if (audioBusy || !isStatusSet(webView)) {
                return 0;
            }

            if (audioEnabled) {
                return 0;
            }

            if (isPanelHidden()) {
                return 1;
            }

            return 0;
        }

        @JavascriptInterface
        public void loadUrl(String url) {
            if (!isStatusSet(webView)) {
                return;
            }

            // Always loads into secondaryWebView, whichever view this bridge belongs to.
            loadUrlInto(secondaryWebView, null, url, true, false);
        }
    }
}
