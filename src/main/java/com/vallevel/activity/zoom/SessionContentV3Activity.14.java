package com.vallevel.activity.zoom;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;

import com.vallevel.certificate.ContentAdapter;
import com.vallevel.certificate.RequestBuilder;
import com.vallevel.activity.view.FullDrawerLayout;
import com.vallevel.api.ActivityStart;
import com.vallevel.api.domain.Session;
import com.vallevel.core.AppUtils;
import com.vallevel.core.HttpHelper;
import com.vallevel.core.MediaStoreDownloads;
import com.vallevel.core.RolePermissions;
import com.vallevel.core.SoftKeyboardResizer;
import com.vallevel.core.zoom.SessionZoomBaseActivity;
import com.vallevel.domain.AnswerData2;
import com.vallevel.domain.Question2;
import com.vallevel.domain.QuestionItem;
import com.vallevel.domain.RecordItem;
import com.vallevel.domain.Refreshable;
import com.vallevel.myEnum.QuestionType;
import com.vallevel.paint.EQ_PaintView;
import com.vallevel.standard.activity.sdk.R;
import com.zhy.android.percent.support.PercentLayoutHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.hubs.HubProxy;
import microsoft.aspnet.signalr.client.hubs.SubscriptionHandler1;
import org.json.JSONObject;

