package com.vallevel.api.callback;

/**
 * Result of an EQLHelper request. On failure: the HTTP status, the server's error code (the
 * "code" of a {"message","code"} body, else the HTTP status), the error text, and the original
 * HTTP status.
 */
public interface CommCallBackWithOrigErrorCode<T> {
    void onSuccess(int statusCode, T response);

    void onFailure(int statusCode, int errorCode, String errorMessage, int originalStatusCode);
}
