/*
 * Registers GET routes on the given StubServer when constructed, after merging servicecloud.json
 * into its seed, and answers them from that seed's users, schools, course books, sessions and
 * tags, or from classpath resources under /stubserver/svcfiles/. The two download routes first let
 * through a listed student of the book or session, else require the login to be the owner (403
 * otherwise), and then both call common to add the school, students, colour profiles, culture
 * labels and files. svcfiles/service.apk is served without a login, while other file fetches need
 * one and first acquire server.filesHeld when it is set. Seed lookups compare ids
 * case-insensitively and give a 404 ApiError when nothing matches.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

/**
 * Replacement server part: the cloud side of the service program: ping, the teacher,
 * the teacher's course books and collections, and the download replies of a lesson or a session
 * with their files (served from svcfiles/). Calls carry the login token as Bearer, files as
 * signature; the published service build (svcfiles/service.apk) is served to anyone.
 */
final class ServiceCloudRoutes {
    /** A session's kinds: the field, then its names in the order of the service's numbers (from 1). */
    static final String[][] KINDS = {{"status", "Active", "Completed"}, {"type", "Interactive", "SelfPaced"}, {"groupType", "StudentGroup", "Class", "ClassGroup"}, {"sessionVisibility", "Private", "AllowReg"}};
    private final StubServer server;

    ServiceCloudRoutes(StubServer server) {
        this.server = server;
        server.mergeSeed("servicecloud.json");
        server.route("GET", "api/app/ping", r -> true);
        server.route("GET", "api/teacher/([^/]+)", this::teacher);
        server.route("GET", "api/coursebook/([^/]+)/owner/([^/]+)/download", this::courseBookDownload);
        server.route("GET", "api/Session/download/([^/]+)", this::sessionDownload);
        server.route("GET", "svcfiles/(service\\.apk)", r -> svcfile(r.group(1)));
        server.route("GET", "svcfiles/(.+)", this::file);
    }

    /** GET api/teacher/{id}: TeacherInfo of a user who teaches somewhere; 404 for anyone else. */
    private Object teacher(StubServer.Request r) {
        server.requireLogin(r);
        for (JsonElement e : server.seed.getAsJsonArray("users")) {
            JsonObject user = e.getAsJsonObject();
            for (JsonElement m : user.getAsJsonArray("schools")) {
                JsonObject school = m.getAsJsonObject();
                if (StubServer.str(user, "id").equalsIgnoreCase(r.group(1)) && school.getAsJsonArray("roles").toString().contains("\"teacher\"")) {
                    JsonObject t = new JsonObject();
                    t.addProperty("userId", StubServer.str(user, "id"));
                    t.addProperty("userName", StubServer.str(user, "userName"));
                    t.addProperty("loginName", StubServer.str(user, "userName"));
                    t.addProperty("personName", StubServer.str(user, "fullName"));
                    t.addProperty("schoolId", StubServer.str(school, "schoolId"));
                    t.addProperty("schoolName", StubServer.str(server.school(StubServer.str(school, "schoolId")), "name"));
                    return t;
                }
            }
        }
        throw new StubServer.ApiError(404, 404, "Teacher not found");
    }






    /**
     * GET api/coursebook/{id}/owner/{teacherId}/download?lessonId=: for its owner or a student it is
     * assigned to, the book, the sessions of the lesson (of every lesson without one) with their
     * questions, the students and the files.
     */
    private Object courseBookDownload(StubServer.Request r) {
        JsonObject book = book(r.group(1), r.group(2));
        if (!book.has("students") || !book.getAsJsonArray("students").contains(new com.google.gson.JsonPrimitive(server.requireLogin(r).userId))) {
            owner(r, r.group(2));
        }
        String lessonId = r.query.getOrDefault("lessonid", "");
        JsonArray sessions = new JsonArray();
        JsonObject reply = new JsonObject();
        JsonObject files = new JsonObject();
        JsonArray studentIds = new JsonArray();
        for (JsonElement l : book.getAsJsonArray("lessons")) {
            String id = StubServer.str(l.getAsJsonObject(), "id");
            if (lessonId.isEmpty() || lessonId.equalsIgnoreCase(id)) {
                JsonObject session = sessionOfLesson(id);
                JsonObject entry = new JsonObject();
                entry.add("session", session);
                entry.add("questions", questions(session));
                JsonObject lesson = new JsonObject();
                lesson.addProperty("id", id);
                lesson.addProperty("name", StubServer.str(l.getAsJsonObject(), "title"));
                entry.add("lesson", lesson);
                sessions.add(entry);
                session.getAsJsonObject("files").entrySet().forEach(f -> files.add(f.getKey(), f.getValue()));
                studentIds.addAll(session.getAsJsonArray("studentIds"));
            }
        }
        JsonObject courseBook = book.deepCopy();
        courseBook.addProperty("name", StubServer.str(book, "title"));
        courseBook.remove("teachers");
        JsonArray tags = new JsonArray();
        for (JsonElement tag : server.seed.getAsJsonArray("tags")) {
            if (book.getAsJsonArray("tags").contains(tag.getAsJsonObject().get("id"))) {
                tags.add(tag);
            }
        }
        courseBook.add("tags", tags);
        courseBook.add("tagIds", book.get("tags"));
        for (JsonElement l : courseBook.getAsJsonArray("lessons")) {
            l.getAsJsonObject().addProperty("name", StubServer.str(l.getAsJsonObject(), "title"));
        }
        reply.add("courseBook", courseBook);
        reply.add("sessions", sessions);
        common(reply, StubServer.str(book, "schoolId"), studentIds, files);
        return reply;
    }

