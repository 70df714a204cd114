package com.vallevel.activity.zoom;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vallevel.certificate.ContentAdapter;
import com.vallevel.core.EQLApplication;
import com.vallevel.core.ApiClient;
import com.vallevel.core.AppUtils;
import com.vallevel.core.SoftKeyboardResizer;
import com.vallevel.core.ResponseCallback;
import com.vallevel.core.FileDownloadHandler;
import com.vallevel.core.SessionTimer;
import com.vallevel.core.HttpHelper;
import com.vallevel.core.MediaStoreDownloads;
import com.vallevel.core.zoom.SessionZoomBaseActivity;
import com.vallevel.domain.Question2;
import com.vallevel.domain.RecordItem;
import com.vallevel.domain.ControlAction;
import com.vallevel.domain.ControlMessage;
import com.vallevel.domain.Refreshable;
import com.vallevel.myEnum.QuestionType;
import com.vallevel.paint.EQ_PaintView;
import com.vallevel.standard.activity.sdk.R;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionContentV3Activity extends SessionZoomBaseActivity implements SoftKeyboardResizer.ResizeHost, Refreshable {

    void showMenu() {
        updatePaintVisibility(true);
    }

    private final class ContentJsBridge extends BaseWebBridge {
        ContentJsBridge(WebView primaryWebView) {
            super(primaryWebView);
        }

        @JavascriptInterface
        public int audioPlayHandler() {
            // Returns 1 only when audio is idle and enabled, the second view's status is set, and
            // the panel is hidden.
            if (!audioBusy && isStatusSet(webView2) && audioEnabled && isPanelHidden())
                return 1;
            return 0;
        }

        @JavascriptInterface
        public void loadUrl(String url) {
            // Requests from the page are ignored until the status of webView2 is set.
            if (!isStatusSet(webView2))
                return;
            loadUrlInto(primaryWebView, null, url, true, false);
        }
    }

    /**
     * Routes animation events to optional callbacks. Any of the three may be null.
     */
    public class AnimationCallbacks implements Animation.AnimationListener {
        private AnimationStartCallback startEvent;
        private AnimationEndCallback endEvent;
        private AnimationRepeatCallback repeatEvent;

        public AnimationCallbacks(AnimationStartCallback startEvent, AnimationEndCallback endEvent, AnimationRepeatCallback repeatEvent) {
            this.startEvent = startEvent;
            this.endEvent = endEvent;
            this.repeatEvent = repeatEvent;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The field is read once so that the null check and the call use the same reference.
            AnimationEndCallback callback = endEvent;
            if (callback != null) {
                // The value passed is the animation's hasEnded(), and false when the animation is
                // null.
                callback.End(animation != null && animation.hasEnded());
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            AnimationRepeatCallback callback = repeatEvent;
            if (callback != null) {
                callback.onAction();
            }
        }

        @Override
        public void onAnimationStart(Animation animation) {
            AnimationStartCallback callback = startEvent;
            if (callback != null) {
                callback.Start();
            }
        }
    }

    View controlBar;
    View headerView;
    ViewGroup fileContainer;
    HttpHelper contentLoader;
    private ProgressDialog progressDialog2;
    String contentUrl;
    private RelativeLayout pageLayout;
    View footerView2;
    String statusMessage;
    PageLoadClient primaryWebClient;
    View interactiveView;
    View hintView;
    ContentAdapter answerList;
    TextView titleText;
    PageLoadClient secondaryWebClient;
    Question2 currentQuestion;
    TextView nameText;
    View panelView;
    Question2 currentQuestion2;
    TextView sessionStatusView;
    View menuView;
    EQ_PaintView paintView;
    View toolPanel;
    View recordPanel;
    RecyclerView recyclerView;
    View fadeView;
    TextView hintText;
    TextView backText;
    LinearLayout toolbarLayout;
    View bottomBar;
    WebView primaryWebView;
    TextView welcomeText;
    TextView displayNameView;
    ProgressBar progressBar;
    TextView captionText;
    private long startTime;
    TextView headingText;
    private RecorderState recorderState;
    View drawerLayout;
    RelativeLayout overlayLayout;
    private boolean hasPendingReview;
    LinearLayout bottomPanel;
    ImageView coverImage;
    Animation slideBottomInAnim;
    Animation slideTopOutAnim;
    Animation slideTopInAnim;
    Animation slideBottomOutAnim;
    Animation beginHideAnim;
    Animation alphaOutAnim;
    Animation alphaInNoDurationAnim;
    Animation animFlipReverse;
    Boolean audioEnabled = true;
    boolean audioBusy;
    Integer attemptCount;
    PowerManager.WakeLock wakeLock;
    String pendingUrl;
    boolean documentMode;
    Object hubLock;
    boolean downloading;
    private String fileList;
    private String currentAudioPath;
    private int savedIndex;
    private int savedOffset;
    private boolean pageReady;
    boolean contentActive;
    private String extraPath;

    public static class RecorderState {
        public com.vallevel.standard.SoundRecorder.SoundRecordController recorder;
        public int state;

        public RecorderState(com.vallevel.standard.SoundRecorder.SoundRecordController recorder) {
            this.recorder = recorder;
            // A new recorder always starts in state 1.
            this.state = 1;
        }
    }

    public interface AnimationEndCallback {
        void End(boolean canceled);
    }

    public interface AnimationStartCallback {
        void Start();
    }

    interface ToggleCallback {
        void onResult(boolean value);
    }

    interface SuccessCallback {
        void onSuccess();
    }

    @Override
    public Window getResizeWindow() {
        return getWindow();
    }

    void initViews2() {
        sessionStatusView.setText(isOfflineSession ? getString(R.string.Status_Offline) : String.format("(%1$s)", contentUrl));
        updateVideoView(audioBusy, false);
        if (displayNameView != null) displayNameView.setText(sessionTitle);
        if (titleText != null) titleText.setText(sessionTitle);
        welcomeText.setVisibility(sessionType.equals("Interactive") ? View.VISIBLE : View.GONE);
        controlBar.setVisibility(View.INVISIBLE);
        interactiveView.setVisibility(View.INVISIBLE);
        if (hintView != null) hintView.setVisibility(View.INVISIBLE);
        if (titleText != null) titleText.setAlpha(0f);
        fadeView.setAlpha(0f);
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
                if (bottomPanel.getAnimation() != null) {
                    bottomPanel.clearAnimation();
                    setMenuShown(false);
                    ContentAdapter adapter = answerList;
                    if (adapter != null && adapter.getEntryCount() > 0) {
                        showItem(resolveItemIndex(-1));
                    }
                }
            }
        }, null));

        resetLayoutBackgrounds();
        setupOverlayFadeOut();
        updateToolbarVisibility(false);
        onCheckResult(false, null);
        showLoading(true);
        setupOverlayHide();
        setupOverlayHideFade();
        initSoundRecorder();
        setupDrawerListener();
        welcomeText.setText(AppUtils.getLocalizedString(R.string.session_content_welcome_info, this));
        headingText.setText(AppUtils.getLocalizedString(R.string.activity_session_content_v3_session_menu, this));
        headingText.setVisibility(View.INVISIBLE);
        setMaskVisible(false, null);
        setScrollListeners();
        updateCounter();
        setupMediaSession();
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
                            handleTagClick(view, false);
                        }
                    },
                    null);
        } else if (hasAnswerText(tagData)) {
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
            applyNavigationState(2);
        showProgressBar(true);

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
                // sessionKey is part of the format pattern, so any "%" in it is parsed as a format
                // specifier.
                String url4 = String.format(getBaseHelper().sessionKey + "content/html/%1$s?sessionid=%2$s&userId=%3$s", currentQuestion2.getId(), sessionId, userInfo.getId());
                hideFillBlank(primaryWebView, getContentPercent(true));
                // While audioBusy is set, a local empty page is loaded in place of the content
                // url.
                if (audioBusy) {
                    showWebView(primaryWebView, null, "file:///android_asset/loading/empty.html", true, a);
                } else {
                    showWebView(primaryWebView, null, url4, true, a);
                }
                break;
            case Documentation:
                applySettings(currentQuestion.getSettings(), currentQuestion);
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
                        String url5 = String.format(getBaseHelper().sessionKey + "content/html/%1$s?sessionid=%2$s&userId=%3$s&source=pc"
                                , currentQuestion2.getId(), sessionId, userInfo.getId());
                        hideFillBlank(primaryWebView, getContentPercent(true));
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
                String url3 = String.format(getBaseHelper().sessionKey + "content/html/%1$s?sessionid=%2$s&userId=%3$s", currentQuestion2.getId(), sessionId, userInfo.getId());
                pendingUrl = url3;
                hideFillBlank(primaryWebView, getContentPercent(true));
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
        String url = getBaseHelper().sessionKey + "api/Session/record/%1$s/delete";
        String finalUrl = String.format(url, record.getId());

        getBaseHelper().createRequestBuilder(getOrLoadCookieStore())
                .send(finalUrl, new ResponseCallback() {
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

    void loadUrlInto(WebView webView2, ViewGroup webView3, String url, boolean justLoad, boolean defaultDirection) {
        showWebView(webView2, webView3, url, justLoad, defaultDirection);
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
            apiClient.setTimeout2(3600000);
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
}
