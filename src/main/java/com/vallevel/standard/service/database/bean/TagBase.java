/*
 * Maps a Tag row for ORMLite: an id, a name, a code, an optional parent id, an image and a
 * sequence. Only the id has a getter; the other fields are set before writing and cannot be read
 * back through this class.
 */
package com.vallevel.standard.service.database.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Tag")
public class TagBase {
    @DatabaseField(columnName = "Id")
    private String id;
    @DatabaseField(columnName = "Name")
    private String name;
    @DatabaseField(columnName = "Code")
    private String code;
    /**
     * Stored as given. Nothing in this class checks it or follows it to another row.
     */
    @DatabaseField(columnName = "ParentId")
    private String parentId;
    @DatabaseField(columnName = "Image")
    private String image;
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

    public void setCode(String code) {
        this.code = code;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }
}
