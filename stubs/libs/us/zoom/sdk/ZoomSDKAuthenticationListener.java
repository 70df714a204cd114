// Stand-in for the Zoom SDK's ZoomSDKAuthenticationListener: results of login and logout.
package us.zoom.sdk;

public interface ZoomSDKAuthenticationListener {
    void onZoomSDKLoginResult(long result);

    void onZoomSDKLogoutResult(long result);

    void onZoomIdentityExpired();
}
