/*
 * Registers the account routes on the shared StubServer and answers them from its in-memory seed.
 * register and changePassword change that seed in place, so later logins and lookups see the new
 * user or password.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

import static stubserver.StubServer.str;

/** Replacement server part: registration, school and church lookup, e-mail check, password reset and change. */
final class AccountRoutes {
    private final StubServer server;

    AccountRoutes(StubServer server) {
        this.server = server;
        server.mergeSeed("account.json");
        server.route("GET", "api/school/([^/]+)", this::schoolsByCode);
        server.route("GET", "api/account/checkemail", this::checkEmail);
        server.route("POST", "api/student/registerStudent", this::register);
        server.route("GET", "api/account/ResetPasswordByEmail/v2", this::resetPassword);
        server.route("POST", "api/account/changePassword", this::changePassword);
    }

    /** GET api/school/{code}[?schoolMode=3]: the schools (churches) registering under that code, [{id, schoolName, churchDefaultClassId}]. */
    private Object schoolsByCode(StubServer.Request r) {
        JsonArray found = new JsonArray();
        for (JsonElement e : server.seed.getAsJsonArray("schools")) {
            JsonObject school = e.getAsJsonObject();
            if (!str(school, "code").isEmpty() && str(school, "code").equalsIgnoreCase(r.group(1))) {
                JsonObject reply = new JsonObject();
                reply.addProperty("id", str(school, "id"));
                reply.addProperty("schoolName", str(school, "name"));
                reply.addProperty("churchDefaultClassId", str(school, "churchDefaultClassId"));
                found.add(reply);
            }
        }
        return found;
    }

    private JsonObject userByEmail(String email) {
        for (JsonElement e : server.seed.getAsJsonArray("users")) {
            if (!email.isEmpty() && str(e.getAsJsonObject(), "email").equalsIgnoreCase(email)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** GET api/account/checkemail?email=&schoolId=: 200 while no account uses the e-mail. */
    private Object checkEmail(StubServer.Request r) {
        // Only the email query value is read; a schoolId sent with it does not change the answer.
        if (userByEmail(r.query.getOrDefault("email", "")) != null) {
            throw new StubServer.ApiError(400, 10020, "This email address is already registered.");
        }
        return true;
    }

    /**
     * POST api/student/registerStudent (RegRequest): a new student of the school, in the classes
     * asked for, who can log in at once. Reply {studentId}.
     */
    private Object register(StubServer.Request r) {
        JsonObject body = r.json();
        String userName = str(body, "userName");
        if (userName.isEmpty() || str(body, "password").isEmpty()) {
            throw new StubServer.ApiError(400, 400, "User name and password are required.");
        }
        if (server.findUser(userName) != null) {
            throw new StubServer.ApiError(400, 10022, "This user name is already taken.");
        }
        if (userByEmail(str(body, "email")) != null) {
            throw new StubServer.ApiError(400, 10020, "This email address is already registered.");
        }
        JsonObject school = server.school(str(body, "schoolId"));
        JsonArray classIds = body.has("teacherClassIds") ? body.getAsJsonArray("teacherClassIds") : new JsonArray();
        for (JsonElement classId : classIds) {
            boolean known = false;
            for (JsonElement c : school.has("classes") ? school.getAsJsonArray("classes") : new JsonArray()) {
                known |= str(c.getAsJsonObject(), "id").equalsIgnoreCase(classId.getAsString());
            }
            if (!known) {
                throw new StubServer.ApiError(400, 400, "The class does not belong to this school.");
            }
        }
        JsonObject user = new JsonObject();
        user.addProperty("id", UUID.randomUUID().toString());
        user.addProperty("userName", userName);
        user.addProperty("password", str(body, "password"));
        user.addProperty("fullName", (str(body, "firstName") + " " + str(body, "lastName")).trim());
        user.addProperty("email", str(body, "email"));
        user.addProperty("phoneNumber", str(body, "phoneNumber"));
        user.addProperty("gender", str(body, "gender"));
        user.addProperty("photo", "");
        JsonObject membership = new JsonObject();
        membership.addProperty("schoolId", str(school, "id"));
        JsonArray roles = new JsonArray();
        roles.add("student");
        membership.add("roles", roles);
        membership.add("classIds", classIds);
        JsonArray schools = new JsonArray();
        schools.add(membership);
        user.add("schools", schools);
        server.seed.getAsJsonArray("users").add(user);
        JsonObject reply = new JsonObject();
        reply.addProperty("studentId", str(user, "id"));
        return reply;
    }

    /**
     * GET api/account/ResetPasswordByEmail/v2?userNameOrEmail=&schoolId=: a reset mail for a known
     * user; the reply names whom to contact (the school's contact) in contractStr. 400: no such user.
     */
    private Object resetPassword(StubServer.Request r) {
        // No mail is sent here: a known user only gets back the contact of the school of their
        // first membership.
        JsonObject user = server.findUser(r.query.getOrDefault("usernameoremail", ""));
        if (user == null) {
            throw new StubServer.ApiError(400, 400, "The user does not exist.");
        }
        JsonObject school = server.school(StubServer.firstMembership(user).schoolId);
        JsonObject reply = new JsonObject();
        reply.addProperty("contractStr", str(school, "contact"));
        return reply;
    }

    /** A ChangePasswordRequest's current password must be the one kept. */
    private static void checkCurrent(String expected, JsonObject body) {
        if (!expected.equals(str(body, "currentPassword"))) {
            throw new StubServer.ApiError(400, 400, "The current password is incorrect.");
        }
    }

    private JsonObject userById(String id) {
        for (JsonElement e : server.seed.getAsJsonArray("users")) {
            if (str(e.getAsJsonObject(), "id").equalsIgnoreCase(id)) {
                return e.getAsJsonObject();
            }
        }
        throw new StubServer.ApiError(404, 404, "User not found");
    }

    /** POST api/account/changePassword: the logged-in user's own password, the one logins check. */
    private Object changePassword(StubServer.Request r) {
        StubServer.Login login = server.requireLogin(r);
        JsonObject body = r.json();
        if (!login.userId.equalsIgnoreCase(str(body, "userId"))) {
            throw new StubServer.ApiError(403, 403, "Only your own password can be changed.");
        }
        JsonObject user = userById(login.userId);
        checkCurrent(str(user, "password"), body);
        if (str(body, "newPassword").isEmpty()) {
            throw new StubServer.ApiError(400, 400, "The new password is empty.");
        }
        user.addProperty("password", str(body, "newPassword"));
        return true;
    }
}
