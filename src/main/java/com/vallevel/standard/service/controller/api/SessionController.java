package com.vallevel.standard.service.controller.api;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.jaltedor.service.download.DatabaseHelper;
import com.jaltedor.service.download.SessionCacheStore;
import com.jaltedor.service.download.SessionService;
import com.vallevel.standard.service.database.bean.AnswerBase;
import com.vallevel.standard.service.database.bean.Question;
import com.vallevel.standard.service.database.bean.Session;
import com.vallevel.standard.service.database.bean.SessionStudentBase;
import com.vallevel.standard.service.database.contract.ContentAnswerItem;
import com.vallevel.standard.service.database.contract.SessionResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import com.vallevel.standard.service.common.SessionDownloader;
import com.vallevel.standard.service.common.Utils;
import com.vallevel.standard.service.controller.Controller;

import fi.iki.elonen.NanoHTTPD;

import org.json.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * api/session/{id}/student/{studentId}/end[?status=IsFinished]: the student ends the session (finished).
 * api/session/{id}/student/delete: the downloaded session and its files leave the device.
 * api/session/{id}/teacher/{ownerId}/download: downloads the session from the cloud with the
 * caller's access_token, its progress kept under the caller's time_stamp. 200 done, 500 with the
 * reason.
 * api/session/{code}?type=login[&studentId=]: the downloaded session with this code as the join
 * screens read it (the student, when given, joins it first); api/session/{id}: the one with this
 * id. 404 when it is not on this device.
 * api/Session/{id}/student/{studentId}/feedback: the student's score (ScoreResult) from the answers
 * kept offline; POST …/clearanswers: a retake, the student's answers of the session and its finish go.
 * api/Session/{id}/content/{contentId}/history: the caller (its local login) viewed the content;
 * kept for the upload.
 */
public class SessionController implements Controller {
    private static final Pattern DOWNLOAD = Pattern.compile("api/session/([^/]+)/teacher/([^/]+)/download", Pattern.CASE_INSENSITIVE);
    private static final Pattern OFFLINE = Pattern.compile("api/session/option/Active/paging/isOffline/true", Pattern.CASE_INSENSITIVE);
    private static final Pattern STUDENT = Pattern.compile("api/session/student/([^/]+)", Pattern.CASE_INSENSITIVE);
    private static final Pattern DELETE = Pattern.compile("api/session/([^/]+)/student/delete", Pattern.CASE_INSENSITIVE);
    private static final Pattern END = Pattern.compile("api/session/([^/]+)/student/([^/]+)/end", Pattern.CASE_INSENSITIVE);
    private static final Pattern LINK = Pattern.compile("api/session/([^/]+)/checkHasLink", Pattern.CASE_INSENSITIVE);
    private static final Pattern SESSION = Pattern.compile("api/session/([^/]+)", Pattern.CASE_INSENSITIVE);
    private static final Pattern FEEDBACK = Pattern.compile("api/session/([^/]+)/student/([^/]+)/feedback", Pattern.CASE_INSENSITIVE);
    private static final Pattern CLEAR = Pattern.compile("api/session/([^/]+)/student/([^/]+)/clearanswers", Pattern.CASE_INSENSITIVE);
    private static final Pattern HISTORY = Pattern.compile("api/session/([^/]+)/content/([^/]+)/history", Pattern.CASE_INSENSITIVE);