public class SessionContentV3Activity extends SessionZoomBaseActivity
        implements Refreshable, SoftKeyboardResizer.ResizeHost {
    View dimOverlay;
    ViewGroup contentGroup;
    View loadingView;
    ViewGroup imageListContainer;
    View tabPrimary;
    RelativeLayout questionLayout;
    View extraPanel;
    private RelativeLayout recordLayout;
    ViewGroup fileContainer;
    ViewGroup fileEmptyState;
    HttpHelper helper;
    View backView;
    ViewGroup bodyGroup;
    private RelativeLayout pageLayout;
    View docIcon;
    View footerView2;
    TextView infoText;
    List<Question2> questions;
    ContentAdapter answerList;
    TextView titleText;
    Question2 currentQuestion;
    Question2 secondaryQuestion;
    Question2 currentQuestion2;
    View drawerLayout;
    View floatingToolbar;
    ImageButton playButton;
    View drawerPanel;
    ImageButton scrollDownButton;
    View sideMenuView;
    EQ_PaintView paintView;
    NestedScrollView scrollView;
    View scrollArea;
    private com.vallevel.standard.SoundRecorder.SoundRecordController soundRecorder;
    ViewGroup contentContainer;
    private RecordingReceiver recordingReceiver;
    View placeholderView;
    TextView currentIndexText;
    View hintPanel;
    EQ_PaintView overlayPaintView;
    TextView hintText2;
    LinearLayout paintToolsLayout;
    View paintInIndicator;
    ImageView bottomPreview;
    WebView primaryWebView;
    ImageView editIcon;
    RelativeLayout contentFrame;
    EQ_PaintView paintView2;
    ProgressBar progressBar;
    WebView secondaryWebView;
    View footerPanel;
    private RecorderState recorderState;
    View actionButton;
    View progressPanel;
    FrameLayout frameContainer;
    Animation fadeInAnimation;
    ImageView coverImage;
    Animation slideInLeftAnimation;
    RelativeLayout bottomLayout;
    Animation fadeOutAnimation;
    BroadcastReceiver receiver;
    ImageView headerImage;
    Animation slideOutLeftAnimation;
    View exitButton;
    Animation slideInTopAnimation;
    View menuButton;
    Animation slideInRightAnimation;
    View footerView;
    Animation slideOutTopAnimation;
    RelativeLayout blankLayout;
    Animation slideOutRightAnimation;
    View backgroundView;
    Animation slideInBottomAnimation;
    Animation scaleInAnimation;
    View dimOverlay2;
    Animation slideOutBottomAnimation;
    View dimOverlay3;
    RelativeLayout contentLayout;
    Animation scaleOutAnimation;
    ViewGroup containerLayout;
    GestureDetector gestureDetector;
    View titleBar;
    ViewGroup imageContainer;
    ViewGroup audioListContainer;
    private final Handler handler = new Handler();
    Integer currentIndex = -1;
    Boolean audioEnabled = true;
    private ScheduledExecutorService scheduler;
    Integer lastIndex;
    int firstPageState;
    Object firstPageData;
    int pageFlag;
    Object pendingExtra;
    boolean documentMode;
    String lastAnswer;
    boolean isConnected;
    HubConnection hubConnection;
    HubProxy hubProxy;
    boolean downloading;
    Object hubLock;
    boolean hasDrawer;
    private String fileList;
    private boolean answerLocked;
    private String currentUrl2;
    private int heartbeatInterval;
    private Runnable autoAdvanceTask;
    private String audioMimeType;
    List<String> pendingLogs;


    /**
     * Each broadcast is handled by one branch, checked in order: is_recording, error_code,
     * is_recording_stop.
     */
    private class RecordingReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("is_recording")) {
                SessionContentV3Activity activity = SessionContentV3Activity.this;
                boolean enabled = intent.getBooleanExtra("is_recording", false);
                int state = enabled ? 1 : 0;
                // Only a start (state 1) zeroes lastActivityTime. A stop leaves it for the
                // is_recording_stop branch.
                if (state != 0) {
                    activity.lastActivityTime = 0L;
                }
                activity.soundRecorder.setState(state);
            } else if (intent.hasExtra("error_code")) {
                int code = intent.getIntExtra("error_code", 0);
                SessionContentV3Activity.this.soundRecorder.notifyError(code);
            } else if (intent.hasExtra("is_recording_stop")) {
                long expected = SessionContentV3Activity.this.soundRecorder.getStartTime();
                long actual = System.currentTimeMillis();
                // Whole seconds since the recorder's start time, truncated: 2,999 ms gives 2.
                int elapsed = (int) ((actual - expected) / 1000L);
                SessionContentV3Activity.this.lastActivityTime = elapsed;
                SessionContentV3Activity.this.updateRecordingUi2();
            }
        }
    }

    @Override
    protected void onResume() {
        registerRecorderReceiver();
        super.onResume();
        answerLocked = true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplied every time focus returns, and only on API 19+, where immersive mode exists.
        if (hasFocus && Build.VERSION.SDK_INT >= 19) {
            AppUtils.applyImmersiveMode(getWindow());
        }
    }


    /**
     * audioEnabled picks the active side. When true it uses currentQuestion with firstPageState
     * and firstPageData; when false it uses secondaryQuestion with pageFlag and pendingExtra.
     * paintVisible hides both question paint views and shows paintView2. Otherwise a question
     * paint view is shown only for PaintIn and PaintOut.
     */
    void updateViewState(boolean paintVisible) {
        QuestionType questionType;
        if (audioEnabled) {
            if (currentQuestion == null) {
                questionType = null;
            } else {
                currentQuestion.getMarked().booleanValue();
                // valueOf throws IllegalArgumentException for a type string that matches no
                // QuestionType constant.
                questionType = QuestionType.valueOf(currentQuestion.getType());
            }
        } else {
            if (secondaryQuestion == null) {
                questionType = null;
            } else {
                secondaryQuestion.getMarked().booleanValue();
                questionType = QuestionType.valueOf(secondaryQuestion.getType());
            }
        }
        if (paintVisible) {
            updateToolbarVisibility(true);
            paintView.setVisibility(View.GONE);
            overlayPaintView.setVisibility(View.GONE);
            // This reads currentQuestion2, not the question chosen above.
            updatePaintVisibility(false);
            updateButtonsState(false);
        } else {
            updateToolbarVisibility(false);
            paintView.setVisibility(View.GONE);
            overlayPaintView.setVisibility(View.GONE);
            // With no active question the buttons are enabled. With one, its stored check state (1
            // means checked) is passed to onCheckResult.
            if (questionType != null) {
                if (questionType.equals(QuestionType.PaintIn) || questionType.equals(QuestionType.PaintOut)) {
                    updateToolbarVisibility(true);
                    if (audioEnabled) {
                        paintView.setVisibility(View.VISIBLE);
                        overlayPaintView.setVisibility(View.GONE);
                    } else {
                        paintView.setVisibility(View.GONE);
                        overlayPaintView.setVisibility(View.VISIBLE);
                    }
                }
                boolean checked;
                if (audioEnabled) {
                    checked = firstPageState == 1;
                } else {
                    checked = pageFlag == 1;
                }
                onCheckResult(checked, audioEnabled ? firstPageData : pendingExtra);
            } else {
                updateButtonsState(true);
            }
        }
        paintView2.setVisibility(paintVisible ? View.VISIBLE : View.GONE);
        setToggleSelected(paintVisible);
    }

    /**
     * Case-insensitive, so a path containing "/SHARE/" matches. A null or empty url gives false.
     */
    boolean isShareUrl(String url) {
        return !TextUtils.isEmpty(url) && url.toLowerCase().contains("/share/");
    }


    void clearLoadingState() {
        setFullscreen(false);
    }

    /**
     * Created once and reused, because unregistering must pass the same instance that was
     * registered.
     */
    RecordingReceiver getRecordingReceiver() {
        if (recordingReceiver == null) {
            recordingReceiver = new RecordingReceiver();
        }
        return recordingReceiver;
    }

    void finishSessionFlow() {
        loadContents();
    }

    /**
     * Percent sizes apply only when the frame's params come from the percent layout. Otherwise the
     * frame keeps its size. The percent strings follow isPortrait.
     */
    void applyHtmlSize() {
        ViewGroup.LayoutParams params = frameContainer.getLayoutParams();
        if (params != null && params instanceof PercentLayoutHelper.b) {
            PercentLayoutHelper.a(
                    sessionExtend.getHtmlWidthPercentStr(isPortrait), sessionExtend.getHtmlHeightPercentStr(isPortrait),
                    ((PercentLayoutHelper.b) params).a());
            frameContainer.requestLayout();
        }
    }

    // Drops the given id and every id queued before it.
    void removeFromQuestionOrder(String questionId) {
        // Every other access to pendingLogs has to lock the same list for this rewrite to be seen
        // whole.
        synchronized (pendingLogs) {
            if (pendingLogs.size() <= 0 || questionId == null) {
                return;
            }
            int index = pendingLogs.indexOf(questionId);
            if (index < 0) {
                return;
            }
            // Example: with [a, b, c, d], "b" leaves [c, d] and "d" empties the list. indexOf
            // finds the first match, so [a, b, a] with "a" leaves [b, a]. A null or unknown id
            // leaves the list unchanged.
            if (index != pendingLogs.size() - 1) {
                List<String> remaining = new ArrayList<String>();
                for (int i = index + 1; i < pendingLogs.size(); i++) {
                    remaining.add(pendingLogs.get(i));
                }
                pendingLogs.clear();
                pendingLogs.addAll(remaining);
                remaining.clear();
            } else {
                pendingLogs.clear();
            }
        }
    }

    void setToggleSelected(boolean selected) {
        footerView2.setSelected(selected);
        ((ViewGroup) footerView2).getChildAt(0).setSelected(selected);
    }

    void hideLoadingState() {
        setFullscreen(false);
    }

    /**
     * Returns one entry per type key, in the order of getQuestionTypeNames(). Questions whose key
     * is outside that list are not counted, and a key with no questions gets no entry. Example:
     * three questions of one key, one answered, give total 3 and completed 1.
     */
    List<RequestBuilder.QuestionCount> buildQuestionCounts() {
        List<RequestBuilder.QuestionCount> result = new ArrayList<RequestBuilder.QuestionCount>();
        if (questions != null) {
            List<String> accepted = getQuestionTypeNames();
            List<String> pending = getSupportedTypes();
            Map<String, RequestBuilder.QuestionCount> countMap = new HashMap<String, RequestBuilder.QuestionCount>();
            for (Question2 question : questions) {
                boolean custom = question.isCustom();
                String typeKey = questionTypeKey(QuestionType.valueOf(question.getType()), custom);
                if (accepted.contains(typeKey)) {
                    RequestBuilder.QuestionCount entry;
                    if (!countMap.containsKey(typeKey)) {
                        entry = new RequestBuilder.QuestionCount();
                        entry.label = getQuestionTitle(typeKey);
                        entry.completed = 0;
                        entry.total = 0;
                        countMap.put(typeKey, entry);
                    } else {
                        entry = countMap.get(typeKey);
                    }
                    entry.total++;
                    // For keys in getSupportedTypes(), completion means the answer's flag is
                    // Boolean true. A null answer or flag counts as not completed. Other keys use
                    // isCustomAnswered() for custom questions and isAnswered() otherwise.
                    if (pending.contains(typeKey)) {
                        AnswerData2 answerData = question.getAnswer();
                        if (answerData == null) {
                            // The continue skips only completed++; total was already incremented.
                            continue;
                        }
                        Object flag = answerData.getFlag();
                        // The cast requires the flag to be a Boolean; any other type throws
                        // ClassCastException.
                        if (flag == null || !((Boolean) flag).booleanValue()) {
                            continue;
                        }
                    } else {
                        if (custom) {
                            if (!question.isCustomAnswered()) {
                                continue;
                            }
                        } else if (!question.isAnswered()) {
                            continue;
                        }
                    }
                    entry.completed++;
                }
            }
            for (String key : accepted) {
                if (countMap.containsKey(key)) {
                    result.add(countMap.get(key));
                }
            }
        }
        return result;
    }

    void resetAndLoad() {
        scheduleAutoSave();
        dismissSubmitState();
        setQuestionVisibility(true, false);
        layoutLeftPointer();
        updateFileList();
    }

    /**
     * scrollHeight is how far the content overflows the viewport, forced to 0 while scrollArea has
     * no height yet. Example: child 1500 and viewport 1000 give 500. Up is enabled for any scrollY
     * other than 0, and down while 1500 > scrollY + 1000, so at scrollY 500 down is off. With both
     * buttons off the panel goes INVISIBLE and keeps its space.
     */
    void updateScrollButtons() {
        int vHeight = scrollArea.getHeight();
        int scrollHeight = vHeight > 0 ? scrollView.getChildAt(0).getHeight() - scrollView.getHeight() : 0;
        int scrollY = scrollView.getScrollY();
        scrollView.measure(0, 0);
        setNavButtonState(scrollHeight > 0 && scrollY != 0, playButton);
        setNavButtonState(scrollHeight > 0 && scrollView.getChildAt(0).getHeight() > scrollY + scrollView.getHeight(), scrollDownButton);
        ViewGroup panel = contentContainer;
        panel.setVisibility(!playButton.isEnabled() && !scrollDownButton.isEnabled()
                ? View.INVISIBLE : View.VISIBLE);
    }

    void showMessage(String message) {
        if (isMessageEnabled()) {
            getBaseHelper().showToast(message, 0);
        }
    }

    /**
     * tabPrimary and loadingView are always selected oppositely. Each must be a ViewGroup with a
     * first child.
     */
    void setTabSelection(boolean primary) {
        tabPrimary.setSelected(primary);
        ((ViewGroup) tabPrimary).getChildAt(0).setSelected(primary);
        loadingView.setSelected(!primary);
        ((ViewGroup) loadingView).getChildAt(0).setSelected(!primary);
    }


    void onEmptyHook2() {
    }

    void captureSnapshot() {
        lastAnswer = overlayPaintView.captureViews(secondaryWebView, bottomPreview);
        submitAnswer2(true);
    }

    void resetAndLoadPaint() {
        scheduleAutoSave();
        dismissSubmitState();
        setQuestionVisibility(true, false);
        layoutRightPointer();
        updateImageList();
    }

    boolean canPlayAudio() {
        return false;
    }

    void notifyQuestionChanged(String selectedId) {
        if (isCheckMarkEnabled()) {
            answerList.markChecked(selectedId);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the layout stable. titleText and placeholderView show
     * exactly when the tabs are hidden. setSelected(true) is what lets a marquee TextView scroll.
     */
    void updateToolbarVisibility(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.INVISIBLE;
        loadingView.setVisibility(visibility);
        tabPrimary.setVisibility(visibility);
        extraPanel.setVisibility(visibility);
        dimOverlay.setAlpha(visible ? 0.f : 1.f);
        if (titleText != null) {
            titleText.setVisibility(tabPrimary.getVisibility() != View.VISIBLE ? View.VISIBLE : View.INVISIBLE);
            titleText.setSelected(true);
        }
        placeholderView.setVisibility(tabPrimary.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
    }



    /**
     * Acts only when recorderState.state is 1; any other state returns with nothing changed.
     */
    void hideProgressIfIdle() {
        if (recorderState.state != 1) {
            return;
        }
        resetPaint(false);
    }


    void captureBlankSnapshot() {
        lastAnswer = overlayPaintView.captureViews(null, bottomPreview);
        submitAnswer2(true);
    }

    void resetAndLoadHtml() {
        scheduleAutoSave();
        dismissSubmitState();
        buildRecordKey();
        setQuestionVisibility(true, false);
        positionPaintToolbar();
        updateRecordingUi();
    }


    /**
     * Each child of fileContainer is a slot. Slot i shows images.get(i) or is cleared, and items
     * beyond the child count are not shown. The tag holds the RecordItem shown, so text is
     * rewritten only when the id in that slot changes. A blank item enables bodyGroup.
     * fileEmptyState is enabled only when editable and some slot is empty.
     */
    void updateFileList() {
        List<RecordItem> images = getCurrentImages();
        boolean editable = canProceedToNext();
        Math.max(docIcon.getHeight(), docIcon.getWidth());
        boolean hasBlankAvailable = false;
        boolean hasData = false;
        for (int i = 0; i < fileContainer.getChildCount(); i++) {
            View itemView = fileContainer.getChildAt(i);
            ImageView closeView = (ImageView) itemView.findViewById(R.id.fileClose);
            TextView textView = (TextView) itemView.findViewById(R.id.fileBody);
            ImageView stateView = (ImageView) itemView.findViewById(R.id.fileLocal);
            stateView.setVisibility(View.INVISIBLE);
            closeView.setVisibility(View.INVISIBLE);
            textView.setVisibility(View.VISIBLE);
            if (i < images.size()) {
                RecordItem currentItem = images.get(i);
                RecordItem existingItem = (RecordItem) itemView.getTag();
                // currentItem.getId() must be non-null, since equals is called on it.
                if (existingItem == null || !currentItem.getId().equals(existingItem.getId())) {
                    itemView.setTag(currentItem);
                    textView.setText(currentItem.getName());
                }
                if (isBlankItem(currentItem)) {
                    stateView.setVisibility(View.VISIBLE);
                    closeView.setVisibility(View.VISIBLE);
                    hasData = true;
                } else if (editable) {
                    closeView.setVisibility(View.VISIBLE);
                }
            } else {
                itemView.setTag(null);
                textView.setText("");
                if (!editable) {
                    textView.setVisibility(View.INVISIBLE);
                }
                hasBlankAvailable = true;
            }
        }
        boolean updatedEmptyState = editable ? hasBlankAvailable : false;
        setGroupEnabled(bodyGroup, hasData);
        setGroupEnabled(fileEmptyState, updatedEmptyState);
    }

    void openFile(String localPath) {
        try {
            File file = new File(localPath);
            if (!file.exists() || file.length() <= 0) {
                return;
            }
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri;
            if (AppUtils.isSdCardExportEnabled()) {
                uri = MediaStoreDownloads.findOrCreateDownload(this, localPath, AppUtils.getSdCardPath(), true);
            } else if (Build.VERSION.SDK_INT >= 24) {
                // The authority must match the provider declared in the manifest: package name
                // plus ".fileprovider".
                uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(file);
            }
            intent.setDataAndType(uri, AppUtils.getMimeType(localPath));
            startActivity(intent);
        } catch (Exception e) {
        }

    }

    void showSubmitFailure(boolean success) {
        if (!success) {
            try {
                getBaseHelper().showToast(getString(R.string.answer_submit_failed), 0);
            } catch (Exception e) {
            }
        }
    }

    void submitIfReady() {
        if (!canProceedToNext()) {
            return;
        }
        submitRecording(false, true);
    }

    HttpHelper getHelper2() {
        if (helper == null) {
            helper = new HttpHelper(this);
        }
        return helper;
    }

    boolean isOverlayVisible() {
        return backView != null && backView.getVisibility() == View.VISIBLE && contentLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Uses the same slot scheme as updateFileList, but with images sized to the larger side of
     * backView. That side is 0 before layout. imageListContainer is enabled when any slot holds a
     * blank item. audioListContainer and contentGroup are enabled only when editable and at least
     * one slot is empty.
     */
    void updateImageList() {
        List<RecordItem> images = getCurrentImages();
        boolean editable = canProceedToNext();
        int size = Math.max(backView.getHeight(), backView.getWidth());
        boolean hasAvailableBlank = false;
        boolean hasBlankSlot = false;
        boolean hasEmptySlot = false;
        for (int i = 0; i < imageContainer.getChildCount(); i++) {
            View itemView = imageContainer.getChildAt(i);
            ImageView closeView = (ImageView) itemView.findViewById(R.id.imgClose);
            ImageView imageView = (ImageView) itemView.findViewById(R.id.imgBody);
            ImageView stateView = (ImageView) itemView.findViewById(R.id.imgLocal);
            stateView.setVisibility(View.INVISIBLE);
            closeView.setVisibility(View.INVISIBLE);
            imageView.setVisibility(View.VISIBLE);
            if (i < images.size()) {
                RecordItem currentItem = images.get(i);
                RecordItem existingItem = (RecordItem) itemView.getTag();
                if (existingItem == null || !currentItem.getId().equals(existingItem.getId())) {
                    itemView.setTag(currentItem);
                    displayImage(currentItem, imageView, size, R.drawable.shape_rectangle_dash, null);
                }
                if (isBlankItem(currentItem)) {
                    stateView.setVisibility(View.VISIBLE);
                    closeView.setVisibility(View.VISIBLE);
                    hasAvailableBlank = false;
                    hasBlankSlot = true;
                } else {
                    if (editable) {
                        closeView.setVisibility(View.VISIBLE);
                    }
                    hasAvailableBlank = false;
                }
            } else {
                itemView.setTag(null);
                hasAvailableBlank = false;
                displayImage(null, imageView, size, R.drawable.shape_rectangle_dash, null);
                if (!editable) {
                    imageView.setVisibility(View.INVISIBLE);
                }
                hasEmptySlot = true;
            }
        }
        if (editable) {
            hasAvailableBlank = hasEmptySlot;
        }
        setGroupEnabled(imageListContainer, hasBlankSlot);
        setGroupEnabled(audioListContainer, hasAvailableBlank);
        setGroupEnabled(contentGroup, hasAvailableBlank);
    }

    /**
     * When hidden is true the paint tools show and the edit icon hides; false reverses this.
     * paintInIndicator is visible only for PaintOut. Any other type returns before the other views
     * are touched.
     */
    void updatePaintVisibility(boolean hidden) {
        QuestionType qType = QuestionType.valueOf(currentQuestion2.getType());
        if (hidden) {
            switch (qType) {
                case PaintIn:
                    paintInIndicator.setVisibility(View.GONE);
                    break;
                case PaintOut:
                    paintInIndicator.setVisibility(View.VISIBLE);
                    break;
                default:
                    return;
            }
            editIcon.setVisibility(View.GONE);
            paintToolsLayout.setVisibility(View.VISIBLE);
            paintView.hidden = true;
            overlayPaintView.hidden = true;
        } else {
            switch (qType) {
                case PaintIn:
                    paintInIndicator.setVisibility(View.GONE);
                    break;
                case PaintOut:
                    paintInIndicator.setVisibility(View.VISIBLE);
                    break;
                default:
                    return;
            }
            editIcon.setVisibility(View.VISIBLE);
            paintToolsLayout.setVisibility(View.GONE);
            paintView.hidden = false;
            overlayPaintView.hidden = false;
        }
    }

    void onPreparedEmpty() {

    }

    void hideAllOverlays() {
        finishOrContinue(false, false, false, false);
    }

    // True when the current documentation question holds a file that is not a PDF.
    boolean isNonPdfDocument() {
        // Content is JSON with DocumentName and FileExtension. The extension is appended only when
        // the name does not already end with it, compared case-insensitively. Example: "Report"
        // with "PDF" becomes "Report.PDF" and gives false, while "notes.docx" gives true.
        if (!documentMode || currentQuestion2 == null || !QuestionType.valueOf(currentQuestion2.getType()).equals(QuestionType.Documentation)) {
            return false;
        }
        String displayName = "";
        try {
            JSONObject answer = new JSONObject(currentQuestion2.getContent());
            displayName = answer.getString("DocumentName");
            String ext = answer.getString("FileExtension");
            if (!TextUtils.isEmpty(ext) && !displayName.toLowerCase().endsWith("." + ext.toLowerCase())) {
                displayName = displayName + "." + ext;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return !displayName.toLowerCase().endsWith(".pdf");
    }

    /**
     * Shows a 1-based position and the total, both 0 without questions. currentIndex 2 of 5 shows
     * "3" and "5", and the initial -1 shows 0.
     */
    void updateCounter() {
        int index = 0;
        int total = 0;
        if (questions != null && questions.size() > 0) {
            total = questions.size();
            index = currentIndex + 1;
        }
        currentIndexText.setText("" + index);
        hintText2.setText("" + total);
    }


    /**
     * While isConnected only paintView2 changes. Otherwise only the active side's paint view
     * changes, and only for PaintIn or PaintOut. Its hidden flag mirrors the visibility.
     */
    void setPaintVisibility(boolean visible) {
        if (isConnected) {
            paintView2.setVisibility(visible ? View.VISIBLE : View.GONE);
        } else {
            QuestionType questionType = null;
            if (audioEnabled) {
                if (currentQuestion != null) {
                    questionType = QuestionType.valueOf(currentQuestion.getType());
                }
            } else {
                if (secondaryQuestion != null) {
                    questionType = QuestionType.valueOf(secondaryQuestion.getType());
                }
            }
            if (questionType != null) {
                if (questionType.equals(QuestionType.PaintIn) || questionType.equals(QuestionType.PaintOut)) {
                    if (audioEnabled) {
                        paintView.setVisibility(visible ? View.VISIBLE : View.GONE);
                        paintView.hidden = !visible;
                    } else {
                        overlayPaintView.setVisibility(visible ? View.VISIBLE : View.GONE);
                        overlayPaintView.hidden = !visible;
                    }
                }
            }

        }
    }


    /**
     * Runs only while isConnected is true; it clears the flag once and rebuilds the views in
     * non-paint mode.
     */
    void dismissSubmitState() {
        if (isConnected) {
            isConnected = false;
            updateViewState(false);

        }
    }

    void startRegisterActivity() {
        Session session = new Session();
        session.setSchoolId(sessionExtend.getSchoolId());
        session.setSessionId(sessionId);
        session.setSessionType(sessionType);
        session.setAllowEditAfterSubmit(allowEditAfterSubmit);
        session.setClientShowResult(clientShowResult);
        session.setDownloaded(isOfflineSession);
        session.setTitle(sessionTitle);
        session.setSessionExtend(sessionExtend);
        ActivityStart.StartStudentRegisterActivity(this, session, 1, 3);
    }

    boolean isFullScreenOverlay() {
        return docIcon != null && docIcon.getVisibility() == View.VISIBLE && questionLayout.getVisibility() == View.VISIBLE;
    }

    // Shows the recording time (counting down when a limit is set) and keeps ticking while recording.
    void updateRecordingUi2() {
        if (soundRecorder == null) {
            return;
        }
        int state = soundRecorder.getState();
        boolean canContinue = (state == 1);
        long displayTime = soundRecorder.getElapsedSeconds();
        // A heartbeatInterval of -1 means no limit, so elapsed time is shown counting up.
        // Otherwise the display counts down and is clamped at 0: a limit of 60 with 45 elapsed
        // shows 15, and with 70 elapsed shows 0.
        if (state == 1 && heartbeatInterval != -1) {
            displayTime = heartbeatInterval - displayTime;
            if (displayTime < 0) {
                displayTime = 0;
            }
        }
        infoText.setText(String.format(getString(R.string.sound_record_time_calculator), String.valueOf(displayTime)));
        if (state == 1) {
            // Reaching 0 under a limit stops the recorder and submits it. Otherwise storage space
            // is checked on every tick.
            if (heartbeatInterval != -1 && displayTime == 0) {
                soundRecorder.stopAll();
                submitRecording(true, false);
            } else {
                checkStorageSpace();
            }
        }
        // The 500 ms tick is re-posted only while state is 1, so any other state ends the loop.
        if (canContinue) {
            handler.postDelayed(autoAdvanceTask, 500);
        }
    }

    /**
     * The WebViews are released and blanked before finish().
     */
    void releaseAndFinish() {
        try {
            releaseWebViews();
            showWebView(primaryWebView, null, "", false, false);
            showWebView(secondaryWebView, null, "", false, false);
            finish();
        } catch (Exception e) {
        }
    }

    void submitIfNotDone(boolean isFlip) {
        if (!isCurrentQuestionSet()) {
            setLoadingVisible2(isFlip);
        }
    }

    void toggleDrawer() {
        if (isDrawerLayoutInUse()) {
            sideMenuView.setVisibility(View.GONE);
            ((FullDrawerLayout) drawerLayout).closeDrawerPanel(drawerPanel, false);
        } else {
            drawerPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing unless both hubConnection and hubProxy exist, so it must run after they are
     * set. The message text is ignored, and the handler moves to the UI thread before touching
     * views.
     */
    void registerCourseEndHandler() {
        if (hubConnection != null && hubProxy != null) {
            hubProxy.on("CourseEnd", new SubscriptionHandler1<String>() {
                @Override
                public void run(String msg) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finishOrContinue(true, false, false, false);
                        }
                    });
                }
            }, String.class);
        }
    }

    /**
     * sessionType must be non-null. Interactive and Public sessions never get check marks.
     */
    boolean isCheckMarkEnabled() {
        return RolePermissions.canAccess("questionCheckMarkSubmit") &&
                !sessionType.equals("Interactive") &&
                !sessionType.equals("Public");
    }

    /**
     * Each callback may be null and is then skipped. The end callback receives hasEnded(), or
     * false for a null animation.
     */
    public class AnimationCallbacks implements Animation.AnimationListener {
        private AnimationStartCallback startCallback;
        private AnimationEndCallback endCallback;
        private AnimationRepeatCallback repeatCallback;

        public AnimationCallbacks(AnimationStartCallback startCallback, AnimationEndCallback endCallback, AnimationRepeatCallback repeatCallback) {
            this.startCallback = startCallback;
            this.endCallback = endCallback;
            this.repeatCallback = repeatCallback;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (endCallback != null) {
                endCallback.End(animation == null ? false : animation.hasEnded());
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            if (repeatCallback != null) {
                repeatCallback.onAction();
            }
        }

        @Override
        public void onAnimationStart(Animation animation) {
            if (startCallback != null) {
                startCallback.Start();
            }
        }
    }

    public interface AnimationRepeatCallback {
        void onAction();
    }

    public interface AnimationEndCallback {
        void End(boolean hasEnded);
    }


}
