/*
 * ORMLite mapping of the CourseBookLesson link table. Each row ties one lesson to one course book,
 * with its position in the book and whether the lesson's content has been downloaded.
 */
package com.vallevel.standard.service.database.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "CourseBookLesson")
public class CourseBookLessonBase {
    @DatabaseField(columnName = "CourseBookId")
    private String courseBookId;
    @DatabaseField(columnName = "LessonId")
    private String lessonId;
    /**
     * A new object starts as false (not downloaded) until setDownloaded marks it.
     */
    @DatabaseField(columnName = "Downloaded")
    private boolean downloaded;
    @DatabaseField(columnName = "Sequence")
    private int sequence;

    public String getCourseBookId() {
        return courseBookId;
    }

    public void setCourseBookId(String courseBookId) {
        this.courseBookId = courseBookId;
    }

    public String getLessonId() {
        return lessonId;
    }

    public void setLessonId(String lessonId) {
        this.lessonId = lessonId;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }
}
