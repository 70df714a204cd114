/*
 * Holds one course row: title, code and subtitle from the constructor; position, load flag and
 * pending or skipped counts set separately; and a lazily created list of Session2 units that
 * countPassed scans.
 */
package com.vallevel.domain;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class Course {

    private int passedCount = 0;
    private int failedCount = 0;
    private int skippedCount = 0;
    private int pendingCount = 0;
    private boolean enabled = true;
    private String title;
    private String subtitle;
    private String code;
    private boolean loaded;
    private int position;
    private List<Session2> units;

    public Course(String title, String code, String subtitle, boolean enabled) {
        this.title = title;
        this.code = code;
        this.subtitle = subtitle;
        this.enabled = enabled;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    /**
     * TextUtils.isEmpty treats both null and an empty string as having no title.
     */
    public boolean hasTitle() {
        return !TextUtils.isEmpty(title);
    }

    public String getTitle() {
        if (title == null) {
            title = "";
        }
        return title;
    }

    public void setPendingCount(int pendingCount) {
        this.pendingCount = pendingCount;
    }

    public String getCode() {
        return code;
    }

    public void setSkippedCount(int skippedCount) {
        this.skippedCount = skippedCount;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Counts units whose isEditable returns true; for a course with no units yet this is 0, since
     * getUnits supplies an empty list.
     */
    public int countPassed() {
        int n = 0;
        for (Session2 unit : getUnits()) {
            if (unit.isEditable()) {
                n++;
            }
        }
        return n;
    }

    public int getPendingCount() {
        return pendingCount;
    }

    public int getPassedCount() {
        return passedCount;
    }

    public int getFailedCount() {
        return failedCount;
    }

    /**
     * Creates the list on first call and returns that same instance afterwards, so items added to
     * the returned list become this course's units.
     */
    public List<Session2> getUnits() {
        if (units == null) {
            units = new ArrayList<>();
        }
        return units;
    }

    public int getSkippedCount() {
        return skippedCount;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isLoaded() {
        return loaded;
    }
}
