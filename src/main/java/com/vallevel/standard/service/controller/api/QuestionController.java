package com.vallevel.standard.service.controller.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jaltedor.service.download.SessionRecordingStore;
import com.jaltedor.service.download.SessionService;
import com.vallevel.standard.service.common.Utils;
import com.vallevel.standard.service.controller.Controller;
import com.vallevel.standard.service.database.bean.AnswerBase;
import com.vallevel.standard.service.database.bean.Question;
import com.vallevel.standard.service.database.bean.Session;
import com.vallevel.standard.service.database.bean.SessionRecordingBase;
import com.vallevel.standard.service.database.enums.EnumType.EnumQuestionType;
import com.vallevel.standard.service.database.enums.EnumType.EnumSessionRecordType;

import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import fi.iki.elonen.NanoHTTPD;

/**
 * api/app/session/{id}/Contents: the downloaded session's questions as the session screen reads
 * them (Question2), each with its record type (the answer tool the screen shows), the caller's
 * latest answer kept in the local database and the caller's records: photos and documents
 * (records, each with its file's name and content as the cloud's), the voice answer (recordPath).
 */
public class QuestionController implements Controller {
    private static final Pattern CONTENTS = Pattern.compile("api/app/session/([^/]+)/Contents", Pattern.CASE_INSENSITIVE);

    @Override
    public NanoHTTPD.Response serve(NanoHTTPD.IHTTPSession session, String path) {
        Matcher m = CONTENTS.matcher(path);
        if (!m.matches())
            return null;
        Session s = new SessionService(Utils.appContext).getSessionById(m.group(1));
        if (s == null)
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, "application/json", "{\"message\":\"Session not found\"}");
        String userId = AccountController.userOf(session);
        List<AnswerBase> answers = Question.getAnswerLatestList(s.getId(), null);
        List<SessionRecordingBase> recordings = new SessionRecordingStore(Utils.appContext).getRecordings(userId, s.getId());
        JsonArray reply = new JsonArray();
        for (Question q : s.GetAllContent()) {
            JsonObject item = new JsonObject();
            item.addProperty("id", q.getId());
            item.addProperty("title", q.getTitle());
            item.addProperty("questionTypeId", typeName(q));
            item.addProperty("recordType", q.getRecordType());
            List<AnswerBase> mine = q.GetAnswerOfStudent(answers, s.getId(), userId);
            item.addProperty("isAnswered", !mine.isEmpty());
            if (!mine.isEmpty())
                item.add("studentAnswer", AnswerController.toJson(mine.get(0)));
            JsonArray records = new JsonArray();
            for (SessionRecordingBase r : recordings) {
                if (!q.getId().equalsIgnoreCase(r.getContentId()))
                    continue;
                // A question handed in by a record (photo, document, voice) is answered by it.
                item.addProperty("isAnswered", true);
                JsonObject record = new JsonObject();
                record.addProperty("id", r.getId());
                record.addProperty("path", AnswerController.recordPath(r.getId(), r.getFileExtension()));
                record.addProperty("fileName", AnswerController.file(r).getName());
                if (r.getType() == EnumSessionRecordType.Audio.value)
                    item.add("recordPath", record.get("path"));
                else {
                    try {
                        record.addProperty("content", AnswerController.content(r));
                    } catch (IOException e) {
                        // A file that can't be read leaves its slot empty.
                        record.addProperty("content", "");
                    }
                    records.add(record);
                }
            }
            item.add("records", records);
            reply.add(item);
        }
        return SessionController.json(reply.toString());
    }

    /** The screens read a question's type by its name (SingleChoice, PaintIn…), as the cloud sends it. */
    static String typeName(Question q) {
        EnumQuestionType type = EnumQuestionType.valueOf(q.getQuestionTypeId());
        return type == null ? String.valueOf(q.getQuestionTypeId()) : type.name();
    }
}
