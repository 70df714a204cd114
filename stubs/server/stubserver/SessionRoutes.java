package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubserver.StubServer.str;

/** Replacement server part: session lists by role and tag, paging, likes, unread files, home and report pages. */
final class SessionRoutes {
    private final StubServer server;

    SessionRoutes(StubServer server) {
        this.server = server;
        server.mergeSeed("sessions.json");
        server.route("GET", "api/session/student/([^/]+)", r -> sessions(r, r.group(1), null));
        server.route("GET", "api/session/school/([^/]+)/student/([^/]+)/tag/([^/]+)", this::taggedSessions);
        server.route("GET", "api/session/type/public", this::publicSessions);
        server.route("GET", "api/session/option/([^/]+)/paging", this::ownSessions);
        server.route("GET", "api/like", this::likes);
        server.route("POST", "api/like", this::like);
        server.route("GET", "files/other/schoolhomepagecontent\\.html", this::homePage);
    }

    private JsonArray seedList(String name) {
        JsonArray list = server.seed.getAsJsonArray(name);
        return list == null ? new JsonArray() : list;
    }

    /**
     * A session as the app reads it (Session2), without the server's own student and tag lists; its deck
     * (the contents the row's percent divides by) and processing: how many of them the student has done.
     */
    private JsonObject sessionJson(JsonObject session, String studentId) {
        JsonObject copy = session.deepCopy();
        copy.remove("studentIds");
        copy.remove("tags");
        copy.add("deck", server.contents.deck(copy));
        copy.addProperty("processing", server.contents.done(copy, studentId));
        return copy;
    }

