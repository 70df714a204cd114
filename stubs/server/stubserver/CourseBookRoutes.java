package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static stubserver.StubServer.str;

/**
 * Replacement server part: course books, collections, tags and lessons. A book of the
 * seed's "courseBooks" lists its school, owner, tag ids, the students it is assigned to, the
 * teachers who assigned it and its lessons; a lesson names the session ("sessions") it opens.
 */
final class CourseBookRoutes {
    private final StubServer server;

    CourseBookRoutes(StubServer server) {
        this.server = server;
        server.route("GET", "api/coursebook/student/([^/]+)", this::studentBooks);
        server.route("GET", "api/coursebook/paging", this::teacherBooks);
        server.route("GET", "api/tag/paging", this::tags);
        server.route("GET", "api/coursebook/([^/]+)/lesson/([^/]+)/ownerId/([^/]+)", this::lessonSession);
        server.route("GET", "api/coursebook/([^/]+)", this::courseBook);
        server.mergeSeed("coursebooks.json");
    }

    /** GET api/coursebook/student/{userId}: the books assigned to that student in the caller's school. */
    private Object studentBooks(StubServer.Request r) {
        StubServer.Login login = server.requireLogin(r);
        if (!login.userId.equalsIgnoreCase(r.group(1))) {
            throw new StubServer.ApiError(403, 403, "Only the student may list the student's books.");
        }
        JsonArray reply = new JsonArray();
        for (JsonObject book : books(login.schoolId)) {
            if (contains(book.getAsJsonArray("students"), login.userId)) {
                reply.add(summary(book, "assigned"));
            }
        }
        return reply;
    }

    /**
     * GET api/coursebook/paging (teachers): every book of the school, "assigned" where the caller
     * is one of its teachers.
     */
    private Object teacherBooks(StubServer.Request r) {
        StubServer.Login login = server.requireLogin(r);
        if (!hasRole(login, "teacher")) {
            throw new StubServer.ApiError(403, 403, "Only teachers may page the school's books.");
        }
        JsonArray items = new JsonArray();
        for (JsonObject book : books(login.schoolId)) {
            items.add(summary(book, contains(book.getAsJsonArray("teachers"), login.userId) ? "assigned" : "available"));
        }
        JsonObject reply = new JsonObject();
        reply.add("items", items);
        reply.addProperty("count", items.size());
        return reply;
    }

    /** GET api/tag/paging?$filter=Type eq 'X': the school's tags of type X (all without a filter). */
    private Object tags(StubServer.Request r) {
        StubServer.Login login = server.requireLogin(r);
        String filter = r.query.getOrDefault("$filter", "");
        int quote = filter.indexOf('\'');
        String type = quote < 0 ? "" : filter.substring(quote + 1, filter.lastIndexOf('\''));
        JsonArray items = new JsonArray();
        for (JsonElement e : server.seed.getAsJsonArray("tags")) {
            JsonObject tag = e.getAsJsonObject();
            if (str(tag, "schoolId").equalsIgnoreCase(login.schoolId) && (type.isEmpty() || type.equalsIgnoreCase(str(tag, "type")))) {
                items.add(tag);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("items", items);
        reply.addProperty("count", items.size());
        return reply;
    }

    /** GET api/coursebook/{id}?owner={ownerId}: the book with its lessons, for a reader of it. */
    private Object courseBook(StubServer.Request r) {
        StubServer.Login login = server.requireLogin(r);
        JsonObject book = readable(login, r.group(1));
        JsonObject reply = summary(book, "assigned");
        JsonArray lessons = new JsonArray();
        for (JsonElement e : book.getAsJsonArray("lessons")) {
            JsonObject lesson = e.getAsJsonObject().deepCopy();
            lesson.remove("sessionId");
            lessons.add(lesson);
        }
        reply.add("lessons", lessons);
        return reply;
    }

    /** GET api/coursebook/{id}/lesson/{lessonId}/ownerId/{ownerId}: the session of that lesson. */
    private Object lessonSession(StubServer.Request r) {
        StubServer.Login login = server.requireLogin(r);
        JsonObject book = readable(login, r.group(1));
        for (JsonElement e : book.getAsJsonArray("lessons")) {
            if (str(e.getAsJsonObject(), "id").equalsIgnoreCase(r.group(2))) {
                String sessionId = str(e.getAsJsonObject(), "sessionId");
                for (JsonElement s : server.seed.getAsJsonArray("sessions")) {
                    if (str(s.getAsJsonObject(), "id").equalsIgnoreCase(sessionId)) {
                        return s;
                    }
                }
                throw new StubServer.ApiError(404, 404, "The lesson has no session yet.");
            }
        }
        throw new StubServer.ApiError(404, 404, "Lesson not found.");
    }

    /** The book, when the caller is one of its students or a teacher of its school. */
    private JsonObject readable(StubServer.Login login, String id) {
        for (JsonObject book : books(login.schoolId)) {
            if (str(book, "id").equalsIgnoreCase(id)) {
                if (contains(book.getAsJsonArray("students"), login.userId) || hasRole(login, "teacher")) {
                    return book;
                }
                throw new StubServer.ApiError(403, 403, "This course book is not assigned to you.");
            }
        }
        throw new StubServer.ApiError(404, 404, "Course book not found.");
    }

    private java.util.List<JsonObject> books(String schoolId) {
        java.util.List<JsonObject> list = new java.util.ArrayList<>();
        for (JsonElement e : server.seed.getAsJsonArray("courseBooks")) {
            if (str(e.getAsJsonObject(), "schoolId").equalsIgnoreCase(schoolId)) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    /** A book as CourseBookSimpleResponse reads it: its tag ids expanded to the tags (EQL) and as they are (the service program). */
    private JsonObject summary(JsonObject book, String status) {
        JsonObject item = new JsonObject();
        for (String key : new String[]{"id", "ownerId", "title", "subTitle", "author", "description", "image", "logoMark", "dateUpdated"}) {
            if (book.has(key)) {
                item.add(key, book.get(key));
            }
        }
        item.addProperty("status", status);
        JsonArray tags = new JsonArray();
        for (JsonElement id : book.getAsJsonArray("tags")) {
            for (JsonElement tag : server.seed.getAsJsonArray("tags")) {
                if (str(tag.getAsJsonObject(), "id").equalsIgnoreCase(id.getAsString())) {
                    tags.add(tag);
                }
            }
        }
        item.add("tags", tags);
        item.add("tagIds", book.get("tags"));
        return item;
    }

    private static boolean hasRole(StubServer.Login login, String role) {
        return contains(login.roles, role);
    }

    private static boolean contains(JsonArray array, String value) {
        if (array != null) {
            for (JsonElement e : array) {
                if (e.getAsString().equalsIgnoreCase(value)) {
                    return true;
                }
            }
        }
        return false;
    }
}
