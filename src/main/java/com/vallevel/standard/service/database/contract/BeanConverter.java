/*
 * Converts in both directions between the server and SD-card contract objects and the ORMLite
 * beans, using static methods only and no shared state. The toX methods build a new object on
 * every call, pass ids through lower, keep names and text unchanged, and stamp dateAdded with the
 * current time on the beans that have one. The reverse methods copy bean getters straight into the
 * package-private fields of the contract objects. The join-row builders, such as toQuestionGrade
 * or toDeckContent, take two ids and return one link row.
 */
package com.vallevel.standard.service.database.contract;

import com.vallevel.standard.service.database.bean.AnswerBase;
import com.vallevel.standard.service.database.bean.ClassGroupBase;
import com.vallevel.standard.service.database.bean.CourseBookBase;
import com.vallevel.standard.service.database.bean.CourseBookLessonBase;
import com.vallevel.standard.service.database.bean.CourseBookTagBase;
import com.vallevel.standard.service.database.bean.CourseBookTeacherBase;
import com.vallevel.standard.service.database.bean.CultureBase;
import com.vallevel.standard.service.database.bean.DeckBase;
import com.vallevel.standard.service.database.bean.DeckContentBase;
import com.vallevel.standard.service.database.bean.DownloadProgress;
import com.vallevel.standard.service.database.bean.DownloadProgressBase;
import com.vallevel.standard.service.database.bean.Grade;
import com.vallevel.standard.service.database.bean.GroupBase;
import com.vallevel.standard.service.database.bean.Profile;
import com.vallevel.standard.service.database.bean.QuestionBase;
import com.vallevel.standard.service.database.bean.QuestionGradeBase;
import com.vallevel.standard.service.database.bean.QuestionTopicBase;
import com.vallevel.standard.service.database.bean.Role;
import com.vallevel.standard.service.database.bean.School;
import com.vallevel.standard.service.database.bean.SessionBase;
import com.vallevel.standard.service.database.bean.SessionContentBase;
import com.vallevel.standard.service.database.bean.SessionStudentBase;
import com.vallevel.standard.service.database.bean.SessionStudentHistoryBase;
import com.vallevel.standard.service.database.bean.StudentBase;
import com.vallevel.standard.service.database.bean.Subject;
import com.vallevel.standard.service.database.bean.TeacherBase;
import com.vallevel.standard.service.database.bean.TeacherClassBase;
import com.vallevel.standard.service.database.bean.Topic;
import com.vallevel.standard.service.database.bean.UserRoleBase;
import com.vallevel.standard.service.database.bean.UsersBase;

import java.util.Date;
import java.util.List;

/**
 * Maps the server and SD-card contracts to the stored beans and back. Ids are stored in lower
 * case, the form every lookup uses.
 */
public class BeanConverter {

    /**
     * Null stays null here instead of throwing, so optional references such as an absent parent or
     * school id pass through as null.
     */
    private static String lower(String s) {
        return s == null ? null : s.toLowerCase();
    }

    /**
     * Only the culture name is copied into the group; its items are converted separately, one row
     * at a time, by toCultureItem.
     */
    public static CultureGroup toCultureGroup(CultureBase base) {
        CultureGroup group = new CultureGroup();
        group.culture = base.getCulture();
        return group;
    }

    public static CultureItem toCultureItem(CultureBase base) {
        CultureItem item = new CultureItem();
        item.name = base.getName();
        item.value = base.getValue();
        return item;
    }

    /**
     * Reverse of toCultureItem: the item gives the name and value, while the caller says which
     * culture and school the row belongs to. schoolId is stored exactly as passed.
     */
    public static CultureBase toCultureBase(CultureItem item, String culture, String schoolId) {
        CultureBase base = new CultureBase();
        base.setSchoolId(schoolId);
        base.setCulture(culture);
        base.setName(item.name);
        base.setValue(item.value);
        return base;
    }

    /**
     * Shared by both convert overloads; a DownloadProgressData can be passed where a
     * DownloadProgressBaseData is expected, so both results copy the same twelve fields.
     */
    private static void fill(DownloadProgressBaseData data, DownloadProgressBase base) {
        data.id = base.getId();
        data.dataId = base.getDataId();
        data.dataType = base.getDataType();
        data.timeStamp = base.getTimeStamp();
        data.step = base.getStep();
        data.progress = base.getProgress();
        data.message = base.getMessage();
        data.fileTotalCount = base.getFileTotalCount();
        data.fileDownloadedCount = base.getFileDownloadedCount();
        data.fileDownloadFailedCount = base.getFileDownloadFailedCount();
        data.fileDownloadFailedNotFoundCount = base.getFileDownloadFailedNotFoundCount();
        data.dateAdded = base.getDateAdded();
    }

