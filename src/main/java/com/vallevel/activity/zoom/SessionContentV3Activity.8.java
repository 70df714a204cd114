package com.vallevel.activity.zoom;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallevel.api.ActivityStart;
import com.vallevel.core.AppUtils;
import com.vallevel.core.ResponseCallback;
import com.vallevel.core.SessionResultDialog;
import com.vallevel.core.SoftKeyboardResizer;
import com.vallevel.core.broadcast.BroadcastHelper;
import com.vallevel.core.zoom.SessionZoomBaseActivity;
import com.vallevel.domain.Question2;
import com.vallevel.domain.RecordItem;
import com.vallevel.domain.Refreshable;
import com.vallevel.domain.Session2;
import com.vallevel.myEnum.QuestionType;
import com.vallevel.paint.EQ_PaintView;
import com.vallevel.standard.activity.sdk.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import cz.msebera.android.httpclient.Header;
import java.util.Date;
import java.util.List;
import microsoft.aspnet.signalr.client.hubs.HubProxy;

//This activity contains every forms of question type
public class SessionContentV3Activity extends SessionZoomBaseActivity
        implements SoftKeyboardResizer.ResizeHost, Refreshable {
    View dimOverlay;
    View flipView;
    private RelativeLayout recordLayout;
    View headerView;
    View auxiliaryView;
    private RelativeLayout pageLayout;
    View bottomViewE;
    ImageLoader imageLoader;
    List<Question2> questions;
    RelativeLayout contentContainer;
    ContentWebClient webClient;
    Question2 currentQuestion;
    RelativeLayout popupLayout;
    Question2 secondaryQuestion;
    Question2 currentQuestion2;
    TextView sessionStatusView;
    RelativeLayout contentContainer2;
    View markerView;
    View nextButtonView;
    EQ_PaintView paintView;
    View backgroundView;
    RelativeLayout popupLayout2;
    EQ_PaintView overlayPaintView;
    TextView hintText;
    TextView hintText2;
    RelativeLayout headerContainer;
    View summaryView;
    ImageView answerImage;
    View toolbarView;
    private long lastClickTime;
    WebView primaryWebView;
    View resultMarkView;
    ImageView answerImage2;
    RelativeLayout contentFrame;
    ImageView resultMarkImage;
    EQ_PaintView paintView2;
    RelativeLayout bottomBar2;
    TextView labelC;
    ProgressBar loadingBar;
    WebView secondaryWebView;
    private RecorderState recorderState;
    RelativeLayout contentLayer;
    RelativeLayout contentLayout;
    View sessionListView;
    RelativeLayout mainLayout;
    ImageView imageButtonFive;
    Animation swapAnimation;
    Animation showAnimation;
    Animation hideAnimation;
    Typeface typeface;
    Animation slideAnimation;
    View checkMarkView;
    SessionResultDialog resultsNavigator;
    View answeredView;
    Animation animFlipReverse;
    Integer currentIndex = -1;
    /**
     * This selects the pane throughout: true uses primaryWebView and currentQuestion, false uses
     * secondaryWebView and secondaryQuestion.
     */
    Boolean audioEnabled = true;
    boolean audioBusy;
    Integer attemptCount;
    int zoomLevel;
    String lastError;
    /**
     * lastError and lastNotifyId hold the last question id opened in the primary and secondary
     * pane, and openSession requires both to be non-null.
     */
    String lastNotifyId;
    Object firstPageData;
    Object pendingExtra;
    String pendingUrl;
    boolean documentMode;
    String lastAnswer;
    boolean isConnected;
    HubProxy hubProxy;
    private int pageOffset;
    private boolean pageReady;
    boolean contentActive;
    private String lastMessage;
    List<Animation> activeAnimations;

    /**
     * This adapts Animation.AnimationListener to separate callbacks. Any callback may be null and
     * is then skipped.
     */
    public class AnimationCallbacks implements Animation.AnimationListener {
        private AnimationStartCallback startCallback;
        private AnimationEndCallback endCallback;
        private AnimationRepeatCallback repeatCallback;

        public AnimationCallbacks(AnimationStartCallback onAnimationStart,
                                  AnimationEndCallback onAnimationEnd, AnimationRepeatCallback onAnimationRepeat) {
            this.startCallback = onAnimationStart;
            this.endCallback = onAnimationEnd;
            this.repeatCallback = onAnimationRepeat;
        }

        @Override
        public void onAnimationEnd(Animation arg0) {
            if (endCallback != null) {
                // A null animation is reported as not ended.
                endCallback.End(arg0 == null ? false : arg0.hasEnded());
            }
        }

        @Override
        public void onAnimationRepeat(Animation arg0) {
            if (repeatCallback != null) {
                repeatCallback.onAction();
            }
        }

        @Override
        public void onAnimationStart(Animation arg0) {
            if (startCallback != null) {
                startCallback.Start();
            }
        }
    }

    public static class RecorderState {
        public com.vallevel.standard.SoundRecorder.SoundRecordController recorder;
        public int state;

        public RecorderState(com.vallevel.standard.SoundRecorder.SoundRecordController r) {
            recorder = r;
            // A new controller always starts in state 1.
            state = 1;
        }
    }


    private final class ContentJsBridge extends BaseWebBridge {
        ContentJsBridge(WebView wv) {
            super(wv);
        }

        /**
         * This returns an int for JavaScript: 1 only when audio isn't busy, the view's status is
         * set, audio is enabled and the panel is hidden; otherwise 0.
         */
        @JavascriptInterface
        public int audioPlayHandler() {
            return (!audioBusy && isStatusSet(webView)
                    && audioEnabled && isPanelHidden()) ? 1 : 0;
        }

        /**
         * The request is ignored until the status is set, and it always loads into primaryWebView,
         * whichever view this bridge serves.
         */
        @JavascriptInterface
        public void loadUrl(String url) {
            if (!isStatusSet(webView)) return;
            loadUrlInto(primaryWebView, null, url, true, false);
        }
    }

    public interface AnimationEndCallback {
        void End(boolean hasEnded);
    }

    interface ResultCallback2 {
        void Failed();

        void Success();
    }


    /**
     * A click within 300 ms of the last accepted one is refused, and the record-stop button needs
     * 1500 ms. Refused clicks don't move lastClickTime. For example, clicks at 0, 200 and 350 ms
     * are accepted, refused and accepted. For the stop button, clicks at 0, 1000 and 1600 ms are
     * accepted, refused and accepted.
     */
    public boolean isClickAllowed(int id) {
        if (System.currentTimeMillis() - lastClickTime < 300) {
            return false;
        }
        if (id == R.id.soundRecordStopBtn
                && System.currentTimeMillis() - lastClickTime < 1500) {
            return false;
        }
        lastClickTime = System.currentTimeMillis();
        return true;
    }

    /**
     * This takes the first non-null animation from the web view, then the group, then mainLayout,
     * and it counts only if it is listed in activeAnimations. viewgroup must be non-null whenever
     * the web view has no animation.
     */
    public boolean isAnimating(WebView webview, ViewGroup viewgroup) {
        if (webview == null) {
            return false;
        }
        Animation anim = webview.getAnimation();

        if (anim == null) {
            anim = viewgroup.getAnimation();
        }
        if (anim == null) {
            anim = mainLayout.getAnimation();
        }

        return anim == null ? false : activeAnimations.contains(anim);
    }

    boolean isSameUrl(WebView webview, String url) {
        webview.getOriginalUrl();
        return isSameOrigin(webview.getOriginalUrl(), url, webview.getTag(R.id.tag_url));
    }

    /**
     * This returns false whenever the type key is not in questionsNotToBlock. Otherwise, a missing
     * answer counts unless the question is flagged wrong, and a wrong answer never counts. Any
     * other answer counts only with non-empty text and no result yet.
     */
    boolean isAnswered(Question2 question, List<String> questionsNotToBlock) {
        boolean isAudio = question.isAudio();
        // Enum.valueOf throws when the type id matches no QuestionType constant.
        String key = questionTypeKey(Enum.valueOf(
                QuestionType.class, question.getQuestionTypeId()), isAudio);

        if (!questionsNotToBlock.contains(key))
            return false;

        com.vallevel.domain.AnswerData answer = question.getAnswer();
        boolean isWrongAnswer = question.isWrongAnswer();

        if (answer == null) {
            return !isWrongAnswer;
        } else if (isWrongAnswer) {
            return false;
        } else if (!TextUtils.isEmpty(answer.getAnswerText()) && answer.getResult() == null) {
            return true;
        }

        return false;
    }

    boolean isInteractiveType(QuestionType questionType) {
        return questionType == QuestionType.FillBlank
                || questionType == QuestionType.OpenEnded
                || questionType == QuestionType.SingleChoice
                || questionType == QuestionType.MultipleChoice
                || questionType == QuestionType.PaintIn
                || questionType == QuestionType.PaintOut;
    }

    /**
     * The && chain binds tighter than ?:, so the result is !isPrev only when check marks are
     * enabled, the question is an EBook, document mode is off and it is answered. Otherwise it is
     * false, so only forward moves can be locked and backward moves never are.
     */
    boolean shouldLockEbook(QuestionType questionType, boolean isPrev,
                            boolean isAnswered) {
        return isCheckMarkEnabled() && questionType == QuestionType.EBook
                && !documentMode && isAnswered ? !isPrev : false;
    }

    boolean isNotAnswer(Object messageObj) {
        return messageObj == null || !(messageObj instanceof RecordItem);
    }

    boolean isSameOrigin(String siteUrl, String taggedUrl, Object url1) {
        boolean isSame = false;

        if (siteUrl != null && taggedUrl != null) {
            taggedUrl = taggedUrl.endsWith("/") ? taggedUrl.substring(0,
                    taggedUrl.lastIndexOf("/")) : taggedUrl;
            taggedUrl = taggedUrl.replace(":443", "").replace(":80", "");
            siteUrl = siteUrl.endsWith("/") ? siteUrl.substring(0,
                    siteUrl.lastIndexOf("/")) : siteUrl;
            siteUrl = siteUrl.replace(":443", "").replace(":80", "");
            boolean isPrexSame = taggedUrl.equalsIgnoreCase(siteUrl);
            boolean isTagSame = false;

            if (url1 != null && !isBlankUrl(siteUrl)) {
                String uriNotNull = (String) url1;
                uriNotNull = uriNotNull.endsWith("/") ? uriNotNull.substring(0,
                        uriNotNull.lastIndexOf("/")) : uriNotNull;
                uriNotNull = uriNotNull.replace(":443", "").replace(":80", "");
                isTagSame = taggedUrl.equalsIgnoreCase(uriNotNull);
            }

            if (isPrexSame && isTagSame) {
                isSame = true;
            }
        }

        return isSame;
    }

    /**
     * This returns false as soon as an item carries questionId, and true otherwise, including for
     * a null list. questionId must not be null.
     */
    public boolean containsQuestionId(List<RecordItem> itmes,
                                      String questionId) {
        if (itmes == null) {
            return true;
        }
        for (RecordItem item : itmes) {
            if (questionId.equals(item.getQuestionId())) {
                return false;
            }
        }

        return true;
    }

    /**
     * Items are added before the file list is refreshed, so the refresh sees them.
     */
    void setQuestionList(List<RecordItem> items) {
        addItems(items);
        updateFileList();
    }


    /**
     * Only a successful delete goes on to handle the tag click; a failure just shows an alert.
     */
    void onOfflineDelete(boolean success, View handler, boolean isNavigation) {
        getBaseHelper().dismissProgressDialogLater();

        // show message
        if (success) {
            getBaseHelper().showToast(
                    getString(R.string.offline_delete_success), 1);
            handleTagClick(handler, isNavigation);
        } else {
            getBaseHelper().showAlert(getString(R.string.dialog_sorry),
                    getString(R.string.offline_delete_failed));
        }
    }

    void setNavButtonState(boolean enable, ImageButton button) {
        button.setEnabled(enable);
        button.setImageResource(enable ? R.drawable.scroll_btn_next_enable_true
                : R.drawable.scroll_btn_next_enable_false);
    }

    /**
     * On success the finally block calls showSubmitFailure(true) even when the body threw, and an
     * exception only dismisses the progress dialog. lastAnswer is cleared on both outcomes.
     */
    void onAnswerResult(boolean success, com.vallevel.domain.AnswerData answer, Object messageObj) {
        if (success) {
            try {
                currentQuestion2.setAnswer(answer);
                lastAnswer = null;
                // The type is lower-cased, so the paint checks compare against lower-cased enum
                // names. A null type throws and lands in the catch.
                String questionType = answer.getQuestionType().toLowerCase();
                String messageUrl = answer.getMessageUrl();

                if (questionType.equals(QuestionType.PaintIn.name()
                        .toLowerCase())
                        || questionType.equals(QuestionType.PaintOut.name()
                        .toLowerCase())) {
                    imageLoader.displayImage(
                            AppUtils.toFullUrl(messageUrl), answerImage);
                    imageLoader.displayImage(
                            AppUtils.toFullUrl(messageUrl), answerImage2);
                    updatePaintVisibility(false);
                }
                currentQuestion2.setAnswered(true);
                if (questionType.equalsIgnoreCase(QuestionType.FillBlank.name())
                        || questionType.equalsIgnoreCase(QuestionType.OpenEnded.name())) {
                    refreshFillBlankStatus();
                }

                if (sessionType.equals("Interactive")) {
                    markCurrentAnswered();
                    // audioEnabled picks the pane: the primary keeps the message in firstPageData,
                    // the secondary in pendingExtra.
                    if (audioEnabled) {
                        setNavigationState(1);
                        firstPageData = messageObj;
                    } else {
                        setSecondaryNavigationState(1);
                        pendingExtra = messageObj;
                    }

                    updateOverlay(true, messageObj);
                    showFeedbackAndContinue(messageObj, false);
                    getBaseHelper().viewState.select(R.id.mSubmitTool);
                    getBaseHelper().dismissProgressDialogLater();
                } else {
                    if (audioEnabled) {
                        setNavigationState(1);
                        firstPageData = messageObj;
                    } else {
                        setSecondaryNavigationState(1);
                        pendingExtra = messageObj;
                    }

                    updateOverlay(true, messageObj);
                    notifyQuestionChanged(currentQuestion2.getQuestionId());
                    showFeedbackAndContinue(messageObj, true);
                }
            } catch (Exception e) {
                getBaseHelper().dismissProgressDialogLater();
            } finally {
                showSubmitFailure(true);
            }
        } else {
            getBaseHelper().dismissProgressDialogLater();
            lastAnswer = null;
            showSubmitFailure(false);
        }
    }

    void setMaskVisible(boolean visible, Question2 question) {
        // Interactive sessions never show the dim overlay, whatever visible says.
        boolean shouldShow = sessionType.equals("Interactive") ? false
                : visible;
        dimOverlay.setVisibility(shouldShow ? View.VISIBLE : View.INVISIBLE);
    }

    void onCheckResult(boolean showAnswer, Object result) {
        resultMarkView.setVisibility(View.GONE);
        updateButtonsState(true);
        // This parses as (neither Interactive nor SelfPaced) || !showAnswer. The reset above
        // always runs first, so openSession calls this with false just to hide the mark and
        // re-enable the buttons.
        if (!sessionType.equals("Interactive") && !sessionType.equals("SelfPaced") || !showAnswer)
            return;
        QuestionType questionType = null;
        boolean visited = false;
        if (audioEnabled) {
            // With audio enabled the primary question is checked, otherwise the secondary one; a
            // null question stops here.
            if (currentQuestion != null) {
                questionType = Enum.valueOf(QuestionType.class, currentQuestion.getQuestionTypeId());
                visited = currentQuestion.getVisited();
            } else return;
        } else {
            if (secondaryQuestion != null) {
                questionType = Enum.valueOf(QuestionType.class, secondaryQuestion.getQuestionTypeId());
                visited = secondaryQuestion.getVisited();
            } else return;
        }

        if (!questionType.equals(QuestionType.PaintIn)
                && !questionType.equals(QuestionType.PaintOut)) {
            if (questionType.equals(QuestionType.SingleChoice)
                    || questionType.equals(QuestionType.MultipleChoice)
                    || questionType.equals(QuestionType.FillBlank)
                    || questionType.equals(QuestionType.Game)
                    || questionType.equals(QuestionType.OpenEnded)) {
                // A non-null result must be a Boolean. contentType 1 selects the _l drawables, any
                // other value the _p ones.
                if (result != null && Session2.isAllOption(clientShowResult)) {
                    resultMarkImage
                            .setImageResource((Boolean) result ? (contentType == 1 ? R.drawable.tool_status_right_l
                                    : R.drawable.tool_status_right_p)
                                    : (contentType == 1 ? R.drawable.tool_status_error_l
                                    : R.drawable.tool_status_error_p));
                    resultMarkView.setVisibility(View.VISIBLE);
                }
                if (sessionType.equals("Interactive")
                        && visited) {
                    updateButtonsState(false);
                }
            }
        } else {
            if (sessionType.equals("Interactive")
                    && visited) {
                updateButtonsState(false);
            }
        }
    }

    void onFileDownloaded(boolean success, String filePath) {
        getBaseHelper().dismissProgressDialogLater();
        // show result
        getBaseHelper().showToast(
                getString(success ? R.string.session_content_file_download_success
                        : R.string.session_content_file_download_failed),
                1);

        // The file is opened only after a successful download.
        if (success) {
            openFile(filePath);
        }
    }

    /**
     * The header is hidden first and shown again only for Video or WebPage questions, and
     * navigating to one of those reopens it. Navigating elsewhere with isVisible pauses the
     * primary media.
     */
    void updateVideoView(boolean isVisible, boolean isNavigation) {
        headerContainer.setVisibility(View.GONE);

        if (currentQuestion2 != null) {
            QuestionType questionType = Enum.valueOf(QuestionType.class,
                    currentQuestion2.getQuestionTypeId());

            if (questionType == QuestionType.Video
                    || questionType == QuestionType.WebPage) {
                headerContainer.setVisibility(isVisible ? View.VISIBLE
                        : View.GONE);

                if (isNavigation) {
                    openSession(currentQuestion2.getQuestionId(), false);
                }
            } else if (isNavigation && isVisible) {
                pauseMedia(primaryWebView);
            }
        }
    }

    void endSession(final boolean isFullscreen,
                    final boolean isRenewSession, final boolean isBack, final boolean closeSession) {
        // progress dialog
        getBaseHelper().showLoading("",
                getString(R.string.action_waiting));

        String sessionUrl = String.format(getBaseHelper().sessionKey
                        + (isRenewSession ? "api/session/%1$s/student/%2$s/end?status=IsFinished"
                        : "api/session/%1$s/student/%2$s/end"), sessionId,
                userInfo.getId());

        // Success and failure both go on to finishSession, differing only in the success flag.
        getBaseHelper().createRequestBuilder(getOrLoadCookieStore())
                .send(sessionUrl, null, new ResponseCallback() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        finishSession(isFullscreen, isRenewSession, true, isBack, closeSession);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] errorHeaders, byte[] errorResponse, Throwable error) {
                        finishSession(isFullscreen, isRenewSession, false, isBack, closeSession);
                    }
                });
    }

    /**
     * A failed renew shows an alert, restores the summary or toolbar unless closing, and returns
     * without refreshing extras. A successful renew broadcasts and sets RESULT_OK, and the
     * certificate branch neither dismisses progress nor refreshes. Without a renew, progress is
     * always dismissed and extras always refreshed, with RESULT_OK set only on success.
     */
    void finishSession(boolean isFullscreen, boolean isRenewSession,
                       boolean success, boolean isBack, boolean closeSession) {
        boolean isNeeedRefresh = false;

        if (isRenewSession) {
            if (!success) {
                getBaseHelper().showAlert(getString(R.string.dialog_sorry), getString(R.string.answer_submit_failed));

                if (!closeSession) {
                    if (isBack) {
                        showSessionSummary();
                    } else {
                        setupToolbar();
                    }
                }

                getBaseHelper().dismissProgress();
                return;
            }
            BroadcastHelper.sendSessionFinished(this, sessionId);
            setResult(RESULT_OK);
            sessionExtend.finishSessionStudentStatus();

            if (closeSession) {
                getBaseHelper().dismissProgress();
            } else if (isCustomMode()) {
                openSessionList();
                isNeeedRefresh = true;
            } else if (sessionExtend.isCertificate()) {
                getResultsNavigator().submitFeedback(sessionId, sessionTitle);
            } else {
                getBaseHelper().dismissProgress();
                isNeeedRefresh = true;
            }
        } else {
            getBaseHelper().dismissProgress();

            if (success) {
                setResult(RESULT_OK);
            }

            if (isCustomMode()) {
                openSessionList();
            } else if (isFullscreen) {
                getBaseHelper().applyWindowSettings();
                requestLogin();
            }

            isNeeedRefresh = true;
        }

        if (isNeeedRefresh) {
            initExtras();
        }
    }


    /**
     * data needs at least three String entries; a shorter array or other types throw before
     * anything is posted. View changes are posted to the UI thread.
     */
    void onWebPageReady(Object[] data) {
        final String url = (String) data[0];
        final String uriValue = (String) data[1];
        final String title = (String) data[2];

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebView bindView;

                if (audioEnabled) {
                    setNavigationState(2);
                    bindView = primaryWebView;
                } else {
                    setSecondaryNavigationState(2);
                    bindView = secondaryWebView;
                }

                updateButtonsState(true);
                flipView.startAnimation(animFlipReverse);
                hideFillBlank(bindView, true);
                enableEditAnswer(bindView);
                markPaintDirty();
            }
        });
    }


    /**
     * Every per-question view, animation, paint layer and flag is reset before loading, so state
     * from the previous question does not carry over.
     */
    void openSession(final String questionId, final boolean reverse) {
        enableNextButton();
        updateCounter();
        getBaseHelper().showWaiting();
        setMaskVisible(false, (Question2) null);
        if (sessionType.equals("Interactive")) {
            headerView.setVisibility(View.INVISIBLE);
        } else {
            headerView.setVisibility(View.VISIBLE);
        }
        contentActive = false;
        mainLayout.clearAnimation();
        contentLayer.clearAnimation();
        contentLayout.clearAnimation();
        contentFrame.clearAnimation();
        bottomBar2.clearAnimation();
        clearSessionStatus();
        setFullscreen(false);
        labelC.setVisibility(View.GONE);
        updateRecordButtons(-1, false);
        addNote(null, null);
        isConnected = false;
        updateViewState(false);
        secondaryQuestion = null;
        onCheckResult(false, (Object) null);
        popupLayout.setVisibility(View.GONE);
        popupLayout2.setVisibility(View.GONE);
        resetFallbackClient();
        updateToolbarVisibility(false);
        paintView.clearActions();
        enablePenMode(paintView);
        overlayPaintView.clearActions();
        enablePenMode(overlayPaintView);
        paintView2.clearActions();
        enablePenMode(paintView2);
        paintView2.load(userInfo.getId(), sessionId, questionId);
        // This is computed before lastError or lastNotifyId is overwritten below. Moving it after
        // them would compare against the new id and always report no change. Both fields must be
        // non-null here, since equalsIgnoreCase is called on them.
        boolean changedQuestion = audioEnabled ? !lastError.equalsIgnoreCase(questionId)
                : !lastNotifyId.equalsIgnoreCase(questionId);

        if (audioEnabled) {
            showWebView(secondaryWebView, null, "", false, reverse);
            lastError = questionId;
            // Clearing the secondary id means the next open in secondary mode compares against a
            // cleared id.
            lastNotifyId = "";
            setNavigationState(0);
            firstPageData = null;
            pendingUrl = null;

            // The record and page layouts are detached from the web view and from any other
            // parent. Errors are ignored so that a layout that was never attached does not stop
            // the open.
            try {
                primaryWebView.removeView(recordLayout);
            } catch (Exception e) {
            }
            try {
                if (recordLayout.getParent() != null)
                    ((ViewGroup) recordLayout.getParent())
                            .removeView(recordLayout);
            } catch (Exception e) {
            }
            try {
                primaryWebView.removeView(pageLayout);
            } catch (Exception e) {
            }
            try {
                if (pageLayout.getParent() != null)
                    ((ViewGroup) pageLayout.getParent())
                            .removeView(pageLayout);
            } catch (Exception e) {
            }
        } else {
            lastNotifyId = questionId;
            setSecondaryNavigationState(0);
            pendingExtra = null;
        }

        pageReady = false;
        Question2 question = Question2.find(
                questions, questionId);
        if (question != null) {
            try {
                QuestionType questionType = Enum.valueOf(QuestionType.class,
                        question.getQuestionTypeId());
                validateAndSubmit(sessionId, questionId, questionType,
                        question.isGraded(), question.isAudio(), new ResultCallback2() {
                            @Override
                            public void Failed() {
                            }

                            @Override
                            public void Success() {
                            }
                        });
                // currentQuestion2 is set only after validateAndSubmit is called, and mirrored
                // into currentQuestion or secondaryQuestion depending on the pane.
                currentQuestion2 = question;
                if (audioEnabled) {
                    currentQuestion = currentQuestion2;
                } else {
                    secondaryQuestion = currentQuestion2;
                }
                // The page count always comes from currentQuestion, even in secondary mode.
                int optionCount = 0;

                if (currentQuestion != null && currentQuestion.getPages() != null) {
                    optionCount = currentQuestion.getPages().size();
                }

                WebView webView = audioEnabled ? primaryWebView
                        : secondaryWebView;
                pauseMedia(webView);
                updateNavigationButtons(false);

                // A blank page needs no fade, so the layers are reordered and the question shown
                // at once. Otherwise the old content is swapped out by animation first.
                if (isBlankUrl(webView.getUrl())) {
                    if (changedQuestion) {
                        if (audioEnabled) {
                            contentContainer.bringToFront();
                        } else {
                            contentContainer2.bringToFront();
                        }

                    } else {
                        if (audioEnabled) {
                            contentLayout.bringToFront();
                        } else {
                            bottomBar2.bringToFront();
                        }

                    }

                    resetLayoutBackgrounds();
                    showQuestion(changedQuestion, optionCount, reverse);
                } else {
                    final View view = audioEnabled ? contentLayout : bottomBar2;
                    final boolean changed = changedQuestion;
                    final int count = optionCount;
                    getBaseHelper().dismissProgressDialogLater();
                    // pageReady stays true during the swap and is cleared when the second callback
                    // fires.
                    pageReady = true;
                    animateFadeSwap(view, new AnimationCallbacks(null,
                            new AnimationEndCallback() {
                                @Override
                                public void End(boolean hasEnd) {
                                    // Both callbacks act only when the reported animation has not
                                    // ended. A null animation reports false, so it runs.
                                    if (hasEnd)
                                        return;
                                    showWebView(
                                            audioEnabled ? primaryWebView
                                                    : secondaryWebView,
                                            null, "", false, reverse);

                                    if (audioEnabled)
                                        setNavVisible(
                                                primaryWebView,
                                                true);
                                    else
                                        setNavVisible(
                                                secondaryWebView,
                                                true);

                                    if (changed) {
                                        if (audioEnabled) {
                                            contentContainer.bringToFront();
                                        } else {
                                            contentContainer2.bringToFront();
                                        }

                                    } else {
                                        if (audioEnabled) {
                                            contentLayout.bringToFront();
                                        } else {
                                            bottomBar2.bringToFront();
                                        }

                                    }

                                    resetLayoutBackgrounds();
                                }
                            }, null), new AnimationCallbacks(null,
                            new AnimationEndCallback() {
                                @Override
                                public void End(boolean hasEnd) {
                                    pageReady = false;
                                    if (hasEnd) {
                                        return;
                                    }
                                    view.clearAnimation();
                                    showQuestion(changed, count, reverse);
                                }
                            }, null), reverse);
                }
                // The failure path below runs only when the question is missing or the try threw.
                return;
            } catch (Exception e) {
            }
        }

        getBaseHelper().dismissProgressDialogLater();
        showLoadFailure(questionId, reverse);
    }

    /**
     * The nav is hidden and the web views swapped before the active layer is raised. The start
     * time is recorded before the type-specific loading.
     */
    void showQuestion(boolean changedQuestion, int optionCount, boolean reverse) {
        final WebView webView = audioEnabled ? primaryWebView
                : secondaryWebView;

        setNavVisible(webView, false);
        contentActive = false;

        if (changedQuestion) {
            swapWebViews();
        }
        if (audioEnabled) {
            contentLayout.bringToFront();
        } else {
            bottomBar2.bringToFront();
        }
        currentQuestion2.setStartTime(new Date().getTime());
        canPlayAudio();
        bottomViewE.setVisibility(View.VISIBLE);
        addNote(currentQuestion2.getTitle(), currentQuestion2.getQuestionTypeId());
        updateVideoView(audioBusy, false);
        QuestionType questionType = Enum.valueOf(QuestionType.class,
                currentQuestion2.getQuestionTypeId());
        imageButtonFive.setVisibility(View.GONE);

        setInitialZoom(audioEnabled ? primaryWebView
                : secondaryWebView, zoomLevel);
        switch (questionType) {
            case FillBlank:
            case OpenEnded:
                loadContentPage(true, reverse);
                break;
            case SingleChoice:
            case MultipleChoice:
                loadContentPage(false, reverse);
                break;
            case Game:
                loadGamePage(reverse);
                break;
            case PaintIn:
                // Paint questions hide the bottom view and also load the stored image data for the
                // question.
                bottomViewE.setVisibility(View.INVISIBLE);
                loadContentPage2(reverse);
                loadImageData(currentQuestion2.getQuestionId());
                break;
            case PaintOut:
                bottomViewE.setVisibility(View.INVISIBLE);

                loadContentPageVisible(reverse);
                loadImageData(currentQuestion2.getQuestionId());
                break;
            case CustomedCar:
            case CustomedCoin:
            case CustomedShape:
            case CustomedFruit:
                // Custom types have no page to load, so only the progress dialog is dismissed.
                getBaseHelper().dismissProgressDialogLater();
                break;
            case EBook:
            case WebPage:
            case Video:
            case Documentation:
                loadContentAt(optionCount, reverse);
                break;
            default:
                break;
        }

        showLoading(true);
        // This runs for every type, including the custom ones. attemptCount must be non-null here
        // because it is unboxed.
        loadAdjacentPages(currentIndex, attemptCount, reverse);
    }


    /**
     * The dialog is created lazily once and reused. Its callbacks act only when the reported
     * session id matches this one, ignoring case.
     */
    public SessionResultDialog getResultsNavigator() {
        if (resultsNavigator == null) {

            resultsNavigator = new SessionResultDialog(this,
                    getBaseHelper(), userInfo, new SessionResultDialog.SessionResultListener() {
                @Override
                public void onDone() {
                    initExtras();
                }

                @Override
                public void onResultsReady(String sessionId) {
                    if (SessionContentV3Activity.this.sessionId.equalsIgnoreCase(sessionId)) {
                        ActivityStart.StartSessionResultsActivity(SessionContentV3Activity.this,
                                SessionContentV3Activity.this.sessionId, userInfo.getId(), isPortrait);
                        initExtras();
                    }
                }

                @Override
                public void onClearRequested(String sessionId) {
                    if (SessionContentV3Activity.this.sessionId.equalsIgnoreCase(sessionId)) {
                        clearAllAnswers();
                    }
                }
            });
        }
        return resultsNavigator;
    }


    void onSessionReset() {
    }


}
