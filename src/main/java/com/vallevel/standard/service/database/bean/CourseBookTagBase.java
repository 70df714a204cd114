/*
 * ORMLite mapping of the CourseBookTag link table. Each row pairs one course book id with one tag
 * id, so a book with several tags has several rows, ordered by Sequence.
 */
package com.vallevel.standard.service.database.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "CourseBookTag")
public class CourseBookTagBase {
    @DatabaseField(columnName = "CourseBookId")
    private String courseBookId;
    @DatabaseField(columnName = "TagId")
    private String tagId;
    @DatabaseField(columnName = "Sequence")
    private int sequence;

    public String getCourseBookId() {
        return courseBookId;
    }

    public void setCourseBookId(String courseBookId) {
        this.courseBookId = courseBookId;
    }

    public String getTagId() {
        return tagId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }
}
