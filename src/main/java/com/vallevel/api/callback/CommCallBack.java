package com.vallevel.api.callback;

/**
 * Result of a request that yields one value: the HTTP status and the value, or an error code and
 * a message.
 */
public interface CommCallBack<T> {
    void onSuccess(int statusCode, T response);

    void onFailure(int errorCode, String message);
}
