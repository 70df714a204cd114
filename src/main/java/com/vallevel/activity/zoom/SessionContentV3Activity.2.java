package com.vallevel.activity.zoom;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.vallevel.activity.view.AppAlertDialog;
import com.vallevel.activity.view.DoubleClickWebView;
import com.vallevel.core.AppUtils;
import com.vallevel.core.FilePicker;
import com.vallevel.core.ImagePickerHelper;
import com.vallevel.core.RolePermissions;
import com.vallevel.core.SoftKeyboardResizer;
import com.vallevel.core.zoom.SessionZoomBaseActivity;
import com.vallevel.domain.Question2;
import com.vallevel.domain.RecordItem;
import com.vallevel.domain.Refreshable;
import com.vallevel.domain.SessionAnim;
import com.vallevel.standard.SoundRecorder.RecordTypeHelper;
import com.vallevel.standard.activity.sdk.R;
import com.vallevel.standard.service.permission.PermissionUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import microsoft.aspnet.signalr.client.http.CookieCredentials;

public class SessionContentV3Activity extends SessionZoomBaseActivity implements SoftKeyboardResizer.ResizeHost, Refreshable {

    private FilePicker audioPlayer;
    private RecorderState recorderState;
    private ImagePickerHelper imagePicker;
    private String currentAudioPath;
    private boolean finished;
    private com.vallevel.standard.SoundRecorder.SoundRecordController soundRecorder;
    private String recordKey;
    private String audioMimeType;
    private long lastRecordingTime;
    private String errorMessage;
    private com.vallevel.standard.SoundRecorder.RecordTimeEstimator recorderCallback;
    private Thread recordThread;
    private boolean isRecording = false;
    private String currentUrl;
    private boolean isReconnecting;
    private BroadcastReceiver connectivityReceiver;
    List<Object> fileItems;
    private boolean canceled;
    private boolean flagB;
    private boolean answered;
    private int heartbeatInterval;
    private int defaultRecordingTime;
    private ProgressDialog progressDialog2;
    HashMap<String, Boolean> fileSyncStatus;

    private RelativeLayout recordLayout;
    View coverHolder,labelFour;


    public class AnimationCallbacks implements Animation.AnimationListener {

        private AnimationStartCallback startCallback;
        private AnimationEndCallback endCallback;
        private AnimationRepeatCallback repeatCallback;

        public AnimationCallbacks(final AnimationStartCallback startCallback,
                                  final AnimationEndCallback endCallback,
                                  final AnimationRepeatCallback repeatCallback) {
            this.startCallback = startCallback;
            this.endCallback = endCallback;
            this.repeatCallback = repeatCallback;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // A null animation, as passed from animateFadeSwap, is reported as not ended.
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

    /**
     * The state starts at 1, which updateRecordingUi treats as the recorder layout.
     */
    public static class RecorderState {
        public int state;
        public com.vallevel.standard.SoundRecorder.SoundRecordController recorder;

        public RecorderState(com.vallevel.standard.SoundRecorder.SoundRecordController recorder) {
            this.recorder = recorder;
            this.state = 1;
        }
    }

    public interface AnimationEndCallback {
        void End(boolean ended);
    }

    public interface AnimationStartCallback {
        void Start();
    }

    View toolbarItemC,bottomViewD,bottomViewE,bottomViewC,
            actionButtonGroup,floatingToolbar,recordIdleView,recordPanel,
            bottomBar,submitIcon,footerBar,topBar,headerView,backgroundView,playbackPanel;
    ViewGroup bodyGroup;
    WebView altWebView;
    ImageView iconImage, previewImage;
    ProgressBar loadingProgress;
    Question2 currentQuestion, currentQuestion2, secondaryQuestion;

    Animation fadeOut, animIn, fadeInAnimation, fadeInAnimation2, animOut, animFlip,
            alphaInAnim, alphaOutAnim, alphaInReverseAnim, alphaOutReverseAnim,
            alphaInNoDurationReverseAnim, alphaInNoDurationAnim;

    final CookieCredentials cookieCredentials = new CookieCredentials();
    Boolean audioEnabled2 = true;
    String answerContent="";
    boolean downloading;
    View placeholderView;
    com.vallevel.standard.SoundRecorder.SoundRecordController.OnStateChangedListener recorderListener;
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
                        soundRecorder.startRecording(useDefault ? 4 : 3, recordKey, ".amr", useDefault, lastRecordingTime);
                    } else if ("audio/3gpp".equals(audioMimeType)) {
                        // This device model forces useDefault off, and only for 3gpp output.
                        if (Build.MODEL.equals("HTC HD2"))
                            useDefault = false;
                        recorderCallback.setBitrate(163840);
                        soundRecorder.startRecording(1, recordKey, ".3gpp", useDefault, lastRecordingTime);
                    } else if ("audio/mp3".endsWith(audioMimeType)) {
                        recorderCallback.setBitrate(22050);
                        soundRecorder.startRecording(10, recordKey, ".mp3", useDefault, lastRecordingTime);
                    } else {
                        throw new IllegalArgumentException("Invalid output file type requested");
                    }
                    // -1 means there is no earlier recording time, so the estimator is not told
                    // about the current file.
                    if (lastRecordingTime != -1) {
                        recorderCallback.setRecordFile(soundRecorder.getCurrentFile(), lastRecordingTime);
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
        resetControls();
    }

