/*
 * Links a question to a topic. Each QuestionTopic row pairs a QuestionId with a TopicId. Neither
 * column is marked as an id, so several rows can tie one question to several topics.
 */
package com.vallevel.standard.service.database.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "QuestionTopic")
public class QuestionTopicBase {
    @DatabaseField(columnName = "QuestionId")
    private String questionId;
    @DatabaseField(columnName = "TopicId")
    private String topicId;

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }
}
