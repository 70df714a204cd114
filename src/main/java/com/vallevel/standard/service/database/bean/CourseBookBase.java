/*
 * ORMLite mapping of the CourseBook table: a course book's id, title, owner, school, source type
 * and sort position. Apart from the id, every field can only be set here, so the class serves to
 * fill rows before they are stored.
 */
package com.vallevel.standard.service.database.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "CourseBook")
public class CourseBookBase {
    @DatabaseField(columnName = "Id")
    private String id;
    @DatabaseField(columnName = "Title")
    private String title;
    @DatabaseField(columnName = "OwnerId")
    private String ownerId;
    @DatabaseField(columnName = "SchoolId")
    private String schoolId;
    @DatabaseField(columnName = "SourceType")
    private int sourceType;
    /**
     * A primitive, so a book whose sequence is never set sorts as 0.
     */
    @DatabaseField(columnName = "Sequence")
    private int sequence;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }
}
