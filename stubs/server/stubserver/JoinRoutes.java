/*
 * Serves the join flow from the shared seed JSON, which "join.json" is merged into first; every
 * route finds its session by code or id, in any letter case, or answers 404. Sessions are sent
 * back as copies without their "studentIds", and numeric kind fields are turned into names through
 * ServiceCloudRoutes.KINDS. Registering a student only adds the user to the seed's "users", so a
 * separate enrol call must add the id to the session's "studentIds", which is created on first
 * use. Check-in and check-out answer NotAuth unless the caller is that student and is enrolled.
 * Their state is kept in memory under the session id plus the lowercased student id.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Replacement server part: session by code, student tiles and logins in a session, check-in. */
final class JoinRoutes {
    private final StubServer server;
    /** "sessionId/studentId" -> true while checked in, false once checked out. */
    private final Map<String, Boolean> attendance = new ConcurrentHashMap<>();

    JoinRoutes(StubServer server) {
        this.server = server;
        server.mergeSeed("join.json");
        server.route("GET", "api/session/([^/]+)", this::sessionByCode);
        server.route("GET", "api/student/session/([^/]+)", this::sessionStudents);
        server.route("POST", "api/student/registerStudent", this::registerStudent);
        server.route("POST", "api/Session/([^/]+)/students", this::enrol);
        server.route("POST", "api/Session/checkin", r -> attend(r, true));
        server.route("POST", "api/Session/checkout", r -> attend(r, false));
    }

    /** The seed session with this code (or id), any letter case. */
    private JsonObject session(String codeOrId) {
        JsonArray sessions = server.seed.getAsJsonArray("sessions");
        for (JsonElement e : sessions == null ? new JsonArray() : sessions) {
            JsonObject s = e.getAsJsonObject();
            if (StubServer.str(s, "sessionCode").equalsIgnoreCase(codeOrId) || StubServer.str(s, "id").equalsIgnoreCase(codeOrId)) {
                return s;
            }
        }
        throw new StubServer.ApiError(404, 404, "No lesson has the code " + codeOrId + ".");
    }

    private static JsonArray students(JsonObject session) {
        if (!session.has("studentIds")) {
            session.add("studentIds", new JsonArray());
        }
        return session.getAsJsonArray("studentIds");
    }

