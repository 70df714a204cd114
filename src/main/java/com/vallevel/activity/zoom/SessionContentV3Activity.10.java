package com.vallevel.activity.zoom;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vallevel.certificate.ConfigStore;
import com.vallevel.certificate.ContentAdapter;
import com.vallevel.certificate.RequestBuilder;
import com.vallevel.core.AppUtils;
import com.vallevel.core.SoftKeyboardResizer;
import com.vallevel.core.zoom.SessionZoomBaseActivity;
import com.vallevel.domain.ItemChangeListener;
import com.vallevel.domain.NavigationStatus;
import com.vallevel.domain.Question2;
import com.vallevel.domain.RecordItem;
import com.vallevel.domain.Refreshable;
import com.vallevel.domain.Session2;
import com.vallevel.paint.EQ_PaintView;
import com.vallevel.standard.activity.sdk.R;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import microsoft.aspnet.signalr.client.hubs.HubConnection;

public class SessionContentV3Activity extends SessionZoomBaseActivity implements SoftKeyboardResizer.ResizeHost, Refreshable {

    View video_icon;
    private RelativeLayout recordLayout;
    private PDFView pdfView;
    View headerView;
    PageLoadClient webViewClient;
    List<Question2> questions;
    View give_btn;
    PageLoadClient webViewClient3;
    ContentAdapter answerList;
    TextView mTvSessionName;
    PageLoadClient webViewClient2;
    PageLoadClient webViewClient5;
    RelativeLayout frameLayout1;
    Question2 currentQuestion;
    View layoutNew;
    Question2 currentQuestion2;
    RelativeLayout frameLayout2;
    View a1_item;
    View titleBar;
    RelativeLayout rootLayout;
    ImageView icoreturn;
    View toolbarView;
    View coverView;
    ViewSwitcher viewFlipper2;
    WebView wv1;
    RelativeLayout layout3;
    EQ_PaintView paintview;
    ProgressBar webLoading;
    WebView wv3;
    RelativeLayout layout2;
    WebView wv2;
    ProgressBar subWebLoading;
    WebView wv4;
    LinearLayout bottomViewC;
    Animation fadeInAnimation;
    String currentUrl;
    Typeface typeface;
    Animation fadeOutAnimation;
    Animation slideAnimation;
    ViewGroup layoutB;
    Integer currentIndex = -1;
    Boolean audioEnabled = true;
    int zoom_val;
    String lastError;
    String lastNotifyId;
    boolean resultMode;
    HubConnection hubConnection;
    String mCourseId;
    private boolean keyboardShown;
    private boolean pdf_play;
    boolean autoPlayEnabled;
    View.OnTouchListener touchListener;

    private final class JsBridge extends BaseWebBridge {
        JsBridge(WebView webView) {
            super(webView);
        }

        /**
         * JavaScript calls arrive on the WebView's bridge thread, not the UI thread. This returns
         * 1 only when audio is off and the panel is hidden, and 0 for any call from a view whose
         * status is not set.
         */
        @JavascriptInterface
        public int audioPlayHandler() {
            if (audioBusy) {
                return 0;
            }
            if (!isStatusSet(webView)) {
                return 0;
            }
            if (audioEnabled == true) {
                return 0;
            }
            if (isPanelHidden()) {
                return 1;
            }
            return 0;
        }

        /**
         * Pages in wv3 and wv4 always load into wv3. Calls are ignored unless this view's status
         * is set.
         */
        @JavascriptInterface
        public void loadUrl(String url) {
            if (!isStatusSet(webView)) {
                return;
            }
            loadUrlInto(wv3, null, url, true, false);
        }
    }

    private final class ContentJsBridge extends BaseWebBridge {
        ContentJsBridge(WebView webView) {
            super(webView);
        }

        /**
         * This mirrors JsBridge but returns 1 only when audio is on and the panel is hidden.
         */
        @JavascriptInterface
        public int audioPlayHandler() {
            if (audioBusy) {
                return 0;
            }
            if (!isStatusSet(webView)) {
                return 0;
            }
            if (audioEnabled == false) {
                return 0;
            }
            if (isPanelHidden()) {
                return 1;
            }
            return 0;
        }

