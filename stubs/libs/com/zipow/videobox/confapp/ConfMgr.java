// Stand-in for the Zoom SDK's ConfMgr: the conference state. This build never runs a conference.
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
