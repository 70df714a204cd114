package com.vallevel.standard.service.controller.api;

import com.google.gson.Gson;
import com.j256.ormlite.stmt.SelectArg;
import com.jaltedor.service.download.DatabaseHelper;
import com.jaltedor.service.download.SessionCacheStore;
import com.jaltedor.service.download.SessionFileStore;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;
import com.vallevel.standard.service.common.Utils;
import com.vallevel.standard.service.controller.Controller;
import com.vallevel.standard.service.database.bean.SessionStudentBase;
import com.vallevel.standard.service.database.contract.AnswerHistoryItem;
import com.vallevel.standard.service.database.contract.AnswerItem;

import org.json.JSONObject;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;
import fi.iki.elonen.NanoHTTPD;

/**
 * api/session/{id}/student/{studentId}/upload: the student's answers and visits kept offline for
 * the downloaded session go to the cloud (api/answer, history) with the caller's access_token.
 * 200 when every post went through (the student's row of the session then keeps the upload's
 * date), 500 else.
 * api/student/{id}/sessions: the student's rows of the downloaded sessions (SessionUpload: sessionId,
 * studentId, completePercentage, dateUpload once uploaded).
 */
public class StudentController implements Controller {
    private static final Pattern UPLOAD = Pattern.compile("api/session/([^/]+)/student/([^/]+)/upload", Pattern.CASE_INSENSITIVE);
    private static final Pattern SESSIONS = Pattern.compile("api/student/([^/]+)/sessions", Pattern.CASE_INSENSITIVE);

    @Override
    public NanoHTTPD.Response serve(NanoHTTPD.IHTTPSession session, String path) {
        Matcher sessions = SESSIONS.matcher(path);
        if (sessions.matches())
            return sessions(sessions.group(1));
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
        if (!failed[0])
            SessionController.update(sessionId, studentId, "DateUpload", new Date());
        return SessionController.result(!failed[0], "Upload failed");
    }

    private static NanoHTTPD.Response sessions(String studentId) {
        try {
            return SessionController.json(new Gson().toJson(DatabaseHelper.getInstance(Utils.appContext).getDao(SessionStudentBase.class)
                    .queryBuilder().where().eq("StudentId", new SelectArg(studentId.toLowerCase())).query()));
        } catch (Exception e) {
            return SessionController.result(false, e.getMessage());
        }
    }
}
