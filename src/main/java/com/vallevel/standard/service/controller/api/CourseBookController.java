package com.vallevel.standard.service.controller.api;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.jaltedor.service.download.CourseBookCleaner;
import com.jaltedor.service.download.CourseBookLessonDao;
import com.jaltedor.service.download.DatabaseHelper;
import com.jaltedor.service.download.DownloadTracker;
import com.jaltedor.service.download.SessionService;
import com.vallevel.standard.service.common.SessionDownloader;
import com.vallevel.standard.service.common.Utils;
import com.vallevel.standard.service.common.sdcard.SdCardManager;
import com.vallevel.standard.service.controller.Controller;
import com.vallevel.standard.service.database.bean.CourseBookBase;
import com.vallevel.standard.service.database.bean.CourseBookLessonBase;
import com.vallevel.standard.service.database.bean.DeckBase;
import com.vallevel.standard.service.database.bean.DownloadProgressBase;
import com.vallevel.standard.service.database.bean.SessionBase;
import com.vallevel.standard.service.database.contract.CourseBookLessonResponse;
import com.vallevel.standard.service.database.contract.CourseBookResponse;
import com.vallevel.standard.service.database.contract.SessionResponse;
import com.vallevel.standard.service.database.contract.TagResponse;

import fi.iki.elonen.NanoHTTPD;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * api/coursebook/{id}/owner/{ownerId}/download[?lessonId=]: downloads the course book (or one
 * lesson of it) from the cloud with the caller's access_token; its progress is kept under the
 * caller's time_stamp. Answers when the download is over: 200 done, 500 with the reason.
 * api/coursebook/{id}/owner/{ownerId}/checkHasLink[?lessonId=]: whether that lesson (or, without one,
 * the book) is downloaded already (the lesson's download went through), so the app asks before downloading it again.
 * api/coursebook/student/{userId}: the course books downloaded on this device, as the library lists them;
 * with isSDCard=true the books of the SD-card packages the user takes part in, each with its collections (tags).
 * api/coursebook/paging: the same books as a teacher's library reads them ({items:[...]}); with
 * isSDCard=true the books of the SD-card packages the teacher (header userId) owns.
 * api/coursebook/{id}?owner=: the lessons of the downloaded book, each telling whether its download went through
 * (DownloadTracker.mapCourseLessons; a stopped or failed one did not);
 * with isSDCard=true the lessons of the SD-card package's book (SdCardManager.findCourse).
 * api/coursebook/{id}/lesson/{lessonId}/ownerId/{ownerId}: the session of a downloaded lesson, which the app opens;
 * with isSDCard=true the SD-card package's lesson (SdCardManager.findSession) is imported as a
 * download is imported; the reply is its session.
 * api/coursebook/{id}/student/delete[?lessonId=]: the downloaded lesson (or, without one, the book)
 * leaves the device, with the files that no other download uses.
 */
public class CourseBookController implements Controller {
    private static final Pattern STUDENT = Pattern.compile("api/coursebook/student/([^/]+)", Pattern.CASE_INSENSITIVE);
    private static final Pattern LINK = Pattern.compile("api/coursebook/([^/]+)/owner/[^/]+/checkHasLink", Pattern.CASE_INSENSITIVE);
    private static final Pattern BOOK = Pattern.compile("api/coursebook/([^/]+)", Pattern.CASE_INSENSITIVE);
    private static final Pattern DELETE = Pattern.compile("api/coursebook/([^/]+)/student/delete", Pattern.CASE_INSENSITIVE);
    private static final Pattern DOWNLOAD = Pattern.compile("api/coursebook/([^/]+)/owner/([^/]+)/download", Pattern.CASE_INSENSITIVE);
    private static final Pattern LESSON = Pattern.compile("api/coursebook/([^/]+)/lesson/([^/]+)/ownerId/([^/]+)", Pattern.CASE_INSENSITIVE);
    private static final Pattern PAGING = Pattern.compile("api/coursebook/paging", Pattern.CASE_INSENSITIVE);

    @Override
    public NanoHTTPD.Response serve(NanoHTTPD.IHTTPSession session, String path) {
        Matcher student = STUDENT.matcher(path);
        if (student.matches() && "true".equalsIgnoreCase(session.getParms().get("isSDCard")))
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/json",
                    sdCardCourses(student.group(1), false).toString());
        if (student.matches())
            return downloadedBooks();
        boolean sdCard = "true".equalsIgnoreCase(session.getParms().get("isSDCard"));
        if (PAGING.matcher(path).matches())
            return sdCard ? sdCardBooks(session.getHeaders().get("userid")) : pagedBooks();
        Matcher lesson = LESSON.matcher(path);
        if (lesson.matches())
            return sdCard ? sdCardLesson(lesson.group(1), lesson.group(2), lesson.group(3)) : lessonSession(lesson.group(1), lesson.group(2));
        Matcher link = LINK.matcher(path);
        if (link.matches())
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/json",
                    String.valueOf(downloaded(link.group(1), session.getParms().get("lessonId"))));
        Matcher book = BOOK.matcher(path);
        if (book.matches() && session.getParms().containsKey("owner"))
            return sdCard ? sdCardLessons(book.group(1)) : lessons(book.group(1));
        Matcher delete = DELETE.matcher(path);
        if (delete.matches())
            return SessionController.result(delete(delete.group(1).toLowerCase(), session.getParms().get("lessonId")), "Delete failed");
        Matcher m = DOWNLOAD.matcher(path);
        if (!m.matches())
            return null;
        String lessonId = session.getParms().get("lessonId");
        SessionDownloader downloader = new SessionDownloader(session.getHeaders().get("access_token"));
        try {
            boolean done = downloader.downloadCourseBook(m.group(1), m.group(2), lessonId, session.getHeaders().get("time_stamp"));
            return SessionController.result(done, null);
        } catch (Exception e) {
            return SessionController.result(false, e.getMessage());
        }
    }

    private static NanoHTTPD.Response downloadedBooks() {
        try {
            return SessionController.json(books().toString());
        } catch (java.sql.SQLException e) {
            return SessionController.result(false, e.getMessage());
        }
    }

    private static NanoHTTPD.Response pagedBooks() {
        JsonObject reply = new JsonObject();
        try {
            reply.add("items", books());
        } catch (java.sql.SQLException e) {
            return SessionController.result(false, e.getMessage());
        }
        return SessionController.json(reply.toString());
    }

    /** The downloaded books as the library lists them: assigned, with their collections. */
    private static JsonArray books() throws java.sql.SQLException {
        JsonArray books = new JsonArray();
        for (CourseBookBase b : DatabaseHelper.getInstance(Utils.appContext).getDao(CourseBookBase.class).queryForAll()) {
            JsonObject book = new Gson().toJsonTree(b).getAsJsonObject();
            book.addProperty("status", "assigned");
            book.add("tags", TagController.tags(b.getId()));
            books.add(book);
        }
        return books;
    }

    /** The downloaded lesson's session as the app opens it (Session2), else 404. */
    private static NanoHTTPD.Response lessonSession(String courseBookId, String lessonId) {
        SessionService sessions = new SessionService(Utils.appContext);
        SessionBase lesson = sessions.findSessionByCourseBookAndDeck(courseBookId, lessonId);
        SessionResponse session = lesson == null ? null : sessions.getSessionResponseById(lesson.getId());
        if (session == null)
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, "application/json", "{\"message\":\"Lesson not found\"}");
        return SessionController.json(SessionController.session2(session).toString());
    }

    /** {items:[...]}, each book "assigned", as EQL's and the service program's library read it. */
    private static NanoHTTPD.Response sdCardBooks(String userId) {
        JsonArray books = sdCardCourses(userId, true);
        for (JsonElement book : books)
            book.getAsJsonObject().addProperty("status", "assigned");
        JsonObject reply = new JsonObject();
        reply.add("items", books);
        return SessionController.json(reply.toString());
    }

    /** The SD-card packages' books of the user, each with its collections (listTags) as a downloaded book carries its tags. */
    private static JsonArray sdCardCourses(String userId, boolean isTeacher) {
        SdCardManager manager = new SdCardManager(Utils.appContext);
        JsonArray books = new Gson().toJsonTree(manager.listCourses(userId, isTeacher)).getAsJsonArray();
        java.util.List<TagResponse> tags = manager.listTags(userId);
        for (JsonElement book : books) {
            JsonArray own = new JsonArray();
            for (TagResponse tag : tags) {
                if (book.getAsJsonObject().getAsJsonArray("tagIds").contains(new JsonPrimitive(tag.getId())))
                    own.add(new Gson().toJsonTree(tag));
            }
            book.getAsJsonObject().add("tags", own);
        }
        return books;
    }

    /** The lessons with their titles as EQL (deckTitle) and the service program (title) read them. */
    private static NanoHTTPD.Response sdCardLessons(String courseBookId) {
        JsonArray lessons = new JsonArray();
        CourseBookResponse course = new SdCardManager(Utils.appContext).findCourse(courseBookId);
        if (course == null)
            return SessionController.result(false, "The course book is not on the SD card.");
        for (CourseBookLessonResponse l : course.getLessons()) {
            JsonObject lesson = new JsonObject();
            lesson.addProperty("id", l.getId());
            lesson.addProperty("deckTitle", l.getName());
            lesson.addProperty("title", l.getName());
            lessons.add(lesson);
        }
        JsonObject reply = new JsonObject();
        reply.add("lessons", lessons);
        return SessionController.json(reply.toString());
    }

    /**
     * Imports the lesson's session with its book, as a course book download is imported, and answers the session
     * as a downloaded lesson's (session2, its type by name) with the title the app shows (Session2's title): its
     * name, else, as a package's session has none, the lesson's.
     */
    private static NanoHTTPD.Response sdCardLesson(String courseBookId, String lessonId, String teacherId) {
        SdCardManager manager = new SdCardManager(Utils.appContext);
        SdCardManager.ExtractResult found = manager.findSession(courseBookId, teacherId, lessonId);
        if (found.session == null)
            return SessionController.result(false, "The lesson is not on the SD card.");
        CourseBookResponse course = manager.findCourse(courseBookId);
        JsonObject download = new Gson().toJsonTree(found.session).getAsJsonObject();
        download.add("courseBook", new Gson().toJsonTree(course));
        if (!new SessionDownloader(null).importSdCardLesson(courseBookId, lessonId, teacherId, new Gson().toJson(found.teacher), download.toString()))
            return SessionController.result(false, "Import failed");
        SessionService sessions = new SessionService(Utils.appContext);
        SessionResponse session = sessions.getSessionResponseById(sessions.findSessionByCourseBookAndDeck(courseBookId, lessonId).getId());
        String title = session.getName();
        for (CourseBookLessonResponse l : course.getLessons()) {
            if (title == null && l.getId().equalsIgnoreCase(lessonId))
                title = l.getName();
        }
        JsonObject reply = SessionController.session2(session);
        reply.addProperty("title", title);
        return SessionController.json(reply.toString());
    }

    private static NanoHTTPD.Response lessons(String courseBookId) {
        JsonArray lessons = new JsonArray();
        try {
            com.j256.ormlite.dao.Dao<DeckBase, ?> decks = DatabaseHelper.getInstance(Utils.appContext).getDao(DeckBase.class);
            java.util.HashMap<String, DownloadProgressBase> downloads = new DownloadTracker(Utils.appContext).mapCourseLessons(courseBookId);
            for (CourseBookLessonBase l : new CourseBookLessonDao(Utils.appContext).findLessons(courseBookId)) {
                java.util.List<DeckBase> deck = decks.queryForEq("Id", l.getLessonId());
                JsonObject lesson = new JsonObject();
                lesson.addProperty("id", l.getLessonId());
                lesson.addProperty("deckTitle", deck.isEmpty() ? "" : deck.get(0).getName());
                lesson.addProperty("isDownloadSuccess", downloads.get(courseBookId + "--" + l.getLessonId()) != null);
                lessons.add(lesson);
            }
        } catch (java.sql.SQLException e) {
            return SessionController.result(false, e.getMessage());
        }
        JsonObject reply = new JsonObject();
        reply.add("lessons", lessons);
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/json", reply.toString());
    }

    private static boolean downloaded(String courseBookId, String lessonId) {
        if (lessonId == null || lessonId.isEmpty()) {
            try {
                return !DatabaseHelper.getInstance(Utils.appContext).getDao(CourseBookBase.class).queryForEq("Id", courseBookId).isEmpty();
            } catch (java.sql.SQLException e) {
                return false;
            }
        }
        for (java.util.Map.Entry<String, DownloadProgressBase> lesson : new DownloadTracker(Utils.appContext).mapCourseLessons(courseBookId).entrySet()) {
            if ((courseBookId + "--" + lessonId).equalsIgnoreCase(lesson.getKey()) && lesson.getValue() != null)
                return true;
        }
        return false;
    }

    private static boolean delete(String courseBookId, String lessonId) {
        try {
            if (lessonId == null || lessonId.isEmpty()) {
                new CourseBookCleaner(Utils.appContext).delete(courseBookId);
                return true;
            }
            new DownloadTracker(Utils.appContext).removeLesson(courseBookId, lessonId.toLowerCase(), new java.util.ArrayList<String>());
            SessionService sessions = new SessionService(Utils.appContext);
            SessionBase lesson = sessions.findSessionByCourseBookAndDeck(courseBookId, lessonId);
            if (lesson != null)
                sessions.deleteSessionData(lesson.getId(), false);
            return new CourseBookLessonDao(Utils.appContext).delete(courseBookId, lessonId.toLowerCase());
        } catch (java.sql.SQLException e) {
            return false;
        }
    }
}
