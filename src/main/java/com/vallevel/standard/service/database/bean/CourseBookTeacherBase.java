/*
 * ORMLite mapping of the CourseBookTeacher link table. Each row pairs one course book id with one
 * teacher id, so a book shared by several teachers has one row per teacher, ordered by Sequence.
 */
package com.vallevel.standard.service.database.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "CourseBookTeacher")
public class CourseBookTeacherBase {
    @DatabaseField(columnName = "CourseBookId")
    private String courseBookId;
    @DatabaseField(columnName = "TeacherId")
    private String teacherId;
    @DatabaseField(columnName = "Sequence")
    private int sequence;

    public String getCourseBookId() {
        return courseBookId;
    }

    public void setCourseBookId(String courseBookId) {
        this.courseBookId = courseBookId;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }
}
