// Stand-in for the SignalR Java client's HubConnection: a small long-polling SignalR 2 client
// (negotiate, connect, start, poll, send, abort under <url>/signalr/) on HttpURLConnection.
package microsoft.aspnet.signalr.client.hubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import microsoft.aspnet.signalr.client.ErrorCallback;
import microsoft.aspnet.signalr.client.InvalidStateException;
import microsoft.aspnet.signalr.client.Platform;
import microsoft.aspnet.signalr.client.SignalRFuture;
import microsoft.aspnet.signalr.client.http.CookieCredentials;

/**
 * This stub talks to the server only by long polling and offers only connected and error events.
 * The SignalR client can also choose WebSockets or server-sent events, and it raises further
 * connection events such as closed and reconnecting. Here every client callback goes through
 * Platform.post, whereas the client's PlatformComponent supplies the HTTP connection and offers no
 * thread to post on.
 */
public class HubConnection {
    private static final String PROTOCOL = "1.5";

    final Gson gson = new Gson();
    private final String baseUrl;
    private final Map<String, HubProxy> proxies = new LinkedHashMap<>();
    private final List<Runnable> connectedCallbacks = new ArrayList<>();
    private final List<ErrorCallback> errorCallbacks = new ArrayList<>();
    private final Map<String, PendingCall<?>> pendingCalls = new HashMap<>();
    private CookieCredentials credentials;
    private boolean started;
    private int generation;
    private int nextCallId;
    private String connectionToken;
    private volatile String messageId;
    private volatile HttpURLConnection pollRequest;
    private ExecutorService sender;

    private static class PendingCall<E> {
        final SignalRFuture<E> future;
        final Class<E> resultClass;

        PendingCall(SignalRFuture<E> future, Class<E> resultClass) {
            this.future = future;
            this.resultClass = resultClass;
        }
    }

    public HubConnection(String url) {
        String base = url.endsWith("/") ? url : url + "/";
        baseUrl = base + "signalr/";
    }

    public synchronized HubProxy createHubProxy(String hubName) {
        if (started) {
            throw new InvalidStateException("Hub proxies must be created before the connection starts");
        }
        String key = hubName.toLowerCase(Locale.US);
        HubProxy proxy = proxies.get(key);
        if (proxy == null) {
            proxy = new HubProxy(this, hubName);
            proxies.put(key, proxy);
        }
        return proxy;
    }

    public synchronized void setCredentials(CookieCredentials credentials) {
        this.credentials = credentials;
    }

    public synchronized void connected(Runnable callback) {
        connectedCallbacks.add(callback);
    }

    public synchronized void error(ErrorCallback callback) {
        errorCallbacks.add(callback);
    }