    /**
     * Every panel is hidden and every control group disabled first, so each branch below only
     * names what it shows. footerBar, bottomBar, bottomViewD, toolbarItemC, recordIdleView and
     * coverHolder are not reset here, so branches that depend on them set them explicitly.
     */
    private void updateRecordingUi() {
        if (recorderState == null)return;
        topBar.setVisibility(View.GONE);
        recordPanel.setVisibility(View.GONE);
        labelFour.setVisibility(View.GONE);
        bottomViewC.setVisibility(View.GONE);
        submitIcon.setVisibility(View.GONE);
        playbackPanel.setVisibility(View.GONE);
        floatingToolbar.setVisibility(View.GONE);
        bottomViewE.setVisibility(View.GONE);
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
        // or any other value. Any other recorderState.state shows only bottomViewE with the
        // uploaded icon.
        if (recorderState.state == 1) {
            if (backgroundView!=null)
                backgroundView.setBackgroundColor(Color.parseColor("#FFFFFF"));
            if (sender.getState() == 1) {
                topBar.setVisibility(View.VISIBLE);
                recordPanel.setVisibility(View.VISIBLE);
                recordIdleView.setVisibility(View.GONE);
                coverHolder.setVisibility(View.VISIBLE);
                setNavButtonsEnabled(true);
            } else if (sender.getState() == 2) {
                if (hasFile) {
                    labelFour.setVisibility(View.VISIBLE);
                    footerBar.setVisibility(View.GONE);
                    bottomBar.setVisibility(View.VISIBLE);
                    submitIcon.setVisibility(View.VISIBLE);
                    playbackPanel.setVisibility(View.VISIBLE);
                    setRecordButtonsEnabled(true);
                } else {
                    bottomViewC.setVisibility(View.VISIBLE);
                    bottomViewD.setVisibility(View.GONE);
                    toolbarItemC.setVisibility(View.VISIBLE);
                    floatingToolbar.setVisibility(View.VISIBLE);
                    setPrevNextEnabled(true);
                }
            } else {
                if (hasFile) {
                    labelFour.setVisibility(View.VISIBLE);
                    footerBar.setVisibility(View.VISIBLE);
                    bottomBar.setVisibility(View.GONE);
                    submitIcon.setVisibility(View.VISIBLE);
                    playbackPanel.setVisibility(View.VISIBLE);
                    setRecordButtonsEnabled(true);
                    setToolbarEnabled(true);
                    setPanelEnabled(true);
                } else if (hasUrl) {
                    bottomViewC.setVisibility(View.VISIBLE);
                    bottomViewD.setVisibility(View.VISIBLE);
                    toolbarItemC.setVisibility(View.GONE);
                    floatingToolbar.setVisibility(View.VISIBLE);
                    setPrevNextEnabled(true);
                    setActionButtonEnabled(true);
                } else {
                    recordPanel.setVisibility(View.VISIBLE);
                    recordIdleView.setVisibility(View.VISIBLE);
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
            bottomViewE.setVisibility(View.VISIBLE);
        }
        updateRecordingUi2();
        // This runs after updateRecordingUi2, so the action group's enabled state from
        // canProceedToNext is applied last.
        setGroupEnabledRecursive((ViewGroup) actionButtonGroup, canProceedToNext(), true);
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
                    startAnim = animOut;
                    endAnim = animFlip;
                } else {
                    startAnim = fadeInAnimation;
                    endAnim = fadeInAnimation2;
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
        final Animation start = isSameAction ? animIn : fadeOut;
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

}
