package com.vallevel.activity.zoom;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallevel.certificate.ContentAdapter;
import com.vallevel.activity.view.AppAlertDialog;
import com.vallevel.activity.view.FullDrawerLayout;
import com.vallevel.core.AppUtils;
import com.vallevel.core.HttpHelper;
import com.vallevel.core.ProgressCallback;
import com.vallevel.core.RolePermissions;
import com.vallevel.core.SoftKeyboardResizer;
import com.vallevel.core.zoom.SessionZoomBaseActivity;
import com.vallevel.domain.Question2;
import com.vallevel.domain.RecordItem;
import com.vallevel.domain.Refreshable;
import com.vallevel.domain.RpcRequest;
import com.vallevel.myEnum.QuestionType;
import com.vallevel.paint.EQ_PaintView;
import com.vallevel.standard.SoundRecorder.SoundRecordController;
import com.vallevel.standard.activity.sdk.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;
import de.tavendo.autobahn.e;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

import microsoft.aspnet.signalr.client.Action;
import microsoft.aspnet.signalr.client.ErrorCallback;
import microsoft.aspnet.signalr.client.SignalRFuture;
import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.hubs.HubProxy;
import org.json.JSONObject;

public class SessionContentV3Activity extends SessionZoomBaseActivity implements SoftKeyboardResizer.ResizeHost, Refreshable {
    private ProgressDialog progressDialog;
    View tabPrimary;
    View controlBar;
    View hintOverlay;
    HttpHelper cacheLoader;
    PageLoadClient primaryWebClient;
    List<Question2> questions;
    PageLoadClient secondaryWebClient;
    RelativeLayout contentLayout;
    ContentAdapter answerList;
    PageLoadClient mainSecondaryClient;
    PageLoadClient fallbackWebClient;
    RelativeLayout frameLayout;
    RelativeLayout headerLayout;
    View leftArrow;
    View overlayView;
    Question2 currentQuestion2;
    View standbyOverlayView;
    RelativeLayout secondaryContentLayout;
    View drawerLayout;
    View standbyLeftArrow;
    View sidePanel;
    RelativeLayout secondaryFrameLayout;
    EQ_PaintView paintView;
    View secondaryLeftArrow;
    View alternateView;
    RelativeLayout footerLayout;
    View secondaryOverlayView;
    private SoundRecordController soundRecorder;
    View progressView;
    View standbySecondaryOverlayView;
    View standbySecondaryLeftArrow;
    EQ_PaintView overlayPaintView;
    WebView primaryWebView;
    RelativeLayout contentFrame;
    EQ_PaintView paintView2;
    RelativeLayout bottomBar2;
    TextView displayNameView;
    ProgressBar primaryProgressBar;
    TextView captionText;
    View extraPanel;
    WebView secondaryWebView;
    private RecorderState recorderState;
    RelativeLayout standbyFrameLayout;
    View actionButton;
    RelativeLayout standbyContentLayout;
    View emptyView;
    View headerView;
    SignalRFuture<Void> connectFuture;
    RelativeLayout toolbarLayout;
    WebView altWebView;
    ProgressBar secondaryProgressBar;
    View exitButton;
    Animation beginHideAnim;
    WebView altWebViewTwo;
    ImageView imageButton;
    Animation animIn;
    Animation animOut;
    BroadcastReceiver receiver;
    Animation showAnim;
    Animation fadeOut;
    Animation alphaInReverseAnim;
    ViewGroup bodyContainer;
    View closeButton;
    ViewGroup imageContainer;
    View footerView;
    Integer currentIndex = -1;
    Boolean audioEnabled = true;
    String correctAnswer = "";
    String answerContent = "";
    boolean busyFlag;
    private ScheduledFuture scheduledTask;
    private ScheduledExecutorService scheduler;
    Integer attemptCount;
    int pageFlag;
    PowerManager.WakeLock wakeLock;
    String lastAnswer;
    HubConnection hubConnection;
    HubProxy hubProxy;
    boolean hubRestore;
    String hubGroupId;
    Object hubLock;
    private e socketClient;
    private boolean answerLocked;
    private boolean destroyed;
    private String savedText;
    private BroadcastReceiver connectivityReceiver;
    boolean autoAdvance;
    View.OnTouchListener touchListener;
    private String currentUrl2;
    private String primaryPageKey;
    private String urlKey;
    Dialog activeDialog;


