package com.vallevel.standard.service.controller.api;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jaltedor.service.download.CourseBookLessonDao;
import com.jaltedor.service.download.DatabaseHelper;
import com.vallevel.standard.service.common.SessionDownloader;
import com.vallevel.standard.service.common.Utils;
import com.vallevel.standard.service.controller.Controller;
import com.vallevel.standard.service.database.bean.CourseBookBase;
import com.vallevel.standard.service.database.bean.CourseBookLessonBase;

import fi.iki.elonen.NanoHTTPD;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * api/coursebook/{id}/owner/{ownerId}/download[?lessonId=]: downloads the course book (or one
 * lesson of it) from the cloud with the caller's access_token; its progress is kept under the
 * caller's time_stamp. Answers when the download is over: 200 done, 500 with the reason.
 * api/coursebook/{id}/owner/{ownerId}/checkHasLink[?lessonId=]: whether that lesson (or, without one,
 * the book) is downloaded already, so the app asks before downloading it again.
 * api/coursebook/student/{userId}: the course books downloaded on this device, as the library lists them.
 */
public class CourseBookController implements Controller {
    private static final Pattern STUDENT = Pattern.compile("api/coursebook/student/[^/]+", Pattern.CASE_INSENSITIVE);
    private static final Pattern LINK = Pattern.compile("api/coursebook/([^/]+)/owner/[^/]+/checkHasLink", Pattern.CASE_INSENSITIVE);
    private static final Pattern DOWNLOAD = Pattern.compile("api/coursebook/([^/]+)/owner/([^/]+)/download", Pattern.CASE_INSENSITIVE);

    @Override
    public NanoHTTPD.Response serve(NanoHTTPD.IHTTPSession session, String path) {
        if (STUDENT.matcher(path).matches())
            return downloadedBooks();
        Matcher link = LINK.matcher(path);
        if (link.matches())
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/json",
                    String.valueOf(downloaded(link.group(1), session.getParms().get("lessonId"))));
        Matcher m = DOWNLOAD.matcher(path);
        if (!m.matches())
            return null;
        String lessonId = session.getParms().get("lessonId");
        SessionController.prepareLooper();
        SessionDownloader downloader = new SessionDownloader(session.getHeaders().get("access_token"));
        try {
            boolean done = downloader.downloadCourseBook(m.group(1), m.group(2), lessonId, session.getHeaders().get("time_stamp"));
            return SessionController.result(done, null);
        } catch (Exception e) {
            return SessionController.result(false, e.getMessage());
        }
    }

    private static NanoHTTPD.Response downloadedBooks() {
        JsonArray books = new JsonArray();
        try {
            for (CourseBookBase b : DatabaseHelper.getInstance(Utils.appContext).getDao(CourseBookBase.class).queryForAll()) {
                JsonObject book = new Gson().toJsonTree(b).getAsJsonObject();
                book.addProperty("status", "assigned");
                books.add(book);
            }
        } catch (java.sql.SQLException e) {
            return SessionController.result(false, e.getMessage());
        }
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/json", books.toString());
    }

    private static boolean downloaded(String courseBookId, String lessonId) {
        if (lessonId == null || lessonId.isEmpty()) {
            try {
                return !DatabaseHelper.getInstance(Utils.appContext).getDao(CourseBookBase.class).queryForEq("Id", courseBookId).isEmpty();
            } catch (java.sql.SQLException e) {
                return false;
            }
        }
        for (CourseBookLessonBase lesson : new CourseBookLessonDao(Utils.appContext).findLessons(courseBookId)) {
            if (lessonId.equalsIgnoreCase(lesson.getLessonId()) && lesson.isDownloaded())
                return true;
        }
        return false;
    }
}
