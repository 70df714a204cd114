// Stand-in for the Zoom SDK's LeaveBtnAction: which leave button was used.
package com.zipow.videobox.view.panel;

public enum LeaveBtnAction {
    NORMAL_LEAVE_MEETING_BTN
}