    private class RecordingReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("is_recording")) {
                boolean isRecording = intent.getBooleanExtra("is_recording", false);
                if (isRecording) {
                    lastActivityTime = 0;
                }
                soundRecorder.setState(isRecording);
            } else if (intent.hasExtra("error_code")) {
                int errorCode = intent.getIntExtra("error_code", 0);
                soundRecorder.notifyError(errorCode);
            } else if (intent.hasExtra("is_recording_stop")) {
                // elapsed recording time in seconds
                lastActivityTime = (int) ((System.currentTimeMillis() - soundRecorder.getStartTime()) / 1000L);
                updateRecordingUi2();
            }
        }
    }

    public class AnimationCallbackListener implements Animation.AnimationListener {
        private AnimationStartCallback startCallback;
        private AnimationEndCallback endCallback;
        private AnimationRepeatCallback repeatCallback;

        public AnimationCallbackListener(AnimationStartCallback startCallback, AnimationEndCallback endCallback,
                                         AnimationRepeatCallback repeatCallback) {
            this.startCallback = startCallback;
            this.endCallback = endCallback;
            this.repeatCallback = repeatCallback;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            AnimationEndCallback callback = endCallback;
            if (callback != null) {
                callback.End(animation == null ? false : animation.hasEnded());
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            AnimationRepeatCallback callback = repeatCallback;
            if (callback != null) {
                callback.Repeat();
            }
        }

        @Override
        public void onAnimationStart(Animation animation) {
            AnimationStartCallback callback = startCallback;
            if (callback != null) {
                callback.Start();
            }
        }
    }

    public static class PlayState {
        public int mode = 1;
    }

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
        return isDrawerLayoutInUse() ? ((FullDrawerLayout) drawerLayout).isDrawerOpen(sidePanel) : sidePanel.getVisibility() == View.VISIBLE;
    }

    void stopRecorder() {
        if (soundRecorder != null) soundRecorder.stopPlayer();
    }

    void setPageFlag(int readFlag) {
        pageFlag = isPageSelectable() ? readFlag : 1;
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
        getBaseHelper().showProgress("", getString(R.string.action_waiting));
        String url = getBaseHelper().apiBaseUrl + "api/answer";
        getBaseHelper().getHttpClient(getOrLoadCookieStore()).post(this, url,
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
        if (p >= 0 && p < imageContainer.getChildCount()) {
            Object data = imageContainer.getChildAt(p).getTag();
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
                            activeDialog = null;
                        }
                    });
                    activeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            activeDialog = null;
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
            getBaseHelper().hideProgress();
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
            rpcRequest.setArguments(new String[] {sessionId, id});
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

        RelativeLayout swv = audioEnabled ? contentLayout : secondaryContentLayout;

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
        String link = String.format(getBaseHelper().apiBaseUrl + "api/app/session/%1$s/Contents", this.sessionId);
        getBaseHelper().getHttpClient(getOrLoadCookieStore()).get(link, new ProgressCallback() {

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
                        getBaseHelper().hideProgress();
                    }
                } catch (Exception E) {
                    getBaseHelper().hideProgress();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] errorResponse, Throwable e) {
                try {
                    String json = new String(errorResponse);
                    String message = new JSONObject(json).getString("message");
                    getBaseHelper().showMessage(getString(R.string.dialog_sorry), message);
                } catch (Exception ex) {
                    getBaseHelper().hideProgress();
                    getBaseHelper().showHttpError(i);
                } finally {
                    getBaseHelper().hideProgress();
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
            RelativeLayout rv = contentLayout;
            contentLayout = standbyContentLayout;
            standbyContentLayout = rv;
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
            RelativeLayout rv = secondaryContentLayout;
            secondaryContentLayout = bottomBar2;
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
                        refreshSessionInfo();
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
        getFilePicker().onActivityResult(requestCode, resultCode, data);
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
        paintView.recycle();
        overlayPaintView.recycle();
        paintView2.recycle();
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
        if (primaryWebClient != null) primaryWebClient.setActive(false);
        if (secondaryWebClient != null) secondaryWebClient.setActive(false);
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

}
