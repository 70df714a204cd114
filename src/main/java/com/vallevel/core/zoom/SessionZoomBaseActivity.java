/*
 * Meeting screen that shows a movable, resizable content panel over the meeting and fills its
 * session data from a bound AIDL content service. onCreate parses the intent's data URI as JSON
 * screen settings, which pick the default orientation and the layout. When the views are ready,
 * onHelperReady centres and hides the panel and binds the service. On connection,
 * onServiceConnected2 loads the session, settings, user, school, colour and cookie data, then
 * either initializes the helper and shows the panel or finishes. The increase and decrease actions
 * step the panel through three sizes and keep it inside contentRoot.
 */
package com.vallevel.core.zoom;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.FrameLayout;

import com.vallevel.core.AppUtils;
import com.vallevel.core.CookieStoreProvider;
import com.vallevel.core.DragHelper;
import com.vallevel.core.EQLApplication;
import com.vallevel.domain.CookieEntry;
import com.vallevel.domain.ColorPalette;
import com.vallevel.domain.ScreenConfig;
import com.vallevel.domain.SchoolSettings;
import com.vallevel.domain.ServerSettings;
import com.vallevel.domain.SessionAnim;
import com.vallevel.domain.SessionExtend;
import com.vallevel.domain.UserInfo;
import com.vallevel.domain.ZoomSession;
import com.vallevel.service.SessionContentAIDLService;
import com.vallevel.standard.activity.ISessionContentAidlInterface;
import com.vallevel.standard.activity.sdk.R;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.PersistentCookieStore;
import com.zipow.videobox.confapp.ConfMgr;
import com.zipow.videobox.confapp.ZmAssignHostMgr;
import com.zipow.videobox.view.panel.LeaveBtnAction;

import java.util.List;

public class SessionZoomBaseActivity extends BaseActivity implements CookieStoreProvider {

    protected String sessionId;
    protected String sessionType;
    protected int goBackType;
    protected String sessionTitle;
    protected boolean allowEditAfterSubmit;
    protected String clientShowResult;
    protected boolean isOfflineSession;
    protected SessionAnim sessionAnim;
    protected UserInfo userInfo;
    protected SessionExtend sessionExtend;

    protected View contentRoot;
    protected View contentView;
    protected View buttonLayout;
    protected boolean isPortrait;
    /**
     * Panel size step, kept within 1 to 3 by nextZoomLevel: 1 is the width of three buttons, 2 the
     * initial size and 3 the full screen. onHelperReady resets it to 2.
     */
    private int zoomLevel;
    protected int contentType;
    /**
     * Parameters in use just before the panel went full screen at level 3. They are consumed and
     * cleared on the next step back to level 2, so the panel returns to its earlier margins.
     */
    FrameLayout.LayoutParams savedLayoutParams;
    protected boolean isBusiness;
    protected SchoolSettings schoolInfo;
    /**
     * Null until loadCookies succeeds. While it stays null, each getOrLoadCookieStore call tries
     * the load again.
     */
    private PersistentCookieStore cookieStore;
    protected ColorPalette colorConfigs;
    protected View dragView;
    protected String schoolLogo;
    protected String courseLogoUrl;
    protected boolean canDownloadFile = false;


    /**
     * Bound in onHelperReady and unbound in onDestroy. On connection, the binder is wrapped as the
     * AIDL interface before onServiceConnected2 reads any data through it.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            contentService = ISessionContentAidlInterface.Stub.asInterface(service);
            onServiceConnected2();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };
    /**
     * Null until the service connects. Readers either check for null or catch the failure inside
     * their own try block.
     */
    ISessionContentAidlInterface contentService;
    protected ServerSettings systemSettings;

    @Override
    protected boolean isAlwaysFullScreen() {
        return false;
    }

    @Override
    protected boolean isSensorOrientationEnabled() {
        return false;
    }

