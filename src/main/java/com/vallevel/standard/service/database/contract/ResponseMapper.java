/*
 * Turns stored beans (sessions, students, answers, questions, recordings) into response objects by
 * copying fields one by one into new instances. toSessionResponse takes flags for its optional
 * parts, toContentDetail recurses through child questions, and the two answer mappers differ only
 * in where the question id comes from. The methods keep no state between calls.
 */
package com.vallevel.standard.service.database.contract;

import com.vallevel.standard.service.database.bean.AnswerBase;
import com.vallevel.standard.service.database.bean.Question;
import com.vallevel.standard.service.database.bean.Session;
import com.vallevel.standard.service.database.bean.SessionRecordingBase;
import com.vallevel.standard.service.database.bean.SessionStudent;
import com.vallevel.standard.service.database.bean.Student;
import com.vallevel.standard.service.database.bean.UsersBase;
import com.vallevel.standard.service.database.enums.EnumType.EnumSessionRecordType;

/** Maps the stored beans to the responses the local service returns. */
public class ResponseMapper {

    /**
     * withStudents adds the assigned student ids; withCompletion the completion of userId;
     * withDownloadState whether the session's files are all downloaded.
     */
    public static SessionResponse toSessionResponse(Session s, boolean withStudents, String userId,
                                                    boolean withCompletion, boolean withDownloadState) {
        SessionResponse r = new SessionResponse();
        r.id = s.getId();
        r.name = s.getName();
        r.sessionCode = s.getSessionCode();
        r.status = s.getStatus();
        r.type = s.getType();
        r.sessionVisibility = s.getSessionVisibility();
        r.groupType = s.getGroupType();
        r.ownerId = s.getOwnerId();
        r.schoolId = s.getSchoolId();
        r.courseBookId = s.getCourseBookId();
        r.startDate = s.getStartDate();
        r.endDate = s.getEndDate();
        r.orientation = s.getOrientation();
        r.allowEditAfterSubmit = s.isAllowEditAfterSubmit();
        r.displayUserIcon = s.isDisplayUserIcon();
        r.clientShowResult = s.getClientShowResult();
        r.useZoom = s.isUseZoom();
        r.zoomMeetingID = s.getZoomMeetingID();
        r.zoomMeetingPwd = s.getZoomMeetingPwd();
        // The session's students are walked only when one of the two flags asks for them; with
        // both flags false, the list is not read.
        if (withStudents || withCompletion) {
            for (SessionStudent ss : s.getSessionStudents()) {
                if (withStudents)
                    r.studentIds.add(ss.getStudentId());
                // The user id is matched ignoring case. With no match, completePercentage keeps
                // its int default of 0, and if several entries match, the last one wins.
                if (withCompletion && userId != null && userId.equalsIgnoreCase(ss.getStudentId()))
                    r.completePercentage = ss.getCompletePercentage();
            }
        }
        // Without this flag, downloadFileSuccess keeps its default of false.
        if (withDownloadState)
            r.downloadFileSuccess = s.isDownloadFileSuccess();
        return r;
    }

    public static StudentItem toStudentItem(Student student) {
        StudentItem item = new StudentItem();
        item.id = student.getId();
        UsersBase user = student.getUserObj();
        // A student with no user object gets a null name.
        item.name = user != null ? user.getFullName() : null;
        return item;
    }

    public static AnswerResponse toAnswerResponse(AnswerBase a, Question q) {
        // Either argument null gives null; q is only checked here, and none of its fields are
        // copied.
        if (a == null || q == null)
            return null;
        AnswerResponse r = new AnswerResponse();
        r.id = a.getId();
        r.sessionId = a.getSessionId();
        r.questionId = a.getQuestionId();
        r.studentId = a.getStudentId();
        r.answerContent = a.getAnswerContent();
        r.isCorrect = a.getCorrectValue();
        r.answerMedia = a.getAnswerMedia();
        r.dateAdded = a.getDateAdded();
        return r;
    }

    public static ContentDetail toContentDetail(Question q) {
        ContentDetail d = new ContentDetail();
        d.id = q.getId();
        d.title = q.getTitle();
        d.questionTypeId = q.getQuestionTypeId();
        d.sequence = q.getSequence();
        d.body = q.getBody();
        d.canRecord = q.isCanRecord();
        // Recurses once per child, so the result mirrors the whole child question tree at every
        // depth.
        for (Question child : q.getChildQuestions())
            d.children.add(toContentDetail(child));
        return d;
    }

    public static AnswerResponse toStudentAnswer(AnswerBase a, ContentAnswerItem item) {
        AnswerResponse r = new AnswerResponse();
        r.id = a.getId();
        r.sessionId = a.getSessionId();
        // Takes the question id from the content answer item rather than from the answer itself.
        r.questionId = item.getContentId();
        r.studentId = a.getStudentId();
        r.answerContent = a.getAnswerContent();
        r.isCorrect = a.getCorrectValue();
        r.answerMedia = a.getAnswerMedia();
        r.dateAdded = a.getDateAdded();
        return r;
    }

    public static RecordingItem toRecordingItem(SessionRecordingBase rd) {
        RecordingItem item = new RecordingItem();
        item.id = rd.getId();
        item.contentId = rd.getContentId();
        item.type = EnumSessionRecordType.valueOf(rd.getType());
        // The extension is appended with no separator: id "r1" with extension ".m4a" gives
        // "/recording/r1.m4a".
        item.url = "/recording/" + rd.getId() + rd.getFileExtension();
        return item;
    }
}
