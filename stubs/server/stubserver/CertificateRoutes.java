/*
 * Builds each certificate at request time from the seed's certificates, sessions and results, so
 * whether it is earned is never stored. studentCertificates lists the certificates of the caller's
 * school that name the student. image draws one only once certificate marks it Earned.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import static stubserver.StubServer.str;

/**
 * Replacement server part: certificates of a student, computed from finished sessions.
 * A certificate ("certificates": id, schoolId, title, students, sessions in their order) is earned
 * when the student has passed each of its sessions; the results are the seed's "results" array
 * ({userId, sessionId, score, passed}), read at each request, so other parts may add to it.
 */
final class CertificateRoutes {
    private final StubServer server;

    CertificateRoutes(StubServer server) {
        this.server = server;
        server.mergeSeed("certificates.json");
        server.route("GET", "api/certificate/student/([^/]+)", this::studentCertificates);
        server.route("GET", "api/certificate/([^/]+)/image/([^/]+)", this::image);
    }

    /** The latest result of each session the user has finished; "passed" is computed from the score when absent. */
    static JsonArray results(StubServer server, String userId) {
        Map<String, JsonObject> latest = new LinkedHashMap<>();
        JsonArray all = server.seed.getAsJsonArray("results");
        for (JsonElement e : all == null ? new JsonArray() : all) {
            JsonObject r = e.getAsJsonObject().deepCopy();
            if (str(r, "userId").equalsIgnoreCase(userId)) {
                if (!r.has("passed")) {
                    JsonObject s = session(server, str(r, "sessionId"));
                    float total = s.has("totalScore") ? s.get("totalScore").getAsFloat() : 100;
                    float mark = s.has("percentPassed") ? s.get("percentPassed").getAsFloat() : 60;
                    r.addProperty("passed", total > 0 && r.get("score").getAsFloat() * 100 / total >= mark);
                }
                latest.remove(str(r, "sessionId").toLowerCase());
                latest.put(str(r, "sessionId").toLowerCase(), r);
            }
        }
        JsonArray reply = new JsonArray();
        latest.values().forEach(reply::add);
        return reply;
    }

    /** The seed session with this id (an empty object if none). */
    static JsonObject session(StubServer server, String id) {
        JsonArray sessions = server.seed.getAsJsonArray("sessions");
        for (JsonElement e : sessions == null ? new JsonArray() : sessions) {
            if (str(e.getAsJsonObject(), "id").equalsIgnoreCase(id)) {
                return e.getAsJsonObject();
            }
        }
        return new JsonObject();
    }

    /** GET api/certificate/student/{id}: the student's certificates with each session's result. */
    private Object studentCertificates(StubServer.Request r) {
        StubServer.Login login = server.requireLogin(r);
        String studentId = r.group(1);
        JsonArray reply = new JsonArray();
        for (JsonElement e : server.seed.getAsJsonArray("certificates")) {
            JsonObject c = e.getAsJsonObject();
            if (str(c, "schoolId").equalsIgnoreCase(login.schoolId) && c.getAsJsonArray("students").toString().toLowerCase()
                    .contains("\"" + studentId.toLowerCase() + "\"")) {
                reply.add(certificate(c, studentId));
            }
        }
        return reply;
    }

    private JsonObject certificate(JsonObject c, String studentId) {
        Map<String, JsonObject> done = new LinkedHashMap<>();
        for (JsonElement e : results(server, studentId)) {
            done.put(str(e.getAsJsonObject(), "sessionId").toLowerCase(), e.getAsJsonObject());
        }
        JsonArray sessions = new JsonArray();
        int passed = 0;
        String preId = "";
        String preTitle = "";
        for (JsonElement id : c.getAsJsonArray("sessions")) {
            JsonObject s = session(server, id.getAsString());
            JsonObject result = done.get(id.getAsString().toLowerCase());
            float total = s.has("totalScore") ? s.get("totalScore").getAsFloat() : 100;
            float score = result == null ? 0 : result.get("score").getAsFloat();
            boolean success = result != null && result.get("passed").getAsBoolean();
            passed += success ? 1 : 0;
            JsonObject cs = new JsonObject();
            cs.addProperty("sessionId", id.getAsString());
            cs.addProperty("sessionTitle", str(s, "title"));
            cs.addProperty("preSessionId", preId);
            cs.addProperty("preSessionTitle", preTitle);
            cs.addProperty("sessionStudentStatus", result == null ? "" : "IsFinished");
            cs.addProperty("isFinished", result != null);
            cs.addProperty("isAllScored", result != null);
            cs.addProperty("isSuccess", success);
            cs.addProperty("studentTotalScore", score);
            cs.addProperty("totalScore", total);
            cs.addProperty("percentPassed", s.has("percentPassed") ? s.get("percentPassed").getAsFloat() : 60);
            cs.addProperty("percentage", total > 0 ? score * 100 / total : 0);
            sessions.add(cs);
            preId = id.getAsString();
            preTitle = str(s, "title");
        }
        boolean earned = passed == sessions.size() && sessions.size() > 0;
        JsonObject reply = c.deepCopy();
        reply.remove("students");
        reply.addProperty("id", str(c, "id"));
        reply.addProperty("title", str(c, "title"));
        reply.addProperty("status", earned ? "Earned" : "Unearned");
        reply.addProperty("image", earned ? "api/certificate/" + str(c, "id") + "/image/" + studentId : "");
        reply.addProperty("sessionCount", sessions.size());
        reply.addProperty("finishedSessionCount", passed);
        reply.add("sessions", sessions);
        return reply;
    }

    /** GET api/certificate/{id}/image/{studentId}[?height=]: the earned certificate as a PNG (the image loader
     * sends no cookie); 404 until earned. */
    private Object image(StubServer.Request r) {
        for (JsonElement e : server.seed.getAsJsonArray("certificates")) {
            JsonObject c = e.getAsJsonObject();
            if (str(c, "id").equalsIgnoreCase(r.group(1))
                    && "Earned".equals(str(certificate(c, r.group(2)), "status"))) {
                // The PNG carries no text, only a plain cream field with an 8-pixel gold border.
                // It is 1.5 times as wide as the height asked for, which defaults to 400 and is
                // capped at 2000.
                int height = Math.min(Integer.parseInt(r.query.getOrDefault("height", "400")), 2000);
                BufferedImage img = new BufferedImage(height * 3 / 2, height, BufferedImage.TYPE_INT_RGB);
                for (int y = 0; y < img.getHeight(); y++) {
                    for (int x = 0; x < img.getWidth(); x++) {
                        boolean border = x < 8 || y < 8 || x >= img.getWidth() - 8 || y >= img.getHeight() - 8;
                        img.setRGB(x, y, border ? 0xC9A227 : 0xFFFDF5);
                    }
                }
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                try {
                    ImageIO.write(img, "png", png);
                } catch (IOException ex) {
                    throw new UncheckedIOException(ex);
                }
                return new StubServer.Raw("image/png", png.toByteArray());
            }
        }
        throw new StubServer.ApiError(404, 404, "No earned certificate");
    }
}
