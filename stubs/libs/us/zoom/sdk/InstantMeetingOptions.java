// Stand-in for the Zoom SDK's InstantMeetingOptions: meeting UI switches for an instant meeting.
package us.zoom.sdk;

public class InstantMeetingOptions {
    public boolean no_driving_mode;
    public boolean no_meeting_error_message;
}