    /**
     * Adds the two success flags from DownloadProgress's check methods on top of the copied
     * fields. Overloads are chosen by static type, so a DownloadProgress held in a
     * DownloadProgressBase variable goes to the other overload and gets no flags.
     */
    public static DownloadProgressData convert(DownloadProgress progress) {
        DownloadProgressData data = new DownloadProgressData();
        fill(data, progress);
        data.dataDownloadSuccess = progress.CheckDataDownloadSuccess();
        data.fileDownloadSuccess = progress.CheckDataFileDownloadSuccess();
        return data;
    }

    public static DownloadProgressBaseData convert(DownloadProgressBase progress) {
        DownloadProgressBaseData data = new DownloadProgressBaseData();
        fill(data, progress);
        return data;
    }

    /**
     * A null school gives null, so a lookup result can be passed straight through. The id and name
     * each go into two field pairs (id/schoolId, name/schoolName), so a reader of either pair sees
     * the same values; sdkKey and sdkSecret are not copied out.
     */
    public static SchoolBaseInfo toSchoolBaseInfo(School school) {
        if (school == null)
            return null;
        SchoolBaseInfo info = new SchoolBaseInfo();
        info.id = school.getId();
        info.name = school.getSchoolName();
        info.schoolId = school.getId();
        info.schoolName = school.getSchoolName();
        info.topIcons = school.getTopIcons();
        info.bottomIcons = school.getBottomIcons();
        info.logoPath = school.getLogoPath();
        info.dateUpdated = school.getDateUpdated();
        return info;
    }

    /**
     * Prefers schoolId over id and schoolName over name; for example, {id:"A1", schoolId:null} is
     * stored with id "a1". info must not be null.
     */
    public static School toSchool(SchoolBaseInfo info) {
        School school = new School();
        school.setId(lower(info.schoolId != null ? info.schoolId : info.id));
        school.setSchoolName(info.schoolName != null ? info.schoolName : info.name);
        school.setTopIcons(info.topIcons);
        school.setBottomIcons(info.bottomIcons);
        school.setSdkKey(info.sdkKey);
        school.setSdkSecret(info.sdkSecret);
        school.setLogoPath(info.logoPath);
        school.setDateUpdated(info.dateUpdated);
        return school;
    }

    /**
     * A non-null parentId argument wins over the tag's own parentId. For example, tag.parentId "X"
     * with parentId "P9" stores "p9", while a null argument stores "x".
     */
    public static com.vallevel.standard.service.database.bean.TagBase toTag(TagResponse tag, String parentId) {
        com.vallevel.standard.service.database.bean.TagBase base = new com.vallevel.standard.service.database.bean.TagBase();
        base.setId(lower(tag.id));
        base.setName(tag.name);
        base.setCode(tag.code);
        base.setParentId(lower(parentId != null ? parentId : tag.parentId));
        base.setImage(tag.image);
        return base;
    }

    /**
     * Uses the same parent rule as toTag. Every call stamps dateAdded with the current time, so
     * converting the same response twice gives two different dates.
     */
    public static QuestionBase toQuestion(QuestionResponse q, String parentId) {
        QuestionBase base = new QuestionBase();
        base.setId(lower(q.id));
        base.setParentId(lower(parentId != null ? parentId : q.parentId));
        base.setTitle(q.title);
        base.setBody(q.body);
        base.setQuestionTypeId(q.questionTypeId);
        base.setSequence(q.sequence);
        base.setSubjectId(lower(q.subjectId));
        base.setSchoolId(lower(q.schoolId));
        base.setTeacherId(lower(q.teacherId));
        base.setAnswerKey(q.answerKey);
        base.setCanRecord(q.canRecord);
        base.setRecordType(q.recordType);
        base.setNoRightAnswerFlag(q.noRightAnswerFlag);
        base.setScore(q.score);
        base.setDateAdded(new Date());
        return base;
    }

    /**
     * The school comes from the caller rather than from the GradeResponse.
     */
    public static Grade toGrade(GradeResponse g, String schoolId) {
        Grade grade = new Grade();
        grade.setId(lower(g.id));
        grade.setName(g.name);
        grade.setSchoolId(lower(schoolId));
        return grade;
    }

