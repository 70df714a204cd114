package com.vallevel.standard.service.controller.api;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.j256.ormlite.stmt.SelectArg;
import com.jaltedor.service.download.DatabaseHelper;
import com.jaltedor.service.download.SessionRecordingStore;
import com.vallevel.standard.service.common.Utils;
import com.vallevel.standard.service.controller.Controller;
import com.vallevel.standard.service.database.bean.AnswerBase;
import com.vallevel.standard.service.database.bean.Question;
import com.vallevel.standard.service.database.bean.SessionRecordingBase;
import com.vallevel.standard.service.database.enums.EnumType.EnumSessionRecordType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import fi.iki.elonen.NanoHTTPD;

/**
 * POST api/answer ({studentId, questionId, sessionId, answerContent|answerMedia, isCorrect}): an
 * answer given offline, kept in the local database until it is uploaded; the reply is the answer
 * as the session screen reads it (AnswerData).
 * POST api/Session/addRecord ({sessionId, questionId, userId, type Image|Documentation, fileName,
 * content Base64}): a photo or document answer, its file kept with its SessionRecording row; the
 * reply is the record (RecordItem). POST api/Session/{sid}/content/{qid}/student/{uid}/record
 * ("Base64"): a voice answer, kept the same way; the reply is its path.
 * POST api/Session/record/{id}/delete: the caller's own record leaves the device with its file, as
 * the cloud deletes it; the reply is true.
 */
public class AnswerController implements Controller {
    private static final Gson GSON = new Gson();
    private static final Pattern VOICE = Pattern.compile("api/Session/([^/]+)/content/([^/]+)/student/([^/]+)/record", Pattern.CASE_INSENSITIVE);
    private static final Pattern DELETE = Pattern.compile("api/Session/record/([^/]+)/delete", Pattern.CASE_INSENSITIVE);

    @Override
    public NanoHTTPD.Response serve(NanoHTTPD.IHTTPSession session, String path) {
        if (session.getMethod() != NanoHTTPD.Method.POST)
            return null;
        if ("api/Session/addRecord".equalsIgnoreCase(path))
            return addRecord(session);
        Matcher voice = VOICE.matcher(path);
        if (voice.matches())
            return voice(session, voice.group(1), voice.group(2), voice.group(3));
        Matcher delete = DELETE.matcher(path);
        if (delete.matches())
            return delete(AccountController.userOf(session), delete.group(1));
        if (!"api/answer".equalsIgnoreCase(path))
            return null;
        try {
            JsonObject body = JsonParser.parseString(AccountController.postData(session)).getAsJsonObject();
            for (String id : new String[]{"sessionId", "questionId", "studentId"})
                body.addProperty(id, body.get(id).getAsString().toLowerCase());
            body.addProperty("id", UUID.randomUUID().toString());
            body.add("dateAdded", GSON.toJsonTree(new Date()));
            AnswerBase answer = GSON.fromJson(body, AnswerBase.class);
            DatabaseHelper.getInstance(Utils.appContext).getDao(AnswerBase.class).create(answer);
            // The Zoom screen reads the answered question's type from the reply (AnswerData.questionType).
            JsonObject reply = toJson(answer);
            reply.addProperty("questionType", QuestionController.typeName(Question.findById(answer.getQuestionId())));
            return SessionController.json(reply.toString());
        } catch (Exception e) {
            return SessionController.result(false, e.getMessage());
        }
    }

