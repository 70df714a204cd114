/*
 * ORMLite mapping of the Culture table: each row holds one named value for one culture of one
 * school. The school id can be set but not read back through this class; culture, name and value
 * can be read and written.
 */
package com.vallevel.standard.service.database.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Culture")
public class CultureBase {
    @DatabaseField(columnName = "SchoolId")
    private String schoolId;
    @DatabaseField(columnName = "Culture")
    private String culture;
    @DatabaseField(columnName = "Name")
    private String name;
    @DatabaseField(columnName = "Value")
    private String value;

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getCulture() {
        return culture;
    }

    public void setCulture(String culture) {
        this.culture = culture;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
