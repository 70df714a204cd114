package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoWSD;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Replacement server part: the SignalR 2 hubs over long polling (signalr/negotiate, connect, start,
 * poll, send, abort) with ExamHub and LiveSessionHub, and the live session's Q&A list. A student's
 * StudentLogin joins the group of its first argument (the session id or the student token); the
 * tests act as the teacher through {@link #callGroup}. In document mode the class service's
 * WebSocket on the HTTP port + 1 takes JSON-RPC requests {method, params, userId} and sends the
 * same calls as {type, params}.
 */
public final class HubRoutes {
    private final StubServer server;
    /** Connection token -> the messages waiting for its next poll. */
    private final Map<String, LinkedBlockingQueue<JsonObject>> connections = new ConcurrentHashMap<>();
    /** Connection token -> the group its StudentLogin joined. */
    private final Map<String, String> groups = new ConcurrentHashMap<>();
    /** Every hub method the clients called, in order: {hub, method, args, userId}. */
    private final List<JsonObject> calls = new CopyOnWriteArrayList<>();
    /** The live sessions' questions (NoteRecord fields). */
    private final List<JsonObject> questions = new CopyOnWriteArrayList<>();
    private int messageId;
    /** The document-mode sockets that are open. */
    private final List<RpcSocket> sockets = new CopyOnWriteArrayList<>();
    private final RpcSocketServer socketServer;
    /** The HTTP port for the server: the port after it is this part's WebSocket. */
    final int httpPort;
    /** The attachments and voice answers. */
    final RecordRoutes records;

    HubRoutes(StubServer server) {
        this.server = server;
        RpcSocketServer started = null;
        int port = 0;
        while (started == null) {
            try (ServerSocket free = new ServerSocket(0, 0, InetAddress.getByName("127.0.0.1"))) {
                port = free.getLocalPort();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            try {
                started = new RpcSocketServer(port + 1);
                started.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
            } catch (IOException e) {
                started = null;
            }
        }
        socketServer = started;
        httpPort = port;
        records = new RecordRoutes(server);
        server.mergeSeed("hub9.json");
        server.route("GET", "signalr/negotiate", this::negotiate);
        server.route("GET", "signalr/connect", r -> frame(new JsonArray()));
        server.route("GET", "signalr/start", r -> {
            JsonObject reply = new JsonObject();
            reply.addProperty("Response", "started");
            return reply;
        });
        server.route("POST", "signalr/poll", this::poll);
        server.route("POST", "signalr/send", this::send);
        server.route("POST", "signalr/abort", r -> {
            connections.remove(r.query.getOrDefault("connectiontoken", ""));
            groups.remove(r.query.getOrDefault("connectiontoken", ""));
            return "";
        });
        server.route("GET", "api/Session/([^/]+)/student/([^/]+)/livesession/qalist", this::questionList);
        server.mergeSeed("hub.json");
    }

    /** Calls a client method of a hub on every connection whose StudentLogin joined the group. */
    public void callGroup(String group, String hub, String method, Object... args) {
        JsonObject message = new JsonObject();
        message.addProperty("H", hub);
        message.addProperty("M", method);
        message.add("A", server.gson.toJsonTree(args));
        for (Map.Entry<String, String> member : groups.entrySet()) {
            if (member.getValue().equalsIgnoreCase(group)) {
                LinkedBlockingQueue<JsonObject> queue = connections.get(member.getKey());
                if (queue != null) {
                    queue.add(message);
                }
            }
        }
        JsonObject event = new JsonObject();
        event.addProperty("type", method);
        event.add("params", message.get("A"));
        for (RpcSocket socket : sockets) {
            if (group.equalsIgnoreCase(socket.group)) {
                socket.sendJson(event);
            }
        }
    }

    /** The attachments and voice answers the students uploaded (id, sessionId, questionId, userId, type, content). */
    public java.util.Collection<JsonObject> records() {
        return records.records.values();
    }

    void stopSocket() {
        socketServer.stop();
    }

    /** The hub methods the clients called with this name, oldest first. */
    public List<JsonObject> calls(String method) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject call : calls) {
            if (StubServer.str(call, "method").equalsIgnoreCase(method)) {
                found.add(call);
            }
        }
        return found;
    }

    /** Whether a client called method on hub with firstArg (any case) as its first argument. */
    public boolean called(String method, String hub, String firstArg) {
        for (JsonObject call : calls(method)) {
            if (StubServer.str(call, "hub").equals(hub) && call.getAsJsonArray("args").get(0).getAsString().equalsIgnoreCase(firstArg)) {
                return true;
            }
        }
        return false;
    }

    private Object negotiate(StubServer.Request r) {
        String token = UUID.randomUUID().toString();
        connections.put(token, new LinkedBlockingQueue<>());
        JsonObject reply = new JsonObject();
        reply.addProperty("Url", "/signalr");
        reply.addProperty("ConnectionToken", token);
        reply.addProperty("ConnectionId", token);
        reply.addProperty("KeepAliveTimeout", 20.0);
        reply.addProperty("DisconnectTimeout", 30.0);
        reply.addProperty("TryWebSockets", false);
        reply.addProperty("ProtocolVersion", "1.5");
        reply.addProperty("LongPollDelay", 0.0);
        return reply;
    }

    /** Waits up to a second for messages, then answers with what came (maybe none). */
    private Object poll(StubServer.Request r) {
        LinkedBlockingQueue<JsonObject> queue = connections.get(r.query.getOrDefault("connectiontoken", ""));
        if (queue == null) {
            JsonObject ended = new JsonObject();
            ended.addProperty("D", 1);
            return ended;
        }
        JsonArray messages = new JsonArray();
        try {
            JsonObject first = queue.poll(1, TimeUnit.SECONDS);
            if (first != null) {
                messages.add(first);
                for (JsonObject next; (next = queue.poll()) != null; ) {
                    messages.add(next);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return frame(messages);
    }

    private synchronized JsonObject frame(JsonArray messages) {
        JsonObject frame = new JsonObject();
        frame.addProperty("C", "m-" + (++messageId));
        frame.add("M", messages);
        return frame;
    }

    /** POST send, form data={H, M, A, I}: runs the hub method, answers {I, R} or {I, E}. */
    private Object send(StubServer.Request r) {
        String token = r.query.getOrDefault("connectiontoken", "");
        JsonObject invocation = JsonParser.parseString(StubServer.parseQuery(r.body).get("data")).getAsJsonObject();
        String hub = StubServer.str(invocation, "H");
        String method = StubServer.str(invocation, "M");
        JsonArray args = invocation.getAsJsonArray("A");
        StubServer.Login login = server.logins.get(r.cookies.getOrDefault(StubServer.AUTH_COOKIE, ""));

        JsonObject call = new JsonObject();
        call.addProperty("hub", hub);
        call.addProperty("method", method);
        call.add("args", args);
        call.addProperty("userId", login == null ? "" : login.userId);
        calls.add(call);

        JsonObject reply = new JsonObject();
        reply.addProperty("I", StubServer.str(invocation, "I"));
        try {
            reply.add("R", invoke(token, hub, method, args, login));
        } catch (StubServer.ApiError e) {
            reply.addProperty("E", e.getMessage());
        }
        return reply;
    }

    private JsonElement invoke(String token, String hub, String method, JsonArray args, StubServer.Login login) {
        if (login == null) {
            throw new StubServer.ApiError(401, 401, "Not logged in");
        }
        switch (method.toLowerCase()) {
            case "studentlogin":
                groups.put(token, args.get(0).getAsString());
                return null;
            case "studentlogout":
                groups.remove(token);
                return null;
            case "studentaddqa":
                return addQuestion(args.get(0).getAsString(), login, args.get(2).getAsString());
            case "studentdeleteqa":
                if (!questions.removeIf(q -> StubServer.str(q, "Id").equals(args.get(1).getAsString())
                        && StubServer.str(q, "StudentId").equals(login.userId))) {
                    throw new StubServer.ApiError(404, 404, "Question not found");
                }
                return null;
            default:
                // Hub methods that only report to the teacher (ReceiveAnswer, StudentReceivedQuestion)
                // are kept in the call list.
                return null;
        }
    }

    private JsonObject addQuestion(String sessionId, StubServer.Login login, String content) {
        JsonObject user = server.user(login.userId);
        JsonObject record = new JsonObject();
        record.addProperty("Id", UUID.randomUUID().toString());
        record.addProperty("SessionId", sessionId);
        record.addProperty("StudentId", login.userId);
        record.addProperty("StudentName", StubServer.str(user, "fullName"));
        record.addProperty("Content", content);
        record.addProperty("Attachement", "");
        record.addProperty("Answerd", "false");
        record.addProperty("Starred", "false");
        record.addProperty("DateAdded", Instant.now().toString());
        questions.add(record);
        return record;
    }

    /** GET api/Session/{sid}/student/{stid}/livesession/qalist: the student's questions (camelCase keys). */
    private Object questionList(StubServer.Request r) {
        server.requireLogin(r);
        JsonArray list = new JsonArray();
        for (JsonObject q : questions) {
            if (StubServer.str(q, "SessionId").equalsIgnoreCase(r.group(1)) && StubServer.str(q, "StudentId").equalsIgnoreCase(r.group(2))) {
                JsonObject note = new JsonObject();
                for (Map.Entry<String, JsonElement> e : q.entrySet()) {
                    note.add(Character.toLowerCase(e.getKey().charAt(0)) + e.getKey().substring(1), e.getValue());
                }
                list.add(note);
            }
        }
        return list;
    }

    private final class RpcSocketServer extends NanoWSD {
        RpcSocketServer(int port) {
            super("127.0.0.1", port);
        }

        @Override
        protected WebSocket openWebSocket(IHTTPSession handshake) {
            return new RpcSocket(handshake);
        }
    }

    /** One client of the class service's socket; the login cookie comes as a header of its name. */
    private final class RpcSocket extends NanoWSD.WebSocket {
        volatile String group;

        RpcSocket(NanoHTTPD.IHTTPSession handshake) {
            super(handshake);
        }

        @Override
        protected void onOpen() {
            sockets.add(this);
        }

        @Override
        protected void onClose(NanoWSD.WebSocketFrame.CloseCode code, String reason, boolean initiatedByRemote) {
            sockets.remove(this);
        }

        /** StudentLogin joins the group of its first parameter; every request is kept in the call list. */
        @Override
        protected void onMessage(NanoWSD.WebSocketFrame frame) {
            JsonObject request = JsonParser.parseString(frame.getTextPayload()).getAsJsonObject();
            JsonArray params = request.has("params") && request.get("params").isJsonArray()
                    ? request.getAsJsonArray("params") : new JsonArray();
            String method = StubServer.str(request, "method");
            StubServer.Login login = server.logins.get(getHandshakeRequest().getHeaders().getOrDefault(StubServer.AUTH_COOKIE, ""));
            JsonObject call = new JsonObject();
            call.addProperty("hub", "RpcSocket");
            call.addProperty("method", method);
            call.add("args", params);
            call.addProperty("userId", login == null ? "" : login.userId);
            calls.add(call);
            JsonObject reply = new JsonObject();
            reply.add("params", new JsonArray());
            if (login == null) {
                reply.addProperty("type", "StudentLogout");
                sendJson(reply);
            } else if (method.equalsIgnoreCase("StudentLogin")) {
                group = params.get(0).getAsString();
                reply.addProperty("type", "StudentLoginSuccessfully");
                sendJson(reply);
            } else if (method.equalsIgnoreCase("StudentLogout")) {
                group = null;
                reply.addProperty("type", "StudentLogout");
                sendJson(reply);
            }
        }

        void sendJson(JsonObject message) {
            try {
                send(message.toString());
            } catch (IOException e) {
                sockets.remove(this);
            }
        }

        @Override
        protected void onPong(NanoWSD.WebSocketFrame pong) {
        }

        @Override
        protected void onException(IOException exception) {
            sockets.remove(this);
        }
    }
}
