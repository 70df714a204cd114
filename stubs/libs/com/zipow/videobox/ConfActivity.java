// Stand-in for the Zoom SDK's com.zipow.videobox.ConfActivity: the SDK's own meeting screen, named in intent actions.
package com.zipow.videobox;

import us.zoom.sdk.MeetingActivity;

public class ConfActivity extends MeetingActivity {
}
