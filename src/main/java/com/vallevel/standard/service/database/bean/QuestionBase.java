/*
 * Holds the columns of one Question row, which ORMLite reads and writes through the @DatabaseField
 * names; Question extends it with queries. Questions form a tree through ParentId, and Sequence
 * orders siblings when Question lists children. The subject, school and teacher ids and the date
 * added can be set but not read back through this class.
 */
package com.vallevel.standard.service.database.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.util.Date;

/**
 * Maps to the same Question table as the Question subclass, so DAOs of either class read the same
 * rows.
 */
@DatabaseTable(tableName = "Question")
public class QuestionBase {
    /**
     * No field is marked id = true, so ORMLite sees no primary key here. Question.findById instead
     * finds rows by querying this column with a lowercased value.
     */
    @DatabaseField(columnName = "Id")
    private String id;
    /**
     * Id of the parent question. Question.getChildQuestions matches this column against the
     * parent's id, and getParentQuestionObj resolves it through findById, which gives null when it
     * is null.
     */
    @DatabaseField(columnName = "ParentId")
    private String parentId;
    @DatabaseField(columnName = "Title")
    private String title;
    @DatabaseField(columnName = "Body")
    private String body;
    @DatabaseField(columnName = "QuestionTypeId")
    private int questionTypeId;
    /**
     * Children of one parent are listed in ascending order of this value, so a child with 1 comes
     * before one with 2.
     */
    @DatabaseField(columnName = "Sequence")
    private int sequence;
    @DatabaseField(columnName = "SubjectId")
    private String subjectId;
    @DatabaseField(columnName = "SchoolId")
    private String schoolId;
    @DatabaseField(columnName = "TeacherId")
    private String teacherId;
    @DatabaseField(columnName = "AnswerKey")
    private String answerKey;
    @DatabaseField(columnName = "CanRecord")
    private boolean canRecord;
    @DatabaseField(columnName = "RecordType")
    private String recordType;
    @DatabaseField(columnName = "NoRightAnswerFlag")
    private boolean noRightAnswerFlag;
    /**
     * Stored as a float with no range check in this class.
     */
    @DatabaseField(columnName = "Score")
    private float score;
    @DatabaseField(columnName = "DateAdded")
    private Date dateAdded;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getQuestionTypeId() {
        return questionTypeId;
    }

    public void setQuestionTypeId(int questionTypeId) {
        this.questionTypeId = questionTypeId;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }

    public String getAnswerKey() {
        return answerKey;
    }

    public void setAnswerKey(String answerKey) {
        this.answerKey = answerKey;
    }

    public boolean isCanRecord() {
        return canRecord;
    }

    public void setCanRecord(boolean canRecord) {
        this.canRecord = canRecord;
    }

    public String getRecordType() {
        return recordType;
    }

    public void setRecordType(String recordType) {
        this.recordType = recordType;
    }

    public boolean isNoRightAnswerFlag() {
        return noRightAnswerFlag;
    }

    public void setNoRightAnswerFlag(boolean noRightAnswerFlag) {
        this.noRightAnswerFlag = noRightAnswerFlag;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public void setDateAdded(Date dateAdded) {
        this.dateAdded = dateAdded;
    }
}