        /**
         * Pages in wv1 and wv2 always load into wv1.
         */
        @JavascriptInterface
        public void loadUrl(String url) {
            if (!isStatusSet(webView)) {
                return;
            }
            loadUrlInto(wv1, null, url, true, false);
        }
    }

    public static class PlayState {
        /**
         * mode starts at 1.
         */
        public int mode = 1;
    }

    interface LoadCallback {
        void Failed();

        void Success();
    }

    /**
     * Tapping retry saves the drawing under lastError in audio mode and under lastNotifyId
     * otherwise, then reopens with the same arguments. Cancel does nothing.
     */
    void showLoadFailure(String message, boolean includeQuestion) {
        updateNavigationButtons(true);
        if (audioEnabled) {
            showWebView(wv1, null, null, false, includeQuestion);
        } else {
            showWebView(wv3, null, null, false, includeQuestion);
        }
        getBaseHelper().showConfirmDialog(
                getString(R.string.dialog_sorry),
                getString(R.string.load_question_data_failed),
                getString(R.string.operation_retry),
                getString(R.string.operation_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        paintview.save(userInfo.getId(), sessionId, (audioEnabled == true) ? lastError : lastNotifyId);
                        openSession(message, includeQuestion);
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
    }


    void showQuestions(List<RecordItem> items) {
        addItems(items);
        updateImageList();
    }

    /**
     * With show set to true, the header is hidden but keeps its space, the title bar becomes
     * transparent and the bottom bar appears. With false this is reversed, and the bottom bar is
     * removed from layout. headerView, titleBar and bottomViewC must not be null, while give_btn
     * and mTvSessionName may be.
     */
    void setOverlayVisible(boolean show) {
        headerView.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        if (give_btn != null) {
            give_btn.setVisibility(!show ? View.VISIBLE : View.INVISIBLE);
        }

        if (mTvSessionName != null) {
            mTvSessionName.setAlpha(!show ? 1 : 0);
        }
        titleBar.setAlpha((show) ? 0 : 1);
        bottomViewC.setVisibility((!show) ? View.GONE : View.VISIBLE);
    }

    void updateOverlay(boolean replay, Object base) {
        onCheckResult(replay, base);
    }

    void loadContentPage(boolean allowShowResults, boolean isBack) {

        // The %1$s, %2$s and %3$s slots take the question id, session id and user id. For ids Q1,
        // S1 and U1 this gives sessionKey + "content/html/Q1?sessionid=S1&userId=U1", with
        // "&source=result" added only when results are allowed and every option is shown.
        // currentQuestion2 must not be null.
        String url = String.format(
                getBaseHelper().sessionKey + ((allowShowResults && Session2.isAllOption(clientShowResult))
                        ? "content/html/%1$s?sessionid=%2$s&userId=%3$s&source=result"
                        : "content/html/%1$s?sessionid=%2$s&userId=%3$s"),
                currentQuestion2.getId(),
                sessionId,
                userInfo.getId()
        );
        if (audioEnabled) {
            setInitialZoom(wv1, getContentPercent(true));
            showWebView(wv1, null, url, true, isBack);
            video_icon.setVisibility(View.VISIBLE);
        } else {
            setInitialZoom(wv3, getContentPercent(false));
            showWebView(wv3, null, url, true, isBack);
        }
        loadQuestionData(currentQuestion2.getId());
    }

    void applyContentState(boolean allowShowResults, boolean isBack, boolean showSummary, boolean closeAfter) {
        endSession(allowShowResults, isBack, showSummary, closeAfter);
    }

    void onContentChanged(Object[] args) {
        // Both arguments must be Strings, and there must be at least two of them.
        final String questionId = (String) args[0];
        String extra = (String) args[1];

        paintview.save(userInfo.getId(), sessionId, mCourseId);
        // This must be computed and the drawing saved under the old mCourseId before it is
        // overwritten. The runnable reads mCourseId when it runs, so if a later change comes in
        // first, it sees the newer id.
        final boolean isPrevious = isNumberLess(questionId, mCourseId);
        mCourseId = questionId;

        // The UI work is posted to the UI thread, so this method may be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideDialogs();
                hideKeyboard();
                updateToolbarVisibility(false);
                sendQuestionReceived(mCourseId);
                if (!audioEnabled) {
                    toggleQuestion(false, false);
                }
                currentIndex = Question2.findIndex(questions, mCourseId);
                openSession(mCourseId, isPrevious);
            }
        });
    }


    /**
     * A view with no control data counts as ready.
     */
    boolean isPageReady(WebView webView) {
        NavigationStatus controlData = getControlData(webView);
        return (controlData != null ? controlData.isCanNext() : true);
    }

    /**
     * When isNotAnswer is false, the tag must be a RecordItem. Null or empty content counts as
     * blank.
     */
    boolean isBlankItem(Object obj) {
        if (isNotAnswer(obj)) {
            return false;
        }
        return TextUtils.isEmpty(((RecordItem) obj).getContent());
    }

    void reloadContent() {
        onAutoPlayCheck();
    }

    /**
     * The key always ends in "_". Session "42" with question "7" gives "42_7_", and with no
     * current question it gives "42_".
     */
    public String buildContentKey() {
        StringBuilder sb = new StringBuilder();
        sb.append(sessionId);
        if (currentQuestion != null) {
            sb.append("_");
            sb.append(currentQuestion.getId());
        }
        sb.append("_");
        return sb.toString();
    }

    void initWebViews() {
        // hardware acceleration
        getWindow().setFlags(16777216, 16777216);
        // tag_status starts true on the layout views wv1 and wv3, and false on wv2 and wv4, which
        // are created here. Bridge calls depend on that status.
        this.wv1.setTag(R.id.tag_color, Integer.valueOf(0));
        this.wv1.setTag(R.id.tag_status, Boolean.valueOf(true));
        this.webViewClient = createWebView(wv1, layout2, new ContentJsBridge(this.wv1), "main", this.webLoading);
        this.wv2 = new WebView(this);
        this.wv2.setId(R.id.web_view1);
        // wv2 copies wv1's layout params, and wv4 below copies wv3's, so each pair overlaps in the
        // same space.
        this.wv2.setLayoutParams(this.wv1.getLayoutParams());
        this.wv2.setTag(R.id.tag_color, Integer.valueOf(0));
        this.wv2.setTag(R.id.tag_status, Boolean.valueOf(false));
        frameLayout1.addView(this.wv2);
        this.webViewClient2 = createWebView(this.wv2, frameLayout1, new ContentJsBridge(this.wv2), "main", this.webLoading);
        this.wv3.setTag(R.id.tag_color, Integer.valueOf(0));
        this.wv3.setTag(R.id.tag_status, Boolean.valueOf(true));
        this.webViewClient3 = createWebView(this.wv3, this.layout3, new JsBridge(wv3), "sub", this.subWebLoading);

        this.wv4 = new WebView(this);
        this.wv4.setId(R.id.web_view2);
        this.wv4.setTag(R.id.tag_color, Integer.valueOf(0));
        this.wv4.setTag(R.id.tag_status, Boolean.valueOf(false));
        this.wv4.setLayoutParams(this.wv3.getLayoutParams());
        this.frameLayout2.addView(this.wv4);
        this.webViewClient5 = createWebView(wv4, frameLayout2, new JsBridge(wv4), "sub", this.subWebLoading);
        this.wv1.setOnTouchListener(this.touchListener);
        this.wv2.setOnTouchListener(this.touchListener);
        this.wv3.setOnTouchListener(this.touchListener);
        this.wv4.setOnTouchListener(this.touchListener);
        // A scale of 1.0 gives 100.
        zoom_val = (int) (wv1.getScale() * 100.0F);
        // setWebContentsDebuggingEnabled exists only from API 19, and debugging is turned on only
        // for debuggable builds.
        if (Build.VERSION.SDK_INT >= 19) {
            WebView.setWebContentsDebuggingEnabled(AppUtils.isDebuggable(this));
        }
    }

    void showSessionSummary() {
        try {
            getBaseHelper().dismissProgressDialogLater();

            if (isFinishing()) {
                return;
            }

            final AlertDialog dialog = new AlertDialog.Builder(this, R.style.Dialog_NotTitle).create();
            Window window = dialog.getWindow();
            AppUtils.prepareWindow(window);

            window.setBackgroundDrawable(new ColorDrawable(0));
            dialog.show();
            AppUtils.applyWindowSize(window);
            AppUtils.applyWindowFlags(window);

            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            // The content goes in after show(), because AlertDialog installs its own content when
            // it is first shown and would replace a layout set earlier.
            dialog.setContentView(R.layout.dialog_session_content_result);
            ((TextView) window.findViewById(R.id.mTitle)).setTypeface(typeface);
            ((TextView) window.findViewById(R.id.mTitle))
                    .setText(AppUtils.localizeString(R.string.activity_session_content_v3_session_summary, (Context) this));

            window.findViewById(R.id.mBtnClose).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            TextView mBtnExit = ((TextView) window.findViewById(R.id.mBtnExit));
            mBtnExit.setText(AppUtils.localizeString(R.string.activity_session_content_v3_session_exit, (Context) this));
            mBtnExit.setTypeface(typeface);
            mBtnExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    hideAllOverlays();
                }
            });

            boolean exportToSdCard = isExportToSdCard();

            // The result row is shown when results are allowed. Export is shown only when it is
            // enabled and results are not. The shared views appear when either one applies.
            window.findViewById(R.id.mBtnResultLayout).setVisibility(canShowResultButton() ? View.VISIBLE : View.GONE);
            window.findViewById(R.id.mBtnExportAnswerLayout).setVisibility(
                    exportToSdCard && !canShowResultButton() ? View.VISIBLE : View.GONE);

            window.findViewById(R.id.mBtnResultView1).setVisibility(
                    (canShowResultButton() || exportToSdCard) ? View.VISIBLE : View.GONE);
            window.findViewById(R.id.mBtnResultText).setVisibility(
                    (canShowResultButton() || exportToSdCard) ? View.VISIBLE : View.GONE);
            window.findViewById(R.id.mBtnResultView2).setVisibility(
                    (canShowResultButton() || exportToSdCard) ? View.VISIBLE : View.GONE);

            TextView mBtnResult = ((TextView) window.findViewById(R.id.mBtnResult));
            mBtnResult.setTypeface(typeface);
            mBtnResult.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    finishOrContinue(false, false, true, true);
                }
            });

            TextView mBtnExportAnswer = ((TextView) window.findViewById(R.id.mBtnExportAnswer));
            mBtnExportAnswer.setTypeface(typeface);
            mBtnExportAnswer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    clearAndReload();
                }
            });

            RecyclerView recyclerView = (RecyclerView) window.findViewById(R.id.sessionContentResultList);
            // Two columns on compact screens, three otherwise.
            recyclerView.setLayoutManager(new GridLayoutManager(this, isCompactScreen ? 2 : 3));
            RequestBuilder adapter = new RequestBuilder(this);
            recyclerView.setAdapter(adapter);
            adapter.setData(buildQuestionCounts());
            recyclerView.setFocusable(false);

            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            Point size = AppUtils.getScreenSize(this);
            lp.width = size.x;
            lp.height = size.y;
            dialog.getWindow().setAttributes(lp);

            // Measuring with 0 for both specs means UNSPECIFIED, so the title reports its natural
            // height before it has been laid out.
            window.findViewById(R.id.mTitleLayout).measure(0, 0);
            int titleHeight = window.findViewById(R.id.mTitleLayout).getMeasuredHeight();

            int padding2 = getResources().getDimensionPixelSize(R.dimen.session_content_result_padding2_v3);

            window.findViewById(R.id.mBtnLayout).measure(0, 0);
            int buttonHeight = window.findViewById(R.id.mBtnLayout).getMeasuredHeight();

            View bodyLayout = window.findViewById(R.id.mBodyLayout);
            float bodyWeight;
            if (lp.width > lp.height) {
                bodyWeight = 920.0F;
            } else {
                bodyWeight = 300.0F;
            }
            bodyLayout.setLayoutParams(
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, bodyWeight));

            window.findViewById(R.id.mContentLayout).setMinimumHeight((int) Math.floor(
                    lp.height * (bodyWeight / (bodyWeight + 40.0F + 40.0F))
                            - titleHeight - padding2 - buttonHeight));

        } catch (Exception ex) {
        }
    }

    /**
     * The extension is given without a dot: ("report", "pdf") gives dir/report.pdf. The result of
     * mkdirs is not checked.
     */
    public String buildFilePath(String fileName, String extension) {
        String packagePath = AppUtils.getStorageDir(this);
        File packageDir = new File(packagePath);
        if (!packageDir.exists()) {
            packageDir.mkdirs();
        }
        return packagePath + File.separator + fileName + "." + extension;
    }

    @Override
    public List<WebView> getWebViews() {
        List<WebView> webViews = new ArrayList<>();

        webViews.add(wv1);
        webViews.add(wv2);
        webViews.add(wv3);
        webViews.add(wv4);

        return webViews;
    }

    void confirmRemoveItem(int offset) {
        // An offset outside the children is ignored. An item that is neither blank nor has answer
        // text gets no dialog.
        if (offset >= 0 && offset < layoutB.getChildCount()) {

            final View v = layoutB.getChildAt(offset);
            Object obj = v.getTag();

            if (isBlankItem(obj)) {
                getBaseHelper().showConfirmDialog(
                        getString(R.string.dialog_prompt),
                        getString(R.string.img_remove_info),
                        getString(R.string.operation_yes),
                        getString(R.string.operation_no),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handleTagClick(v, true);
                            }
                        },
                        null);
            } else if (hasAnswerText(obj)) {
                getBaseHelper().showConfirmDialog(
                        getString(R.string.dialog_prompt),
                        getString(R.string.img_remove_info2),
                        getString(R.string.operation_yes),
                        getString(R.string.operation_no),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteRecord(v, true);
                            }
                        },
                        null);
            }
        }
    }

    void selectQuestion(int index, boolean hasAnimation) {
        // This runs even for Interactive sessions, which return right after. sessionType must not
        // be null.
        setFullscreen(false);
        if (sessionType.equals("Interactive")) {
            return;
        }
        // The index is not range-checked and must be a valid position in questions.
        if (questions != null && questions.size() > 0) {
            String questionId = questions.get(index).getId();

            if (questionId != null) {
                // andFrom is true when moving back to an earlier question.
                Boolean andFrom = (index < currentIndex) ? true : false;

                if (!audioEnabled) {
                    toggleQuestion(false, andFrom);
                } else {
                    paintview.save(userInfo.getId(), sessionId, lastError);
                }


                // A currentIndex of -1 means nothing is selected yet, so there is nothing to
                // deselect.
                if (currentIndex > -1) {
                    questions.get(currentIndex).setSelected(false);
                }
                currentIndex = index;
                questions.get(currentIndex).setSelected(true);
                answerList.setSelectedIndex(index);
                openSession(questionId, andFrom);
                // Leaving the second panel flips back to the first and restores audioEnabled, so
                // the next selection saves the drawing under lastError.
                if (!audioEnabled) {
                    viewFlipper2.showPrevious();
                    audioEnabled = true;
                }
            }
        }
    }

    void setNavVisible(WebView webView, boolean isAudio) {

        if (audioEnabled) {
            layoutNew.setVisibility((!isAudio ? View.INVISIBLE : View.VISIBLE));
        } else {
            a1_item.setVisibility((!isAudio ? View.INVISIBLE : View.VISIBLE));
        }

        // The WebView must sit exactly three levels below a container whose child at index 1 is
        // the navigation view, and that view's tag, if set, must be an Integer. Otherwise this
        // throws.
        ViewGroup parentView3 = ((ViewGroup) webView.getParent().getParent().getParent());
        View navigationView = parentView3.getChildAt(1);

        // a tag of 0 keeps the navigation view visible
        int offset2 = navigationView.getTag() != null ? ((Integer) navigationView.getTag()).intValue() : -1;
        if (offset2 == 0) {
            isAudio = true;
        }

        navigationView.setVisibility(isAudio ? View.VISIBLE : View.INVISIBLE);
    }


    public void loadPdf(String f1) {

        File file = new File(f1);

        boolean exists = file.exists();
        Long aLong = file.length();

        // A missing or empty file does nothing, with no error shown.
        if (exists && aLong > 0) {

            PDFView.Configurator cg = null;

            try {
                cg = pdfView.fromFile(file)
                        .defaultPage(0)
                        .onPageChange(new OnPageChangeListener() {//页面切换时的操作。
                            @Override
                            public void onPageChanged(int page, int pageCount) {//第一个参数表示页面切换到了那一页，第二个参数是总页数
                                // Pages come in 0-based, so the first of 12 pages shows as "1/12".
                                getBaseHelper().showToast((page + 1) + "/" + pageCount, 0);
                            }
                        })

                        .enableAnnotationRendering(true)
                        .onLoad(new OnLoadCompleteListener() {
                            @Override
                            public void loadComplete(int nbPages) {

                            }
                        })//加载完成时的操作。
                        .scrollHandle(null)

                        .spacing(10)
                        .onPageError(new OnPageErrorListener() {
                            @Override
                            public void onPageError(int page, Throwable t) {

                                getBaseHelper().showToast(getResources().getString(R.string.doc_load_failed), 0);

                            }
                        });
            } catch (Exception ex) {

                Log.d("eqatag", "error");
            }

            // addView and load share one try, so if adding recordLayout throws (for example
            // because it already has a parent), the PDF is not loaded either. A null cg from the
            // block above ends up here as a caught exception.
            try {
                wv1.addView(recordLayout);
                cg.load();
            } catch (Exception e) {

            }
        }

    }


    public void showUnansweredDialog(List<Question2> unansweredQuestions) {
        try {
            getBaseHelper().dismissProgressDialogLater();

            if (isFinishing()) {
                return;
            }

            final AlertDialog dialog = new AlertDialog.Builder(this, R.style.Dialog_NotTitle).create();
            Window window = dialog.getWindow();
            AppUtils.prepareWindow(window);

            window.setBackgroundDrawable(new ColorDrawable(0));
            dialog.show();
            AppUtils.applyWindowSize(window);
            AppUtils.applyWindowFlags(window);

            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            dialog.setContentView(R.layout.dialog_session_content_not_answered);
            ((TextView) window.findViewById(R.id.mTitle)).setTypeface(typeface);

            window.findViewById(R.id.mBtnClose).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            window.findViewById(R.id.mBtnClose2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            TextView mBtnClose2 = ((TextView) window.findViewById(R.id.mBtnClose2));
            mBtnClose2.setTypeface(typeface);
            // This replaces the listener set on the same view above, and both only dismiss.
            mBtnClose2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            RecyclerView recyclerView = (RecyclerView) window.findViewById(R.id.sessionContentResultList);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            ConfigStore adapter = new ConfigStore(this);
            adapter.setListener(new ItemChangeListener<Question2>() {
                @Override
                public void onItemChanged(int index, Question2 obj) {
                    dialog.dismiss();
                    // Only positions inside the answer list are acted on. The search starts at
                    // offset - 1, so position 0 passes -1.
                    int offset = obj.getPosition();
                    if (answerList == null) {
                        return;
                    }
                    if (offset >= 0 && offset < answerList.getQuestionCount()) {
                        showItem(findNextValidIndex(offset - 1));
                    }
                }
            });
            recyclerView.setAdapter(adapter);
            adapter.setData(unansweredQuestions);
            recyclerView.setFocusable(false);

            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            Point size = AppUtils.getScreenSize(this);
            lp.width = size.x;
            lp.height = size.y;
            dialog.getWindow().setAttributes(lp);

            window.findViewById(R.id.mTitleLayout).measure(0, 0);
            int titleHeight = window.findViewById(R.id.mTitleLayout).getMeasuredHeight();

            int padding2 = getResources().getDimensionPixelSize(R.dimen.session_content_result_padding2_v3);

            window.findViewById(R.id.mBtnLayout).measure(0, 0);
            int buttonHeight = window.findViewById(R.id.mBtnLayout).getMeasuredHeight();

            View bodyLayout = window.findViewById(R.id.mBodyLayout);
            float bodyWeight;
            if (lp.width > lp.height) {
                bodyWeight = 920.0F;
            } else {
                bodyWeight = 300.0F;
            }
            bodyLayout.setLayoutParams(
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, bodyWeight));

            window.findViewById(R.id.mContentLayout).setMinimumHeight((int) Math.floor(
                    lp.height * (bodyWeight / (bodyWeight + 40.0F + 40.0F))
                            - titleHeight - padding2 - buttonHeight));

        } catch (Exception ex) {
        }
    }

    void setLoading(boolean visible) {
        // A visible loader passes false as the second argument, and a hidden one passes true.
        setQuestionVisibility(false, visible == true ? false : true);
    }
}
