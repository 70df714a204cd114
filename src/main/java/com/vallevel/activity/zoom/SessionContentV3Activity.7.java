package com.vallevel.activity.zoom;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;
import androidx.documentfile.provider.DocumentFile;

import com.vallevel.core.AppUtils;
import com.vallevel.core.ResponseCallback;
import com.vallevel.core.SoftKeyboardResizer;
import com.vallevel.core.FileDownloadHandler;
import com.vallevel.core.HttpHelper;
import com.vallevel.core.zoom.SessionZoomBaseActivity;
import com.vallevel.domain.SessionAnim;
import com.vallevel.domain.Question2;
import com.vallevel.domain.QuestionResult;
import com.vallevel.domain.RecordItem;
import com.vallevel.domain.Refreshable;
import com.vallevel.domain.Session2;
import com.vallevel.myEnum.QuestionType;
import com.vallevel.paint.EQ_PaintView;
import com.vallevel.activity.view.FeedbackDialog;
import com.vallevel.standard.SoundRecorder.SoundRecordController;
import com.vallevel.standard.activity.sdk.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ScheduledFuture;

import microsoft.aspnet.signalr.client.Action;
import microsoft.aspnet.signalr.client.ErrorCallback;
import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.hubs.HubProxy;
import org.json.JSONException;

/**
 * Session V3内容展示Zoom Activity
 */
@SuppressWarnings({"ResultOfMethodCallIgnored"})
public class SessionContentV3Activity extends SessionZoomBaseActivity implements SoftKeyboardResizer.ResizeHost, Refreshable {
    private RelativeLayout pageLayout;
    private RelativeLayout recordLayout;

    boolean contentActive;

    //原主要展示内容
    WebView primaryWebView;

    //原主要展示内容标识
    PageLoadClient primaryWebClient;

    //新增加的辅助展示内容
    WebView secondaryWebView;
    PageLoadClient secondaryWebClient;

    WebView altWebView;

    RelativeLayout contentLayout;
    View overlayView;
    View footerPanel;
    private String scaleTag;
    private String urlKey;

    ProgressBar progressBar;

    private ScheduledFuture scheduledTask;
    private long lastActivityTime;

    Question2 currentQuestion;
    Question2 secondaryQuestion;

    //true：当前活动页为 primaryWebView；false：secondaryWebView
    Boolean audioEnabled = true;

    private boolean hasPendingReview;

    Typeface typeface;
    ImageLoader imageLoader;

    private PageState pageState;

    //hubConnection(组聊-活动信息)
    HubConnection hubConnection;
    HubProxy hubProxy;

    List<View> attachmentViews;

    List<View> documentViews;

    Animation alphaInAnim;
    Animation alphaOutAnim;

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
                handleDownloadResult(enable, nameWithPath);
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
    public static class RecorderState {
        public int state;
        public SoundRecordController recorder;

        public RecorderState(SoundRecordController recorder) {
            this.recorder = recorder;
            // Every new holder starts with state 1.
            state = 1;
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
        } else if (hasAnswerText(parentRecord)) {
            String qaHost = getBaseHelper().sessionKey;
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

        String url = getBaseHelper().sessionKey + "api/Session/addRecord";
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

        String url = getBaseHelper().sessionKey + "api/Session/addRecord";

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

            // The path is built with String.format on sessionKey plus a template. A '%' in
            // sessionKey would be read as a format specifier. For example, ids "q1" and "q2" give
            // ".../api/Session/q1/content/q2/history".
            String url = String.format(getBaseHelper().sessionKey + "api/Session/%1$s/content/%2$s/history", questionId, nextQuestionId);

            getBaseHelper().createRequestBuilder(getOrLoadCookieStore()).get(url, null, new ResponseCallback() {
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

    interface SuccessCallback {
        void onSuccess();
    }

    interface ResultCallback {
        void onResult(boolean success);
    }

    interface ResultCallback2 {
        void Success();

        void Failed();
    }

    // onCountChanged receives a percentage, and onEnabledChanged receives the final success flag.
    public static interface DownloadListener {
        void onStart();

        void onCountChanged(int curCount);

        void onEnabledChanged(boolean enabled);
    }
}