    /**
     * Join row between a question and a grade, with both ids lowered to match the stored question
     * and grade ids.
     */
    public static QuestionGradeBase toQuestionGrade(String questionId, String gradeId) {
        QuestionGradeBase base = new QuestionGradeBase();
        base.setQuestionId(lower(questionId));
        base.setGradeId(lower(gradeId));
        return base;
    }

    /**
     * As with toGrade, the school comes from the caller and the topic id is lowered.
     */
    public static Topic toTopic(TopicResponse t, String schoolId) {
        Topic topic = new Topic();
        topic.setId(lower(t.id));
        topic.setName(t.name);
        topic.setSchoolId(lower(schoolId));
        return topic;
    }

    /**
     * Join row between a question and a topic, with both ids lowered.
     */
    public static QuestionTopicBase toQuestionTopic(String questionId, String topicId) {
        QuestionTopicBase base = new QuestionTopicBase();
        base.setQuestionId(lower(questionId));
        base.setTopicId(lower(topicId));
        return base;
    }

    /**
     * Builds a subject row directly from loose values instead of from a response object.
     */
    public static Subject toSubject(String id, String name, String schoolId) {
        Subject subject = new Subject();
        subject.setId(lower(id));
        subject.setName(name);
        subject.setSchoolId(lower(schoolId));
        return subject;
    }

    /**
     * A role has no school; only its id is lowered.
     */
    public static Role toRole(String id, String name) {
        Role role = new Role();
        role.setId(lower(id));
        role.setName(name);
        return role;
    }

    /**
     * The full name falls back to the login name, so personName null with userName "t01" gives
     * fullName "t01". Because it uses the same lowered userId as toTeacher, the Users row and the
     * Teacher row share one id.
     */
    public static UsersBase toTeacherUser(TeacherInfo teacher, String userName) {
        UsersBase user = new UsersBase();
        user.setId(lower(teacher.userId));
        user.setUserName(userName);
        user.setFullName(teacher.personName != null ? teacher.personName : userName);
        user.setSchoolId(lower(teacher.schoolId));
        return user;
    }

    /**
     * Unlike toTeacherUser, this keeps a null person name as null.
     */
    public static TeacherBase toTeacher(TeacherInfo teacher) {
        TeacherBase base = new TeacherBase();
        base.setId(lower(teacher.userId));
        base.setSchoolId(lower(teacher.schoolId));
        base.setName(teacher.personName);
        return base;
    }

    /**
     * Both ids are lowered, matching the lowered ids that the user and role rows get from
     * toTeacherUser, toStudentUser and toRole.
     */
    public static UserRoleBase toUserRole(String userId, String roleId) {
        UserRoleBase base = new UserRoleBase();
        base.setUserId(lower(userId));
        base.setRoleId(lower(roleId));
        return base;
    }

    /**
     * The id is the lowered name, so "Theme" gives id "theme" and name "Theme"; no school is set
     * here.
     */
    public static Profile createProfile(String name, String value, int sequence) {
        Profile profile = new Profile();
        profile.setId(lower(name));
        profile.setName(name);
        profile.setValue(value);
        profile.setSequence(sequence);
        return profile;
    }

    /**
     * Replaces createProfile's id with school plus name, so the same profile name in two schools
     * gives two rows: schoolId "S1" and name "Logo" give "s1_logo". A null schoolId turns into the
     * text "null" inside the id, while the schoolId column itself stays null.
     */
    public static Profile toProfile(ProfileResponse p, String schoolId, int sequence) {
        Profile profile = createProfile(p.name, p.value, sequence);
        profile.setId(lower(schoolId + "_" + p.name));
        profile.setSchoolId(lower(schoolId));
        return profile;
    }

    /**
     * The login name goes into userName and the student name into fullName; the school comes from
     * the caller.
     */
    public static UsersBase toStudentUser(StudentResponse s, String schoolId) {
        UsersBase user = new UsersBase();
        user.setId(lower(s.userId));
        user.setUserName(s.loginName);
        user.setFullName(s.studentName);
        user.setSchoolId(lower(schoolId));
        return user;
    }

    /**
     * Uses the same lowered userId as toStudentUser, so the Users row and the student row share
     * one id.
     */
    public static StudentBase toStudent(StudentResponse s, String schoolId) {
        StudentBase student = new StudentBase();
        student.setId(lower(s.userId));
        student.setSchoolId(lower(schoolId));
        student.setStudentName(s.studentName);
        return student;
    }

