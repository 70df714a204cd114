/*
 * Handles the server's reply to a lesson delete request. Either way it hides the progress dialog
 * and shows a toast; on success it also has the activity recount the downloaded lessons, leaving
 * out the deleted id, and reload the list.
 */
package com.vallevel.activity;

import com.vallevel.core.ResponseCallback;
import com.vallevel.standard.activity.sdk.R;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;

class LessonDeleteResponseHandler implements ResponseCallback {

    final LessonDeleteCallback callback;

    LessonDeleteResponseHandler(LessonDeleteCallback callback){
        this.callback = callback;
    }

    @Override
    public void onFailure(int responseCode, Header[] header, byte[] responseBody,
						  Throwable ex) throws JSONException {
        callback.activity.getBaseHelper().dismissProgress();
        callback.activity.showToast(callback.activity.getResources().getString(R.string.offline_delete_failed));

    }

    @Override
    public void onSuccess(int statusCode, Header[] headers,
						  byte[] arg2) {
        callback.activity.getBaseHelper().dismissProgress();
        callback.activity.showToast(callback.activity.getResources().getString(R.string.offline_delete_success));
        // Clears the course book's downloaded state unless another lesson is still downloaded.
        callback.activity.markLessonDownloaded(callback.lessonId);
    }
}
