package com.vallevel.activity.zoom;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.media.AudioManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.recyclerview.widget.RecyclerView;

import com.vallevel.certificate.ContentAdapter;
import com.vallevel.activity.view.FullDrawerLayout;
import com.vallevel.activity.view.WaterMarkText;
import com.vallevel.core.AppUtils;
import com.vallevel.core.FilePicker;
import com.vallevel.core.ProgressCallback;
import com.vallevel.core.SoftKeyboardResizer;
import com.vallevel.core.zoom.SessionZoomBaseActivity;
import com.vallevel.domain.Question2;
import com.vallevel.domain.RecordItem;
import com.vallevel.domain.Refreshable;
import com.vallevel.myEnum.QuestionType;
import com.vallevel.paint.ColorPickerDialog;
import com.vallevel.paint.EQ_PaintView;
import com.vallevel.standard.SoundRecorder.RecordTimeEstimator;
import com.vallevel.standard.SoundRecorder.SoundRecordController;
import com.vallevel.standard.activity.sdk.R;
import com.github.barteksc.pdfviewer.PDFView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import cz.msebera.android.httpclient.Header;
import java.util.List;
import microsoft.aspnet.signalr.client.ErrorCallback;
import microsoft.aspnet.signalr.client.InvalidStateException;
import microsoft.aspnet.signalr.client.Platform;
import microsoft.aspnet.signalr.client.SignalRFuture;
import microsoft.aspnet.signalr.client.http.android.AndroidPlatformComponent;
import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.hubs.HubProxy;
import org.json.JSONObject;

public class SessionContentV3Activity extends SessionZoomBaseActivity implements SoftKeyboardResizer.ResizeHost, Refreshable {

    private PDFView pdfView;
    View anchorView;
    private ProgressDialog progressDialog2;
    View headerView;
    String currentText;
    ImageLoader imageLoader;
    View interactiveView;
    List<Question2> questions;
    View hintView;
    WebViewController mainPrimaryClient;
    RelativeLayout contentLayout;
    ContentAdapter answerList;
    TextView titleText;
    WebViewController mainSecondaryClient;
    View contentPanel;
    RelativeLayout topPaintLayout;
    View topPanel;
    View topWhitePanel;
    Question2 currentQuestion2;
    View topPaintFrame;
    RelativeLayout middleLayout;
    private Thread recordThread;
    View drawerLayout;
    View topPaintToolbar;
    View middlePanel;
    View drawerMenu;
    View topPaintTools;
    RelativeLayout sideLayout;
    private FilePicker filePicker;
    View drawerHeader;
    EQ_PaintView paintView;
    View sidePanel;
    View drawerFooter;
    RelativeLayout bottomPaintLayout;
    View middleWhitePanel;
    private SoundRecordController soundRecorder;
    int currentOpenPage;
    View drawerButton;
    View bottomPanel;
    View extraPanel;
    View emptyView;
    RecyclerView recyclerView;
    View bottomPaintFrame;
    View statusPanel;
    WaterMarkText watermark;
    View interactiveIcon;
    View bottomPaintToolbar;
    private RecordTimeEstimator recorderCallback;
    View bottomPaintTools;
    EQ_PaintView overlayPaintView;
    LinearLayout paintButtonBar;
    ImageView backIcon;
    ImageView bottomPreview;
    private long lastClickTime;
    ImageView paintBackground;
    EQ_PaintView paintView2;
    RelativeLayout questionLayout;
    View statusView;
    View questionPanel;
    View messageView;
    ProgressBar questionProgress;
    private RecorderState recorderState;
    View toolView;
    private PlayState playState;
    RelativeLayout mainLayout;
    View mainPanel;
    View nextButton;
    SignalRFuture<Void> connectFuture;
    RelativeLayout footerLayout;
    ProgressBar progressBar;
    WebView webView;
    FrameLayout rootFrame;
    RelativeLayout paintToolbarLayout;
    ImageView logoImage;
    View paintToolbar;
    View answerPanel;
    Animation animFlip;
    Animation beginHideAnim;
    GestureDetector gestureDetector;
    Integer currentIndex = -1;
    Boolean audioEnabled = true;
    String correctAnswer = "";
    String answerContent = "";
    boolean contentActive;
    int counter;
    String infoText;
    String detailText;
    int mode;
    boolean documentMode;
    boolean isConnected;
    HubConnection hubConnection;
    HubProxy hubProxy;
    boolean hasDrawer;
    private boolean threadStarted;
    private String selectedFile;
    private boolean answerLocked;
    private boolean completeShown;
    private boolean finished;
    private boolean stopThread;
    private boolean isReconnecting;
    private int heartbeatInterval;
    private int defaultRecordingTime;
    SoundRecordController.RecordListener recorderListener;
    boolean touchActive;
    float aspectRatio;
    View.OnTouchListener touchListener;
    String lastMessage;
    private String lastUrl;
    List<String> pendingLogs;

    public class AnimationCallbacks implements Animation.AnimationListener {

        private AnimationStartCallback startCallback;
        private AnimationEndCallback endCallback;
        private AnimationRepeatCallback repeatCallback;

