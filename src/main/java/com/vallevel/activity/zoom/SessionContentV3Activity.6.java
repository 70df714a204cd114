package com.vallevel.activity.zoom;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.vallevel.activity.EPubActivity;
import com.vallevel.activity.view.DoubleClickWebView;
import com.vallevel.activity.view.WaterMarkText;
import com.vallevel.activity.view.roundedimage.RoundedImageView;
import com.vallevel.core.AppUtils;
import com.vallevel.core.EQLApplication;
import com.vallevel.core.SoftKeyboardResizer;
import com.vallevel.core.zoom.SessionZoomBaseActivity;
import com.vallevel.domain.Question2;
import com.vallevel.domain.RecordItem;
import com.vallevel.domain.Refreshable;
import com.vallevel.domain.Session2;
import com.vallevel.myEnum.QuestionType;
import com.vallevel.paint.EQ_PaintView;
import com.vallevel.standard.activity.sdk.R;
import com.folioreader.FolioReader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import microsoft.aspnet.signalr.client.SignalRFuture;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionContentV3Activity extends SessionZoomBaseActivity implements SoftKeyboardResizer.ResizeHost, Refreshable {

    RelativeLayout questionLayout;
    View bottomView;
    View controlBar;
    View footerView;
    View backView;
    View docIcon;
    ImageLoader imageLoader;
    ContentWebViewClient primaryWebClient;
    List<Question2> questions;
    ContentWebViewClient secondaryWebClient;
    TextView displayNameView;
    RoundedImageView avatarImage;
    Question2 currentQuestion;
    RoundedImageView secondAvatarImage;
    TextView captionText;
    List<String> completedUrls;
    Question2 currentQuestion2;
    TextView nameText;
    View overlayView;
    View watermarkView;
    WaterMarkText watermark;
    View headerView;
    View topView;
    View rootContentView;
    TextView hintText;
    TextView labelFour;
    View navigationView;
    View footerBar;
    TextView hintText2;
    TextView labelFive;
    EQ_PaintView overlayPaintView;
    View progressView;
    TextView displayQuestionType;
    TextView labelSix;
    ViewSwitcher viewSwitcher;
    WebView primaryWebView;
    RelativeLayout contentFrame;
    TextView headingText;
    ProgressBar progressBar;
    TextView sessionStatusView;
    WebView secondaryWebView;
    TextView titleText;
    private RecorderState recorderState;
    RelativeLayout primaryFrame;
    View toolbarView;
    View actionView;
    SignalRFuture<Void> connectFuture;
    RelativeLayout loadingLayout;
    WebView altWebView;
    ProgressBar progressBottom;
    WebView altWebViewTwo;
    ImageView imageButtonFive;
    ImageView coverImage;
    ImageView watermarkImage;
    Animation animationIn;
    Typeface typeface;
    Animation animationOut;
    Typeface boldTypeface;
    RelativeLayout contentLayout;
    View footerPanel;
    View bottomView2;
    Boolean audioEnabled = true;
    private ScheduledFuture scheduledTask;
    private ScheduledExecutorService scheduler;
    int paintContentSize;
    boolean documentMode;
    private Object lock;
    private int heartbeatInterval;
    private int lastPosition;
    private boolean pageReady;
    boolean contentLocked;
    float aspectRatio;
    View.OnTouchListener touchListener;
    String cookieHeader;
    private String currentUrl2;
    private String primaryPageKey;
    private String scaleTag;
    private String urlKey;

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
         * hasEnded() is passed as completed; a null animation counts as not completed.
         */
        @Override
        public void onAnimationEnd(Animation animation) {
            if (this.endCallback != null) {
                this.endCallback.End(animation != null ? animation.hasEnded() : false);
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

    private final class ContentJsBridge extends BaseWebBridge {
        ContentJsBridge(WebView webview) {
            super(webview);

        }

        /**
         * Called from page JavaScript. Requests from a view without status set are ignored;
         * accepted urls always load into primaryWebView.
         */
        @JavascriptInterface
        public void loadUrl(String url) {
            if (!isStatusSet(webView)) return;

            loadUrlInto(primaryWebView, null, url, true, false);
        }

        /**
         * JavaScript gets 1 to allow playback and 0 otherwise; all four conditions must hold.
         */
        @JavascriptInterface
        public int audioPlayHandler() {
            return (!audioBusy && isStatusSet(webView) && audioEnabled && isPanelHidden()) ? 1 : 0;

        }
    }

    public static class PlayState {
        public int mode = 1;
    }

    public interface AnimationEndCallback {
        void End(boolean completed);
    }

    public interface AnimationStartCallback {
        void Start();
    }

    interface ResultCallback2 {
        void Success();

        void Failed();
    }

    /**
     * Each close has its own try, so a failure in the EPUB reader does not stop FolioReader from
     * closing. Errors are ignored.
     */
    public void closeReaders() {
        try {
            EPubActivity activity = EQLApplication.getInstance().getEPubActivity();
            if (EQLApplication.getInstance().getEPubActivity() != null) {
                activity.closeBook(null, true);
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
        labelFour.setTypeface(boldTypeface);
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

        if (!schoolInfo.showLogo()) {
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
     * 0.625 = w * 0.375, so w = 80 gives 30, and x is the icon's screen x. Portrait truncates to
     * int at each step. Screen 1080x1920 with aspectRatio 1.5 caps height at 1620, so q = 1.5, and
     * w = 80 gives 144, then 72, then 45. Then x = (1080 - 293) / 2 = 393, centring a width of
     * 6.53 pointer widths.
     */
    void layoutLeftPointer() {
        RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) bottomView.getLayoutParams();
        questionLayout.measure(0, 0);
        int[] loca2 = new int[2];
        docIcon.getLocationOnScreen(loca2);
        if (isPortrait == false) {
            int w = docIcon.getWidth();
            int h = docIcon.getHeight();
            int width = (int) (w * 1.2f / 2f * 0.625f);
            int x = loca2[0];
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
            int h = docIcon.getHeight();
            float q = height * 1.0f / screenWidth;

            int width = (int) (w * q * 1.2f);
            width = (int) (width / 2);
            width = (int) (width * 0.625f);
            int x = (screenWidth - (int) (width * (6.53))) / 2;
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
        secondAvatarImage.setImageDrawable(null);
        secondAvatarImage.setImageResource(R.color.transparent);
        imageLoader.displayImage(AppUtils.getImageUrl(photo), secondAvatarImage);
        avatarImage.setImageDrawable(null);
        avatarImage.setImageResource(R.color.transparent);
        imageLoader.displayImage(AppUtils.getImageUrl(photo), avatarImage, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                imageLoader.displayImage("drawable://" + R.drawable.avatar, avatarImage);
                imageLoader.displayImage("drawable://" + R.drawable.avatar, secondAvatarImage);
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
        updateToolbar();
        updateOverlay();
    }

    /**
     * Never editable before isReady, whatever allowEditAfterSubmit holds.
     */
    boolean isEditable() {
        if (!isReady()) {
            return false;
        }

        return allowEditAfterSubmit;
    }

    /**
     * Same geometry as layoutLeftPointer, measured from backView and applied to footerPanel and
     * bottomView2.
     */
    void layoutRightPointer() {

        RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) footerPanel.getLayoutParams();
        contentLayout.measure(0, 0);
        int[] loca2 = new int[2];
        backView.getLocationOnScreen(loca2);

        if (isPortrait == false) {
            int w = backView.getWidth();
            int h = backView.getHeight();

            int width = (int) (w * 1.2f / 2f * 0.625f);
            int x = loca2[0];
            if (x < 0) x = 0;
            bottomView2.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (width)));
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
            int h = backView.getHeight();

            float q = height * 1.0f / screenWidth;
            int width = (int) (w * q * 1.2f);
            width = (int) (width / 2);
            width = (int) (width * 0.625f);
            int x = (screenWidth - (int) (width * (6.53))) / 2;
            if (x < 0) x = 0;

            bottomView2.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (width)));
            linearParams.setMargins(x, 0, 0, h + 10);
        }

        footerPanel.setLayoutParams(linearParams);
    }

    /**
     * The text is cleared when hidden so the user name is not kept in the view.
     */
    void updateWatermark() {
        if (schoolInfo.showWatermark()) {
            watermarkView.setVisibility(View.VISIBLE);
            watermark.setText(userInfo.getUserName());
        } else {
            watermarkView.setVisibility(View.GONE);
            watermark.setText("");
        }
    }

    @Override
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
                url = String.format(getBaseHelper().serverUrl + "content/html/%1$s?sessionid=%2$s&userId=%3$s", question.getId(), sessionId, userInfo.getId());
                break;
            case FillBlank:
            case OpenEnded:
                url = getBaseHelper().serverUrl + "content/html/%1$s?sessionid=%2$s&userId=%3$s";
                // Results view adds source=result; the placeholders are filled after the base url
                // is chosen.
                if (Session2.isShowResult(clientShowResult)) {
                    url = getBaseHelper().serverUrl + "content/html/%1$s?sessionid=%2$s&userId=%3$s&source=result";
                }
                url = String.format(url, question.getId(), sessionId, userInfo.getId());
                break;
            case PaintIn:
            case PaintOut:
                url = String.format(getBaseHelper().serverUrl + "content/html/%1$s", question.getId());
                // Drawing pages use paintContentSize instead of the percentage from
                // getContentPercent.
                contentType = paintContentSize;
                break;
            case EBook:
                url = getBaseHelper().serverUrl + "content/html/%1$s?sessionid=%2$s&userId=%3$s";
                url = String.format(url, question.getId(), sessionId, userInfo.getId());
                break;
            case WebPage:

                url = getBaseHelper().serverUrl + "content/html/%1$s?sessionid=%2$s&userId=%3$s";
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
                        url = getBaseHelper().serverUrl + "content/html/%1$s?sessionid=%2$s&userId=%3$s" + "&source=pc";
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
        String url = String.format(getBaseHelper().serverUrl + "content/html/%1$s?sessionid=%2$s&userId=%3$s", currentQuestion.getId(), sessionId, userInfo.getId());
        setInitialZoom(primaryWebView, getContentPercent(true));
        showWebView(primaryWebView, null, url, true, fresh);

        imageButtonFive.setVisibility(View.GONE);

        if (sessionType.equals("Interactive") && position <= 0) {
            controlBar.setVisibility(View.INVISIBLE);
        } else {
            controlBar.setVisibility(View.VISIBLE);
        }
        getBaseHelper().onPageRequested();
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
        if (!isEmptyTag(tag)) {
            selectRecord((RecordItem) tag);
            if (animated) {
                refreshSelectionAnimated();
            } else {
                refreshSelection();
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
            final ViewGroup parent = container == null ? (audioEnabled ? primaryFrame : contentFrame) : container;
            boolean progress;
            if (!isBlankUrl(url)) {

                progress = true;
                pageReady = true;
                if (url != null && !"".equals(url)) {
                    // Same url while the client is idle needs no spinner and is re-shown by
                    // loadWebUrl. A different url blanks the view first, so old content is not
                    // shown during the swap.
                    if (isSameUrl(view, url)) {
                        ContentWebViewClient client = audioEnabled ? primaryWebClient : secondaryWebClient;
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
                loadingLayout.setVisibility(progress ? View.VISIBLE : View.GONE);
                if (progress) {
                    if (url == null) {
                    } else if ("".equals(url)) {
                        //Do nothing.
                    } else if (isSameUrl(view, url) == false) {
                        updateNavigationButtons(true);
                    }
                    setNavVisible(view, true);

                    // Captured for the end callback, which loads it through loadWebUrl only when
                    // the animation reports it has not ended.
                    final String nextUrl = url;
                    animateSwap(parent, loadingLayout, null, new AnimationCallbacks(new AnimationStartCallback() {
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
                    loadingLayout.setVisibility(View.GONE);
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

}
