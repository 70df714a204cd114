// Stand-in for the Zoom SDK's ZoomSDK entry point. This build carries no meeting engine, so initialize reports a
// failure to its listener, the SDK stays uninitialized and nobody is ever logged in.
package us.zoom.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class ZoomSDK {
    /** Reported by initialize: the meeting engine is not part of this build. */
    private static final int ERROR_ENGINE_UNAVAILABLE = 99;

    private static ZoomSDK instance;

    private final MeetingService meetingService = new MeetingService();
    private final MeetingSettingsHelper meetingSettingsHelper = new MeetingSettingsHelper();
    private final List<ZoomSDKAuthenticationListener> authenticationListeners = new ArrayList<>();

    public static synchronized ZoomSDK getInstance() {
        if (instance == null) {
            instance = new ZoomSDK();
        }
        return instance;
    }

    public boolean isInitialized() {
        return false;
    }

    /** The result is delivered on the main thread, after this call returns, as with the SDK. */
    public void initialize(Context context, final ZoomSDKInitializeListener listener, ZoomSDKInitParams params) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onZoomSDKInitializeResult(ERROR_ENGINE_UNAVAILABLE, 0);
            }
        });
    }

    public MeetingService getMeetingService() {
        return meetingService;
    }

    public MeetingSettingsHelper getMeetingSettingsHelper() {
        return meetingSettingsHelper;
    }

    public boolean isLoggedIn() {
        return false;
    }

    /** Refused while the SDK is not initialized: a nonzero code and no callback. */
    public int loginWithZoom(String userName, String password) {
        return MeetingService.ERROR_NOT_INITIALIZED;
    }

    /** Nobody is logged in, so there is nothing to log out and no callback. */
    public boolean logoutZoom() {
        return false;
    }

    public synchronized void addAuthenticationListener(ZoomSDKAuthenticationListener listener) {
        if (!authenticationListeners.contains(listener)) {
            authenticationListeners.add(listener);
        }
    }

    public synchronized void removeAuthenticationListener(ZoomSDKAuthenticationListener listener) {
        authenticationListeners.remove(listener);
    }
}
