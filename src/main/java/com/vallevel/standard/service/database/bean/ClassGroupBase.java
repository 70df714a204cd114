/*
 * ORMLite mapping of the ClassGroup table: a named group with an id and a Sequence for ordering.
 * Only the id can be read back; the name and sequence are set so the row can be written.
 */
package com.vallevel.standard.service.database.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "ClassGroup")
public class ClassGroupBase {
    @DatabaseField(columnName = "Id")
    private String id;
    @DatabaseField(columnName = "Name")
    private String name;
    @DatabaseField(columnName = "Sequence")
    private int sequence;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }
}