    @Override
    public NanoHTTPD.Response serve(NanoHTTPD.IHTTPSession session, String path) {
        if (OFFLINE.matcher(path).matches())
            return json(offlineSessions(session.getHeaders().get("userid")).toString());
        Matcher student = STUDENT.matcher(path);
        if (student.matches())
            return json(offlineSessions(student.group(1)).get("items").toString());
        Matcher delete = DELETE.matcher(path);
        if (delete.matches())
            return result(new SessionService(Utils.appContext).deleteSessionData(delete.group(1).toLowerCase(), false), "Delete failed");
        Matcher end = END.matcher(path);
        if (end.matches())
            return result(!"IsFinished".equalsIgnoreCase(session.getParms().get("status")) || update(end.group(1), end.group(2), "CompletePercentage", 100), "End failed");
        Matcher link = LINK.matcher(path);
        if (link.matches())
            return json(String.valueOf(new SessionService(Utils.appContext).getSessionById(link.group(1)) != null));
        Matcher feedback = FEEDBACK.matcher(path);
        if (feedback.matches())
            return json(score(feedback.group(1), feedback.group(2)).toString());
        Matcher clear = CLEAR.matcher(path);
        if (clear.matches())
            return result(clearAnswers(clear.group(1), clear.group(2)), "Clear failed");
        Matcher history = HISTORY.matcher(path);
        if (history.matches()) {
            String visitor = AccountController.userOf(session);
            return result(visitor != null && new SessionCacheStore(Utils.appContext)
                    .saveHistory(history.group(1), history.group(2), visitor), "Visit not kept");
        }
        Matcher one = SESSION.matcher(path);
        if (one.matches())
            return session(one.group(1), session.getParms());
        Matcher m = DOWNLOAD.matcher(path);
        if (!m.matches())
            return null;
        SessionDownloader downloader = new SessionDownloader(session.getHeaders().get("access_token"));
        try {
            return result(downloader.downloadSession(m.group(1), m.group(2), session.getHeaders().get("time_stamp")), null);
        } catch (Exception e) {
            return result(false, e.getMessage());
        }
    }

    /**
     * The user's downloaded sessions as the app lists them ({items:[Session2]}; api/session/student/{id}
     * answers the list alone, as the cloud does, while the app works offline): the title, the
     * type and status by name, whether all its files came, its deck's contents and how many of them
     * the user has done, answered (an answer or a record kept) or visited (processing).
     */
    private static JsonObject offlineSessions(String userId) {
        JsonArray items = new JsonArray();
        SessionService service = new SessionService(Utils.appContext);
        List<SessionResponse> sessions = service.getActiveSessionsForUser(userId);
        Gson gson = new Gson();
        for (SessionResponse s : sessions == null ? new ArrayList<SessionResponse>() : sessions) {
            JsonObject item = session2(s), deck = new JsonObject();
            JsonArray contentIds = new JsonArray();
            int done = 0;
            for (ContentAnswerItem content : service.getContentAnswerDetails(s.getId(), userId.toLowerCase(), "Student")) {
                JsonObject c = gson.toJsonTree(content).getAsJsonObject();
                contentIds.add(content.getContentId());
                if (c.has("studentAnswer") || c.getAsJsonObject("detail").get("viewed").getAsBoolean() || c.getAsJsonArray("recordings").size() > 0)
                    done++;
            }
            deck.add("contentIds", contentIds);
            item.add("deck", deck);
            item.addProperty("processing", done);
            items.add(item);
        }
        JsonObject reply = new JsonObject();
        reply.add("items", items);
        reply.addProperty("count", items.size());
        return reply;
    }

    /** A downloaded session as the app reads it (Session2): the title, the type and status by name, whether all its files came and edits after a hand-in are allowed. */
    static JsonObject session2(SessionResponse s) {
        JsonObject item = new Gson().toJsonTree(s).getAsJsonObject();
        item.addProperty("title", s.getName());
        item.addProperty("type", s.getSessionType().name());
        item.addProperty("status", "active");
        item.addProperty("isDownloadFileSuccess", item.has("downloadFileSuccess") && item.get("downloadFileSuccess").getAsBoolean());
        item.addProperty("isAllowEditAfterSubmit", item.get("allowEditAfterSubmit").getAsBoolean());
        item.remove("deck");
        return item;
    }

