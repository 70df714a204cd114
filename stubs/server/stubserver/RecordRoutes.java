package stubserver;

import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Replacement server part: a question's attachments (photos and documents, api/Session/addRecord)
 * and voice answers, kept in memory; their files are served back and the owner can delete them.
 */
final class RecordRoutes {
    private final StubServer server;
    /** Record id -> {id, sessionId, questionId, userId, type, fileName, content (Base64)}. */
    final Map<String, JsonObject> records = new ConcurrentHashMap<>();

    RecordRoutes(StubServer server) {
        this.server = server;
        server.route("POST", "api/Session/addRecord", this::addRecord);
        server.route("POST", "api/Session/record/([^/]+)/delete", this::delete);
        server.route("GET", "api/Session/record/([^/]+)/file", this::file);
        server.route("POST", "api/Session/([^/]+)/content/([^/]+)/student/([^/]+)/record", this::voice);
    }

    /** POST api/Session/addRecord, QuestionResult {sessionId, questionId, userId, type, fileName?, content}: a RecordItem. */
    private Object addRecord(StubServer.Request r) {
        StubServer.Login login = server.requireLogin(r);
        JsonObject body = r.json();
        String type = StubServer.str(body, "type");
        if (!type.equals("Image") && !type.equals("Documentation")) {
            throw new StubServer.ApiError(400, 400, "Unknown record type " + type);
        }
        JsonObject record = store(login, StubServer.str(body, "userId"), StubServer.str(body, "sessionId"),
                StubServer.str(body, "questionId"), type, StubServer.str(body, "content"));
        record.addProperty("fileName", StubServer.str(body, "fileName"));
        return item(record);
    }

    /** POST api/Session/{sid}/content/{qid}/student/{uid}/record, body "Base64 audio": the record's path as text. */
    private Object voice(StubServer.Request r) {
        StubServer.Login login = server.requireLogin(r);
        String content = r.body.trim().replaceAll("^\"|\"$", "");
        JsonObject record = store(login, r.group(3), r.group(1), r.group(2), "Audio", content);
        return new StubServer.Raw("text/plain", StubServer.str(item(record), "path"));
    }

    private JsonObject store(StubServer.Login login, String userId, String sessionId, String questionId, String type, String content) {
        if (!login.userId.equalsIgnoreCase(userId)) {
            throw new StubServer.ApiError(403, 403, "Records are added by their student only");
        }
        if (content.isEmpty()) {
            throw new StubServer.ApiError(400, 400, "The record is empty");
        }
        try {
            Base64.getMimeDecoder().decode(content);
        } catch (IllegalArgumentException e) {
            throw new StubServer.ApiError(400, 400, "The record is not Base64");
        }
        JsonObject record = new JsonObject();
        record.addProperty("id", UUID.randomUUID().toString());
        record.addProperty("sessionId", sessionId);
        record.addProperty("questionId", questionId);
        record.addProperty("userId", login.userId);
        record.addProperty("type", type);
        record.addProperty("content", content);
        records.put(StubServer.str(record, "id"), record);
        return record;
    }

    /** Whether the user has a record kept on the question: the hand-in of a question answered by a photo, document or voice record. */
    boolean recorded(String questionId, String userId) {
        return records.values().stream().anyMatch(record -> StubServer.str(record, "questionId").equalsIgnoreCase(questionId)
                && StubServer.str(record, "userId").equalsIgnoreCase(userId));
    }

    static JsonObject item(JsonObject record) {
        JsonObject item = new JsonObject();
        item.addProperty("id", StubServer.str(record, "id"));
        item.addProperty("path", "api/Session/record/" + StubServer.str(record, "id") + "/file?type=" + StubServer.str(record, "type"));
        item.addProperty("fileName", StubServer.str(record, "fileName"));
        item.addProperty("content", StubServer.str(record, "content"));
        return item;
    }

    private JsonObject owned(StubServer.Request r) {
        StubServer.Login login = server.requireLogin(r);
        JsonObject record = records.get(r.group(1));
        if (record == null || !StubServer.str(record, "userId").equalsIgnoreCase(login.userId)) {
            throw new StubServer.ApiError(404, 404, "Record not found");
        }
        return record;
    }

    /** POST api/Session/record/{id}/delete: the student's own record goes. */
    private Object delete(StubServer.Request r) {
        records.remove(StubServer.str(owned(r), "id"));
        return true;
    }

    /**
     * GET api/Session/record/{id}/file: the stored bytes, served without a login, as the local service serves its
     * record files: the app's image loader, which shows a kept photo from this address, sends no cookie or token.
     */
    private Object file(StubServer.Request r) {
        JsonObject record = records.get(r.group(1));
        if (record == null) {
            throw new StubServer.ApiError(404, 404, "Record not found");
        }
        String type = StubServer.str(record, "type");
        return new StubServer.Raw(type.equals("Image") ? "image/jpeg" : type.equals("Audio") ? "audio/amr" : "application/octet-stream",
                Base64.getMimeDecoder().decode(StubServer.str(record, "content")));
    }
}
