/*
 * Makes the session content activity usable: it fills the parent's fields from the launch intent,
 * binds about a hundred layout views, attaches their click handlers, and sends many of the
 * parent's methods to the right thread. onCreate makes this instance's OnViewChangedNotifier
 * current, registers the activity with it and copies the extras, then runs the parent's onCreate.
 * Any setContentView call then fires onViewChanged, which looks up the views, wires the listeners
 * and calls startActivity(). Each overridden worker method wraps the parent's version in a task.
 * Some tasks are posted to the main looper through UiThreadExecutor and others run on
 * BackgroundExecutor's pool. IntentBuilder writes extras under the same keys that injectExtras
 * reads back.
 */
package com.vallevel.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.core.app.ActivityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.vallevel.activity.view.WaterMarkText;
import com.vallevel.activity.view.roundedimage.RoundedImageView;
import com.vallevel.domain.SessionAnim;
import com.vallevel.domain.SessionExtend;
import com.vallevel.paint.EQ_PaintView;
import com.vallevel.standard.activity.sdk.R;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.File;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Launches through IntentBuilder target this final class, not the parent. The parent holds the
 * fields and the behaviour, while this class assigns fields, attaches listeners and chooses a
 * thread before delegating to super.
 */
public final class SessionContentV3Activity_ extends SessionContentV3Activity
    implements HasViews, OnViewChangedListener {

    /**
     * One notifier per activity instance. Only listeners registered while it is the current
     * notifier hear about setContentView calls on this instance, so two live instances never bind
     * each other's views.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier hands back whatever notifier was current before, which may be null, and
        // the last line of onCreate restores it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }
    
	/**
	 * Runs entirely before the parent's onCreate. AddActivity() therefore runs with the extras
	 * already in their fields but before any setContentView call has triggered onViewChanged from
	 * onCreate.
	 */
	private void init_(Bundle savedInstanceState) {
        // Registration is static and goes to whichever notifier is current, which onCreate has
        // just set to onViewChangedNotifier_. Called outside that window, it would attach this
        // activity to some other notifier.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras();
        AddActivity();
	}

    // Copies the launch extras into the session fields.
    private void injectExtras() {
        // getExtras returns null when the intent carries no extras, and then every field keeps
        // whatever value it already had.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Each key is tested with containsKey, so a missing key leaves its field untouched
            // instead of resetting it to null, 0 or false. For example, an intent with only
            // mySessionId set changes that one field and nothing else.
            if (extras.containsKey("mySessionId")) {
                mySessionId = extras.getString("mySessionId");
            }
            if (extras.containsKey("mySessionType")) {
                mySessionType = extras.getString("mySessionType");
            }
            if (extras.containsKey("sessionContentGoBackType")) {
                // Bundle.getInt returns 0 instead of throwing when the key holds a value of
                // another type, so a mistyped extra shows up here as go-back type 0.
                sessionContentGoBackType = extras.getInt("sessionContentGoBackType");
            }
            if (extras.containsKey("mSessionTitle")) {
                mSessionTitle = extras.getString("mSessionTitle");
            }
            if (extras.containsKey("isAllowEditAfterSubmit")) {
                // getBoolean likewise falls back to false on a type mismatch. A wrongly typed
                // isAllowEditAfterSubmit reads as false, not as an error.
                isAllowEditAfterSubmit = extras.getBoolean("isAllowEditAfterSubmit");
            }
            if (extras.containsKey("clientShowResult")) {
                clientShowResult = extras.getString("clientShowResult");
            }
            if (extras.containsKey("isOfflineSession")) {
                isOfflineSession = extras.getBoolean("isOfflineSession");
            }
            if (extras.containsKey("courseBookLogoUrl")) {
                courseBookLogoUrl = extras.getString("courseBookLogoUrl");
            }
            if (extras.containsKey("mSessionAnim")) {
                // getSerializable returns the stored object as Serializable. The explicit cast
                // throws ClassCastException if the key holds some other Serializable type.
                mSessionAnim = (SessionAnim) extras.getSerializable("mSessionAnim");
            }
            if (extras.containsKey("mSessionExtend")) {
                // The same cast rule applies here: the extra must be a SessionExtend or a subclass
                // of it.
                mSessionExtend = (SessionExtend) extras.getSerializable("mSessionExtend");
            }
        }
    }

    /**
     * Inflates the layout first, then notifies, so onViewChanged sees the new view tree. Every
     * call re-runs the whole binding, re-attaches every listener and calls startActivity() again.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // Same notification for the overload that takes explicit layout params. Views added by
        // other routes, such as addContentView, which is not overridden here, do not fire
        // onViewChanged.
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        // Overload for a ready-made view without params, notifying in the same way after the
        // parent has installed the view.
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Starting point for a launch from any Context. Chain the extra setters on the returned
     * builder, then call start or startForResult.
     */
    public static SessionContentV3Activity_.IntentBuilder intent(Context context) {
        return new SessionContentV3Activity_.IntentBuilder(context);
    }

    /**
     * The builder keeps the fragment, so startForResult delivers the result to that fragment's
     * onActivityResult rather than to its host activity.
     */
    public static SessionContentV3Activity_.IntentBuilder intent(Fragment fragment) {
        return new SessionContentV3Activity_.IntentBuilder(fragment);
    }

	@Override
	public void onViewChanged(HasViews hasViews) {
        // Kept as a plain View, so whatever view class the layout uses for waterMarkLayout is
        // accepted without a cast.
        userNameContainer = hasViews.internalFindViewById(R.id.waterMarkLayout);
        // The layout must declare this id as WaterMarkText or a subclass of it, otherwise the cast
        // fails.
        userNameText = ((WaterMarkText) hasViews.internalFindViewById(R.id.waterMarkText));
        backLabel = ((TextView) hasViews.internalFindViewById(R.id.mIVBackButton));
        // titleText2 holds the mSignOutButton view, and its click handler further down calls
        // exitSession. signOutButton2 on the next line is a separate view whose handler calls
        // reloadContent.
        titleText2 = ((TextView) hasViews.internalFindViewById(R.id.mSignOutButton));
        signOutButton2 = ((TextView) hasViews.internalFindViewById(R.id.mSignOutButton2));
        webControlsLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.mainScreenLayout));
        // contentSwitcher is the ViewSwitcher under mVSTypeSwitcher. It shows one of its two
        // children at a time.
        contentSwitcher = ((ViewSwitcher) hasViews.internalFindViewById(R.id.mVSTypeSwitcher));
        // primaryWebView is the main-content web view (mWVMainContent). secondaryWebView, a few
        // lines down, is the sub-content one (mWVSubContent).
        primaryWebView = ((WebView) hasViews.internalFindViewById(R.id.mWVMainContent));
        primaryStepLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.mSubWebViewLayout));
        secondaryStepLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.mSubWebViewFullLayout));
        navView = hasViews.internalFindViewById(R.id.mSubWebViewMask);
        // loadingBar is bound to mainWebProgress, the main web view's bar, while progressBar below
        // is bound to subWebProgress.
        loadingBar = ((ProgressBar) hasViews.internalFindViewById(R.id.mainWebProgress));
        secondaryWebView = ((WebView) hasViews.internalFindViewById(R.id.mWVSubContent));
        contentLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.mMainWebViewLayout));
        answerLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.mMainWebViewFullLayout));
        overlayView = hasViews.internalFindViewById(R.id.mMainWebViewMask);
        // Swapping loadingBar and progressBar would tie each bar to the other web view's progress
        // id.
        progressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.subWebProgress));
        // The main ebook icon; the two logo ImageViews follow at schoolLogo and courseBookLogo.
        ebookIcon = ((ImageView) hasViews.internalFindViewById(R.id.mIVMainEbook));
        container = ((FrameLayout) hasViews.internalFindViewById(R.id.mVBody));
        contentContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.list_begin_layout));
        imageIcon = ((ImageView) hasViews.internalFindViewById(R.id.schoolLogo));
        drawingImage = ((ImageView) hasViews.internalFindViewById(R.id.courseBookLogo));
        bottomPanel = hasViews.internalFindViewById(R.id.mainLayout);
        topLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.mBodyLayout));
        contentFrame = hasViews.internalFindViewById(R.id.mainScreenMainLayout);
        headerView2 = hasViews.internalFindViewById(R.id.menuMainLayout);
        imageListView = ((ViewGroup) hasViews.internalFindViewById(R.id.mContentLeft));
        fileListView = ((ViewGroup) hasViews.internalFindViewById(R.id.mRLContentBottom));
        answerPanel = hasViews.internalFindViewById(R.id.mainScreenTop);
        hasViews.internalFindViewById(R.id.mainScreenBottom);
        bottomBar2 = hasViews.internalFindViewById(R.id.mSlideMenuContentTool);
        hasViews.internalFindViewById(R.id.mSlideHeadImgLayout);
        hasViews.internalFindViewById(R.id.menuTop);
        hasViews.internalFindViewById(R.id.menuBottom);
        overlayPanelView = hasViews.internalFindViewById(R.id.mDownloadTool);
        gridView = hasViews.internalFindViewById(R.id.mEraserTool);
        brushTool = hasViews.internalFindViewById(R.id.mBrushTool);
        undoTool = hasViews.internalFindViewById(R.id.mUndoTool);
        webContainer = hasViews.internalFindViewById(R.id.mSubmitTool);
        hintButton = hasViews.internalFindViewById(R.id.mPreTool);
        audioRecordPanel = hasViews.internalFindViewById(R.id.mRecordTool);
        hintView2 = hasViews.internalFindViewById(R.id.mImgTool);
        documentPanel = hasViews.internalFindViewById(R.id.mFileTool);
        answerBar = hasViews.internalFindViewById(R.id.mSketchTool);
        loadingView2 = hasViews.internalFindViewById(R.id.mMenuContentTool);
        answerView2 = hasViews.internalFindViewById(R.id.mExitTool);
        // counterText2 is the top session title (sessionTitleTopText). audioRecordView further
        // down is sessionTitleText, and counterText is studentMenuTitle.
        counterText2 = ((TextView) hasViews.internalFindViewById(R.id.sessionTitleTopText));
        avatarView = ((RoundedImageView) hasViews.internalFindViewById(R.id.mHeadImg));
        roundedPreview = ((RoundedImageView) hasViews.internalFindViewById(R.id.mSlideHeadImg));
        primaryLabel = ((TextView) hasViews.internalFindViewById(R.id.mMenuUserName));
        titleText = ((TextView) hasViews.internalFindViewById(R.id.mMenuIP));
        drawerLayout = hasViews.internalFindViewById(R.id.slidingLayout);
        footerView = hasViews.internalFindViewById(R.id.slidingMenuItem);
        drawerButton = hasViews.internalFindViewById(R.id.mSlideBg);
        contentView = hasViews.internalFindViewById(R.id.contentMenu);
        contentPanelView = hasViews.internalFindViewById(R.id.studentMenu);
        // The RecyclerView for the session content list. Its adapter and layout manager are not
        // set here.
        menuList = ((RecyclerView) hasViews.internalFindViewById(R.id.sessionContentList));
        contentAlphaView = hasViews.internalFindViewById(R.id.questionIndexLayout);
        // currentIndexText, secondaryLabel and titleLabel hold the current index, the separator
        // and the total count of the question indicator under questionIndexLayout.
        currentIndexText = ((TextView) hasViews.internalFindViewById(R.id.questionCurIndex));
        secondaryLabel = ((TextView) hasViews.internalFindViewById(R.id.questionIndexSplit));
        titleLabel = ((TextView) hasViews.internalFindViewById(R.id.questionTotalCount));
        imageView = ((ImageView) hasViews.internalFindViewById(R.id.mPVMainPaintBg));
        rightImageView = ((ImageView) hasViews.internalFindViewById(R.id.mPVSubPaintBg));
        // feedbackView is the answer status container and feedbackIcon is the image inside it.
        feedbackView = hasViews.internalFindViewById(R.id.mIVAnswerStatus);
        feedbackIcon = ((ImageView) hasViews.internalFindViewById(R.id.mIVAnswerStatusImg));
        sessionLabel = ((TextView) hasViews.internalFindViewById(R.id.welcomeInfo));
        audioRecordView = ((TextView) hasViews.internalFindViewById(R.id.sessionTitleText));
        pageText = ((TextView) hasViews.internalFindViewById(R.id.mMenuUserName2));
        counterText = ((TextView) hasViews.internalFindViewById(R.id.studentMenuTitle));
        pageCounterText = ((TextView) hasViews.internalFindViewById(R.id.exitCurrentLesson));
        RelativeLayout mainBgLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.mainBgLayout));
        loadingView = hasViews.internalFindViewById(R.id.beginView);
        dragSource = hasViews.internalFindViewById(R.id.fullScreenOffBtn);
        hasViews.internalFindViewById(R.id.fullScreenOffImg);
        dropTarget = hasViews.internalFindViewById(R.id.fullScreenOffLayout);
        overlayLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.mLLMainPaintContainer));
        leftControls = hasViews.internalFindViewById(R.id.mLLMainPaintMask);
        secondaryOverlayView = hasViews.internalFindViewById(R.id.mVMainPaintHalf);
        bottomBar = hasViews.internalFindViewById(R.id.mVMainPaintHalfLine);
        headerView = hasViews.internalFindViewById(R.id.mVMainPaintAnswerHalf);
        // First of three EQ_PaintView fields: main paint (mPVMainPaint), sub paint (mPVSubPaint)
        // and sketch (mPVPaintSketch). Each has its own background image or container bound
        // nearby.
        primaryPaintView = ((EQ_PaintView) hasViews.internalFindViewById(R.id.mPVMainPaint));
        secondaryOverlay = ((RelativeLayout) hasViews.internalFindViewById(R.id.mLLSubPaintContainer));
        hintView = hasViews.internalFindViewById(R.id.mLLSubPaintMask);
        secondaryChoiceView = hasViews.internalFindViewById(R.id.mVSubPaintHalf);
        secondaryDocumentView = hasViews.internalFindViewById(R.id.mVSubPaintHalfLine);
        secondaryExtraView = hasViews.internalFindViewById(R.id.mVSubPaintAnswerHalf);
        // The sub paint view, bound separately from the main one so the two surfaces can be
        // handled independently.
        secondaryPaintView = ((EQ_PaintView) hasViews.internalFindViewById(R.id.mPVSubPaint));
        buttonLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.mLLPaintAnswerContainer_L));
        paintAnswerHalf = hasViews.internalFindViewById(R.id.mVPaintAnswerHalf);
        expandIcon = ((ImageView) hasViews.internalFindViewById(R.id.mIVPaintAnswer_L));
        collapseIcon = ((ImageView) hasViews.internalFindViewById(R.id.mIVPaintAnswer_S));
        // The sketch paint view that sits in the answer container holding the large and small
        // answer icons.
        answerPaintView = ((EQ_PaintView) hasViews.internalFindViewById(R.id.mPVPaintSketch));
        // Start of the sound recording panel. overlayContainer is its root (soundRecordMain) and
        // the button layouts follow.
        overlayContainer = ((RelativeLayout) hasViews.internalFindViewById(R.id.soundRecordMain));
        primaryFooterView = hasViews.internalFindViewById(R.id.soundRecordBtnLayout);
        primaryHeaderView = hasViews.internalFindViewById(R.id.soundRecordBtnMainLayout);
        progressView = hasViews.internalFindViewById(R.id.soundRecordBtnMainBodyTopLayout);
        answerView = hasViews.internalFindViewById(R.id.soundRecordBtnMainBodyBottomLayout);
        // Start of the image upload panel. Its camera, library and submit buttons are bound as
        // ViewGroups, not Buttons, so any layout container works for them.
        feedbackLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.imgUploadMain));
        pageFrame = hasViews.internalFindViewById(R.id.imgUploadBtnLayout);
        progressView2 = hasViews.internalFindViewById(R.id.imgUploadBtnMainLayout);
        hasViews.internalFindViewById(R.id.imgUploadBtnMainBodyTopLayout);
        imageContainer = ((ViewGroup) hasViews.internalFindViewById(R.id.imgUploadImgLayout));
        containerGroup = ((ViewGroup) hasViews.internalFindViewById(R.id.imgUploadCameraBtn));
        primaryContainer = ((ViewGroup) hasViews.internalFindViewById(R.id.imgUploadLibBtn));
        questionContainer = ((ViewGroup) hasViews.internalFindViewById(R.id.imgUploadSubmitBtn));
        // Start of the file upload panel, which follows the same layout-and-buttons pattern as the
        // image upload panel.
        primaryDocumentPanel = ((RelativeLayout) hasViews.internalFindViewById(R.id.fileUploadMain));
        fileUploadBtnLayout = hasViews.internalFindViewById(R.id.fileUploadBtnLayout);
        fileUploadBtnMainLayout = hasViews.internalFindViewById(R.id.fileUploadBtnMainLayout);
        hasViews.internalFindViewById(R.id.fileUploadBtnMainBodyTopLayout);
        audioContainer = ((ViewGroup) hasViews.internalFindViewById(R.id.fileUploadFileLayout));
        fileGridSecondary = ((ViewGroup) hasViews.internalFindViewById(R.id.fileUploadSelectBtn));
        fileListPanel = ((ViewGroup) hasViews.internalFindViewById(R.id.fileUploadSubmitBtn));
        statusImage = ((ImageView) hasViews.internalFindViewById(R.id.mRecordImg));
        recordButtonView = hasViews.internalFindViewById(R.id.soundRecordTimeCalculatorLayout);
        // timerText shows the recording timer inside soundRecordTimeCalculatorLayout.
        timerText = ((TextView) hasViews.internalFindViewById(R.id.time_calculator));
        FrameLayout mainContainer = ((FrameLayout) hasViews.internalFindViewById(R.id.mLLMainContainer));
        FrameLayout subContainer = ((FrameLayout) hasViews.internalFindViewById(R.id.mLLSubContainer));
        // The bottom full-layout, mask, layout and paint-half views for the main and sub web views
        // are bound from here to secondaryAuxViewB.
        correctLayer = ((RelativeLayout) hasViews.internalFindViewById(R.id.mMainBottomWebViewFullLayout));
        emptyView = hasViews.internalFindViewById(R.id.mMainBottomWebViewMask);
        contentContainer2 = ((RelativeLayout) hasViews.internalFindViewById(R.id.mMainBottomWebViewLayout));
        leftPanel = hasViews.internalFindViewById(R.id.mVMainBottomPaintHalfLine);
        primaryOverlayView = hasViews.internalFindViewById(R.id.mVMainBottomPaintHalf);
        bottomLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.mSubBottomWebViewFullLayout));
        scrollPanel = hasViews.internalFindViewById(R.id.mSubBottomWebViewMask);
        bottomLayout2 = ((RelativeLayout) hasViews.internalFindViewById(R.id.mSubBottomWebViewLayout));
        bottomView = hasViews.internalFindViewById(R.id.mVSubBottomPaintHalfLine);
        secondaryAuxViewB = hasViews.internalFindViewById(R.id.mVSubBottomPaintHalf);
        // Recording controls come in pairs of layout and button: start/stop, play/stop, remote
        // play/stop, submit, trash and redo. The buttons receive click handlers below.
        normalStatusView = hasViews.internalFindViewById(R.id.soundRecordStartStopLayout);
        normalStatusAltView = hasViews.internalFindViewById(R.id.soundRecordStartBtn);
        navigationView = hasViews.internalFindViewById(R.id.soundRecordStopBtn);
        updateActionView = hasViews.internalFindViewById(R.id.soundRecordPlayStopLayout);
        updateActionAltView = hasViews.internalFindViewById(R.id.soundRecordPlayBtn);
        updateActionHiddenView = hasViews.internalFindViewById(R.id.soundRecordPlayStopBtn);
        submitActionView = hasViews.internalFindViewById(R.id.soundRecordPlayStopRemoteLayout);
        submitActionAltView = hasViews.internalFindViewById(R.id.soundRecordPlayRemoteBtn);
        submitActionHiddenView = hasViews.internalFindViewById(R.id.soundRecordPlayStopRemoteBtn);
        deleteActionView = hasViews.internalFindViewById(R.id.soundRecordSubmitLayout);
        leftPanel2 = hasViews.internalFindViewById(R.id.soundRecordSubmitBtn);
        deleteActionAltView = hasViews.internalFindViewById(R.id.soundRecordTrashLayout);
        nextButtonView = hasViews.internalFindViewById(R.id.soundRecordTrashBtn);
        prevButtonView = hasViews.internalFindViewById(R.id.soundRecordRedoLayout);
        menuView = hasViews.internalFindViewById(R.id.soundRecordRedoBtn);
        errorStatusView = hasViews.internalFindViewById(R.id.soundRecordSubmittingLayout);
        hasViews.internalFindViewById(R.id.soundRecordSubmittingBtn);
        loadingLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.webAnimLayout));
        // Page scroll buttons for contentMenuScroll. Their handlers further down call scrollPageUp
        // and scrollPageDown.
        prevButton = ((ImageButton) hasViews.internalFindViewById(R.id.scrollPreBtn));
        nextButton = ((ImageButton) hasViews.internalFindViewById(R.id.scrollNextBtn));
        contentScroll = ((NestedScrollView) hasViews.internalFindViewById(R.id.contentMenuScroll));
        scrollNavBar = ((ViewGroup) hasViews.internalFindViewById(R.id.scrollBtnLayout));
        // vList_begin is only needed for its click listener, so it stays local instead of becoming
        // a field.
        View vList_begin = hasViews.internalFindViewById(R.id.list_begin);
        // setOnClickListener also makes the view clickable. Container layouts such as mContentLeft
        // therefore start consuming taps that would otherwise reach their parent. Tapping
        // mContentLeft calls resumeTimers.
        if (imageListView != null) {
            imageListView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SessionContentV3Activity_.this.resumeTimers();
                }
            });
        }
        // Tapping the bottom content area (mRLContentBottom) calls onResumeFlow.
        if (fileListView != null) {
            fileListView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SessionContentV3Activity_.this.onResumeFlow();
                }
            });
        }
        // The full-screen-off button (fullScreenOffBtn) calls dismissOverlay. fullScreenOffLayout,
        // held in dropTarget, gets no handler here.
        if (dragSource != null) {
            dragSource.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SessionContentV3Activity_.this.dismissOverlay();
                }
            });
        }
        // bottomPanel is the mainLayout view, and tapping it calls refreshState.
        if (bottomPanel != null) {
            bottomPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SessionContentV3Activity_.this.refreshState();
                }
            });
        }
        // Tapping the body layout (mBodyLayout) calls handleTopLayoutTap.
        if (topLayout != null) {
            topLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SessionContentV3Activity_.this.handleTopLayoutTap();
                }
            });
        }
        // Tapping mainScreenLayout calls clearHistory.
        if (webControlsLayout != null) {
            webControlsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SessionContentV3Activity_.this.clearHistory();
                }
            });
        }
        // Tapping the head image (mHeadImg) calls showContentPanel.
        if (avatarView != null) {
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SessionContentV3Activity_.this.showContentPanel();
                }
            });
        }
        // The exit tool (mExitTool) calls onResumeSession.
        if (answerView2 != null) {
            answerView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SessionContentV3Activity_.this.onResumeSession();
                }
            });
        }
        // The second sign-out view calls reloadContent.
        if (signOutButton2 != null) {
            signOutButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SessionContentV3Activity_.this.reloadContent();
                }
            });
        }
        // The menu content tool calls showSessionView.
        if (loadingView2 != null) {
            loadingView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SessionContentV3Activity_.this.showSessionView();
                }
            });
        }
        // The small paint-answer icon calls showControls, and the large one below calls
        // disableNavigation.
        if (collapseIcon != null) {
            collapseIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SessionContentV3Activity_.this.showControls();
                }
            });
        }
        if (expandIcon != null) {
            expandIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SessionContentV3Activity_.this.disableNavigation();
                }
            });
        }
        // The back view (mIVBackButton) calls closeSessionPanel.
        if (backLabel != null) {
            backLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SessionContentV3Activity_.this.closeSessionPanel();
                }
            });
        }
        // The mSignOutButton view, held in titleText2, calls exitSession.
        if (titleText2 != null) {
            titleText2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SessionContentV3Activity_.this.exitSession();
                }
            });
        }
        // The exitCurrentLesson text calls clearStudentStatus.
        if (pageCounterText != null) {
            pageCounterText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SessionContentV3Activity_.this.clearStudentStatus();
                }
            });
        }
        // The previous tool (mPreTool) calls submitAfterRefresh.
        if (hintButton != null) {
            hintButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SessionContentV3Activity_.this.submitAfterRefresh();
                }
            });
        }
        // The submit tool (mSubmitTool), held in webContainer, calls submitAnswerFlow.
        if (webContainer != null) {
            webContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SessionContentV3Activity_.this.submitAnswerFlow();
                }
            });
        }
        // The brush tool calls showColorPicker.
        if (brushTool != null) {
            brushTool.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SessionContentV3Activity_.this.showColorPicker();
                }
            });
        }
        // The eraser tool (held in gridView) has two handlers: a tap calls showEraserSizeDialog
        // and a long press calls undoPaint.
        if (gridView != null) {
            gridView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SessionContentV3Activity_.this.showEraserSizeDialog();
                }
            });
            gridView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    SessionContentV3Activity_.this.undoPaint();
                    // Returning true consumes the long press, so releasing the finger does not
                    // also fire the tap handler and open the eraser dialog.
                    return true;
                }
            });
        }
        // The undo tool (mUndoTool) calls clearPaintView.
        if (undoTool != null) {
            undoTool.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SessionContentV3Activity_.this.clearPaintView();
                }
            });
        }
        // The sketch tool calls toggleSketchTool.
        if (answerBar != null) {
            answerBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SessionContentV3Activity_.this.toggleSketchTool();
                }
            });
        }
        // The list_begin view calls handleListBegin, and its layout (list_begin_layout) below
        // calls handleContentContainer.
        if (vList_begin != null) {
            vList_begin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SessionContentV3Activity_.this.handleListBegin();
                }
            });
        }
        if (contentContainer != null) {
            contentContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SessionContentV3Activity_.this.handleContentContainer();
                }
            });
        }
        // The download tool (mDownloadTool), held in overlayPanelView, calls handleHeaderTap.
        if (overlayPanelView != null) {
            overlayPanelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SessionContentV3Activity_.this.handleHeaderTap();
                }
            });
        }
        // The image upload button layout calls noopHook.
        if (pageFrame != null) {
            pageFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SessionContentV3Activity_.this.noopHook();
                }
            });
        }
        // The file upload button layout calls onStopSession.
        if (fileUploadBtnLayout != null) {
            fileUploadBtnLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SessionContentV3Activity_.this.onStopSession();
                }
            });
        }
        // The image upload submit button calls submitImageUpload, and the file upload submit
        // button below calls submitFileUpload.
        if (questionContainer != null) {
            questionContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SessionContentV3Activity_.this.submitImageUpload();
                }
            });
        }
        if (fileListPanel != null) {
            fileListPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SessionContentV3Activity_.this.submitFileUpload();
                }
            });
        }
        // The record start button calls onSoundRecordStartClicked. Its stop partner further down
        // calls onSoundRecordStopClicked.
        if (normalStatusAltView != null) {
            normalStatusAltView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SessionContentV3Activity_.this.onSoundRecordStartClicked();
                }
            });
        }
        // The record tool calls refreshLayoutV3, the image tool below calls refreshWithPaintOut,
        // and the file tool calls refreshAfterRecord.
        if (audioRecordPanel != null) {
            audioRecordPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SessionContentV3Activity_.this.refreshLayoutV3();
                }
            });
        }
        if (hintView2 != null) {
            hintView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SessionContentV3Activity_.this.refreshWithPaintOut();
                }
            });
        }
        if (documentPanel != null) {
            documentPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SessionContentV3Activity_.this.refreshAfterRecord();
                }
            });
        }
        if (navigationView != null) {
            navigationView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SessionContentV3Activity_.this.onSoundRecordStopClicked();
                }
            });
        }
        // The record submit button calls checkAndShowPrompt.
        if (leftPanel2 != null) {
            leftPanel2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SessionContentV3Activity_.this.checkAndShowPrompt();
                }
            });
        }
        // The library button of the image upload panel calls pickImageFromLibrary, and the camera
        // button below calls takePhotoUpload.
        if (primaryContainer != null) {
            primaryContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SessionContentV3Activity_.this.pickImageFromLibrary();
                }
            });
        }
        if (containerGroup != null) {
            containerGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SessionContentV3Activity_.this.takePhotoUpload();
                }
            });
        }
        // The file select button calls showFileSelectDialog.
        if (fileGridSecondary != null) {
            fileGridSecondary.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SessionContentV3Activity_.this.showFileSelectDialog();
                }
            });
        }
        // The record button layout calls onSessionReady2.
        if (primaryFooterView != null) {
            primaryFooterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SessionContentV3Activity_.this.onSessionReady2();
                }
            });
        }
        // Tapping the recording panel root (soundRecordMain) calls clearPaintState.
        if (overlayContainer != null) {
            overlayContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SessionContentV3Activity_.this.clearPaintState();
                }
            });
        }
        // Tapping the image upload root calls handlePageState, and the file upload root below
        // calls handleFileUploadMain.
        if (feedbackLayout != null) {
            feedbackLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SessionContentV3Activity_.this.handlePageState();
                }
            });
        }
        if (primaryDocumentPanel != null) {
            primaryDocumentPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SessionContentV3Activity_.this.handleFileUploadMain();
                }
            });
        }
        // The trash button calls clearRecording2, while the redo button below calls
        // clearRecording.
        if (nextButtonView != null) {
            nextButtonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SessionContentV3Activity_.this.clearRecording2();
                }
            });
        }
        if (menuView != null) {
            menuView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SessionContentV3Activity_.this.clearRecording();
                }
            });
        }
        // The local play button calls stopRecordingIfActive, and its stop partner further down
        // calls togglePlayback.
        if (updateActionAltView != null) {
            updateActionAltView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SessionContentV3Activity_.this.stopRecordingIfActive();
                }
            });
        }
        // The remote play button calls stopRecordingForContent, and its stop partner further down
        // calls toggleRemotePlayback.
        if (submitActionAltView != null) {
            submitActionAltView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SessionContentV3Activity_.this.stopRecordingForContent();
                }
            });
        }
        if (updateActionHiddenView != null) {
            updateActionHiddenView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SessionContentV3Activity_.this.togglePlayback();
                }
            });
        }
        if (submitActionHiddenView != null) {
            submitActionHiddenView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SessionContentV3Activity_.this.toggleRemotePlayback();
                }
            });
        }
        // The slide background calls resetContentView, the slide menu content tool below calls
        // restoreView, and the slide head image calls clearContentSelection.
        if (drawerButton != null) {
            drawerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SessionContentV3Activity_.this.resetContentView();
                }
            });
        }
        if (bottomBar2 != null) {
            bottomBar2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SessionContentV3Activity_.this.restoreView();
                }
            });
        }
        if (roundedPreview != null) {
            roundedPreview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SessionContentV3Activity_.this.clearContentSelection();
                }
            });
        }
        // The contentMenu view calls onSessionReady3, and studentMenu below calls onSubmitHook.
        if (contentView != null) {
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SessionContentV3Activity_.this.onSessionReady3();
                }
            });
        }
        if (contentPanelView != null) {
            contentPanelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SessionContentV3Activity_.this.onSubmitHook();
                }
            });
        }
        // scrollPreBtn calls scrollPageUp and scrollNextBtn below calls scrollPageDown.
        if (prevButton != null) {
            prevButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SessionContentV3Activity_.this.scrollPageUp();
                }
            });
        }
        if (nextButton != null) {
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SessionContentV3Activity_.this.scrollPageDown();
                }
            });
        }
        // Runs only after every binding and listener above is in place. This zero-argument method
        // is the parent's, not Activity.startActivity(Intent), and it runs again on every
        // setContentView call.
        startActivity();
	}

    @Override
    void reloadSessionContents() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SessionContentV3Activity_.super.reloadSessionContents();
            }
        }, 0);
    }

    @Override
    void goToNextQuestion() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SessionContentV3Activity_.super.goToNextQuestion();
            }
        }, 0);
    }

    @Override
    void initSignalR() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    SessionContentV3Activity_.super.initSignalR();
                } catch (Throwable e) {
                    // Hands any Throwable, Errors included, to the process-wide default
                    // uncaught-exception handler. Without this the pool would swallow the failure
                    // inside its task and nothing would report it.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void hideImageProgress() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SessionContentV3Activity_.super.hideImageProgress();
            }
        }, 0);
    }

    @Override
    void markQuestionDone() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SessionContentV3Activity_.super.markQuestionDone();
            }
        }, 0);
    }

    @Override
    void reconnectHub() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 5000, "") {
            @Override
            public void execute() {
                try {
                    SessionContentV3Activity_.super.reconnectHub();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void saveAnswerWithPaint() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    SessionContentV3Activity_.super.saveAnswerWithPaint();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void saveAnswerWithoutPaint() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    SessionContentV3Activity_.super.saveAnswerWithoutPaint();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void showBitmapPreview(final Bitmap bitmap) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SessionContentV3Activity_.super.showBitmapPreview(bitmap);
            }
        }, 0);
    }

    @Override
    void reloadWebView(final SessionContentV3Activity.PageWebViewClient client, final String url) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SessionContentV3Activity_.super.reloadWebView(client, url);
            }
        }, 0);
    }

    @Override
    void postRecordEntity(final StringEntity entity, final int value) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SessionContentV3Activity_.super.postRecordEntity(entity, value);
            }
        }, 0);
    }

    @Override
    void handleDownloadResult(final File file, final boolean success) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SessionContentV3Activity_.super.handleDownloadResult(file, success);
            }
        }, 0);
    }

    @Override
    void checkAnswerFeedback(final Object result, final boolean flag) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SessionContentV3Activity_.super.checkAnswerFeedback((Object) result, flag);
            }
        }, 0);
    }

    @Override
    public void showMessage(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SessionContentV3Activity_.super.showMessage(message);
            }
        }, 0);
    }

    @Override
    void downloadToFile(final String url, final File file) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    SessionContentV3Activity_.super.downloadToFile(url, file);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void fetchContentFile(final String first, final String second, final String third, final boolean flag, final SessionContentV3Activity.ContentLoadListener listener) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    SessionContentV3Activity_.super.fetchContentFile(first, second, third, flag, listener);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void confirmDownload(final String first, final String second, final boolean flag) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SessionContentV3Activity_.super.confirmDownload(first, second, flag);
            }
        }, 0);
    }

    @Override
    void showQuestion(final boolean first, final int index, final boolean second) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SessionContentV3Activity_.super.showQuestion(first, index, second);
            }
        }, 0);
    }

    @Override
    void onOfflineDeleted(final boolean first, final View view, final boolean second) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SessionContentV3Activity_.super.onOfflineDeleted(first, view, second);
            }
        }, 0);
    }

    @Override
    void showStatusMessage(final boolean flag, final String message) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SessionContentV3Activity_.super.showStatusMessage(flag, message);
            }
        }, 0);
    }

    @Override
    void updateToolStates(final boolean first, final boolean second, final boolean third, final boolean fourth, final boolean fifth) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SessionContentV3Activity_.super.updateToolStates(first, second, third, fourth, fifth);
            }
        }, 0);
    }

    @Override
    void showThumbnail(final Bitmap bitmap) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SessionContentV3Activity_.super.showThumbnail(bitmap);
            }
        }, 0);
    }

    @Override
    void loadPageInto(final WebView webView, final ViewGroup parent, final String url, final boolean first, final boolean second) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SessionContentV3Activity_.super.loadPageInto(webView, parent, url, first, second);
            }
        }, 0);
    }

    @Override
    public void downloadFile(final String first, final String second) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    SessionContentV3Activity_.super.downloadFile(first, second);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void applyCompletion(final boolean flag, final Object result) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SessionContentV3Activity_.super.applyCompletion(flag, result);
            }
        }, 0);
    }

    @Override
    void handleNavigation(final boolean first, final boolean second, final boolean third, final boolean fourth) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SessionContentV3Activity_.super.handleNavigation(first, second, third, fourth);
            }
        }, 0);
    }

    @Override
    void downloadFileByIndex(final int index) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    SessionContentV3Activity_.super.downloadFileByIndex(index);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void compressAndUploadFile(final int index) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    SessionContentV3Activity_.super.compressAndUploadFile(index);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void uploadFile(final String path) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    SessionContentV3Activity_.super.uploadFile(path);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void resubmit() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SessionContentV3Activity_.super.resubmit();
            }
        }, 0);
    }

    @Override
    void setAnswerFlag(final boolean flag) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SessionContentV3Activity_.super.setAnswerFlag(flag);
            }
        }, 0);
    }

    @Override
    void saveAnswerWithoutMedia() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    SessionContentV3Activity_.super.saveAnswerWithoutMedia();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void updatePaintVisibility(final boolean visible) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SessionContentV3Activity_.super.updatePaintVisibility(visible);
            }
        }, 0);
    }

    @Override
    void saveWebPaintAnswer() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    SessionContentV3Activity_.super.saveWebPaintAnswer();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast to T is unchecked because of erasure, so a type mismatch does not fail here but
        // at the caller's explicit cast.
        return (T) findViewById(id);
    }

    @Override
    void showExportResult(final boolean success) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SessionContentV3Activity_.super.showExportResult(success);
            }
        }, 0);
    }

    @Override
    void submitAnswer(final boolean flag) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SessionContentV3Activity_.super.submitAnswer(flag);
            }
        }, 0);
    }

    @Override
    void sendHeartBeat() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 5000, "") {
            @Override
            public void execute() {
                try {
                    SessionContentV3Activity_.super.sendHeartBeat();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void refreshViews() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SessionContentV3Activity_.super.refreshViews();
            }
        }, 0);
    }

    @Override
    void updateLayout() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SessionContentV3Activity_.super.updateLayout();
            }
        }, 0);
    }

    @Override
    void refreshAfterDelay() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SessionContentV3Activity_.super.refreshAfterDelay();
            }
        }, 500);
    }

    @Override
    void showLoading() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SessionContentV3Activity_.super.showLoading();
            }
        }, 0);
    }

    @Override
    void hideLoading() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SessionContentV3Activity_.super.hideLoading();
            }
        }, 0);
    }

    @Override
    void sendMessage(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SessionContentV3Activity_.super.sendMessage(message);
            }
        }, 0);
    }

    @Override
    void updateToolbar() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SessionContentV3Activity_.super.updateToolbar();
            }
        }, 0);
    }

    @Override
    void updateStatusText(final String text) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SessionContentV3Activity_.super.updateStatusText(text);
            }
        }, 0);
    }

    @Override
    void submitRecordings() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SessionContentV3Activity_.super.submitRecordings();
            }
        }, 0);
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras();
    }

    @Override
    void setPaintState(final boolean enabled) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SessionContentV3Activity_.super.setPaintState(enabled);
            }
        }, 0);
    }

    @Override
    public void connectWebSocket() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    SessionContentV3Activity_.super.connectWebSocket();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void refreshFillBlankStatus() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SessionContentV3Activity_.super.refreshFillBlankStatus();
            }
        }, 0);
    }

    @Override
    void updateUiState(final boolean flag) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SessionContentV3Activity_.super.updateUiState(flag);
            }
        }, 0);
    }

    @Override
    void refreshContentList() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SessionContentV3Activity_.super.refreshContentList();
            }
        }, 0);
    }

    @Override
    void onSubmitSuccess() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SessionContentV3Activity_.super.onSubmitSuccess();
            }
        }, 0);
    }

    @Override
    void exportAnswers() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    SessionContentV3Activity_.super.exportAnswers();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Fluent builder for the launch intent. Each setter stores an extra under the key injectExtras
     * looks for and returns the builder for chaining.
     */
    public static class IntentBuilder extends ActivityIntentBuilder<SessionContentV3Activity_.IntentBuilder> {

        /**
         * Null when the builder was made from a Context. Set only by the fragment constructor, and
         * it decides where startForResult sends the result.
         */
        private Fragment fragment;

        public IntentBuilder(Context context) {
            // The intent targets SessionContentV3Activity_, so the launched instance runs this
            // class's onCreate and binding.
            super(context, SessionContentV3Activity_.class);
        }

        public IntentBuilder(Fragment fragment) {
            // The context comes from the fragment's host activity, and the fragment itself is kept
            // for result delivery.
            super(fragment.getActivity(), SessionContentV3Activity_.class);
            this.fragment = fragment;
        }

        /**
         * extra returns the builder typed as IntentBuilder, so calls chain as
         * intent(ctx).mySessionId(id).mySessionType(type).
         */
        public IntentBuilder mySessionId(String v) { return super.extra("mySessionId", v); }
        public IntentBuilder mySessionType(String v) { return super.extra("mySessionType", v); }
        /**
         * screenRatio is written as an int extra under "screenRatio".
         */
        public IntentBuilder screenRatio(int v) { return super.extra("screenRatio", v); }
        public IntentBuilder sessionContentGoBackType(int v) { return super.extra("sessionContentGoBackType", v); }
        public IntentBuilder isAllowEditAfterSubmit(boolean v) { return super.extra("isAllowEditAfterSubmit", v); }
        public IntentBuilder clientShowResult(String v) { return super.extra("clientShowResult", v); }
        public IntentBuilder isOfflineSession(boolean v) { return super.extra("isOfflineSession", v); }
        public IntentBuilder courseBookLogoUrl(String v) { return super.extra("courseBookLogoUrl", v); }
        public IntentBuilder mSessionTitle(String v) { return super.extra("mSessionTitle", v); }
        /**
         * SessionAnim goes in as a Serializable, and injectExtras casts it back on the receiving
         * side.
         */
        public IntentBuilder mSessionAnim(SessionAnim v) { return super.extra("mSessionAnim", v); }
        /**
         * mSessionIsPortrait is written as a boolean extra under its own key.
         */
        public IntentBuilder mSessionIsPortrait(boolean v) { return super.extra("mSessionIsPortrait", v); }
        public IntentBuilder mSessionExtend(SessionExtend v) { return super.extra("mSessionExtend", v); }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragment != null) {
                // Starting through the fragment makes the result arrive in that fragment's
                // onActivityResult.
                fragment.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    // lastOptions carries any options bundle set on the builder, and
                    // ActivityCompat passes it on with the request code.
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    // A context that is not an Activity cannot receive results, so the request
                    // code is dropped and the activity is simply started.
                    context.startActivity(intent);
                }
            }
            // The returned starter is built from the context in every branch and allows follow-up
            // calls after the launch.
            return new PostActivityStarter(context);
        }

    }

}
