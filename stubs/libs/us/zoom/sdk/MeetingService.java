// Stand-in for the Zoom SDK's MeetingService. This build has no meeting engine, so the service stays idle and
// refuses to join or start meetings with an error code, as the SDK does before it is initialized.
package us.zoom.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MeetingService {
    /** Returned by join/start: the SDK is not initialized. */
    static final int ERROR_NOT_INITIALIZED = 1;

    private final List<MeetingServiceListener> listeners = new ArrayList<>();

    public synchronized void addListener(MeetingServiceListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(MeetingServiceListener listener) {
        listeners.remove(listener);
    }

    public MeetingStatus getMeetingStatus() {
        return MeetingStatus.MEETING_STATUS_IDLE;
    }

    public int joinMeetingWithParams(Context context, JoinMeetingParams params, JoinMeetingOptions options) {
        return ERROR_NOT_INITIALIZED;
    }

    public int startInstantMeeting(Context context, InstantMeetingOptions options) {
        return ERROR_NOT_INITIALIZED;
    }

    /** There is never a meeting in progress to return to. */
    public boolean returnToMeeting(Context context) {
        return false;
    }

    /** There is never a meeting in progress to leave. */
    public void leaveCurrentMeeting(boolean endMeeting) {
    }
}
