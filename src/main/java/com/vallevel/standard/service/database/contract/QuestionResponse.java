/*
 * Describes a question with its body, type id, sequence, subject, grades, topics, answer key,
 * owner ids, recording settings and score, and nests child questions of the same type to form a
 * tree.
 */
package com.vallevel.standard.service.database.contract;

import java.util.ArrayList;
import java.util.List;

public class QuestionResponse {
    String id;
    String parentId;
    String title;
    String body;
    int questionTypeId;
    int sequence;
    String subjectId;
    String subjectName;
    /**
     * The three lists start empty; children holds further QuestionResponse objects, and each of
     * those can hold children of its own.
     */
    List<GradeResponse> grades = new ArrayList<GradeResponse>();
    List<TopicResponse> topics = new ArrayList<TopicResponse>();
    List<QuestionResponse> children = new ArrayList<QuestionResponse>();
    String answerKey;
    String teacherId;
    String schoolId;
    boolean canRecord;
    String recordType;
    boolean noRightAnswerFlag;
    float score;

    public String getId() {
        return id;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public List<GradeResponse> getGrades() {
        return grades;
    }

    public List<TopicResponse> getTopics() {
        return topics;
    }

    public List<QuestionResponse> getChildren() {
        return children;
    }

    public void setAnswerKey(String answerKey) {
        this.answerKey = answerKey;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }
}
