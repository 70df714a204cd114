/*
 * Handles the HTTP response for a submitted answer. On failure it dismisses the progress dialog
 * and shows the submit-failure message. On success it parses the body into AnswerData and either
 * sends it on as an interactive answer or reports it straight to the activity.
 */
package com.vallevel.activity.zoom;

import com.vallevel.core.ResponseCallback;
import com.vallevel.domain.AnswerData;
import com.google.gson.GsonBuilder;

import cz.msebera.android.httpclient.Header;

class SessionResponseHandler implements ResponseCallback {
    final SessionContentV3Activity activity;
    final Object payload;

    SessionResponseHandler(SessionContentV3Activity activity, Object payload) {
        this.activity = activity;
        this.payload = payload;
    }

    @Override
    public void onFailure(int status, Header[] headers, byte[] data, Throwable error) {
        activity.getBaseHelper().dismissProgress();
        activity.showSubmitFailure(false);
    }

    @Override
    public void onSuccess(int status, Header[] headers, byte[] data) {
        // Any exception here, from parsing or from a null session type, reports a failed result
        // with a null answer and payload.
        try {
            AnswerData answer;
            String response = new String(data);
            GsonBuilder response_builder = new GsonBuilder();
            // Only fields marked with Gson's @Expose annotation are read from the response.
            response_builder.excludeFieldsWithoutExposeAnnotation();
            answer = response_builder.create().fromJson(response,
                    AnswerData.class);

            // Interactive sessions send the answer on and report later through
            // InteractiveResultCallback; any other type reports success right away with the stored
            // payload.
            if (activity.getSessionType().equals("Interactive")) {
                activity.sendAnswer(answer.getQuestionId(), answer.getAnswer(), new InteractiveResultCallback(SessionResponseHandler.this, answer));
            } else {
                activity.onAnswerResult(true, answer, payload);
            }
        } catch (Exception e) {
            activity.onAnswerResult(false, null, null);
        }
    }
}
