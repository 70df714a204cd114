package com.vallevel.standard.service.controller.api;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jaltedor.service.download.DatabaseHelper;
import com.vallevel.standard.service.common.Utils;
import com.vallevel.standard.service.controller.Controller;
import com.vallevel.standard.service.database.bean.AnswerBase;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import fi.iki.elonen.NanoHTTPD;

/**
 * POST api/answer ({studentId, questionId, sessionId, answerContent|answerMedia, isCorrect}): an
 * answer given offline, kept in the local database until it is uploaded; the reply is the answer
 * as the session screen reads it (AnswerData).
 */
public class AnswerController implements Controller {
    private static final Gson GSON = new Gson();

    @Override
    public NanoHTTPD.Response serve(NanoHTTPD.IHTTPSession session, String path) {
        if (!"api/answer".equalsIgnoreCase(path) || session.getMethod() != NanoHTTPD.Method.POST)
            return null;
        try {
            Map<String, String> files = new HashMap<String, String>();
            session.parseBody(files);
            JsonObject body = JsonParser.parseString(files.get("postData")).getAsJsonObject();
            for (String id : new String[]{"sessionId", "questionId", "studentId"})
                body.addProperty(id, body.get(id).getAsString().toLowerCase());
            body.addProperty("id", UUID.randomUUID().toString());
            body.add("dateAdded", GSON.toJsonTree(new Date()));
            AnswerBase answer = GSON.fromJson(body, AnswerBase.class);
            DatabaseHelper.getInstance(Utils.appContext).getDao(AnswerBase.class).create(answer);
            return SessionController.json(toJson(answer).toString());
        } catch (Exception e) {
            return SessionController.result(false, e.getMessage());
        }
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
