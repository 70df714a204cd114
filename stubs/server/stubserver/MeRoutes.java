package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubserver.StubServer.str;

/**
 * Replacement server part: avatar, personal files and assets, calendar and report pages.
 * Uploaded photos and which user has opened which file are kept in memory.
 */
final class MeRoutes {
    private static final Pattern FOLDER_FILTER = Pattern.compile(
            "indexof\\(tolower\\(Folder/FolderName\\),'([^']*)'\\)\\s*gt\\s*-1", Pattern.CASE_INSENSITIVE);
    private static final String GUID = "[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}";

    private final StubServer server;
    /** userId -> uploaded photo (JPEG bytes). */
    private final Map<String, byte[]> avatars = new ConcurrentHashMap<>();
    /** "userId/fileId" of each file a user has opened. */
    private final Set<String> viewed = ConcurrentHashMap.newKeySet();

    MeRoutes(StubServer server) {
        this.server = server;
        server.mergeSeed("me.json");
        server.route("POST", "api/account/avatar", this::uploadAvatar);
        server.route("GET", "api/account/avatar/([^/]+)", this::avatar);
        server.route("GET", "api/file/UnViewCount", this::unViewCount);
        server.route("GET", "api/file", this::files);
        server.route("GET", "api/asset/(" + GUID + ")(.*)", this::asset);
        server.route("GET", "content/previewfile", this::previewFile);
        server.route("GET", "Student/Calendar", this::calendar);
        server.route("GET", "student/report/(detail|gradebook)", this::report);
        server.route("GET", "student/session/sessionresult", this::sessionResult);
    }

    /**
     * POST api/account/avatar, multipart (name, md5, file): keeps the photo as the user's photo and
     * answers its path, quoted, as the app expects.
     */
    private Object uploadAvatar(StubServer.Request r) {
        StubServer.Login login = server.requireLogin(r);
        byte[] file = multipartPart(r, "file");
        if (file == null || file.length == 0) {
            throw new StubServer.ApiError(400, 400, "No photo was sent.");
        }
        avatars.put(login.userId, file);
        String path = "api/account/avatar/" + login.userId + "?v=" + Arrays.hashCode(file);
        server.user(login.userId).addProperty("photo", path);
        return new JsonPrimitive(path);
    }

    /** GET api/account/avatar/{userId}: the uploaded photo. */
    private Object avatar(StubServer.Request r) {
        byte[] photo = avatars.get(r.group(1));
        if (photo == null) {
            throw new StubServer.ApiError(404, 404, "No photo");
        }
        return new StubServer.Raw("image/jpeg", photo);
    }

    /** GET api/file?$filter=indexof(tolower(Folder/FolderName),'…')+gt+-1: the caller's files in folders whose lowercased name holds the text as given. */
    private Object files(StubServer.Request r) {
        StubServer.Login login = server.requireLogin(r);
        Matcher m = FOLDER_FILTER.matcher(r.query.getOrDefault("$filter", ""));
        String folder = m.find() ? m.group(1) : null;
        JsonArray reply = new JsonArray();
        for (JsonElement e : server.seed.getAsJsonArray("files")) {
            JsonObject f = e.getAsJsonObject();
            if (str(f, "ownerId").equalsIgnoreCase(login.userId)
                    && (folder == null || folderName(str(f, "folderId")).toLowerCase().contains(folder))) {
                JsonObject item = f.deepCopy();
                item.remove("content");
                item.remove("link");
                item.addProperty("isView", f.has("isView") || viewed.contains(login.userId + "/" + str(f, "id")));
                reply.add(item);
            }
        }
        return reply;
    }

    /** GET api/file/UnViewCount: how many of the caller's files are not opened yet. */
    private Object unViewCount(StubServer.Request r) {
        int count = 0;
        for (JsonElement e : (JsonArray) files(r)) {
            count += e.getAsJsonObject().get("isView").getAsBoolean() ? 0 : 1;
        }
        return count;
    }

    /**
     * GET api/asset/{fileId or blobFileId}[eqlToken]: the file's bytes (a web link: a page that
     * forwards to it), for its owner by cookie or by the token the viewers append. Marks it opened.
     */
    private Object asset(StubServer.Request r) {
        StubServer.Login login = server.loginByToken(r.group(2).replaceFirst("^[?&]?(token=)?", ""));
        if (login == null) {
            login = server.requireLogin(r);
        }
        for (JsonElement e : server.seed.getAsJsonArray("files")) {
            JsonObject f = e.getAsJsonObject();
            if ((str(f, "id").equalsIgnoreCase(r.group(1)) || str(f, "blobFileId").equalsIgnoreCase(r.group(1)))
                    && str(f, "ownerId").equalsIgnoreCase(login.userId)) {
                viewed.add(login.userId + "/" + str(f, "id"));
                if ("WebPageLink".equalsIgnoreCase(str(f, "mediaType"))) {
                    return page(str(f, "title"), "<meta http-equiv=\"refresh\" content=\"0;url=" + str(f, "link")
                            + "\"><a href=\"" + str(f, "link") + "\">" + str(f, "link") + "</a>");
                }
                return new StubServer.Raw("pdf".equalsIgnoreCase(str(f, "fileExtension")) ? "application/pdf"
                        : "application/epub+zip", seedFile(str(f, "content")));
            }
        }
        throw new StubServer.ApiError(404, 404, "File not found");
    }

