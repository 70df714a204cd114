package com.vallevel.core;

import org.json.JSONException;

import cz.msebera.android.httpclient.Header;

/**
 * Result of one ApiClient request. A status of 400 or more, no response at all (status 0), or a
 * cancelled request ends in onFailure.
 */
public interface ResponseCallback {
    void onSuccess(int statusCode, Header[] headers, byte[] responseBody);

    void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) throws JSONException;
}
