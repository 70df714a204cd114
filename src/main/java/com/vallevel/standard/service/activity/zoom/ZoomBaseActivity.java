/*
 * An activity that shows meeting content in a window the user can resize and drag. onCreate finds
 * the views, wires the zoom-in, zoom-out and content-click listeners, and binds to
 * SessionContentAIDLService. When the binder arrives, fetchZoomInfo parses the JSON ZoomInfo. The
 * activity then resets the window to level 2 and passes the URL to onSessionUrlReady; if the info
 * cannot be read, it finishes. Zoom steps between levels 1 and 3 resize contentView inside
 * contentRootView, and level 3 saves the previous params so that level 2 can restore the position.
 * onDestroy unbinds and then leaves the meeting.
 */
package com.vallevel.standard.service.activity.zoom;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

import com.vallevel.standard.service.aidlservice.SessionContentAIDLService;
import com.vallevel.standard.service.common.TouchDragHelper;
import com.vallevel.standard.service.common.Utils;
import com.vallevel.standard.service.database.contract.ZoomInfo;
import com.vallevel.standard.service.sdk.IZoomService;
import com.vallevel.standard.service.sdk.R;
import com.zipow.videobox.confapp.ConfMgr;
import com.zipow.videobox.confapp.ZmAssignHostMgr;
import com.zipow.videobox.view.panel.LeaveBtnAction;

public class ZoomBaseActivity extends BaseActivity {
    /**
     * Set to an empty ZoomInfo in onCreate, replaced by fetchZoomInfo, and reset to an empty one
     * if parsing fails.
     */
    protected ZoomInfo zoomInfo;
    /**
     * Params the window had just before it went full screen at level 3. The next switch to level 2
     * uses them and then clears them.
     */
    FrameLayout.LayoutParams savedLayoutParams;
    protected View contentRootView;
    protected View contentView;
    protected View btnLayoutView;
    protected View dragView;
    IZoomService zoomService;
    protected String serviceUrl = "";
    protected String qrCodeContent="";
    String url = "";
    /**
     * Stays 0 until resetLayout sets it to 2. A zoomIn before then moves from 0 to 1.
     */
    private int zoomLevel;
    String sessionId;

    private void onLayoutReset() {
    }

    // Zoom levels: 1 = button bar only, 2 = initial window size, 3 = full screen
    int nextZoomLevel(boolean increase, int nowLevel) {
        nowLevel = increase ? nowLevel + 1 : nowLevel - 1;
        if (nowLevel < 1) return 1;
        if (nowLevel > 3) return 3;
        return nowLevel;
    }

    /**
     * Hook that receives the URL from ZoomInfo once the service data has been read; it does
     * nothing here.
     */
    protected void onSessionUrlReady(String url) {

    }

    /**
     * Builds new params sized for the target level. Levels 1 and 2 keep the old left and top
     * margins, which are then clamped so the window stays inside contentRootView. Level 3 takes
     * the whole display.
     */
    void applyZoomLevel(boolean increase) {
        int beforeLevel = zoomLevel;
        zoomLevel = nextZoomLevel(increase, zoomLevel);
        // At either end of the range the level does not change, so the layout is left as it is.
        if (beforeLevel == zoomLevel) return;
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        FrameLayout.LayoutParams newLayoutParams;
        if (zoomLevel == 1) {
            int size = getResources().getDimensionPixelSize(R.dimen.zoom_content_btn_size);
            // The collapsed window is three button-size units wide and as tall as the button bar
            // currently measures.
            newLayoutParams = new FrameLayout.LayoutParams(size * 3, btnLayoutView.getHeight());
        } else if (zoomLevel == 2) {
            int nowWidth = getResources().getDimensionPixelSize(R.dimen.zoom_content_init_size);
            int nowHeight = getResources().getDimensionPixelSize(R.dimen.zoom_content_init_size2);
            newLayoutParams = new FrameLayout.LayoutParams(nowWidth, nowHeight);
            // When coming back from full screen, the margins come from the params saved before
            // level 3, not from the full-screen ones.
            if (savedLayoutParams != null)
                layoutParams = savedLayoutParams;
            savedLayoutParams = null;
        } else {
            DisplayMetrics dm = Utils.getDisplayMetrics(this);
            int deviceWidth = dm.widthPixels;
            int deviceHeight = dm.heightPixels;

            newLayoutParams = new FrameLayout.LayoutParams(deviceWidth, deviceHeight);
            // Keeps the current position for the next switch to level 2. Nulling layoutParams
            // skips the margin block, so the new full-screen params keep the constructor's zero
            // margins.
            savedLayoutParams = layoutParams;
            layoutParams = null;
        }
        if (null != layoutParams) {
            int newLeft = layoutParams.leftMargin;
            int newTop = layoutParams.topMargin;
            // Right and bottom are whatever space remains in the root view after the kept left and
            // top. For example, a root 1000 wide, left 800 and new width 300 give right = -100.
            int newRight = contentRootView.getWidth() - newLeft - newLayoutParams.width;
            int newBottom = contentRootView.getHeight() - newTop - newLayoutParams.height;
            // Left and top are clamped first and right and bottom last. If the window is larger
            // than the root, the last pass wins and left or top becomes negative.
            if (newLeft < 0) {
                newRight = contentRootView.getWidth() - newLayoutParams.width;
                newLeft = 0;
            }
            if (newTop < 0) {
                newBottom = contentRootView.getHeight() - newLayoutParams.height;
                newTop = 0;
            }
            // In the example above, right = -100 moves left to 1000 - 300 = 700 and sets right to
            // 0.
            if (newRight < 0) {
                newLeft = contentRootView.getWidth() - newLayoutParams.width;
                newRight = 0;
            }
            if (newBottom < 0) {
                newTop = contentRootView.getHeight() - newLayoutParams.height;
                newBottom = 0;
            }
            newLayoutParams.leftMargin = newLeft;
            newLayoutParams.topMargin = newTop;
            newLayoutParams.bottomMargin = newBottom;
            newLayoutParams.rightMargin = newRight;
        }
        // postInvalidate asks for a redraw after the params change.
        contentView.setLayoutParams(newLayoutParams);
        contentView.postInvalidate();
    }

