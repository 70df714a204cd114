package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replacement backend for runs and tests: answers the app's HTTP calls from the seed data in
 * /stubserver/seed.json and keeps what changes (logins, tokens) in memory. JSON keys are the app's
 * Gson field names; errors are {"message":…,"code":…} with an HTTP status >= 400.
 */
public class StubServer {
    /** Name of the cookie the login sets; calls that need a user read it back. */
    static final String AUTH_COOKIE = "auth";

    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    final Gson gson = new Gson();
    final JsonObject seed;
    private final List<Route> routes = new ArrayList<>();
    /** The SignalR hubs; tests act as the teacher through it. */
    public final HubRoutes hub;
    /** The apps' crash reports (api/pad/log). */
    public final CrashLogRoutes crashLog;
    /** The contents, answers and ends (SessionContentRoutes); the session lists read the progress from it. */
    final SessionContentRoutes contents;
    /** "sessionId|studentId|questionId" of the questions the students visited (SessionContentRoutes). */
    public final Set<String> visited = ConcurrentHashMap.newKeySet();
    /** Set by a test to hold a download's files back (a slow network): each waits for a permit. */
    public volatile java.util.concurrent.Semaphore filesHeld;
    /** Auth cookie value -> who logged in, with the school and roles chosen. */
    final Map<String, Login> logins = new ConcurrentHashMap<>();
    /** Access tokens issued by POST token (anonymous access). */
    private final Set<String> accessTokens = ConcurrentHashMap.newKeySet();

