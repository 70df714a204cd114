/*
 * Maps a Role row, an id and a name, for ORMLite. Neither column is marked as a primary key, so
 * rows are found by query.
 */
package com.vallevel.standard.service.database.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Role")
public class Role {
    @DatabaseField(columnName = "Id")
    private String id;
    @DatabaseField(columnName = "Name")
    private String name;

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
}
