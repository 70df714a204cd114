package com.vallevel.core;

/**
 * A ResponseCallback that ApiClient also tells how far a download has come.
 */
public abstract class ProgressCallback implements ResponseCallback {

    public void onProgress(float percent) {
    }
}
