// Stand-in for the Zoom SDK's ZmAssignHostMgr: leaving the meeting from its screen. The meeting is left (its
// listeners hear DISCONNECTING, then IDLE) and the meeting screen closes.
package com.zipow.videobox.confapp;

import android.app.Activity;

import com.zipow.videobox.view.panel.LeaveBtnAction;

import us.zoom.sdk.ZoomSDK;

public class ZmAssignHostMgr {
    private static ZmAssignHostMgr instance;

    public static synchronized ZmAssignHostMgr getInstance() {
        if (instance == null) {
            instance = new ZmAssignHostMgr();
        }
        return instance;
    }

    public void leaveMeetingWithBtnAction(Activity activity, LeaveBtnAction action) {
        ZoomSDK.getInstance().getMeetingService().leaveCurrentMeeting(false);
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
