// Stand-in for the Zoom SDK's MeetingService. There is no meeting engine: joining an initialized SDK reports the
// meeting as joined to the listeners and opens the meeting screen - the activity the app names in its string
// resource zm_config_conf_activity (else ConfActivity) - with the join URL and the display name, as the SDK does.
// The status follows the calls; starting an instant meeting needs a Zoom login, which never succeeds here.
package us.zoom.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class MeetingService {
    /** Returned by join/start: the SDK is not initialized. */
    static final int ERROR_NOT_INITIALIZED = 1;
    /** Returned by join: no meeting number. */
    static final int ERROR_INVALID_ARGUMENTS = 2;

    private final List<MeetingServiceListener> listeners = new ArrayList<>();
    private MeetingStatus status = MeetingStatus.MEETING_STATUS_IDLE;
    private Intent meetingIntent;

    public synchronized void addListener(MeetingServiceListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(MeetingServiceListener listener) {
        listeners.remove(listener);
    }

    public MeetingStatus getMeetingStatus() {
        return status;
    }

    public int joinMeetingWithParams(final Context context, JoinMeetingParams params, JoinMeetingOptions options) {
        if (!ZoomSDK.getInstance().isInitialized()) {
            return ERROR_NOT_INITIALIZED;
        }
        if (TextUtils.isEmpty(params.meetingNo)) {
            return ERROR_INVALID_ARGUMENTS;
        }
        String url = "zoommtg://zoom.us/join?confno=" + Uri.encode(params.meetingNo)
                + (TextUtils.isEmpty(params.password) ? "" : "&pwd=" + Uri.encode(params.password));
        meetingIntent = new Intent(Intent.ACTION_VIEW).setClassName(context, meetingActivity(context))
                .putExtra("urlAction", url).putExtra("screenName", params.displayName)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                setStatus(MeetingStatus.MEETING_STATUS_INMEETING);
                context.startActivity(meetingIntent);
            }
        });
        return 0;
    }

    public int startInstantMeeting(Context context, InstantMeetingOptions options) {
        return ERROR_NOT_INITIALIZED;
    }

    /** Brings the meeting screen back while in a meeting. */
    public boolean returnToMeeting(Context context) {
        if (status != MeetingStatus.MEETING_STATUS_INMEETING || meetingIntent == null) {
            return false;
        }
        context.startActivity(meetingIntent);
        return true;
    }

    public void leaveCurrentMeeting(boolean endMeeting) {
        if (status != MeetingStatus.MEETING_STATUS_IDLE) {
            setStatus(MeetingStatus.MEETING_STATUS_DISCONNECTING);
            setStatus(MeetingStatus.MEETING_STATUS_IDLE);
            meetingIntent = null;
        }
    }

    private void setStatus(MeetingStatus next) {
        status = next;
        for (MeetingServiceListener listener : new ArrayList<>(listeners)) {
            listener.onMeetingStatusChanged(next, 0, 0);
        }
    }

    private static String meetingActivity(Context context) {
        int id = context.getResources().getIdentifier("zm_config_conf_activity", "string", context.getPackageName());
        return id != 0 ? context.getString(id) : "com.zipow.videobox.ConfActivity";
    }
}
