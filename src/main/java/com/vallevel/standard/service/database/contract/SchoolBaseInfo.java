/*
 * Holds a school's id, name, icon strings, logo path and update date on top of ResponseBase, plus
 * SDK key and secret fields that have no getter here.
 */
package com.vallevel.standard.service.database.contract;

import java.util.Date;

public class SchoolBaseInfo extends ResponseBase {
    String schoolId;
    String schoolName;
    String topIcons;
    String bottomIcons;
    String sdkKey;
    String sdkSecret;
    String logoPath;
    /**
     * Has no initializer, so getDateUpdated returns null until a value is set.
     */
    Date dateUpdated;

    public String getSchoolId() {
        return schoolId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public String getTopIcons() {
        return topIcons;
    }

    public String getBottomIcons() {
        return bottomIcons;
    }

    public String getLogoPath() {
        return logoPath;
    }

    public Date getDateUpdated() {
        return dateUpdated;
    }
}