    /**
     * Each nested reference (deck, group, classGroup, teacherClass) is reduced to its lowered id,
     * or to null when that object is missing. sessionCode is lowered too, so a lookup by code has
     * to lower its input. dateAdded is the time of conversion, not a value sent by the server.
     */
    public static SessionBase toSession(SessionResponse r) {
        SessionBase s = new SessionBase();
        s.setId(lower(r.id));
        s.setSessionCode(lower(r.sessionCode));
        s.setName(r.name);
        s.setOwnerId(lower(r.ownerId));
        s.setStatus(r.status);
        s.setType(r.type);
        s.setSessionVisibility(r.sessionVisibility);
        s.setGroupType(r.groupType);
        s.setSchoolId(lower(r.schoolId));
        s.setCourseBookId(lower(r.courseBookId));
        s.setDeckId(r.deck == null ? null : lower(r.deck.id));
        s.setGroupId(r.group == null ? null : lower(r.group.id));
        s.setClassGroupId(r.classGroup == null ? null : lower(r.classGroup.id));
        s.setTeacherClassId(r.teacherClass == null ? null : lower(r.teacherClass.id));
        s.setStartDate(r.startDate);
        s.setEndDate(r.endDate);
        s.setAllowEditAfterSubmit(r.allowEditAfterSubmit);
        s.setDisplayUserIcon(r.displayUserIcon);
        s.setClientShowResult(r.clientShowResult);
        s.setUseZoom(r.useZoom);
        s.setZoomMeetingID(r.zoomMeetingID);
        s.setZoomMeetingPwd(r.zoomMeetingPwd);
        s.setOrientation(r.orientation);
        s.setPercentPassed(r.percentPassed);
        s.setDateAdded(new Date());
        return s;
    }

    /**
     * Join row between a session and a student, stamped with the current time.
     */
    public static SessionStudentBase toSessionStudent(String sessionId, String studentId) {
        SessionStudentBase base = new SessionStudentBase();
        base.setSessionId(lower(sessionId));
        base.setStudentId(lower(studentId));
        base.setDateAdded(new Date());
        return base;
    }

    /**
     * Same shape as toLessonDeck, but built from a deck response.
     */
    public static DeckBase toDeck(DeckResponse d, String schoolId) {
        DeckBase deck = new DeckBase();
        deck.setId(lower(d.id));
        deck.setName(d.name);
        deck.setSchoolId(lower(schoolId));
        return deck;
    }

    /**
     * Join row between a deck and a content; unlike toSessionContent, it carries no date.
     */
    public static DeckContentBase toDeckContent(String deckId, String contentId) {
        DeckContentBase base = new DeckContentBase();
        base.setDeckId(lower(deckId));
        base.setContentId(lower(contentId));
        return base;
    }

    /**
     * Join row between a session and a content, stamped with the current time.
     */
    public static SessionContentBase toSessionContent(String sessionId, String contentId) {
        SessionContentBase base = new SessionContentBase();
        base.setSessionId(lower(sessionId));
        base.setContentId(lower(contentId));
        base.setDateAdded(new Date());
        return base;
    }

    /**
     * teacherClassId is null when the group response has no teacherClass.
     */
    public static GroupBase toGroup(GroupResponse g) {
        GroupBase group = new GroupBase();
        group.setId(lower(g.id));
        group.setName(g.name);
        group.setTeacherClassId(g.teacherClass == null ? null : lower(g.teacherClass.id));
        return group;
    }

    /**
     * gradeId is null when the response has no grade.
     */
    public static TeacherClassBase toTeacherClass(TeacherClassResponse2 t) {
        TeacherClassBase base = new TeacherClassBase();
        base.setId(lower(t.id));
        base.setName(t.name);
        base.setGradeId(t.grade == null ? null : lower(t.grade.id));
        return base;
    }

    /**
     * Only the id and name are kept.
     */
    public static ClassGroupBase toClassGroup(ClassGroupResponse c) {
        ClassGroupBase base = new ClassGroupBase();
        base.setId(lower(c.id));
        base.setName(c.name);
        return base;
    }

    /**
     * The title falls back to the name when the response has no title; the owner comes from the
     * caller, while the school comes from the response.
     */
    public static CourseBookBase toCourseBook(CourseBookResponse c, String ownerId) {
        CourseBookBase base = new CourseBookBase();
        base.setId(lower(c.id));
        base.setTitle(c.title != null ? c.title : c.name);
        base.setOwnerId(lower(ownerId));
        base.setSchoolId(lower(c.schoolId));
        return base;
    }

