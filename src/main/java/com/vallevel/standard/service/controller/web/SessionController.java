/*
 * Each request is answered from the downloaded data only, with no network call. A path other than
 * session is declined with null; a missing or unknown session gets a 404 page. Otherwise the page
 * is built as a single string and every shown text is HTML-escaped first.
 */
package com.vallevel.standard.service.controller.web;

import android.text.TextUtils;

import com.jaltedor.service.download.SessionService;
import com.vallevel.standard.service.common.Utils;
import com.vallevel.standard.service.controller.Controller;
import com.vallevel.standard.service.database.bean.Question;
import com.vallevel.standard.service.database.bean.Session;

import fi.iki.elonen.NanoHTTPD;

/**
 * session?sessionCode=&sessionId=&type=: the session link of QRDetailsActivity_v2 (the QR code and
 * the meeting screen's page): the downloaded session's title and code, and its questions, each
 * linking its page (content/html/{questionId}?sessionid=).
 */
public class SessionController implements Controller {
    @Override
    public NanoHTTPD.Response serve(NanoHTTPD.IHTTPSession session, String path) {
        // Returning null sends AssetHttpServer on to its next controller. The match ignores case,
        // so Session or SESSION also lands here.
        if (!"session".equalsIgnoreCase(path))
            return null;
        String id = session.getParms().get("sessionId");
        // An empty or absent sessionId skips the lookup, so it ends in the same 404 as an id that
        // SessionService does not find.
        Session s = TextUtils.isEmpty(id) ? null : new SessionService(Utils.appContext).getSessionById(id);
        if (s == null)
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, NanoHTTPD.MIME_HTML, "Session not found");
        // A null name or code prints as empty. Titles below go through String.valueOf instead, so
        // a null title shows as the text null.
        StringBuilder html = new StringBuilder("<html><body><h3>").append(TextUtils.htmlEncode(s.getName() == null ? "" : s.getName()))
                .append("</h3><p>").append(TextUtils.htmlEncode(s.getSessionCode() == null ? "" : s.getSessionCode())).append("</p><ol>");
        // Questions are listed in the order GetAllContent returns them. The relative links resolve
        // against the server root, beside this page.
        for (Question q : s.GetAllContent())
            html.append("<li><a href='content/html/").append(q.getId()).append("?sessionid=").append(s.getId()).append("'>")
                    .append(TextUtils.htmlEncode(String.valueOf(q.getTitle()))).append("</a></li>");
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, NanoHTTPD.MIME_HTML, html.append("</ol></body></html>").toString());
    }
}