    /**
     * isPortrait is set in onCreate before super.onCreate, so the layout follows the intent's
     * screen settings. With no settings it stays false and the horizontal layout is chosen.
     */
    @Override
    protected int getLayout() {

        if (!isPortrait) {
            return R.layout.activity_session_content_zoom_horizontal_v4;
        } else {
            return R.layout.activity_session_content_zoom_portrait_v3;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // A missing URI or a null parse result leaves isPortrait false and contentType 0, so the
        // screen opens in landscape.
        Uri uri = getIntent().getData();
        if (uri != null) {
            ScreenConfig config = AppUtils.fromJson(uri.toString(), ScreenConfig.class);
            if (config != null) {
                isPortrait = config.isPortrait();
                contentType = config.getScreenRatio();
            }
        }


        if (!isPortrait) {
            getBaseHelper().setDefaultOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            getBaseHelper().setDefaultOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        // The setRequestedOrientation override lets through only a value equal to
        // getSavedOrientation(), so this call, which passes that same value, always gets through.
        setRequestedOrientation(getBaseHelper().getSavedOrientation());

        // Called only after orientation and isPortrait are set, so anything the superclass does
        // during creation already sees them.
        super.onCreate(savedInstanceState);
    }

    /**
     * Steps one level and clamps to the range 1 to 3. Increasing from 3 gives 3 and decreasing
     * from 1 gives 1, so applyZoomLevel sees no change and returns early.
     */
    int nextZoomLevel(boolean increase, int level) {
        int newLevel = increase ? level + 1 : level - 1;
        if (newLevel < 1) {
            newLevel = 1;
        } else if (newLevel > 3) {
            newLevel = 3;
        }
        return newLevel;
    }

    void applyZoomLevel(boolean increase) {
        int newLevel = nextZoomLevel(increase, zoomLevel);
        if (newLevel == zoomLevel) {
            return;
        }

        zoomLevel = newLevel;
        // The cast requires contentView to sit in a FrameLayout, since its layout parameters must
        // be FrameLayout parameters.
        FrameLayout.LayoutParams oldLayoutParams = (FrameLayout.LayoutParams) contentView
                .getLayoutParams();
        FrameLayout.LayoutParams newLayoutParams;
        // The margins to carry over are normally the current ones. On a return to level 2 they are
        // the saved pre-full-screen ones, and at level 3 there are none, so the panel keeps zero
        // margins.
        FrameLayout.LayoutParams clonedOldLayoutParams = oldLayoutParams;
        if (zoomLevel == 1) {
            int btnSize = getResources().getDimensionPixelSize(R.dimen.zoom_content_btn_size);
            // The height comes from buttonLayout's current height, which is 0 until that view has
            // been laid out.
            newLayoutParams = new FrameLayout.LayoutParams(btnSize * 3,
                    buttonLayout.getHeight());
        } else if (zoomLevel == 2) {
            int w = getResources().getDimensionPixelSize(R.dimen.zoom_content_init_size);
            int h = getResources().getDimensionPixelSize(R.dimen.zoom_content_init_size2);
            newLayoutParams = new FrameLayout.LayoutParams(w, h);
            if (savedLayoutParams != null) {
                clonedOldLayoutParams = savedLayoutParams;
                savedLayoutParams = null;
            }
        } else {
            Point size = AppUtils.getScreenSize(this);
            newLayoutParams = new FrameLayout.LayoutParams(size.x, size.y);
            // Level 3 can only be left by a decrease to level 2, where these saved parameters
            // restore the earlier position.
            savedLayoutParams = oldLayoutParams;
            clonedOldLayoutParams = null;
        }

        // The old left and top margins are kept, right and bottom are derived from contentRoot's
        // size, and then the panel is pushed back inside. Example: root width 1000, new width 400
        // and old left 700 give right −100, so left becomes 600 and right 0.
        if (clonedOldLayoutParams != null) {
            int oldMarginLeft = clonedOldLayoutParams.leftMargin;
            int oldMarginTop = clonedOldLayoutParams.topMargin;
            int oldMarginBottom = contentRoot.getHeight() - oldMarginTop
                    - newLayoutParams.height;
            int oldMarginRight = contentRoot.getWidth() - oldMarginLeft
                    - newLayoutParams.width;
            // Left and top are clamped before right and bottom. When the panel is wider or taller
            // than the root, the right or bottom rule is applied last and leaves a negative left
            // or top margin: for a root of 1000 and a width of 1200, left becomes −200.
            if (oldMarginLeft < 0) {
                oldMarginLeft = 0;
                oldMarginRight = contentRoot.getWidth() - newLayoutParams.width;
            }
            if (oldMarginTop < 0) {
                oldMarginTop = 0;
                oldMarginBottom = contentRoot.getHeight() - newLayoutParams.height;
            }
            if (oldMarginRight < 0) {
                oldMarginLeft = contentRoot.getWidth() - newLayoutParams.width;
                oldMarginRight = 0;
            }
            if (oldMarginBottom < 0) {
                oldMarginTop = contentRoot.getHeight() - newLayoutParams.height;
                oldMarginBottom = 0;
            }

            newLayoutParams.leftMargin = oldMarginLeft;
            newLayoutParams.topMargin = oldMarginTop;
            newLayoutParams.bottomMargin = oldMarginBottom;
            newLayoutParams.rightMargin = oldMarginRight;
        }

        contentView.setLayoutParams(newLayoutParams);
        contentView.postInvalidate();
    }

    /**
     * Called from the companion subclass's onViewChanged. It resets the zoom level to 2, centres
     * the panel and hides it until onServiceConnected2 has loaded the session data.
     */
    @Override
    protected void onHelperReady() {
        zoomLevel = 2;
        if (contentView != null) {
            int w0 = getResources().getDimensionPixelSize(R.dimen.zoom_content_init_size);
            int h0 = getResources().getDimensionPixelSize(R.dimen.zoom_content_init_size2);
            Point statusBarSize = AppUtils.getStatusBarSize(this);
            int w2;
            int h2;
            Point size = AppUtils.getScreenSize(this);
            // The long and short screen sides are assigned by orientation, so the result does not
            // depend on which way round getScreenSize reports the size.
            if (!isPortrait) {
                w2 = Math.max(size.x, size.y);
                h2 = Math.min(size.x, size.y);
            } else {
                w2 = Math.min(size.x, size.y);
                h2 = Math.max(size.x, size.y);
            }

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) contentView
                    .getLayoutParams();
            // The centring offset minus the status bar size. Example: a 1920x1080 landscape
            // screen, a 600x400 panel and a status bar of (0, 60) give left 660 and top 280.
            layoutParams.leftMargin = (w2 - w0) / 2 - statusBarSize.x;
            layoutParams.topMargin = (h2 - h0) / 2 - statusBarSize.y;
            layoutParams.bottomMargin = layoutParams.topMargin + h0;
            layoutParams.rightMargin = layoutParams.leftMargin + w0;
            contentView.setLayoutParams(layoutParams);
            contentView.setVisibility(View.INVISIBLE);
        }

        Intent intent = new Intent(SessionZoomBaseActivity.this, SessionContentAIDLService.class);
        // BIND_AUTO_CREATE creates the service if needed. The connection callback arrives later on
        // the main thread, so contentService is still null when this method returns.
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
        initExtras();
    }

    protected void onPreInit() {

    }

    protected void onContentClick() {
    }

    @Override
    public void onDestroy() {
        // The helper's dialogs are dismissed inside super.onDestroy before the service connection
        // is unbound.
        super.onDestroy();
        unbindContentService();
    }

    void unbindContentService() {
        unbindService(serviceConnection);
    }


    @Override
    protected void onStartShare() {

    }

    private void initExtras() {

    }

    protected void loadSystemSettings() {
        // Before the connection, or when parsing fails, systemSettings keeps its earlier value and
        // so does baseUrl.
        if (contentService != null) {
            try {
                String json = contentService.getSystemSettingPath();
                systemSettings = AppUtils.fromJson(json, ServerSettings.class);
            } catch (Exception e) {

            }
        }
        if (systemSettings != null) {
            getBaseHelper().baseUrl = systemSettings.getSystemSettingPath();
        }
    }

    protected boolean isSessionValid() {
        return true;
    }

    /**
     * Any request other than the helper's saved orientation is ignored, so the orientation fixed
     * in onCreate stays unless the helper's saved value changes first.
     */
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        if (requestedOrientation != getBaseHelper().getSavedOrientation()) {
            return;
        }
        super.setRequestedOrientation(requestedOrientation);
    }

