package com.vallevel.core;

import android.content.Context;

/**
 * An ApiClient whose failed requests are retried (or not, when retry is false).
 */
public class RetryingApiClient extends ApiClient {

    public RetryingApiClient(boolean retry, Context context) {
        super(context);
        setRetryEnabled(retry);
    }
}
