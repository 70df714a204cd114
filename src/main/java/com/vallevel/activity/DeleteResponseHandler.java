/*
 * Handles the delete request's answer for DeleteBookCallback: both outcomes dismiss the fragment's
 * progress and show a message, and only success removes the book from the manager through the
 * fragment's selectTag.
 */
package com.vallevel.activity;

import com.vallevel.core.AppUtils;
import com.vallevel.core.ResponseCallback;
import com.vallevel.standard.activity.sdk.R;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;

class DeleteResponseHandler implements ResponseCallback {
    final DeleteBookCallback callback;

    DeleteResponseHandler(DeleteBookCallback deleteBookCallback) {
        this.callback = deleteBookCallback;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) throws JSONException {
        callback.fragment.getBaseHelper().dismissProgress();
        callback.fragment.showMessage(AppUtils.getString(R.string.offline_delete_failed, callback.fragment.getActivity()));

    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
        callback.fragment.getBaseHelper().dismissProgress();
        callback.fragment.showMessage(AppUtils.getString(R.string.offline_delete_success, callback.fragment.getActivity()));
        // The list changes only after the server has confirmed the delete.
        callback.fragment.selectTag(callback.response.getId());

    }
}