    /**
     * GET api/Session/download/{id}: the session, its questions, students and files, for its
     * owner or one of its students; the session's kinds as the service's numbers.
     */
    private Object sessionDownload(StubServer.Request r) {
        JsonObject session = session(r.group(1)).deepCopy();
        if (!session.getAsJsonArray("studentIds").contains(new com.google.gson.JsonPrimitive(server.requireLogin(r).userId))) {
            owner(r, StubServer.str(session, "ownerId"));
        }
        for (String[] kind : KINDS) {
            for (int i = 1; i < kind.length; i++) {
                if (kind[i].equalsIgnoreCase(StubServer.str(session, kind[0]))) {
                    session.addProperty(kind[0], i);
                }
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("session", session);
        reply.add("questions", questions(session));
        common(reply, StubServer.str(session, "schoolId"), session.getAsJsonArray("studentIds"), session.getAsJsonObject("files"));
        return reply;
    }

    /** A session's questions as a download sends them (QuestionResponse): the seed's correctAnswer as answerKey. */
    private static JsonArray questions(JsonObject session) {
        JsonArray questions = session.getAsJsonArray("questions").deepCopy();
        for (JsonElement q : questions) {
            JsonElement key = q.getAsJsonObject().remove("correctAnswer");
            if (key != null) {
                q.getAsJsonObject().add("answerKey", key);
            }
        }
        return questions;
    }

    /** GET svcfiles/{path}?signature={token}: a file of a download. */
    private Object file(StubServer.Request r) {
        server.requireLogin(r);
        java.util.concurrent.Semaphore held = server.filesHeld;
        try {
            if (held != null) {
                held.acquire();
            }
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        return svcfile(r.group(1));
    }

    /** A file of svcfiles/ (the published build, which the update fetches with no login, too). */
    private static Object svcfile(String path) {
        try (InputStream in = ServiceCloudRoutes.class.getResourceAsStream("/stubserver/svcfiles/" + path)) {
            if (in == null) {
                throw new StubServer.ApiError(404, 404, "File not found");
            }
            return new StubServer.Raw("application/octet-stream", in.readAllBytes());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void owner(StubServer.Request r, String teacherId) {
        if (!server.requireLogin(r).userId.equalsIgnoreCase(teacherId)) {
            throw new StubServer.ApiError(403, 403, "Not the owner");
        }
    }

    private void common(JsonObject reply, String schoolId, JsonArray studentIds, JsonObject files) {
        JsonObject seedSchool = server.school(schoolId);
        JsonObject school = new JsonObject();
        school.addProperty("id", schoolId);
        school.addProperty("schoolId", schoolId);
        school.addProperty("name", StubServer.str(seedSchool, "name"));
        school.addProperty("schoolName", StubServer.str(seedSchool, "name"));
        school.addProperty("sdkKey", StubServer.str(seedSchool.getAsJsonObject("settings"), "sdkKey"));
        school.addProperty("sdkSecret", StubServer.str(seedSchool.getAsJsonObject("settings"), "sdkSecret"));
        reply.add("school", school);
        JsonArray students = new JsonArray();
        for (JsonElement id : studentIds) {
            for (JsonElement e : server.seed.getAsJsonArray("users")) {
                JsonObject user = e.getAsJsonObject();
                if (StubServer.str(user, "id").equalsIgnoreCase(id.getAsString())) {
                    JsonObject s = new JsonObject();
                    s.addProperty("userId", StubServer.str(user, "id"));
                    s.addProperty("loginName", StubServer.str(user, "userName"));
                    s.addProperty("studentName", StubServer.str(user, "fullName"));
                    students.add(s);
                }
            }
        }
        reply.add("students", students);
        reply.add("profiles", StubServer.colorProfiles(seedSchool, null));
        JsonArray culture = new JsonArray();
        JsonObject labels = seedSchool.getAsJsonObject("labels");
        for (String group : labels == null ? new java.util.HashSet<String>() : labels.keySet()) {
            JsonObject texts = new JsonObject();
            texts.addProperty("culture", group);
            texts.add("items", labels.get(group));
            culture.add(texts);
        }
        reply.add("culture", culture);
        reply.add("files", files);
    }

    private JsonObject book(String id, String ownerId) {
        for (JsonElement e : server.seed.getAsJsonArray("courseBooks")) {
            JsonObject book = e.getAsJsonObject();
            if (StubServer.str(book, "id").equalsIgnoreCase(id) && StubServer.str(book, "ownerId").equalsIgnoreCase(ownerId)) {
                return book;
            }
        }
        throw new StubServer.ApiError(404, 404, "Course book not found");
    }

    private JsonObject sessionOfLesson(String lessonId) {
        for (JsonElement e : server.seed.getAsJsonArray("sessions")) {
            JsonObject deck = e.getAsJsonObject().getAsJsonObject("deck");
            if (deck != null && StubServer.str(deck, "id").equalsIgnoreCase(lessonId)) {
                return e.getAsJsonObject();
            }
        }
        throw new StubServer.ApiError(404, 404, "Lesson not found");
    }

    private JsonObject session(String id) {
        for (JsonElement e : server.seed.getAsJsonArray("sessions")) {
            if (StubServer.str(e.getAsJsonObject(), "id").equalsIgnoreCase(id)) {
                return e.getAsJsonObject();
            }
        }
        throw new StubServer.ApiError(404, 404, "Session not found");
    }
}