    @Override
    protected void onStopShare() {

    }

    @Override
    public boolean canSwitchAudioSource() {
        return false;
    }

    protected void shrinkContent() {
        applyZoomLevel(false);
    }

    protected void enlargeContent() {
        applyZoomLevel(true);
    }

    protected void leaveFromButton() {
        leaveMeeting();
    }


    /**
     * May trigger a load from the content service. It returns null before the service connects or
     * when the load fails.
     */
    @Override
    public PersistentCookieStore getCookieStore() {
        return getOrLoadCookieStore();
    }

    protected PersistentCookieStore getOrLoadCookieStore() {
        if (cookieStore == null) {
            loadCookies();
        }
        return cookieStore;
    }


    /**
     * Reports a leave reason to the conference manager, then asks the host manager to leave with
     * the normal leave action. Any exception from the meeting SDK is ignored, so a failed leave
     * changes nothing here.
     */
    void leaveMeeting() {
        try {
            ConfMgr.getInstance().notifyConfLeaveReason(String.valueOf(1),true);
            ZmAssignHostMgr.getInstance().leaveMeetingWithBtnAction(SessionZoomBaseActivity.this, LeaveBtnAction.NORMAL_LEAVE_MEETING_BTN);
        } catch (Exception e) {
            // ignore this exception
        }
    }