    private static boolean contains(JsonArray list, String value) {
        if (list != null) {
            for (JsonElement e : list) {
                if (e.getAsString().equalsIgnoreCase(value)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** GET api/session/student/{studentId}: the student's sessions in the caller's school (a tag narrows them). */
    private Object sessions(StubServer.Request r, String studentId, String tag) {
        StubServer.Login login = server.requireLogin(r);
        if (!login.userId.equalsIgnoreCase(studentId) && !contains(login.roles, "teacher")) {
            throw new StubServer.ApiError(403, 403, "Not allowed to see this student's sessions");
        }
        JsonArray reply = new JsonArray();
        for (JsonElement e : seedList("sessions")) {
            JsonObject s = e.getAsJsonObject();
            if (str(s, "schoolId").equalsIgnoreCase(login.schoolId) && contains(s.getAsJsonArray("studentIds"), studentId)
                    && (tag == null || contains(s.getAsJsonArray("tags"), tag))) {
                reply.add(sessionJson(s, studentId));
            }
        }
        return reply;
    }

    /** GET api/Session/school/{schoolId}/student/{studentId}/tag/{tag}. */
    private Object taggedSessions(StubServer.Request r) {
        if (!r.group(1).equalsIgnoreCase(server.requireLogin(r).schoolId)) {
            throw new StubServer.ApiError(403, 403, "Not a member of this school");
        }
        return sessions(r, r.group(2), r.group(3));
    }

    /** GET api/session/type/public: the public sessions of the caller's school. */
    private Object publicSessions(StubServer.Request r) {
        StubServer.Login login = server.requireLogin(r);
        JsonArray reply = new JsonArray();
        for (JsonElement e : seedList("sessions")) {
            JsonObject s = e.getAsJsonObject();
            boolean isPublic = "Public".equalsIgnoreCase(str(s, "type")) || str(s, "sessionVisibility").startsWith("Public");
            if (isPublic && str(s, "schoolId").equalsIgnoreCase(login.schoolId)) {
                reply.add(sessionJson(s, login.userId));
            }
        }
        return reply;
    }

    /**
     * GET api/session/option/{All|Active}/paging?$skip&$top&$orderby=Title&$filter=CourseBookId eq null
     * and Type eq 'X': the caller's own sessions, one page of them.
     */
    private Object ownSessions(StubServer.Request r) {
        StubServer.Login login = server.requireLogin(r);
        String filter = r.query.getOrDefault("$filter", "");
        Matcher type = Pattern.compile("Type eq '([^']*)'", Pattern.CASE_INSENSITIVE).matcher(filter);
        String wantedType = type.find() ? type.group(1) : null;
        boolean noBook = filter.toLowerCase().contains("coursebookid eq null");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : seedList("sessions")) {
            JsonObject s = e.getAsJsonObject();
            if (str(s, "ownerId").equalsIgnoreCase(login.userId) && (wantedType == null || wantedType.equalsIgnoreCase(str(s, "type")))
                    && (!noBook || str(s, "courseBookId").isEmpty())
                    && (!"Active".equalsIgnoreCase(r.group(1)) || "active".equalsIgnoreCase(str(s, "status")))) {
                found.add(sessionJson(s, login.userId));
            }
        }
        if ("Title".equalsIgnoreCase(r.query.get("$orderby"))) {
            found.sort(Comparator.comparing(s -> str(s, "title").toLowerCase()));
        }
        int skip = Integer.parseInt(r.query.getOrDefault("$skip", "0"));
        int top = Integer.parseInt(r.query.getOrDefault("$top", "1000"));
        JsonArray items = new JsonArray();
        for (int i = skip; i < found.size() && i < skip + top; i++) {
            items.add(found.get(i));
        }
        JsonObject page = new JsonObject();
        page.add("items", items);
        page.addProperty("count", found.size());
        page.addProperty("nextPageLink", skip + top < found.size() ? "api/session/option/" + r.group(1) + "/paging?$skip=" + (skip + top) + "&$top=" + top : null);
        return page;
    }

    /** GET api/like?userId=: every liked object with its count and whether that user likes it. */
    private Object likes(StubServer.Request r) {
        server.requireLogin(r);
        String userId = r.query.getOrDefault("userid", "");
        Map<String, JsonObject> counted = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (JsonElement e : seedList("likes")) {
            JsonObject like = e.getAsJsonObject();
            JsonObject entry = counted.computeIfAbsent(str(like, "objectId"), id -> {
                JsonObject o = new JsonObject();
                o.addProperty("objectId", id);
                o.addProperty("count", 0);
                o.addProperty("isLike", false);
                return o;
            });
            entry.addProperty("count", entry.get("count").getAsInt() + 1);
            if (str(like, "userId").equalsIgnoreCase(userId)) {
                entry.addProperty("isLike", true);
            }
        }
        JsonArray reply = new JsonArray();
        counted.values().forEach(reply::add);
        return reply;
    }

    /** POST api/like {likeType, objectId, userId}: the caller likes the object once; replies {objectId, count}. */
    private Object like(StubServer.Request r) {
        StubServer.Login login = server.requireLogin(r);
        JsonObject body = r.json();
        String objectId = str(body, "objectId");
        if (objectId.isEmpty() || !login.userId.equalsIgnoreCase(str(body, "userId"))) {
            throw new StubServer.ApiError(400, 400, "A like needs an object and the caller's own user id");
        }
        int count = 0;
        boolean liked = false;
        for (JsonElement e : seedList("likes")) {
            JsonObject like = e.getAsJsonObject();
            if (str(like, "objectId").equalsIgnoreCase(objectId)) {
                count++;
                liked |= str(like, "userId").equalsIgnoreCase(login.userId);
            }
        }
        if (!liked) {
            JsonObject like = new JsonObject();
            like.addProperty("likeType", str(body, "likeType"));
            like.addProperty("objectId", objectId);
            like.addProperty("userId", login.userId);
            seedList("likes").add(like);
            count++;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("objectId", objectId);
        reply.addProperty("count", count);
        return reply;
    }



    /** GET files/other/schoolhomepagecontent.html?id={schoolId}: the school's home page. */
    private Object homePage(StubServer.Request r) {
        JsonObject school = server.school(r.query.getOrDefault("id", ""));
        String data = str(school.getAsJsonObject("settings"), "homePageData");
        if (data.isEmpty()) {
            throw new StubServer.ApiError(404, 404, "The school has no home page");
        }
        return new StubServer.Raw("text/html", "<html><body>" + data + "</body></html>");
    }

}
