package com.vallevel.standard.service.controller.api;

import com.vallevel.standard.service.common.SessionDownloader;
import com.vallevel.standard.service.controller.Controller;

import fi.iki.elonen.NanoHTTPD;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * api/coursebook/{id}/owner/{ownerId}/download[?lessonId=]: downloads the course book (or one
 * lesson of it) from the cloud with the caller's access_token; its progress is kept under the
 * caller's time_stamp. Answers when the download is over: 200 done, 500 with the reason.
 */
public class CourseBookController implements Controller {
    private static final Pattern DOWNLOAD = Pattern.compile("api/coursebook/([^/]+)/owner/([^/]+)/download", Pattern.CASE_INSENSITIVE);

    @Override
    public NanoHTTPD.Response serve(NanoHTTPD.IHTTPSession session, String path) {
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
}