    /**
     * Does nothing before the service connects, and remote failures are ignored.
     */
    protected void requestLogin() {
        if (contentService != null) {
            try {
                contentService.gotoLogin();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Only a loaded session and a successful cookie load count as success, and otherwise the
     * activity finishes. The helper is initialized only once session data has arrived.
     */
    void onServiceConnected2() {
        if (loadSessionInfo()) {
            getBaseHelper().initialize();
            if (contentView != null) {
                // Dragging is enabled on dragView only after the data has loaded, and only in
                // layouts that have a contentView.
                DragHelper.enableDrag(dragView);
                contentView.setVisibility(View.VISIBLE);
            }
        } else {
            // Finishing leads to onDestroy, which unbinds this service connection.
            finish();
        }
    }

    /**
     * Builds a fresh store from the JSON cookie list and publishes it to the field and the
     * application only after every entry has been added, so a failure part way keeps the previous
     * store. A null service, a null list or a parse error ends in the catch and returns false.
     */
    boolean loadCookies() {
        try {
            PersistentCookieStore store = new PersistentCookieStore(this);
            String json = contentService.getCookieStore();
            List<CookieEntry> entries = AppUtils.fromJson(json, new TypeToken<List<CookieEntry>>() {
            }.getType());

            for (CookieEntry entry : entries) {
                store.addCookie(entry);
            }
            cookieStore = store;
            EQLApplication.getInstance().setCookieStore(store);
            return true;
        } catch (Exception e) {

        }
        return false;
    }

    boolean loadSessionInfo() {
        // A session that is missing or fails to parse returns false at once. After that, each
        // block fails on its own and only cookies decide the result.
        boolean success = false;
        if (contentService != null) {
            try {
                ZoomSession session = AppUtils.fromJson(contentService.getSession(), ZoomSession.class);
                // Fields are assigned one at a time, so a failure part way through leaves the
                // earlier fields already set before false is returned.
                sessionId = session.getMySessionId();
                sessionType = session.getMySessionType();
                goBackType = session.getmSessionContentGoBackType();
                sessionTitle = session.getmSessionTitle();
                allowEditAfterSubmit = session.isAllowEditAfterSubmit();
                clientShowResult = session.getClientShowResult();
                isOfflineSession = session.isOfflineSession();
                courseLogoUrl = session.getCourseBookLogoUrl();
                sessionAnim = session.getmSessionAnim();
                sessionExtend = session.getSessionExtend();
                isBusiness = session.isBusiness();
                schoolLogo = session.getSchoolLogo();
                canDownloadFile = session.isCanDownloadFileFromWeb();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            // Settings load before control returns, so baseUrl is already in the helper when
            // onServiceConnected2 initializes it.
            loadSystemSettings();

            try {
                String json = contentService.getUserInfo();
                userInfo = AppUtils.fromJson(json, UserInfo.class);
                // User and school data are stored here and also passed to the application
                // singleton.
                EQLApplication.getInstance().setUserData(userInfo, false);
            } catch (Exception e) {

            }
            try {
                String json = contentService.getSchoolInfo();
                schoolInfo = AppUtils.fromJson(json, SchoolSettings.class);
                EQLApplication.getInstance().setSessionState(schoolInfo);
            } catch (Exception e) {

            }

            try {
                String colorsJson = contentService.getColorConfigs();
                colorConfigs = AppUtils.fromJson(colorsJson, ColorPalette.class);
            } catch (Exception e) {

            }

            success = loadCookies();
        }
        return success;
    }


    /**
     * Places the panel at its initial size so that its bottom-right corner lines up with the
     * schoolLogo view's bottom-right corner on screen, offset by the status bar. schoolLogo must
     * exist in the current layout and be measured. Example: a logo at (100, 200) sized 80x40, a
     * 600x400 panel and a status bar of (0, 60) give left −420 and top −220.
     */
    protected void alignContentToLogo() {
        Point statusBarSize = AppUtils.getStatusBarSize(this);
        View v = findViewById(R.id.schoolLogo);
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        int x0 = location[0];
        int y0 = location[1];
        int w = v.getMeasuredWidth();
        int h = v.getMeasuredHeight();
        int w0 = getResources().getDimensionPixelSize(R.dimen.zoom_content_init_size);
        int h0 = getResources().getDimensionPixelSize(R.dimen.zoom_content_init_size2);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) contentView
                .getLayoutParams();
        layoutParams.leftMargin = x0 + w - w0 - statusBarSize.x;
        layoutParams.topMargin = y0 + h - h0 - statusBarSize.y;
        layoutParams.bottomMargin = layoutParams.topMargin + h0;
        layoutParams.rightMargin = layoutParams.leftMargin + w0;
        contentView.setLayoutParams(layoutParams);

    }

}
