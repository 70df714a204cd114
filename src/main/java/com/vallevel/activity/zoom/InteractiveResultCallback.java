/*
 * Passes the result of sending an interactive answer to the activity's onAnswerResult. The parsed
 * answer and the payload held by the SessionResponseHandler that created it go along with it.
 */
package com.vallevel.activity.zoom;

import com.vallevel.domain.AnswerData;

class InteractiveResultCallback implements SessionContentV3Activity.ResultCallback {
    final SessionResponseHandler sessionHandler;
    final AnswerData answer;

    InteractiveResultCallback(SessionResponseHandler sessionHandler, AnswerData answer) {
        this.sessionHandler = sessionHandler;
        this.answer = answer;
    }

    @Override
    public void onResult(boolean result) {
        sessionHandler.activity.onAnswerResult(result, answer, sessionHandler.payload);
    }
}
