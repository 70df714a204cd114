/*
 * Serves the student routes of the offline server: uploading a student's offline work, listing a
 * student's session rows, listing a session's students, signing a student up and enrolling
 * students. serve tries the routes in a fixed order and answers null when none matches; the two
 * POST routes also need the POST method, so a GET to them falls through. The upload posts each
 * kept answer, visit and record to the cloud through one synchronous client that shares one
 * failure flag. Only on full success does it stamp DateUpload on the student's row through
 * SessionController.update.
 */
package com.vallevel.standard.service.controller.api;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.j256.ormlite.stmt.SelectArg;
import com.jaltedor.service.download.DatabaseHelper;
import com.jaltedor.service.download.SessionAssignmentStore;
import com.jaltedor.service.download.SessionCacheStore;
import com.jaltedor.service.download.SessionFileStore;
import com.jaltedor.service.download.SessionRecordingStore;
import com.jaltedor.service.download.SessionResultStore;
import com.jaltedor.service.download.SessionService;
import com.jaltedor.service.download.SessionTeacherStore;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;
import com.vallevel.standard.service.common.Utils;
import com.vallevel.standard.service.controller.Controller;
import com.vallevel.standard.service.database.bean.SessionStudentBase;
import com.vallevel.standard.service.database.bean.Session;
import com.vallevel.standard.service.database.bean.SessionRecordingBase;
import com.vallevel.standard.service.database.bean.SessionStudent;
import com.vallevel.standard.service.database.bean.Student;
import com.vallevel.standard.service.database.bean.UsersBase;
import com.vallevel.standard.service.database.contract.AnswerHistoryItem;
import com.vallevel.standard.service.database.contract.AnswerItem;
import com.vallevel.standard.service.database.contract.BeanConverter;
import com.vallevel.standard.service.database.contract.StudentResponse;
import com.vallevel.standard.service.database.enums.EnumType.EnumSessionRecordType;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.Date;
import java.util.ArrayList;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;
import fi.iki.elonen.NanoHTTPD;

/**
 * api/session/{id}/student/{studentId}/upload: the student's answers, visits and records (photos,
 * documents, voice) kept offline for the downloaded session go to the cloud (api/answer, history,
 * api/Session/addRecord, the voice route) with the caller's access_token, then the session's end
 * (finished) when the student finished it offline.
 * 200 when every post went through (the student's row of the session then keeps the upload's
 * date), 500 else.
 * api/student/{id}/sessions: the student's rows of the downloaded sessions (SessionUpload: sessionId,
 * studentId, completePercentage, dateUpload once uploaded).
 * api/student/session/{id}: the downloaded session's students (List of UserProfile).
 * POST api/student/registerStudent ({userName, firstName, lastName, password, schoolId}): a student
 * signs up inside an offline session: kept in the Users and Student tables, with the password the
 * local login accepts; the reply is {studentId}. POST api/Session/{id}/students (["studentId"]):
 * the students join the session.
 */
public class StudentController implements Controller {
    /**
     * The groups are the session id and the student id; matches() needs the whole path, so a
     * longer path is not an upload.
     */
    private static final Pattern UPLOAD = Pattern.compile("api/session/([^/]+)/student/([^/]+)/upload", Pattern.CASE_INSENSITIVE);
    private static final Pattern SESSION_STUDENTS = Pattern.compile("api/student/session/([^/]+)", Pattern.CASE_INSENSITIVE);
    private static final Pattern SESSIONS = Pattern.compile("api/student/([^/]+)/sessions", Pattern.CASE_INSENSITIVE);
    private static final Pattern ENROL = Pattern.compile("api/Session/([^/]+)/students", Pattern.CASE_INSENSITIVE);

