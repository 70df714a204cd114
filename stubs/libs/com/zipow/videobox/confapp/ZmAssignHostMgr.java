// Stand-in for the Zoom SDK's ZmAssignHostMgr: leaving the meeting. With no conference running, leaving closes
// the meeting screen.
package com.zipow.videobox.confapp;

import android.app.Activity;

import com.zipow.videobox.view.panel.LeaveBtnAction;

public class ZmAssignHostMgr {
    private static ZmAssignHostMgr instance;

    public static synchronized ZmAssignHostMgr getInstance() {
        if (instance == null) {
            instance = new ZmAssignHostMgr();
        }
        return instance;
    }

    public void leaveMeetingWithBtnAction(Activity activity, LeaveBtnAction action) {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