    /** The course book of an SD-card session, with the lessons, resources and tags given. */
    public static CourseBookResponse toCourseBook(CourseBookSimpleResponse book, List<String> resources,
                                                  List<CourseBookLessonResponse> lessons, List<TagResponse> tags) {
        // Builds a contract object, not a bean, so ids keep their original case. The book's title
        // fills both name and title. The given lists are appended to lists the new response must
        // already hold.
        CourseBookResponse r = new CourseBookResponse();
        r.id = book.id;
        r.name = book.title;
        r.title = book.title;
        r.ownerId = book.getOwnerId();
        r.image = book.image;
        r.resources.addAll(resources);
        r.lessons.addAll(lessons);
        r.tags.addAll(tags);
        // tagIds is derived from the same tags, so tags "T1" and "T2" give tagIds ["T1","T2"] in
        // the same order and case.
        for (TagResponse tag : tags)
            r.tagIds.add(tag.id);
        return r;
    }

    /**
     * Join row between a course book and a teacher, with both ids lowered.
     */
    public static CourseBookTeacherBase toCourseBookTeacher(String courseBookId, String teacherId) {
        CourseBookTeacherBase base = new CourseBookTeacherBase();
        base.setCourseBookId(lower(courseBookId));
        base.setTeacherId(lower(teacherId));
        return base;
    }

    /**
     * Join row between a course book and a tag, with both ids lowered.
     */
    public static CourseBookTagBase toCourseBookTag(String courseBookId, String tagId) {
        CourseBookTagBase base = new CourseBookTagBase();
        base.setCourseBookId(lower(courseBookId));
        base.setTagId(lower(tagId));
        return base;
    }

    /**
     * Join row between a course book and a lesson; the lowered lessonId matches the deck id that
     * toLessonDeck gives that lesson.
     */
    public static CourseBookLessonBase toCourseBookLesson(String courseBookId, String lessonId) {
        CourseBookLessonBase base = new CourseBookLessonBase();
        base.setCourseBookId(lower(courseBookId));
        base.setLessonId(lower(lessonId));
        return base;
    }

    /** A lesson not yet downloaded is kept as an empty deck. */
    public static DeckBase toLessonDeck(CourseBookLessonResponse lesson, String schoolId) {
        // The deck id is the lowered lesson id, and the school comes from the caller.
        DeckBase deck = new DeckBase();
        deck.setId(lower(lesson.id));
        deck.setName(lesson.name);
        deck.setSchoolId(lower(schoolId));
        return deck;
    }

    /**
     * Turns a draft into a list entry: the draft name becomes the title, the caller supplies the
     * owner, and tagIds are taken from the draft's tags without lowering.
     */
    public static CourseBookSimpleResponse toResponse(SessionDraft draft, String ownerId) {
        CourseBookSimpleResponse r = new CourseBookSimpleResponse();
        r.id = draft.id;
        r.title = draft.name;
        r.image = draft.image;
        r.setOwnerId(ownerId);
        for (TagResponse tag : draft.tags)
            r.tagIds.add(tag.id);
        return r;
    }

    /**
     * tagIds are copied into the summary's own list, but resources is stored by reference, so
     * later changes to the caller's list show up in the summary.
     */
    public static CourseBookSummary toSummary(CourseBookSimpleResponse book, List<String> resources, int lessonCount) {
        CourseBookSummary summary = new CourseBookSummary();
        summary.id = book.id;
        summary.title = book.title;
        summary.image = book.image;
        summary.setOwnerId(book.getOwnerId());
        summary.tagIds.addAll(book.tagIds);
        summary.resources = resources;
        summary.lessonCount = lessonCount;
        return summary;
    }

    /**
     * Keeps the nullable Boolean from getCorrectValue, so "not marked" stays distinct from false.
     */
    public static AnswerItem toAnswerItem(AnswerBase a) {
        AnswerItem item = new AnswerItem();
        item.studentId = a.getStudentId();
        item.questionId = a.getQuestionId();
        item.sessionId = a.getSessionId();
        item.answerContent = a.getAnswerContent();
        item.isCorrect = a.getCorrectValue();
        item.answerMedia = a.getAnswerMedia();
        return item;
    }

    public static AnswerHistoryItem toAnswerHistoryItem(SessionStudentHistoryBase h) {
        AnswerHistoryItem item = new AnswerHistoryItem();
        item.sessionId = h.getSessionId();
        item.contentId = h.getContentId();
        item.studentId = h.getStudentId();
        return item;
    }

    /**
     * The groups array is stored by reference, not copied.
     */
    public static UserInfo toUserInfo(UsersBase user, String[] groups) {
        UserInfo info = new UserInfo();
        info.id = user.getId();
        info.userName = user.getUserName();
        info.fullName = user.getFullName();
        info.groups = groups;
        return info;
    }
}
