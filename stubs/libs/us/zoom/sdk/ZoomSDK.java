// Stand-in for the Zoom SDK's ZoomSDK entry point. initialize succeeds with a key and a secret (no Zoom server is
// asked here) and fails without them; nobody is ever logged in, as this build has no Zoom account service.
package us.zoom.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ZoomSDK {
    /** Reported by initialize: no key or no secret. */
    private static final int ERROR_INVALID_ARGUMENTS = 2;

    private static ZoomSDK instance;

    private final MeetingService meetingService = new MeetingService();
    private final MeetingSettingsHelper meetingSettingsHelper = new MeetingSettingsHelper();
    private final List<ZoomSDKAuthenticationListener> authenticationListeners = new ArrayList<>();
    private boolean initialized;

    public static synchronized ZoomSDK getInstance() {
        if (instance == null) {
            instance = new ZoomSDK();
        }
        return instance;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /** The result is delivered on the main thread, after this call returns, as with the SDK. */
    public void initialize(Context context, final ZoomSDKInitializeListener listener, ZoomSDKInitParams params) {
        final boolean valid = params != null && !TextUtils.isEmpty(params.appKey) && !TextUtils.isEmpty(params.appSecret);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                initialized = initialized || valid;
                listener.onZoomSDKInitializeResult(valid ? 0 : ERROR_INVALID_ARGUMENTS, 0);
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

    /** No Zoom account can sign in here: a nonzero code and no callback. */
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
