// Stand-in for the Zoom SDK's MeetingSettingsHelper: meeting UI settings.
package us.zoom.sdk;

public class MeetingSettingsHelper {
    private boolean customizedMeetingUIEnabled;

    public void setCustomizedMeetingUIEnabled(boolean enabled) {
        customizedMeetingUIEnabled = enabled;
    }
}