    private static boolean enrolled(JsonObject session, String studentId) {
        for (JsonElement e : students(session)) {
            if (e.getAsString().equalsIgnoreCase(studentId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * GET api/session/{code}?containsLabels=&type=login[&studentId=]: the session as the join
     * screens read it (status active/completed, type, visibility, options), kinds that a service
     * program's session holds as numbers by their names.
     */
    private Object sessionByCode(StubServer.Request r) {
        JsonObject session = session(r.group(1));
        JsonObject reply = session.deepCopy();
        reply.remove("studentIds");
        for (String[] kind : ServiceCloudRoutes.KINDS) {
            JsonElement value = reply.get(kind[0]);
            if (value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber() && value.getAsInt() < kind.length) {
                reply.addProperty(kind[0], kind[value.getAsInt()]);
            }
        }
        return reply;
    }

    /** GET api/student/session/{sessionId}: the session's students as tiles (UserProfile). */
    private Object sessionStudents(StubServer.Request r) {
        JsonObject session = session(r.group(1));
        JsonArray reply = new JsonArray();
        for (JsonElement id : students(session)) {
            for (JsonElement e : server.seed.getAsJsonArray("users")) {
                JsonObject user = e.getAsJsonObject();
                if (StubServer.str(user, "id").equalsIgnoreCase(id.getAsString())) {
                    JsonObject tile = new JsonObject();
                    for (String key : new String[]{"userName", "firstName", "lastName", "fullName", "photo"}) {
                        tile.addProperty(key, StubServer.str(user, key));
                    }
                    tile.addProperty("userId", StubServer.str(user, "id"));
                    tile.addProperty("studentId", StubServer.str(user, "id"));
                    reply.add(tile);
                }
            }
        }
        return reply;
    }

    /**
     * POST api/student/registerStudent {sourceType, userName, firstName, lastName, password,
     * schoolId, sessionId, email}: a new student of the school; {studentId}. Enrolment in the
     * session is a separate call.
     */
    private Object registerStudent(StubServer.Request r) {
        JsonObject body = r.json();
        String userName = StubServer.str(body, "userName").trim();
        String password = StubServer.str(body, "password");
        String schoolId = StubServer.str(body, "schoolId");
        if (userName.isEmpty() || password.isEmpty()) {
            throw new StubServer.ApiError(400, 400, "User name and password are required.");
        }
        if (server.findUser(userName) != null) {
            throw new StubServer.ApiError(400, 10020, "The user name " + userName + " is already taken.");
        }
        server.school(schoolId);
        if (!StubServer.str(body, "sessionId").isEmpty()) {
            session(StubServer.str(body, "sessionId"));
        }
        JsonObject user = new JsonObject();
        String id = UUID.randomUUID().toString();
        user.addProperty("id", id);
        user.addProperty("userName", userName);
        user.addProperty("password", password);
        user.addProperty("firstName", StubServer.str(body, "firstName"));
        user.addProperty("lastName", StubServer.str(body, "lastName"));
        user.addProperty("fullName", (StubServer.str(body, "firstName") + " " + StubServer.str(body, "lastName")).trim());
        user.addProperty("email", StubServer.str(body, "email"));
        user.addProperty("photo", "");
        user.addProperty("sourceType", StubServer.str(body, "sourceType"));
        JsonObject membership = new JsonObject();
        membership.addProperty("schoolId", schoolId);
        JsonArray roles = new JsonArray();
        roles.add("student");
        membership.add("roles", roles);
        JsonArray schools = new JsonArray();
        schools.add(membership);
        user.add("schools", schools);
        server.seed.getAsJsonArray("users").add(user);
        JsonObject reply = new JsonObject();
        reply.addProperty("studentId", id);
        return reply;
    }

    /** POST api/Session/{sessionId}/students ["studentId", …]: enrols the students (logged-in caller). */
    private Object enrol(StubServer.Request r) {
        server.requireLogin(r);
        JsonObject session = session(r.group(1));
        JsonArray ids;
        try {
            ids = com.google.gson.JsonParser.parseString(r.body).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new StubServer.ApiError(400, 400, "Body is not a list of student ids");
        }
        for (JsonElement id : ids) {
            if (!enrolled(session, id.getAsString())) {
                students(session).add(id.getAsString());
            }
        }
        return true;
    }

    /**
     * POST api/Session/checkin|checkout {sessionId, studentId} (logged-in caller): a
     * SessionAttendance whose status is CheckInSuccess/HasCheckIn or CheckOutSuccess/HasCheckOut,
     * NotAuth for a student outside the session, NotCheckIn for a check-out before any check-in.
     */
    private Object attend(StubServer.Request r, boolean in) {
        StubServer.Login login = server.requireLogin(r);
        JsonObject body = r.json();
        JsonObject session = session(StubServer.str(body, "sessionId"));
        String studentId = StubServer.str(body, "studentId");
        String key = StubServer.str(session, "id") + "/" + studentId.toLowerCase();
        Boolean state = attendance.get(key);
        String status;
        if (!login.userId.equalsIgnoreCase(studentId) || !enrolled(session, studentId)) {
            status = "NotAuth";
        } else if (in) {
            status = Boolean.TRUE.equals(state) ? "HasCheckIn" : "CheckInSuccess";
            attendance.put(key, true);
        } else if (state == null) {
            status = "NotCheckIn";
        } else {
            status = state ? "CheckOutSuccess" : "HasCheckOut";
            attendance.put(key, false);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("sessionId", StubServer.str(session, "id"));
        reply.addProperty("sessionTitle", StubServer.str(session, "title"));
        reply.addProperty("studentId", studentId);
        reply.addProperty("status", status);
        return reply;
    }
}
