// Stand-in for the Zoom SDK's LeaveMeetingType: the kind of leave panel to show.
package com.zipow.videobox.view.panel;

public enum LeaveMeetingType {
    NORMAL_MEETING_LEAVE
}
