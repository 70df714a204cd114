/*
 * Handles the server reply to an answer submission by parsing the body into AnswerData.
 * Interactive sessions send a second request before the activity is told the result. Any exception
 * while parsing or dispatching reports an unsuccessful submission with no answer or data. A failed
 * request closes the progress dialog and reports failure through onSubmitResult.
 */
package com.vallevel.activity;

import com.vallevel.core.ResponseCallback;
import com.vallevel.domain.AnswerData;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import cz.msebera.android.httpclient.Header;

class SessionResponseCallback implements ResponseCallback {
    final Object data;
    final SessionContentV3Activity activity;

    SessionResponseCallback(SessionContentV3Activity activity, Object data) {
        this.activity = activity;
        this.data = data;
    }

    @Override
    public void onSuccess(int i, Header[] headers, byte[] bytes) {
        try {
            // Decoded with the platform's default charset.
            String json = new String(bytes);
            // Only fields marked @Expose are filled from the JSON.
            final Gson gson = new GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation()
                    .create();
            final AnswerData answer = gson.fromJson(json, AnswerData.class);

            if (activity.mySessionType.equals("Interactive")) {
                activity.sendAnswer(answer.getInteractiveId(), answer.getInteractiveData(), new InteractiveResultCallback(this, answer));
            } else {
                activity.onAnswerSubmitted(true, answer, data);
            }
        } catch (final Exception e) {
            activity.onAnswerSubmitted(false, null, null);
        }
    }

    @Override
    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
        activity.getBaseHelper().dismissProgressDialog();
        activity.onSubmitResult(false);
    }
}