    @Override
    public boolean canSwitchAudioSource() {
        return false;
    }

    protected void onContentClicked() {

    }

    @Override
    protected int getLayout() {
        return R.layout.activity_web_page_with_zoom;
    }

    @Override
    protected boolean isSensorOrientationEnabled() {
        return false;
    }

    /**
     * Sends leave reason "1" to the meeting SDK, then leaves with the normal leave-button action.
     * Exceptions are swallowed so that unbindAndLeave and onDestroy finish normally.
     */
    void leaveMeeting() {
        try {
            ConfMgr confMgr = ConfMgr.getInstance();
            confMgr.notifyConfLeaveReason(String.valueOf(1), true);
            ZmAssignHostMgr assignMgr = ZmAssignHostMgr.getInstance();
            assignMgr.leaveMeetingWithBtnAction(this, LeaveBtnAction.NORMAL_LEAVE_MEETING_BTN);
        } catch (Exception ignored) {
        }
    }

    /**
     * Runs from onServiceConnected. A false fetchZoomInfo, either because no service is set or
     * because the info could not be parsed, ends the activity.
     */
    void onZoomServiceReady() {
        if (fetchZoomInfo()) {
            resetLayout();

            // resetLayout already enabled dragging when contentView exists; this also makes the
            // window visible before the URL is handed on.
            if (contentView != null) {
                TouchDragHelper.enableDrag(dragView);

                contentView.setVisibility(View.VISIBLE);
            }

            onSessionUrlReady(url);
        } else {
            finish();
        }
    }

    /**
     * Holds the binder as IZoomService and continues startup as soon as the connection is made.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            zoomService = IZoomService.Stub.asInterface(service);

            onZoomServiceReady();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * Unbinds from the content service first, then leaves the meeting.
     */
    void unbindAndLeave() {
        unbindService(serviceConnection);

        leaveMeeting();
    }


    /**
     * Left without a body, so orientation requests made through this method have no effect.
     */
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
    }

    @Override
    protected void onStartShare() {

    }

    @Override
    protected void onStopShare() {

    }

    @Override
    protected boolean isAlwaysFullScreen() {
        return false;
    }

    /**
     * Returns true only when a service is set and the JSON parse plus all getters succeed. On an
     * exception zoomInfo becomes empty, while sessionId, url, serviceUrl and qrCodeContent keep
     * their previous values.
     */
    boolean fetchZoomInfo() {
        boolean result = false;
        if (zoomService != null) {
            try {
                String originZoomInfo = zoomService.getZoomInfo();
                zoomInfo = Utils.fromJson(originZoomInfo, ZoomInfo.class);
                sessionId = zoomInfo.getSessionId();
                url = zoomInfo.getUrl();
                serviceUrl = zoomInfo.getServiceUrl();
                qrCodeContent=zoomInfo.getQrCodeContent();
                result = true;
            } catch (Exception ex) {
                zoomInfo = new ZoomInfo();
            }
        }
        return result;
    }

    protected void zoomOut() {
        applyZoomLevel(false);
    }

    protected void zoomIn() {
        applyZoomLevel(true);
    }

    /**
     * Places the window at level 2 against the left edge and centred vertically. It uses the long
     * side of the display as width and the short side as height, so either orientation of the
     * metrics gives the same result. For example, a 1920x1080 display with a 800x450 window gives
     * top 315, bottom 315 and right 1120.
     */
    protected void resetLayout() {
        zoomLevel = 2;
        if (contentView != null) {
            int nowWidth = getResources().getDimensionPixelSize(R.dimen.zoom_content_init_size);
            int nowHeight = getResources().getDimensionPixelSize(R.dimen.zoom_content_init_size2);
            DisplayMetrics dm = Utils.getDisplayMetrics(this);
            int deviceWidth = dm.widthPixels;
            int deviceHeight = dm.heightPixels;
            int rightWidth = Math.max(deviceWidth, deviceHeight);
            int topHeight = Math.min(deviceWidth, deviceHeight);

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
            int newTop = (topHeight - nowHeight) / 2;
            int newBottom = topHeight - newTop - nowHeight;
            layoutParams.leftMargin = 0;
            layoutParams.topMargin = newTop;
            layoutParams.rightMargin = rightWidth - nowWidth;
            layoutParams.bottomMargin = newBottom;
            contentView.setLayoutParams(layoutParams);

            TouchDragHelper.enableDrag(dragView);
        }
        // Private hook that runs after every reset; it has no body here.
        onLayoutReset();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gives zoomInfo a usable empty value before the service connects.
        zoomInfo = new ZoomInfo();
        contentRootView = findViewById(R.id.meetingContentRoot);
        contentView = findViewById(R.id.meetingContent);
        btnLayoutView = findViewById(R.id.meetingBtnLayout);
        dragView = findViewById(R.id.meetingDrag);
        findViewById(R.id.meetingIncrease).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zoomIn();
            }
        });
        findViewById(R.id.meetingDecrease).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zoomOut();
            }
        });
        findViewById(R.id.meetingContent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onContentClicked();
            }
        });

        Intent intent = new Intent(this, SessionContentAIDLService.class);
        // The binder arrives asynchronously through serviceConnection. BIND_AUTO_CREATE starts the
        // service if it is not already running.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unbindAndLeave();
    }
}