    private static NanoHTTPD.Response addRecord(NanoHTTPD.IHTTPSession session) {
        try {
            JsonObject body = JsonParser.parseString(AccountController.postData(session)).getAsJsonObject();
            String type = body.get("type").getAsString();
            String fileName = body.has("fileName") ? body.get("fileName").getAsString() : "";
            String extension = "Image".equals(type) ? ".jpg" : fileName.lastIndexOf('.') < 0 ? "" : fileName.substring(fileName.lastIndexOf('.'));
            JsonObject item = new JsonObject();
            item.addProperty("id", keepRecord(body.get("sessionId").getAsString(), body.get("questionId").getAsString(),
                    body.get("userId").getAsString(), EnumSessionRecordType.valueOf(type), extension, body.get("content").getAsString()));
            item.addProperty("path", recordPath(item.get("id").getAsString(), extension));
            item.addProperty("fileName", fileName);
            item.addProperty("content", body.get("content").getAsString());
            return SessionController.json(item.toString());
        } catch (Exception e) {
            return SessionController.result(false, e.getMessage());
        }
    }

    private static NanoHTTPD.Response voice(NanoHTTPD.IHTTPSession session, String sessionId, String questionId, String userId) {
        try {
            String content = AccountController.postData(session).trim().replaceAll("^\"|\"$", "");
            String id = keepRecord(sessionId, questionId, userId, EnumSessionRecordType.Audio, ".m4a", content);
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/plain", recordPath(id, ".m4a"));
        } catch (Exception e) {
            return SessionController.result(false, e.getMessage());
        }
    }

    private static NanoHTTPD.Response delete(String userId, String id) {
        try {
            SessionRecordingBase record = DatabaseHelper.getInstance(Utils.appContext).getDao(SessionRecordingBase.class).queryBuilder().where()
                    .eq("Id", new SelectArg(id.toLowerCase())).and().eq("StudentId", new SelectArg(String.valueOf(userId).toLowerCase())).queryForFirst();
            if (record == null)
                return SessionController.result(false, "Record not found");
            file(record).delete();
            new SessionRecordingStore(Utils.appContext).deleteRecording(record.getId());
            return SessionController.result(true, null);
        } catch (Exception e) {
            return SessionController.result(false, e.getMessage());
        }
    }

    /** Writes the record's file where the session's recordings are kept and adds its SessionRecording row; its id. */
    private static String keepRecord(String sessionId, String questionId, String userId, EnumSessionRecordType type, String extension, String content) throws Exception {
        String id = UUID.randomUUID().toString();
        File file = new File(Utils.getRecordingFilePath(id, extension));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(Base64.decode(content, Base64.DEFAULT));
        }
        JsonObject row = new JsonObject();
        row.addProperty("id", id);
        row.addProperty("sessionId", sessionId.toLowerCase());
        row.addProperty("contentId", questionId.toLowerCase());
        row.addProperty("studentId", userId.toLowerCase());
        row.addProperty("type", type.value);
        row.addProperty("fileExtension", extension);
        row.add("dateAdded", GSON.toJsonTree(new Date()));
        DatabaseHelper.getInstance(Utils.appContext).getDao(SessionRecordingBase.class).create(GSON.fromJson(row, SessionRecordingBase.class));
        return id;
    }

    /** Where the local server serves a record's file (the recordings folder of the download root). */
    static String recordPath(String id, String extension) {
        return "recordings/" + id + extension;
    }

    /** A kept record's file in Base64, as a record item carries it (content) and the upload sends it. */
    static String content(SessionRecordingBase record) throws IOException {
        return Base64.encodeToString(Utils.readBytes(file(record)), Base64.NO_WRAP);
    }

    /** A kept record's file; its name (the record's id and extension) is the one the record goes by, on the device and in the upload. */
    static File file(SessionRecordingBase record) {
        return new File(Utils.getRecordingFilePath(record.getId(), record.getFileExtension()));
    }

    /** A kept answer as the app reads it (AnswerData). */
    static JsonObject toJson(AnswerBase answer) {
        JsonObject json = new JsonObject();
        json.addProperty("questionId", answer.getQuestionId());
        json.addProperty("answerContent", answer.getAnswerContent());
        json.addProperty("answerMedia", answer.getAnswerMedia());
        if (answer.getCorrectValue() != null)
            json.addProperty("isCorrect", answer.getCorrectValue());
        return json;
    }
}