    public SignalRFuture<Void> start() {
        final SignalRFuture<Void> future = new SignalRFuture<>();
        final int gen;
        synchronized (this) {
            if (started) {
                Platform.post(new Runnable() {
                    @Override
                    public void run() {
                        future.setResult(null);
                    }
                });
                return future;
            }
            started = true;
            gen = ++generation;
            connectionToken = null;
            messageId = null;
            sender = Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable task) {
                    Thread thread = new Thread(task, "signalr-send");
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                runConnection(gen, future);
            }
        }, "signalr-longpolling");
        worker.setDaemon(true);
        worker.start();
        return future;
    }

    public void stop() {
        final String token;
        synchronized (this) {
            if (!started) {
                return;
            }
            token = connectionToken;
            endConnection(generation);
        }
        HttpURLConnection poll = pollRequest;
        if (poll != null) {
            poll.disconnect();
        }
        if (token != null) {
            Thread abort = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        request("abort", token, null, "");
                    } catch (IOException ignored) {
                    }
                }
            }, "signalr-abort");
            abort.setDaemon(true);
            abort.start();
        }
    }

    <E> SignalRFuture<E> send(String hubName, String method, Object[] args, Class<E> resultClass) {
        final SignalRFuture<E> future = new SignalRFuture<>();
        final String token;
        final String callId;
        final ExecutorService out;
        synchronized (this) {
            token = connectionToken;
            out = sender;
            if (token == null || out == null) {
                fail(future, new InvalidStateException("The connection is not active"));
                return future;
            }
            callId = String.valueOf(nextCallId++);
            pendingCalls.put(callId, new PendingCall<>(future, resultClass));
        }
        JsonObject message = new JsonObject();
        message.addProperty("H", hubName);
        message.addProperty("M", method);
        message.add("A", gson.toJsonTree(args == null ? new Object[0] : args));
        message.addProperty("I", callId);
        final String body = "data=" + encode(message.toString());
        out.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String reply = request("send", token, null, body);
                    JsonElement parsed = reply.trim().isEmpty() ? null : JsonParser.parseString(reply);
                    if (parsed != null && parsed.isJsonObject() && parsed.getAsJsonObject().has("I")) {
                        completeCall(parsed.getAsJsonObject());
                    }
                } catch (Exception e) {
                    PendingCall<?> call;
                    synchronized (HubConnection.this) {
                        call = pendingCalls.remove(callId);
                    }
                    if (call != null) {
                        fail(call.future, e);
                    }
                }
            }
        });
        return future;
    }

    private void runConnection(int gen, SignalRFuture<Void> future) {
        String token;
        try {
            JsonObject negotiate = JsonParser.parseString(request("negotiate", null, null, null)).getAsJsonObject();
            token = negotiate.get("ConnectionToken").getAsString();
            handleFrame(request("connect", token, null, null));
            request("start", token, null, null);
        } catch (Exception e) {
            synchronized (this) {
                if (gen != generation) {
                    return;
                }
                endConnection(gen);
            }
            fail(future, e);
            reportError(e);
            return;
        }
        final List<Runnable> callbacks;
        synchronized (this) {
            if (gen != generation) {
                return;
            }
            connectionToken = token;
            callbacks = new ArrayList<>(connectedCallbacks);
        }
        final SignalRFuture<Void> startFuture = future;
        Platform.post(new Runnable() {
            @Override
            public void run() {
                for (Runnable callback : callbacks) {
                    callback.run();
                }
                startFuture.setResult(null);
            }
        });
        while (true) {
            synchronized (this) {
                if (gen != generation || !started) {
                    return;
                }
            }
            try {
                String query = messageId == null ? null : "&messageId=" + encode(messageId);
                handleFrame(request("poll", token, query, ""));
            } catch (Exception e) {
                synchronized (this) {
                    if (gen != generation || !started) {
                        return;
                    }
                    endConnection(gen);
                }
                // In this stub a failed poll ends the connection and only reports the error,
                // unlike the SignalR client, which first tries to reconnect and raises its
                // reconnecting and reconnected events.
                reportError(e);
                return;
            }
        }
    }

    // Must hold the lock. Pending calls fail, so their callers hear about the lost connection.
    private void endConnection(int gen) {
        if (gen != generation) {
            return;
        }
        started = false;
        generation++;
        connectionToken = null;
        if (sender != null) {
            sender.shutdown();
            sender = null;
        }
        for (PendingCall<?> call : pendingCalls.values()) {
            fail(call.future, new InvalidStateException("The connection was stopped"));
        }
        pendingCalls.clear();
    }

    private void handleFrame(String text) throws IOException {
        if (text == null || text.trim().isEmpty()) {
            return;
        }
        JsonObject frame = JsonParser.parseString(text).getAsJsonObject();
        if (frame.has("I")) {
            completeCall(frame);
            return;
        }
        if (frame.has("D") && frame.get("D").getAsInt() == 1) {
            throw new IOException("The server ended the connection");
        }
        if (frame.has("C")) {
            messageId = frame.get("C").getAsString();
        }
        if (!frame.has("M") || !frame.get("M").isJsonArray()) {
            return;
        }
        for (JsonElement element : frame.getAsJsonArray("M")) {
            if (!element.isJsonObject()) {
                continue;
            }
            final JsonObject message = element.getAsJsonObject();
            if (message.has("I") && !message.has("H")) {
                completeCall(message);
                continue;
            }
            if (!message.has("H") || !message.has("M")) {
                continue;
            }
            final HubProxy proxy;
            synchronized (this) {
                proxy = proxies.get(message.get("H").getAsString().toLowerCase(Locale.US));
            }
            if (proxy == null) {
                continue;
            }
            final JsonArray args = message.has("A") && message.get("A").isJsonArray()
                    ? message.getAsJsonArray("A") : new JsonArray();
            Platform.post(new Runnable() {
                @Override
                public void run() {
                    proxy.dispatch(message.get("M").getAsString(), args);
                }
            });
        }
    }

    private void completeCall(JsonObject reply) {
        PendingCall<?> call;
        synchronized (this) {
            call = pendingCalls.remove(reply.get("I").getAsString());
        }
        if (call == null) {
            return;
        }
        if (reply.has("E") && !reply.get("E").isJsonNull()) {
            fail(call.future, new Exception(reply.get("E").getAsString()));
        } else {
            complete(call, reply.get("R"));
        }
    }

    private <E> void complete(final PendingCall<E> call, JsonElement result) {
        final E value = (call.resultClass == Void.class || result == null || result.isJsonNull())
                ? null : gson.fromJson(result, call.resultClass);
        Platform.post(new Runnable() {
            @Override
            public void run() {
                call.future.setResult(value);
            }
        });
    }

    private static void fail(final SignalRFuture<?> future, final Throwable error) {
        Platform.post(new Runnable() {
            @Override
            public void run() {
                future.triggerError(error);
            }
        });
    }

    private void reportError(final Throwable error) {
        final List<ErrorCallback> callbacks;
        synchronized (this) {
            callbacks = new ArrayList<>(errorCallbacks);
        }
        Platform.post(new Runnable() {
            @Override
            public void run() {
                for (ErrorCallback callback : callbacks) {
                    callback.onError(error);
                }
            }
        });
    }

    private String request(String action, String token, String extraQuery, String body) throws IOException {
        StringBuilder url = new StringBuilder(baseUrl).append(action).append("?clientProtocol=").append(PROTOCOL);
        if (token != null) {
            url.append("&transport=longPolling&connectionToken=").append(encode(token));
        }
        url.append("&connectionData=").append(encode(connectionData()));
        if (extraQuery != null) {
            url.append(extraQuery);
        }
        HttpURLConnection request = (HttpURLConnection) new URL(url.toString()).openConnection();
        boolean poll = "poll".equals(action);
        request.setConnectTimeout(15000);
        request.setReadTimeout(poll ? 120000 : 30000);
        CookieCredentials cookies;
        synchronized (this) {
            cookies = credentials;
        }
        if (cookies != null) {
            cookies.prepareRequest(request);
        }
        if (poll) {
            pollRequest = request;
        }
        try {
            if (body != null) {
                byte[] bytes = body.getBytes("UTF-8");
                request.setRequestMethod("POST");
                request.setDoOutput(true);
                request.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = request.getOutputStream();
                out.write(bytes);
                out.close();
            }
            int status = request.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new IOException("SignalR " + action + " failed with HTTP " + status);
            }
            InputStream in = request.getInputStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                text.write(buffer, 0, n);
            }
            in.close();
            return text.toString("UTF-8");
        } finally {
            if (poll) {
                pollRequest = null;
            }
            request.disconnect();
        }
    }

    private synchronized String connectionData() {
        JsonArray hubs = new JsonArray();
        for (String name : proxies.keySet()) {
            JsonObject hub = new JsonObject();
            hub.addProperty("name", name);
            hubs.add(hub);
        }
        return hubs.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
