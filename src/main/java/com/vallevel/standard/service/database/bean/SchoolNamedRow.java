package com.vallevel.standard.service.database.bean;

import com.j256.ormlite.field.DatabaseField;

/**
 * The columns that the named per-school tables (Deck, Grade, Subject, Topic) share; ORMLite reads
 * them from this base for each table.
 */
public abstract class SchoolNamedRow {
    @DatabaseField(columnName = "Id")
    private String id;
    @DatabaseField(columnName = "Name")
    private String name;
    @DatabaseField(columnName = "SchoolId")
    private String schoolId;
    @DatabaseField(columnName = "Sequence")
    private int sequence;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }
}