    @Override
    public NanoHTTPD.Response serve(NanoHTTPD.IHTTPSession session, String path) {
        Matcher sessions = SESSIONS.matcher(path);
        if (sessions.matches())
            return sessions(sessions.group(1));
        Matcher students = SESSION_STUDENTS.matcher(path);
        if (students.matches())
            return SessionController.json(sessionStudents(students.group(1)).toString());
        // The path is compared as a whole string, ignoring case; a GET to this path goes on to the
        // patterns below and ends with null.
        if ("api/student/registerStudent".equalsIgnoreCase(path) && session.getMethod() == NanoHTTPD.Method.POST)
            return register(session);
        Matcher enrol = ENROL.matcher(path);
        if (enrol.matches() && session.getMethod() == NanoHTTPD.Method.POST)
            return enrol(session, enrol.group(1));
        Matcher m = UPLOAD.matcher(path);
        if (!m.matches())
            return null;
        // The session id is lower-cased for the stores and the cloud URLs; the student id keeps
        // the caller's case, is compared ignoring case below and is lower-cased only for
        // hasStudentCompleted.
        String sessionId = m.group(1).toLowerCase();
        String studentId = m.group(2);
        // A synchronous client: each post returns only after its handler has run, so failed[0]
        // already reflects every earlier post when it is read before the end post.
        SyncHttpClient client = new SyncHttpClient(false, 80, 443);
        client.addHeader("Authorization", "Bearer " + session.getHeaders().get("access_token"));
        client.addHeader("Origin", Utils.getOrigin());
        // A one-element array because the anonymous handler can only write to effectively final
        // locals; one handler serves every post, so a single failure marks the whole upload failed
        // while the later posts still go out.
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
                // The session's kept answers cover all its students; only this student's are
                // posted.
                if (!studentId.equalsIgnoreCase(a.getStudentId()))
                    continue;
                JSONObject json = new JSONObject().put("studentId", a.getStudentId()).put("questionId", a.getQuestionId())
                        .put("sessionId", a.getSessionId()).put("answerContent", a.getAnswerContent()).put("answerMedia", a.getAnswerMedia());
                // isCorrect is sent only when a correct value was kept, so an answer not yet
                // scored is posted without it.
                if (a.getCorrectValue() != null)
                    json.put("isCorrect", a.isCorrect());
                client.post(Utils.appContext, Utils.getServerUrl() + "/api/answer", new StringEntity(json.toString(), "UTF-8"), "application/json", handler);
            }
            for (AnswerHistoryItem h : new SessionCacheStore(Utils.appContext).getHistories(sessionId)) {
                // Histories without a content id are skipped, since the route needs one; the post
                // has no body because the path carries everything.
                if (studentId.equalsIgnoreCase(h.getStudentId()) && h.getContentId() != null)
                    client.post(Utils.appContext, Utils.getServerUrl() + String.format("/api/Session/%1$s/content/%2$s/student/%3$s/history",
                            h.getSessionId(), h.getContentId(), h.getStudentId()), null, "application/json", handler);
            }
            // The student's photos, documents and voice answers, kept with their files, go as the lesson screens hand them in online.
            for (SessionRecordingBase r : new SessionRecordingStore(Utils.appContext).getRecordings(studentId, sessionId)) {
                File file = AnswerController.file(r);
                String content = AnswerController.content(r);
                // valueOf throws for a type name the enum lacks; like any exception in these
                // loops, it stops the upload and marks it failed.
                EnumSessionRecordType type = EnumSessionRecordType.valueOf(r.getType());
                // Voice records post their content as a JSON string, wrapped in double quotes, to
                // the content's record route; photos and documents post a JSON object to addRecord
                // that carries the file's name.
                if (type == EnumSessionRecordType.Audio)
                    client.post(Utils.appContext, Utils.getServerUrl() + String.format("/api/Session/%1$s/content/%2$s/student/%3$s/record",
                            sessionId, r.getContentId(), studentId), new StringEntity("\"" + content + "\""), "application/json", handler);
                else
                    client.post(Utils.appContext, Utils.getServerUrl() + "/api/Session/addRecord", new StringEntity(new JSONObject().put("sessionId", sessionId)
                            .put("questionId", r.getContentId()).put("userId", studentId).put("type", type.name()).put("fileName", file.getName())
                            .put("content", content).toString(), "UTF-8"), "application/json", handler);
            }
            // A lesson finished offline ends in the cloud too, after its answers, as the lesson screens end it online.
            if (!failed[0] && new SessionService(Utils.appContext).hasStudentCompleted(sessionId, studentId.toLowerCase()))
                client.post(Utils.appContext, Utils.getServerUrl() + String.format("/api/session/%1$s/student/%2$s/end?status=IsFinished",
                        sessionId, studentId), null, "application/json", handler);
        } catch (Exception e) {
            // Posts sent before the exception stay sent; the remaining answers and records, and
            // the end post, are skipped.
            failed[0] = true;
        }
        // DateUpload is stamped only when nothing failed, so the sessions route shows an upload
        // date only after a complete upload.
        if (!failed[0])
            SessionController.update(sessionId, studentId, "DateUpload", new Date());
        return SessionController.result(!failed[0], "Upload failed");
    }

    private static NanoHTTPD.Response sessions(String studentId) {
        try {
            // Gson writes the SessionStudentBase rows as they are, one object per session of the
            // student; the id is lower-cased, as update() writes it.
            return SessionController.json(new Gson().toJson(DatabaseHelper.getInstance(Utils.appContext).getDao(SessionStudentBase.class)
                    .queryBuilder().where().eq("StudentId", new SelectArg(studentId.toLowerCase())).query()));
        } catch (Exception e) {
            return SessionController.result(false, e.getMessage());
        }
    }

    /** The session's students as the student tiles read them (UserProfile). */
    private static JsonArray sessionStudents(String sessionId) {
        JsonArray reply = new JsonArray();
        Session s = new SessionService(Utils.appContext).getSessionById(sessionId);
        for (SessionStudent ss : s == null ? new ArrayList<SessionStudent>() : s.getSessionStudents()) {
            Student student = s.GetStudentById(ss.getStudentId());
            UsersBase user = student == null ? null : student.getUserObj();
            // An unknown session gives an empty array rather than a 404, and a student with no
            // Student row, or with no user, is left out.
            if (user == null)
                continue;
            JsonObject tile = new JsonObject();
            tile.addProperty("userId", user.getId());
            // userId and studentId both carry the user's id, and photo is always empty here.
            tile.addProperty("studentId", user.getId());
            tile.addProperty("userName", user.getUserName());
            tile.addProperty("fullName", user.getFullName());
            tile.addProperty("photo", "");
            reply.add(tile);
        }
        return reply;
    }

    /** A new student of the school, kept as the downloads keep theirs, who may then log in offline. */
    private static NanoHTTPD.Response register(NanoHTTPD.IHTTPSession session) {
        try {
            JSONObject body = AccountController.body(session);
            // The user name is trimmed before the check and the save; the school id is used as
            // sent.
            String userName = body.optString("userName").trim(), schoolId = body.optString("schoolId");
            // The login is kept under the lower-cased name (AccountController.keep): a name taken in any letter case is taken.
            if (!AccountController.usersNamed(userName).isEmpty())
                return SessionController.result(false, "The user name " + userName + " is already taken.");
            // The new student's id is a random UUID; fullName is trimmed, so a first name of Ana
            // with no last name gives Ana, not Ana followed by a space.
            JSONObject user = new JSONObject().put("id", UUID.randomUUID().toString()).put("userName", userName)
                    .put("fullName", (body.optString("firstName") + " " + body.optString("lastName")).trim())
                    .put("schoolId", schoolId).put("roles", new JSONArray().put("student"));
            // A StudentResponse is built from JSON so that BeanConverter can make both the user
            // row and the student row from it.
            StudentResponse student = new Gson().fromJson(new JSONObject().put("userId", user.get("id"))
                    .put("loginName", userName).put("studentName", user.get("fullName")).toString(), StudentResponse.class);
            new SessionTeacherStore(Utils.appContext).save(BeanConverter.toStudentUser(student, schoolId));
            new SessionResultStore(Utils.appContext).save(BeanConverter.toStudent(student, schoolId));
            // The local login is kept last, after both rows are saved, with the password as sent.
            AccountController.keep(userName, body.optString("password"), user);
            return SessionController.json(new JSONObject().put("studentId", user.get("id")).toString());
        } catch (Exception e) {
            return SessionController.result(false, e.getMessage());
        }
    }

    private static NanoHTTPD.Response enrol(NanoHTTPD.IHTTPSession session, String sessionId) {
        try {
            // The body is a JSON array of student ids; for example, ["a","b"] adds two students.
            JSONArray ids = new JSONArray(AccountController.postData(session));
            for (int i = 0; i < ids.length(); i++)
                new SessionAssignmentStore(Utils.appContext).addStudentToSession(sessionId.toLowerCase(), ids.getString(i));
            return SessionController.json("true");
        } catch (Exception e) {
            return SessionController.result(false, e.getMessage());
        }
    }
}