    /** GET content/previewfile?url=&mediaType=&fileExtension=&fileId=&videoHtml=: a page showing the file. */
    private Object previewFile(StubServer.Request r) {
        server.requireLogin(r);
        String video = r.query.getOrDefault("videohtml", "");
        String body = !video.isEmpty() ? video
                : "<iframe src=\"" + r.query.getOrDefault("url", "") + "\" title=\"" + r.query.getOrDefault("fileid", "") + "\"></iframe>";
        return page("Preview", body);
    }

    /** GET Student/Calendar: the sessions of the caller's school with their dates. */
    private Object calendar(StubServer.Request r) {
        StubServer.Login login = server.requireLogin(r);
        StringBuilder rows = new StringBuilder("<table>");
        JsonArray sessions = server.seed.getAsJsonArray("sessions");
        for (JsonElement e : sessions == null ? new JsonArray() : sessions) {
            JsonObject s = e.getAsJsonObject();
            if (str(s, "schoolId").equalsIgnoreCase(login.schoolId)) {
                rows.append("<tr><td>").append(str(s, "title")).append("</td><td>").append(str(s, "startDate"))
                        .append("</td><td>").append(str(s, "dueDate")).append("</td></tr>");
            }
        }
        return page("Calendar", rows.append("</table>").toString());
    }

    /** GET student/report/detail (each finished session) or gradebook (count passed, average score). */
    private Object report(StubServer.Request r) {
        StubServer.Login login = server.requireLogin(r);
        JsonArray results = CertificateRoutes.results(server, login.userId);
        StringBuilder body = new StringBuilder();
        float total = 0;
        int passed = 0;
        for (JsonElement e : results) {
            JsonObject result = e.getAsJsonObject();
            total += result.get("score").getAsFloat();
            passed += result.get("passed").getAsBoolean() ? 1 : 0;
            body.append("<p>").append(str(CertificateRoutes.session(server, str(result, "sessionId")), "title"))
                    .append(": ").append(str(result, "score")).append(result.get("passed").getAsBoolean() ? " passed" : " not passed").append("</p>");
        }
        if ("gradebook".equalsIgnoreCase(r.group(1))) {
            body = new StringBuilder("<p>Passed " + passed + " of " + results.size() + ", average "
                    + (results.size() == 0 ? 0 : total / results.size()) + "</p>");
        }
        return page("Report", body.toString());
    }

    /** GET student/session/sessionresult?sessionId=&studentId=: the student's result (the student or a teacher). */
    private Object sessionResult(StubServer.Request r) {
        StubServer.Login login = server.requireLogin(r);
        String studentId = r.query.getOrDefault("studentid", "");
        if (!login.userId.equalsIgnoreCase(studentId) && !login.roles.toString().toLowerCase().contains("teacher")) {
            throw new StubServer.ApiError(403, 403, "Not allowed");
        }
        for (JsonElement e : CertificateRoutes.results(server, studentId)) {
            if (str(e.getAsJsonObject(), "sessionId").equalsIgnoreCase(r.query.getOrDefault("sessionid", ""))) {
                return page("Result", "<p>Score " + str(e.getAsJsonObject(), "score") + "</p>");
            }
        }
        return page("Result", "<p>Not finished</p>");
    }

    private static StubServer.Raw page(String title, String body) {
        return new StubServer.Raw("text/html; charset=utf-8", ("<html><head><title>" + title + "</title></head><body>"
                + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private String folderName(String id) {
        for (JsonElement e : server.seed.getAsJsonArray("folders")) {
            if (str(e.getAsJsonObject(), "id").equalsIgnoreCase(id)) {
                return str(e.getAsJsonObject(), "folderName");
            }
        }
        return "";
    }


    private static byte[] seedFile(String name) {
        try (InputStream in = MeRoutes.class.getResourceAsStream("/stubserver/" + name)) {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The bytes of one part of a multipart/form-data body, or null. */
    private static byte[] multipartPart(StubServer.Request r, String name) {
        String type = r.ex.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return null;
        }
        byte[] boundary = ("--" + type.substring(at + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = r.raw;
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, boundary, start + boundary.length);
            if (headersEnd < 0 || next < 0) {
                return null;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1);
            if (headers.contains("name=\"" + name + "\"")) {
                return Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            }
            start = next;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
