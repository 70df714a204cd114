// Stand-in for the Zoom SDK's obfuscated leave-panel description (called a_2 by the app): the leave type to show.
package com.zipow.videobox.view.panel;

public class a_2<T> {
    private final LeaveMeetingType type;

    public a_2(LeaveMeetingType type) {
        this.type = type;
    }
}
