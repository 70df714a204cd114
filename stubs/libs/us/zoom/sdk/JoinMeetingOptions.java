// Stand-in for the Zoom SDK's JoinMeetingOptions: meeting UI switches for a join.
package us.zoom.sdk;

public class JoinMeetingOptions {
    public boolean no_driving_mode;
    public boolean no_meeting_error_message;
    public boolean no_titlebar;
}
