/*
 * Maps one row of the Teacher table for ORMLite: a teacher's id, owning school, display name and
 * sequence number. BeanConverter.toTeacher fills the id, school and name from a TeacherInfo and
 * lowers both ids.
 */
package com.vallevel.standard.service.database.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Teacher")
public class TeacherBase {
    @DatabaseField(columnName = "Id")
    private String id;
    @DatabaseField(columnName = "SchoolId")
    private String schoolId;
    @DatabaseField(columnName = "Name")
    private String name;
    /**
     * Stays 0 when the row comes from toTeacher, which never calls setSequence.
     */
    @DatabaseField(columnName = "Sequence")
    private int sequence;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }
}
