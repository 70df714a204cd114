/*
 * Maps one School row for ORMLite: its name, two icon columns, the SDK key pair, the logo path and
 * the last update date. All fields are plain strings, a date and an int, read and written through
 * accessors with no checks. Sequence can be set but has no getter in this class.
 */
package com.vallevel.standard.service.database.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.util.Date;

@DatabaseTable(tableName = "School")
public class School {
    /**
     * The only field here marked id = true, so ORMLite treats Id as the School table's primary key
     * and uses it for id-based DAO calls such as queryForId, update and delete.
     */
    @DatabaseField(columnName = "Id", id = true)
    private String id;
    @DatabaseField(columnName = "SchoolName")
    private String schoolName;
    @DatabaseField(columnName = "TopIcons")
    private String topIcons;
    @DatabaseField(columnName = "BottomIcons")
    private String bottomIcons;
    @DatabaseField(columnName = "SdkKey")
    private String sdkKey;
    @DatabaseField(columnName = "SdkSecret")
    private String sdkSecret;
    @DatabaseField(columnName = "LogoPath")
    private String logoPath;
    /**
     * Stored as a java.util.Date. Nothing in this class sets it automatically when other fields
     * change.
     */
    @DatabaseField(columnName = "DateUpdated")
    private Date dateUpdated;
    @DatabaseField(columnName = "Sequence")
    private int sequence;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getTopIcons() {
        return topIcons;
    }

    public void setTopIcons(String topIcons) {
        this.topIcons = topIcons;
    }

    public String getBottomIcons() {
        return bottomIcons;
    }

    public void setBottomIcons(String bottomIcons) {
        this.bottomIcons = bottomIcons;
    }

    public String getSdkKey() {
        return sdkKey;
    }

    public void setSdkKey(String sdkKey) {
        this.sdkKey = sdkKey;
    }

    public String getSdkSecret() {
        return sdkSecret;
    }

    public void setSdkSecret(String sdkSecret) {
        this.sdkSecret = sdkSecret;
    }

    public String getLogoPath() {
        return logoPath;
    }

    public void setLogoPath(String logoPath) {
        this.logoPath = logoPath;
    }

    public Date getDateUpdated() {
        return dateUpdated;
    }

    public void setDateUpdated(Date dateUpdated) {
        this.dateUpdated = dateUpdated;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }
}
