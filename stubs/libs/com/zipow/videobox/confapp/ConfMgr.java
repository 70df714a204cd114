// Stand-in for the Zoom SDK's ConfMgr: the conference engine's state. This build has no conference engine, so its
// status stays idle; leaving goes through MeetingService.
package com.zipow.videobox.confapp;

public class ConfMgr {
    /** Status while no conference exists. */
    private static final int CONF_STATUS_IDLE = 0;

    private static ConfMgr instance;

    private String leaveReason;

    public static synchronized ConfMgr getInstance() {
        if (instance == null) {
            instance = new ConfMgr();
        }
        return instance;
    }

    public int getConfStatus() {
        return CONF_STATUS_IDLE;
    }

    /** Records why the user leaves; with no conference there is no one else to tell. */
    public synchronized void notifyConfLeaveReason(String reason, boolean notifyOthers) {
        leaveReason = reason;
    }
}
