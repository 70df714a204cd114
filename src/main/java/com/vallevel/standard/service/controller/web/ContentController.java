package com.vallevel.standard.service.controller.web;

import android.text.TextUtils;

import com.vallevel.standard.service.controller.Controller;
import com.vallevel.standard.service.database.bean.AnswerBase;
import com.vallevel.standard.service.database.bean.Question;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import fi.iki.elonen.NanoHTTPD;

/**
 * content/html/{questionId}?sessionid=&userId=: a downloaded question's page, with the student's
 * latest local answer in its answer field and its answer key in the hidden correctAnswer field;
 * the page hands both to window.androidEQ, and when loaded tells the screen its status (setEqlControl,
 * where the screen's bridge has it).
 */
public class ContentController implements Controller {
    private static final Pattern PAGE = Pattern.compile("content/html/([^/]+)", Pattern.CASE_INSENSITIVE);

    @Override
    public NanoHTTPD.Response serve(NanoHTTPD.IHTTPSession session, String path) {
        Matcher m = PAGE.matcher(path);
        if (!m.matches())
            return null;
        Question q = Question.findById(m.group(1));
        if (q == null)
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, NanoHTTPD.MIME_HTML, "Question not found");
        String value = "";
        List<AnswerBase> answers = Question.getAnswerLatestList(session.getParms().get("sessionid"), q.getId());
        List<AnswerBase> mine = q.GetAnswerOfStudent(answers, null, session.getParms().get("userId"));
        if (!mine.isEmpty() && mine.get(0).getAnswerContent() != null)
            value = mine.get(0).getAnswerContent();
        String html = "<html><body><h3>" + TextUtils.htmlEncode(String.valueOf(q.getTitle())) + "</h3>"
                + "<input id='answer' value='" + TextUtils.htmlEncode(value) + "'/>"
                + "<input type='hidden' id='correctAnswer' value='" + TextUtils.htmlEncode(q.getAnswerKey() == null ? "" : q.getAnswerKey()) + "'/>"
                + "<script>function submit(){window.androidEQ.getUserAnswer(document.getElementById('answer').value,document.getElementById('correctAnswer').value,'',false);}</script>"
                // Loaded, the page tells the screen that it may hand in and go on (a NavigationStatus);
                // its Next asks the screen to turn to the next page, which hands the answer in first.
                // Only a screen whose bridge has setEqlControl (the Zoom screen's) is told.
                + "<script>function control(s){if(window.androidEQ.setEqlControl)window.androidEQ.setEqlControl(s);}"
                + "window.onload=function(){control('{\"type\":\"status\",\"data\":{\"canNext\":true}}');};"
                + "function next(){control('{\"type\":\"status\",\"data\":{\"canNext\":true,\"turnNext\":true}}');}</script>"
                + "<button id='next' onclick='next()'>Next</button>"
                + "</body></html>";
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, NanoHTTPD.MIME_HTML, html);
    }
}
