/*
 * Holds a school's settings as read from JSON: identity, branding, offline and watermark switches,
 * report and feature flags, home page data and two icon layouts. The icon layouts arrive as JSON
 * text in topIcons and bottomIcons. The matching list getters parse that text on first use with
 * AppUtils.fromJson, sort the items by each IconItem's sort value, and cache the result in fields
 * that carry no @Expose. createDefault builds a blank instance with empty strings and fixed flag
 * values.
 */
package com.vallevel.domain;

import android.text.TextUtils;

import com.vallevel.core.AppUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SchoolSettings {
    @Expose
    private String id;
    @Expose
    private String schoolName;
    @Expose
    private String logo;
    @Expose
    private String dateUpdated;
    @Expose
    private boolean isBusiness;
    @Expose
    private boolean allowOffline = false;
    @Expose
    private String bookBgColor;
    @Expose
    private String bookBgImage;
    @Expose
    private String sdkKey;
    @Expose
    private String sdkSecret;
    @Expose
    private boolean showLogoWatermark = true;
    @Expose
    private boolean showUserIdWatermark = false;
    @Expose
    private boolean publisherActFlag;
    @Expose
    private boolean certificateFlag;
    @Expose
    private String defaultSessionIdForSignupStudent;
    @Expose
    private boolean detailReportFlag = false;
    @Expose
    private boolean gradeBookReportFlag = false;
    @Expose
    private String studentEndSessionOrder;
    @Expose
    private String homePageType;
    @Expose
    private String homePageData;
    @Expose
    private String topIcons;
    @Expose
    private String bottomIcons;
    /**
     * Parsed caches of the icon JSON; they stay null until a getter runs while the matching icon
     * text is non-empty.
     */
    private List<IconItem> bottomIconList;
    private List<IconItem> topIconList;


    /**
     * True when either the detail report flag or the grade book report flag is set.
     */
    public boolean hasReports() {
        return detailReportFlag || gradeBookReportFlag;
    }

    /**
     * The fields not set here keep their Java defaults of false or null: the two report flags, the
     * end-session order, and the home page type and data. The watermark values repeat the field
     * initializers, with the logo on and the user id off.
     */
    public static SchoolSettings createDefault() {
        SchoolSettings schoolSettings = new SchoolSettings();
        schoolSettings.schoolName = "";
        schoolSettings.logo = "";
        schoolSettings.id = "";
        schoolSettings.dateUpdated = "";
        schoolSettings.isBusiness = false;
        schoolSettings.allowOffline = false;
        schoolSettings.bookBgColor = "";
        schoolSettings.bookBgImage = "";
        schoolSettings.sdkKey = "";
        schoolSettings.sdkSecret = "";
        schoolSettings.publisherActFlag = false;
        schoolSettings.certificateFlag = false;
        schoolSettings.showLogoWatermark = true;
        schoolSettings.showUserIdWatermark = false;
        schoolSettings.defaultSessionIdForSignupStudent = "";
        schoolSettings.bottomIcons = "";
        schoolSettings.topIcons = "";
        return schoolSettings;
    }

    /**
     * Returns null when bottomIcons is null or empty; otherwise it parses once and then reuses the
     * cached list. If parsing gives null, the cache stays null, so the next call parses again.
     * Sort values 3, 1, 2 come back as 1, 2, 3, and equal values keep their JSON order because
     * Collections.sort is stable.
     */
    public List<IconItem> getBottomIconList() {
        if (hasBottomIcons() && bottomIconList == null) {
            Type type = new TypeToken<List<IconItem>>() {}.getType();
            bottomIconList = AppUtils.fromJson(bottomIcons, type);
            if (bottomIconList != null) {
                Collections.sort(bottomIconList, new Comparator<IconItem>() {
                    @Override
                    public int compare(IconItem t1, IconItem t2) {
                        return t1.getSort() - t2.getSort();
                    }
                });
            }
        }
        return bottomIconList;
    }

    /**
     * Turns a null default session id into an empty string and stores it.
     */
    public String getDefaultSessionId() {
        if (defaultSessionIdForSignupStudent == null) {
            defaultSessionIdForSignupStudent = "";
        }
        return defaultSessionIdForSignupStudent;
    }

    public String getId() {
        return id;
    }

    public String getLogo() {
        return logo;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public String getSdkKey() {
        return sdkKey;
    }

    public String getSdkSecret() {
        return sdkSecret;
    }

    /**
     * createDefault does not set this value, so it can be null.
     */
    public String getStudentEndSessionOrder() {
        return studentEndSessionOrder;
    }

    /**
     * Works like getBottomIconList, but reads the topIcons text and uses its own cache.
     */
    public List<IconItem> getTopIconList() {
        if (hasTopIcons() && topIconList == null) {
            Type type = new TypeToken<List<IconItem>>() {}.getType();
            topIconList = AppUtils.fromJson(topIcons, type);

            if (topIconList != null) {
                Collections.sort(topIconList, new Comparator<IconItem>() {
                    @Override
                    public int compare(IconItem t1, IconItem t2) {
                        return t1.getSort() - t2.getSort();
                    }
                });
            }
        }
        return topIconList;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so both count as having no icons; the same holds
     * for the other has-checks.
     */
    public boolean hasBottomIcons() {
        return !TextUtils.isEmpty(bottomIcons);
    }

    public boolean hasHomePageData() {
        return !TextUtils.isEmpty(homePageData);
    }

    public boolean hasTopIcons() {
        return !TextUtils.isEmpty(topIcons);
    }

    public boolean isAllowOffline() {
        return allowOffline;
    }

    public boolean isBusiness() {
        return isBusiness;
    }

    public boolean isCertificateFlag() {
        return certificateFlag;
    }

    public boolean isDetailReportFlag() {
        return detailReportFlag;
    }

    public boolean isPublisherActFlag() {
        return publisherActFlag;
    }

    public boolean isShowLogoWatermark() {
        return showLogoWatermark;
    }

    public boolean isShowUserIdWatermark() {
        return showUserIdWatermark;
    }


}