        public AnimationCallbacks(AnimationStartCallback startCallback,
                                  AnimationEndCallback endCallback, AnimationRepeatCallback repeatCallback) {
            this.startCallback = startCallback;
            this.endCallback = endCallback;
            this.repeatCallback = repeatCallback;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // A null animation reports false to End. Callbacks left null are skipped.
            if (endCallback != null)
                endCallback.End(animation == null ? false : animation.hasEnded());
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            if (repeatCallback != null)
                repeatCallback.onAction();
        }

        @Override
        public void onAnimationStart(Animation animation) {
            if (startCallback != null)
                startCallback.Start();
        }
    }

    public static class PlayState {
        public int mode = 1;
    }

    public static class RecorderState {
        public int state;
        public SoundRecordController recorder;

        public RecorderState(SoundRecordController recorder) {
            this.recorder = recorder;
            state = 1;
        }
    }

    public interface AnimationEndCallback {
        void End(boolean hasEnded);
    }

    public interface AnimationStartCallback {
        void Start();
    }

    public interface DownloadListener {
        void onEnabledChanged(boolean enable);

        void onStart();

        void onCountChanged(int count);
    }

    void loadCourseLogo() {
        logoImage.setVisibility(View.INVISIBLE);
        if (courseLogoUrl != null && !courseLogoUrl.equals("")) {
            imageLoader.displayImage(AppUtils.toImageUrl(courseLogoUrl), logoImage,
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

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) paintToolbar.getLayoutParams();
        paintToolbarLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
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

        paintToolbar.setLayoutParams(layoutParams);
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
        if (isPortrait) {
            applyPortraitLayout();
        } else {
            applyLandscapeLayout();
        }

        refreshViews();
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

        // sessionKey serves as the hub URL here. fetchRecordingTime appends
        // "api/profile/recordingTime" to it directly, so it has to end with a slash.
        String host = getBaseHelper().sessionKey;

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

                if (!isActive()) {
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
        if (!nextButton.isEnabled()) {
            nextButton.setAlpha((float) 1.0);
            nextButton.setEnabled(true);
            setLoadingVisible2(true);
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
        topPaintLayout.setVisibility(View.GONE);
        topPaintFrame.setVisibility(View.GONE);
        topPaintToolbar.setVisibility(View.GONE);
        topPaintTools.setVisibility(View.GONE);
        paintView.setVisibility(View.GONE);
        bottomPaintLayout.setVisibility(View.GONE);

        bottomPaintFrame.setVisibility(View.GONE);
        bottomPaintToolbar.setVisibility(View.GONE);
        bottomPaintTools.setVisibility(View.GONE);
        overlayPaintView.setVisibility(View.GONE);

        overlayPaintView.setVisibility(View.GONE);
        paintButtonBar.setVisibility(View.GONE);

        paintBackground.setVisibility(View.GONE);

        rootFrame.setBackgroundColor(getResources().getColor(R.color.session_content_bg_v4));
        mainLayout.setBackgroundColor(getResources().getColor(R.color.session_content_bg_v4));
        contentLayout.setBackgroundColor(getResources().getColor(R.color.session_content_bg_v4));
        questionLayout.setBackgroundColor(getResources().getColor(R.color.session_content_bg_v4));

        middleLayout.setBackgroundColor(getResources().getColor(R.color.session_content_bg_v4));
        mainPanel.setBackgroundColor(getResources().getColor(R.color.session_content_bg_v4));
        contentPanel.setBackgroundColor(getResources().getColor(R.color.session_content_bg_v4));
        questionPanel.setBackgroundColor(getResources().getColor(R.color.session_content_bg_v4));

        middlePanel.setBackgroundColor(getResources().getColor(R.color.session_content_bg_v4));
        footerLayout.setBackgroundColor(getResources().getColor(R.color.session_content_bg_v4));
        questionProgress.setBackgroundColor(getResources().getColor(R.color.session_content_bg_v4));
        progressBar.setBackgroundColor(getResources().getColor(R.color.session_content_bg_v4));

        topPanel.setBackgroundColor(getResources().getColor(R.color.session_content_bg_v4));
        bottomPanel.setBackgroundColor(getResources().getColor(R.color.session_content_bg_v4));

        int background = getResources().getColor(R.color.session_content_bg_white_v4);
        topPaintFrame.setBackgroundColor(background);
        topWhitePanel.setBackgroundColor(background);
        bottomPaintFrame.setBackgroundColor(background);
        middleWhitePanel.setBackgroundColor(background);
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
        refreshViews();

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
            interactiveIcon.setAlpha((float) 1.0);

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
        setupRecorderViews();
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
                        if (stopThread) {
                            break;
                        }

                        // Setting isReconnecting, as the hub error handler does, is how this loop
                        // is ended for a restart, and startWorkerThread waits for this exit.
                        if (isReconnecting) {

                            Log.d("session_content", "Thread exit");

                            break;
                        }

                        boolean isOk = isReady();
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
        String url = getBaseHelper().sessionKey + "api/profile/recordingTime";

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
}