    /** The session by its code (type=login) or id, with the fields that LoginHelper.getSessionData parses. */
    private static NanoHTTPD.Response session(String codeOrId, Map<String, String> parms) {
        SessionService service = new SessionService(Utils.appContext);
        boolean byCode = "login".equalsIgnoreCase(parms.get("type"));
        if (byCode && parms.get("studentId") != null)
            service.joinSessionByCode(codeOrId, parms.get("studentId"), null);
        SessionResponse s = byCode ? service.getSessionByCode(codeOrId) : service.getSessionResponseById(codeOrId);
        if (s == null)
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, "application/json", "{\"message\":\"Session not found\"}");
        JsonObject reply = new Gson().toJsonTree(s).getAsJsonObject();
        reply.addProperty("title", s.getName());
        reply.addProperty("description", "");
        reply.addProperty("type", s.getSessionType().name());
        reply.addProperty("status", reply.get("status").getAsInt() == SessionResponse.SessionStatus.Completed.value ? "completed" : "active");
        int visibility = reply.get("sessionVisibility").getAsInt();
        for (SessionResponse.SessionVisibility v : SessionResponse.SessionVisibility.values()) {
            if (v.value == visibility)
                reply.addProperty("sessionVisibility", v.name());
        }
        reply.addProperty("isAllowEditAfterSubmit", reply.get("allowEditAfterSubmit").getAsBoolean());
        return json(reply.toString());
    }

    /**
     * Sets a column of the student's row of the downloaded session: CompletePercentage 100 once the
     * student has finished it (it counts as complete; 0 again at a retake), DateUpload once the answers went to the cloud.
     */
    static boolean update(String sessionId, String studentId, String column, Object value) {
        try {
            UpdateBuilder<SessionStudentBase, ?> update = DatabaseHelper.getInstance(Utils.appContext).getDao(SessionStudentBase.class).updateBuilder();
            update.updateColumnValue(column, value).where().eq("SessionId", new SelectArg(sessionId.toLowerCase()))
                    .and().eq("StudentId", new SelectArg(studentId.toLowerCase()));
            return update.update() > 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The score of the student's kept answers, as the cloud gives it: the points of each question
     * answered right, of all the questions' points; the session is passed when the score reaches
     * its pass mark (percentPassed of the points; both kept at download), and one not passed may be
     * taken again.
     */
    private static JsonObject score(String sessionId, String studentId) {
        float score = 0, sum = 0;
        boolean allScored = true;
        SessionService service = new SessionService(Utils.appContext);
        List<ContentAnswerItem> items = service.getContentAnswerDetails(sessionId, studentId.toLowerCase(), "Student");
        for (ContentAnswerItem item : items == null ? new ArrayList<ContentAnswerItem>() : items) {
            JsonObject answer = new Gson().toJsonTree(item).getAsJsonObject().getAsJsonObject("studentAnswer");
            Question question = Question.findById(item.getContentId());
            float points = question == null ? 0 : question.getScore();
            sum += points;
            if (answer != null && !answer.has("isCorrect"))
                allScored = false;
            else if (answer != null && answer.get("isCorrect").getAsBoolean())
                score += points;
        }
        Session session = service.getSessionById(sessionId);
        float passed = session == null ? 0 : session.getPercentPassed();
        JsonObject reply = new JsonObject();
        reply.addProperty("score", score);
        reply.addProperty("sumScore", sum);
        reply.addProperty("percentPassed", passed);
        reply.addProperty("isSuccess", allScored && score * 100 >= passed * sum);
        reply.addProperty("isAllScored", allScored);
        reply.addProperty("reTest", !(allScored && score * 100 >= passed * sum));
        return reply;
    }

    /** The student's answers of the session and its finish go, for a retake (it starts over, as in the cloud). */
    private static boolean clearAnswers(String sessionId, String studentId) {
        try {
            DeleteBuilder<AnswerBase, ?> delete = DatabaseHelper.getInstance(Utils.appContext).getDao(AnswerBase.class).deleteBuilder();
            delete.where().eq("SessionId", new SelectArg(sessionId.toLowerCase())).and().eq("StudentId", new SelectArg(studentId.toLowerCase()));
            delete.delete();
            update(sessionId, studentId, "CompletePercentage", 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    static NanoHTTPD.Response json(String body) {
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/json", body);
    }

    static NanoHTTPD.Response result(boolean done, String message) {
        if (done)
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/json", "true");
        String reply = "{}";
        try {
            reply = new JSONObject().put("message", message == null ? "Download failed" : message).toString();
        } catch (Exception ignored) {
        }
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.INTERNAL_ERROR, "application/json", reply);
    }
}
