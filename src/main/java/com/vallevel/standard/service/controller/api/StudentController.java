package com.vallevel.standard.service.controller.api;

import com.jaltedor.service.download.SessionCacheStore;
import com.jaltedor.service.download.SessionFileStore;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;
import com.vallevel.standard.service.common.Utils;
import com.vallevel.standard.service.controller.Controller;
import com.vallevel.standard.service.database.contract.AnswerHistoryItem;
import com.vallevel.standard.service.database.contract.AnswerItem;

import org.json.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;
import fi.iki.elonen.NanoHTTPD;

/**
 * api/session/{id}/student/{studentId}/upload: the student's answers and visits kept offline for
 * the downloaded session go to the cloud (api/answer, history) with the caller's access_token.
 * 200 when every post went through, 500 else.
 */
public class StudentController implements Controller {
    private static final Pattern UPLOAD = Pattern.compile("api/session/([^/]+)/student/([^/]+)/upload", Pattern.CASE_INSENSITIVE);

    @Override
    public NanoHTTPD.Response serve(NanoHTTPD.IHTTPSession session, String path) {
        Matcher m = UPLOAD.matcher(path);
        if (!m.matches())
            return null;
        String sessionId = m.group(1).toLowerCase();
        String studentId = m.group(2);
        SyncHttpClient client = new SyncHttpClient(false, 80, 443);
        client.addHeader("Authorization", "Bearer " + session.getHeaders().get("access_token"));
        client.addHeader("Origin", Utils.getOrigin());
        final boolean[] failed = {false};
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                failed[0] = true;
            }
        };
        try {
            for (AnswerItem a : new SessionFileStore(Utils.appContext).getAnswers(sessionId)) {
                if (!studentId.equalsIgnoreCase(a.getStudentId()))
                    continue;
                JSONObject json = new JSONObject().put("studentId", a.getStudentId()).put("questionId", a.getQuestionId())
                        .put("sessionId", a.getSessionId()).put("answerContent", a.getAnswerContent()).put("answerMedia", a.getAnswerMedia());
                if (a.getCorrectValue() != null)
                    json.put("isCorrect", a.isCorrect());
                client.post(Utils.appContext, Utils.getServerUrl() + "/api/answer", new StringEntity(json.toString(), "UTF-8"), "application/json", handler);
            }
            for (AnswerHistoryItem h : new SessionCacheStore(Utils.appContext).getHistories(sessionId)) {
                if (studentId.equalsIgnoreCase(h.getStudentId()) && h.getContentId() != null)
                    client.post(Utils.appContext, Utils.getServerUrl() + String.format("/api/Session/%1$s/content/%2$s/student/%3$s/history",
                            h.getSessionId(), h.getContentId(), h.getStudentId()), null, "application/json", handler);
            }
        } catch (Exception e) {
            failed[0] = true;
        }
        return SessionController.result(!failed[0], "Upload failed");
    }
}
