package stubserver;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Replacement server part: the apps' crash reports (ACRA's JSON, POST api/pad/log), kept in memory
 * in the order they came.
 */
public final class CrashLogRoutes {
    /** The reports received: ACRA's fields by name (STACK_TRACE, APP_VERSION_NAME, …). */
    public final List<JsonObject> reports = new CopyOnWriteArrayList<>();

    CrashLogRoutes(StubServer server) {
        server.route("POST", "api/pad/log", this::log);
    }

    /** POST api/pad/log, one report as a JSON object: kept. */
    private Object log(StubServer.Request r) {
        reports.add(r.json());
        return true;
    }
}
