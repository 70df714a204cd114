// Stand-in for the Zoom SDK's MeetingService. This build has no meeting engine: a join needs the SDK initialized
// and a meeting number; the status then goes CONNECTING -> INMEETING (reported to the listeners on the main thread)
// and the meeting screen shows with the join URL and display name: the app's activity for the meeting action, else
// the SDK's own ConfActivity. Leaving
// goes DISCONNECTING -> IDLE. No audio, video or share runs.
package us.zoom.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zipow.videobox.ConfActivity;

import java.util.ArrayList;
import java.util.List;

public class MeetingService {
    /** Returned by join/start: the SDK is not initialized. */
    static final int ERROR_NOT_INITIALIZED = 1;
    /** Returned by join: no meeting number. */
    static final int ERROR_INVALID_ARGUMENTS = 2;

    private final List<MeetingServiceListener> listeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MeetingStatus status = MeetingStatus.MEETING_STATUS_IDLE;
    /** The join URL and display name of the meeting joined, handed to the meeting screen. */
    private String urlAction;
    private String screenName;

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

    private void setStatus(MeetingStatus newStatus) {
        status = newStatus;
        List<MeetingServiceListener> current;
        synchronized (this) {
            current = new ArrayList<>(listeners);
        }
        for (MeetingServiceListener listener : current) {
            listener.onMeetingStatusChanged(newStatus, 0, 0);
        }
    }

    private void showMeetingScreen(Context context, int flags) {
        Intent intent = new Intent(ConfActivity.class.getName() + ".action.JOIN_BY_URL").setPackage(context.getPackageName());
        ResolveInfo screen = context.getPackageManager().resolveActivity(intent, 0);
        if (screen != null) {
            intent.setClassName(screen.activityInfo.packageName, screen.activityInfo.name);
        } else {
            intent.setClass(context, ConfActivity.class);
        }
        intent.addFlags(flags | (context instanceof Activity ? 0 : Intent.FLAG_ACTIVITY_NEW_TASK));
        intent.putExtra("urlAction", urlAction).putExtra("screenName", screenName);
        context.startActivity(intent);
    }

    /** Joins at once when a meeting number is given; the result reaches the listeners after this returns. */
    public int joinMeetingWithParams(final Context context, JoinMeetingParams params, JoinMeetingOptions options) {
        if (!ZoomSDK.getInstance().isInitialized()) {
            return ERROR_NOT_INITIALIZED;
        }
        if (params == null || TextUtils.isEmpty(params.meetingNo)) {
            return ERROR_INVALID_ARGUMENTS;
        }
        status = MeetingStatus.MEETING_STATUS_CONNECTING;
        urlAction = "zoommtg://zoom.us/join?confno=" + Uri.encode(params.meetingNo)
                + (TextUtils.isEmpty(params.password) ? "" : "&pwd=" + Uri.encode(params.password));
        screenName = params.displayName;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                setStatus(MeetingStatus.MEETING_STATUS_CONNECTING);
                showMeetingScreen(context, 0);
                setStatus(MeetingStatus.MEETING_STATUS_INMEETING);
            }
        });
        return 0;
    }

    public int startInstantMeeting(Context context, InstantMeetingOptions options) {
        return ERROR_NOT_INITIALIZED;
    }

    /** Brings the meeting screen back to the front while in a meeting. */
    public boolean returnToMeeting(Context context) {
        if (status != MeetingStatus.MEETING_STATUS_INMEETING) {
            return false;
        }
        showMeetingScreen(context, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return true;
    }

    public void leaveCurrentMeeting(boolean endMeeting) {
        if (status == MeetingStatus.MEETING_STATUS_IDLE) {
            return;
        }
        setStatus(MeetingStatus.MEETING_STATUS_DISCONNECTING);
        setStatus(MeetingStatus.MEETING_STATUS_IDLE);
    }
}
