// Stand-in for the Zoom SDK's ZoomSDKInitParams: the key, secret and domain passed to initialize.
package us.zoom.sdk;

public class ZoomSDKInitParams {
    public String appKey;
    public String appSecret;
    public String domain;
}
