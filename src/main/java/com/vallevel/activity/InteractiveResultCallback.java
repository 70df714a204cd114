/*
 * Passes the outcome of sending an interactive answer back to the activity, together with the
 * parsed answer and the request data kept by the SessionResponseCallback.
 */
package com.vallevel.activity;

import com.vallevel.domain.AnswerData;

class InteractiveResultCallback implements SessionContentV3Activity.BooleanCallback {
    final SessionResponseCallback callback;
    final AnswerData answer;

    InteractiveResultCallback(SessionResponseCallback callback, AnswerData answer) {
        this.callback = callback;
        this.answer = answer;
    }

    @Override
    public void onResult(boolean b) {
        callback.activity.onAnswerSubmitted(b, answer, callback.data);
    }
}