    private StubServer() throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/seed.json")) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        route("GET", "api/client/connect", this::connect);
        route("GET", "api/profile/school/([^/]+)/names/([^/]+)", this::schoolProfiles);
        route("GET", "api/profile/([^/]+)", this::profile);
        route("POST", "api/app/login", this::login);
        route("POST", "token", this::token);
        route("GET", "api/school/([0-9a-fA-F-]{36})", this::schoolSettings);
        route("GET", "api/resource/group/([^/]+)", this::resourceGroup);
        route("GET", "api/account/([0-9a-fA-F-]{36})", this::account);
        // Each part of the backend registers its endpoints and merges its seed file.
        new SessionRoutes(this);
        new CourseBookRoutes(this);
        contents = new SessionContentRoutes(this);
        new JoinRoutes(this);
        new AccountRoutes(this);
        new MeRoutes(this);
        new CertificateRoutes(this);
        hub = new HubRoutes(this);
        new ServiceCloudRoutes(this);
        new OfflineRoutes(this);
        new ZoomClassRoutes(this);
        crashLog = new CrashLogRoutes(this);

        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), hub.httpPort), 0);
        server.setExecutor(pool);
        server.createContext("/", this::dispatch);
    }

    public static StubServer start() {
        try {
            StubServer stub = new StubServer();
            stub.server.start();
            return stub;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        hub.stopSocket();
        pool.shutdownNow();
    }

    // ---- endpoints ----

    /** GET api/client/connect: online check. */
    private Object connect(Request r) {
        return true;
    }

    /** GET api/profile/{name}: {"value": profile}, objects as a JSON string. */
    /** Publishes a profile (e.g. a newer AndroidVersionV2), as the server's administration would. */
    public void publishProfile(String name, JsonElement value) {
        seed.getAsJsonObject("profiles").add(name, value);
    }

    private Object profile(Request r) {
        JsonElement value = seed.getAsJsonObject("profiles").get(r.group(1));
        if (value == null) {
            throw new ApiError(404, 404, "Profile " + r.group(1) + " not found");
        }
        JsonObject data = value.isJsonObject() ? value.getAsJsonObject().getAsJsonObject("data") : null;
        String downloadUrl = str(data, "downloadUrl");
        if (!downloadUrl.isEmpty() && !downloadUrl.contains("://")) {
            // A published build kept on this server: its downloadUrl is absolute on this server's own address, as a server gives it.
            value = value.deepCopy();
            value.getAsJsonObject().getAsJsonObject("data").addProperty("downloadUrl",
                    "http://" + server.getAddress().getAddress().getHostAddress() + ":" + port() + "/" + downloadUrl);
        }
        JsonObject reply = new JsonObject();
        if (value.isJsonPrimitive()) {
            reply.add("value", value);
        } else {
            reply.addProperty("value", value.toString());
        }
        return reply;
    }

    /** GET api/profile/school/{id}/names/{a,b,c}: the school's colour profiles [{name, value}]. */
    private Object schoolProfiles(Request r) {
        return colorProfiles(school(r.group(1)), r.group(2).split(","));
    }

    /** The school's colour profiles of these names (null: all it has) as [{name, value}]. */
    static JsonArray colorProfiles(JsonObject school, String[] names) {
        JsonObject colors = school.getAsJsonObject("colors");
        JsonArray reply = new JsonArray();
        for (String name : names != null ? names : colors == null ? new String[0] : colors.keySet().toArray(new String[0])) {
            JsonElement value = colors == null ? null : colors.get(name);
            if (value != null) {
                JsonObject entry = new JsonObject();
                entry.addProperty("name", name);
                entry.addProperty("value", value.toString());
                reply.add(entry);
            }
        }
        return reply;
    }

    /**
     * POST api/app/login, body {accountName, password, sessionCode, schoolId, role}. Empty
     * schoolId/role: the user's first school and all its roles; "schools" lists every school with
     * its roles so the app can pick. The reply carries the user both at the top level and as
     * "userInfo" (with "loginSummary"), so either parse of it finds the user.
     */
    private Object login(Request r) {
        JsonObject body = r.json();
        JsonObject user = findUser(str(body, "accountName"));
        if (user == null || !str(user, "password").equals(str(body, "password"))) {
            throw new ApiError(400, 10010, "The user name or password is incorrect.");
        }
        JsonArray schools = user.getAsJsonArray("schools");
        String schoolId = str(body, "schoolId");
        JsonObject membership = null;
        for (JsonElement e : schools) {
            if (schoolId.isEmpty() || schoolId.equalsIgnoreCase(str(e.getAsJsonObject(), "schoolId"))) {
                membership = e.getAsJsonObject();
                break;
            }
        }
        if (membership == null) {
            throw new ApiError(400, 10012, "The user does not belong to this school.");
        }
        JsonArray roles = membership.getAsJsonArray("roles");
        String role = str(body, "role");
        if (!role.isEmpty()) {
            JsonArray chosen = new JsonArray();
            for (JsonElement e : roles) {
                if (e.getAsString().equalsIgnoreCase(role)) {
                    chosen.add(e);
                }
            }
            if (chosen.size() == 0) {
                throw new ApiError(400, 10013, "The user does not have this role in this school.");
            }
            roles = chosen;
        }
        String authToken = UUID.randomUUID().toString();
        Login login = new Login(str(user, "id"), str(membership, "schoolId"), roles);
        logins.put(authToken, login);
        r.ex.getResponseHeaders().add("Set-Cookie", AUTH_COOKIE + "=" + authToken + "; Path=/; HttpOnly");

        JsonObject userInfo = userJson(user, login, authToken);
        JsonArray choices = new JsonArray();
        for (JsonElement e : schools) {
            JsonObject choice = new JsonObject();
            choice.addProperty("id", str(e.getAsJsonObject(), "schoolId"));
            choice.addProperty("name", str(school(str(e.getAsJsonObject(), "schoolId")), "name"));
            choice.add("roles", e.getAsJsonObject().get("roles"));
            choices.add(choice);
        }
        userInfo.add("schools", choices);

        JsonObject reply = userInfo.deepCopy();
        reply.add("userInfo", userInfo);
        reply.add("loginSummary", summary(login.schoolId));
        return reply;
    }

    /** POST token (form grant_type=client_credentials, client_id, client_secret): {access_token}. */
    private Object token(Request r) {
        Map<String, String> form = parseQuery(r.body);
        boolean known = false;
        for (JsonElement e : seed.getAsJsonArray("clients")) {
            JsonObject client = e.getAsJsonObject();
            known |= str(client, "clientId").equals(form.get("client_id"))
                    && str(client, "clientSecret").equals(form.get("client_secret"));
        }
        if (!"client_credentials".equals(form.get("grant_type")) || !known) {
            throw new ApiError(400, 400, "invalid_client");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        accessTokens.add(token);
        JsonObject reply = new JsonObject();
        reply.addProperty("access_token", token);
        reply.addProperty("token_type", "bearer");
        reply.addProperty("expires_in", 86400);
        return reply;
    }

    /**
     * GET api/school/{id}: the school's settings (SchoolSettings fields), read also as the school's
     * base info (schoolId, schoolName).
     */
    private Object schoolSettings(Request r) {
        JsonObject school = school(r.group(1));
        JsonObject reply = school.getAsJsonObject("settings").deepCopy();
        reply.addProperty("id", str(school, "id"));
        reply.addProperty("schoolId", str(school, "id"));
        reply.addProperty("schoolName", str(school, "name"));
        return reply;
    }

    /** GET api/resource/group/{group}?schoolid={id}: the school's labels of that group [{name, value}]. */
    private Object resourceGroup(Request r) {
        JsonObject labels = school(r.query.getOrDefault("schoolid", "")).getAsJsonObject("labels");
        JsonElement group = labels == null ? null : labels.get(r.group(1));
        return group == null ? new JsonArray() : group;
    }

    /** GET api/account/{userId}: that user (needs the login cookie). */
    private Object account(Request r) {
        Login caller = requireLogin(r);
        JsonObject user = user(r.group(1));
        Login as = caller.userId.equals(str(user, "id")) ? caller : firstMembership(user);
        return userJson(user, as, "");
    }

    // ---- data helpers ----

    /**
     * Merges a module's seed file (/stubserver/{name}) into the seed: arrays are appended, an
     * entry with the "id" of an existing one adds its fields to it; objects merge key by key.
     */
    void mergeSeed(String name) {
        try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/" + name)) {
            merge(seed, JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void merge(JsonObject into, JsonObject from) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) {
            JsonElement old = into.get(e.getKey());
            if (old != null && old.isJsonObject() && e.getValue().isJsonObject()) {
                merge(old.getAsJsonObject(), e.getValue().getAsJsonObject());
            } else if (old != null && old.isJsonArray() && e.getValue().isJsonArray()) {
                for (JsonElement item : e.getValue().getAsJsonArray()) {
                    JsonObject same = null;
                    for (JsonElement o : old.getAsJsonArray()) {
                        if (item.isJsonObject() && o.isJsonObject() && !str(item.getAsJsonObject(), "id").isEmpty()
                                && str(o.getAsJsonObject(), "id").equals(str(item.getAsJsonObject(), "id"))) {
                            same = o.getAsJsonObject();
                        }
                    }
                    if (same != null) {
                        merge(same, item.getAsJsonObject());
                    } else {
                        old.getAsJsonArray().add(item);
                    }
                }
            } else {
                into.add(e.getKey(), e.getValue());
            }
        }
    }

    /** The seed user with this id. */
    JsonObject user(String id) {
        for (JsonElement e : seed.getAsJsonArray("users")) {
            if (str(e.getAsJsonObject(), "id").equalsIgnoreCase(id)) {
                return e.getAsJsonObject();
            }
        }
        throw new ApiError(404, 404, "User not found");
    }

    JsonObject findUser(String accountName) {
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject user = e.getAsJsonObject();
            if (str(user, "userName").equalsIgnoreCase(accountName) || (!accountName.isEmpty() && str(user, "email").equalsIgnoreCase(accountName))) {
                return user;
            }
        }
        return null;
    }

    JsonObject school(String id) {
        for (JsonElement e : seed.getAsJsonArray("schools")) {
            if (str(e.getAsJsonObject(), "id").equalsIgnoreCase(id)) {
                return e.getAsJsonObject();
            }
        }
        throw new ApiError(404, 404, "School not found");
    }

    static Login firstMembership(JsonObject user) {
        JsonObject m = user.getAsJsonArray("schools").get(0).getAsJsonObject();
        return new Login(str(user, "id"), str(m, "schoolId"), m.getAsJsonArray("roles"));
    }

    /** The user as UserInfo has it, for the school and roles of the given login. */
    static JsonObject userJson(JsonObject user, Login login, String token) {
        JsonObject u = new JsonObject();
        u.addProperty("id", str(user, "id"));
        u.addProperty("userName", str(user, "userName"));
        u.addProperty("fullName", str(user, "fullName"));
        u.addProperty("photo", str(user, "photo"));
        u.addProperty("schoolId", login.schoolId);
        u.add("roles", login.roles);
        u.addProperty("token", token);
        u.addProperty("eqlToken", token);
        u.addProperty("sessionStudentStatus", "");
        u.addProperty("onlyCourseBook", user.has("onlyCourseBook") && user.get("onlyCourseBook").getAsBoolean());
        return u;
    }

    /** SessionCounts of a school, counted from the seed's courseBooks, sessions and certificates. */
    JsonObject summary(String schoolId) {
        JsonObject s = new JsonObject();
        s.addProperty("courseBookCount", count("courseBooks", schoolId, null));
        s.addProperty("interactiveSessionCount", count("sessions", schoolId, "Interactive"));
        s.addProperty("selfPacedSessionCount", count("sessions", schoolId, "SelfPaced"));
        s.addProperty("publicSessionCount", count("sessions", schoolId, "Public"));
        s.addProperty("surverySessionCount", count("sessions", schoolId, "Survey"));
        s.addProperty("offlineSessionCount", 0);
        s.addProperty("certificateCount", count("certificates", schoolId, null));
        s.addProperty("certificateNewCount", 0);
        return s;
    }

    private int count(String list, String schoolId, String type) {
        int n = 0;
        JsonArray items = seed.getAsJsonArray(list);
        if (items != null) {
            for (JsonElement e : items) {
                JsonObject item = e.getAsJsonObject();
                if (str(item, "schoolId").equalsIgnoreCase(schoolId) && (type == null || type.equalsIgnoreCase(str(item, "type")))) {
                    n++;
                }
            }
        }
        return n;
    }

    /** The login a token handed out at login belongs to (the eqlToken some URLs carry), or null. */
    Login loginByToken(String token) {
        return logins.get(token);
    }

    /** The login of the request: its auth cookie, else its Bearer token or file signature (the same token). */
    Login requireLogin(Request r) {
        String key = r.cookies.getOrDefault(AUTH_COOKIE, r.query.getOrDefault("signature", ""));
        String auth = r.ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.startsWith("Bearer ")) {
            key = auth.substring(7);
        }
        Login login = logins.get(key);
        if (login == null) {
            throw new ApiError(401, 401, "Not logged in");
        }
        return login;
    }

    /**
     * The caller of a route open to anonymous access: its login, else the anonymous caller (no user,
     * no school) of an access token handed out by POST token, which the app sends as the signature cookie.
     */
    Login loginOrAnonymous(Request r) {
        if (!logins.containsKey(r.cookies.getOrDefault(AUTH_COOKIE, "")) && accessTokens.contains(r.cookies.getOrDefault("signature", ""))) {
            return new Login("", "", new JsonArray());
        }
        return requireLogin(r);
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    // ---- routing ----

    interface Handler {
        Object handle(Request r);
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final Handler handler;

        Route(String method, Pattern path, Handler handler) {
            this.method = method;
            this.path = path;
            this.handler = handler;
        }
    }

    void route(String method, String pathRegex, Handler handler) {
        routes.add(new Route(method, Pattern.compile(pathRegex, Pattern.CASE_INSENSITIVE), handler));
    }

    /** Requests being answered (long polls aside) and when the last one was answered. */
    private final java.util.concurrent.atomic.AtomicInteger active = new java.util.concurrent.atomic.AtomicInteger();
    private volatile long lastAnswered;

    /** How long no request has been in the works, in ms (0 while one is); a hub's long poll doesn't count. */
    public long quietForMs() {
        return active.get() > 0 ? 0 : System.currentTimeMillis() - lastAnswered;
    }

    private void dispatch(HttpExchange ex) throws IOException {
        boolean counted = !ex.getRequestURI().getPath().endsWith("/poll");
        if (counted) {
            active.incrementAndGet();
        }
        try {
            answer(ex);
        } finally {
            if (counted) {
                lastAnswered = System.currentTimeMillis();
                active.decrementAndGet();
            }
        }
    }

    private void answer(HttpExchange ex) throws IOException {
        int status = 200;
        Object reply;
        try {
            String path = ex.getRequestURI().getRawPath().replaceFirst("^/+", "");
            Route found = null;
            Matcher m = null;
            for (Route route : routes) {
                m = route.path.matcher(path);
                if (route.method.equals(ex.getRequestMethod()) && m.matches()) {
                    found = route;
                    break;
                }
            }
            if (found == null) {
                throw new ApiError(404, 404, "No endpoint " + ex.getRequestMethod() + " " + path);
            }
            byte[] raw = ex.getRequestBody().readAllBytes();
            Request request = new Request(ex, m, new String(raw, StandardCharsets.UTF_8));
            request.raw = raw;
            reply = found.handler.handle(request);
        } catch (ApiError e) {
            status = e.status;
            JsonObject error = new JsonObject();
            error.addProperty("message", e.getMessage());
            error.addProperty("code", e.code);
            reply = error;
        } catch (RuntimeException e) {
            status = 500;
            JsonObject error = new JsonObject();
            error.addProperty("message", String.valueOf(e));
            error.addProperty("code", 500);
            reply = error;
        }
        byte[] bytes = reply instanceof Raw ? ((Raw) reply).bytes
                : (reply instanceof JsonElement ? reply.toString() : gson.toJson(reply)).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply instanceof Raw ? ((Raw) reply).type : "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Map<String, String> parseQuery(String query) {
        Map<String, String> map = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).toLowerCase(),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    /** One request: path groups, query (keys lower-cased), body, cookies. */
    static final class Request {
        final HttpExchange ex;
        final Matcher path;
        final String body;
        final Map<String, String> query;
        final Map<String, String> cookies = new HashMap<>();
        /** The body as sent (multipart uploads). */
        byte[] raw;

        Request(HttpExchange ex, Matcher path, String body) {
            this.ex = ex;
            this.path = path;
            this.body = body;
            this.query = parseQuery(ex.getRequestURI().getRawQuery());
            for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
                for (String c : header.split(";")) {
                    int eq = c.indexOf('=');
                    if (eq > 0) {
                        cookies.put(c.substring(0, eq).trim(), c.substring(eq + 1).trim());
                    }
                }
            }
        }

        String group(int i) {
            return URLDecoder.decode(path.group(i), StandardCharsets.UTF_8);
        }

        JsonObject json() {
            try {
                return JsonParser.parseString(body).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new ApiError(400, 400, "Body is not a JSON object");
            }
        }
    }

    /** A reply that is not JSON: bytes with their content type (files, images, pages). */
    static final class Raw {
        final String type;
        final byte[] bytes;

        Raw(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }

        Raw(String type, String text) {
            this(type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    static final class Login {
        final String userId;
        final String schoolId;
        final JsonArray roles;

        Login(String userId, String schoolId, JsonArray roles) {
            this.userId = userId;
            this.schoolId = schoolId;
            this.roles = roles;
        }
    }

    static final class ApiError extends RuntimeException {
        final int status;
        final int code;

        ApiError(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    /** A handler's reply sent as it is (an HTML page, a file) instead of JSON. */
}
