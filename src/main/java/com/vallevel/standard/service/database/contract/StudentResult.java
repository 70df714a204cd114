/*
 * Pairs one student with that student's per-question results. Both fields are plain references,
 * set and read as given, and the list is null until it is set.
 */
package com.vallevel.standard.service.database.contract;

import java.util.List;

public class StudentResult {
    StudentItem student;
    List<QuestionResultItem> questionItems;

    public StudentItem getStudent() {
        return student;
    }

    public void setStudent(StudentItem student) {
        this.student = student;
    }

    public List<QuestionResultItem> getQuestionItems() {
        return questionItems;
    }

    public void setQuestionItems(List<QuestionResultItem> questionItems) {
        this.questionItems = questionItems;
    }
}
