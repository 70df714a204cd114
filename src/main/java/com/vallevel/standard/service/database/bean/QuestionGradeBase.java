/*
 * Links a question to a grade. Each QuestionGrade row pairs a QuestionId with a GradeId. Neither
 * column is marked as an id, so several rows can tie one question to several grades.
 */
package com.vallevel.standard.service.database.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "QuestionGrade")
public class QuestionGradeBase {
    @DatabaseField(columnName = "QuestionId")
    private String questionId;
    @DatabaseField(columnName = "GradeId")
    private String gradeId;

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getGradeId() {
        return gradeId;
    }

    public void setGradeId(String gradeId) {
        this.gradeId = gradeId;
    }
}
