// Stand-in for the Zoom SDK's MeetingServiceListener: meeting status changes.
package us.zoom.sdk;

public interface MeetingServiceListener {
    void onMeetingStatusChanged(MeetingStatus meetingStatus, int errorCode, int internalErrorCode);
}
