/*
 * Flattened class record for the ItemInfo contract, with the teacher's name held as a plain
 * string. The id serves as the image, the class name as title and name, the teacher name as the
 * icon, and the student count as the sort key.
 */
package com.vallevel.domain;

import com.google.gson.annotations.Expose;

public class ClassSummary implements ItemInfo {
    @Expose
    private String id;
    @Expose
    private int studentCount;
    @Expose
    private String teacherClassName;
    @Expose
    private String teacherName;

    @Override
    public String getImage() {
        return getId();
    }

    @Override
    public String getTitle() {
        if (teacherClassName == null) {
            teacherClassName = "";
        }
        return teacherClassName;
    }

    @Override
    public String getName() {
        return getTitle();
    }

    @Override
    public String getIcon() {
        return getTeacherName();
    }

    public String getId() {
        if (id == null) {
            id = "";
        }
        return id;
    }

    public int getStudentCount() {
        return studentCount;
    }

    /**
     * Replaces a null name with an empty string in the field itself, so every later read,
     * including getIcon, sees the empty string.
     */
    public String getTeacherName() {
        if (teacherName == null) {
            teacherName = "";
        }
        return teacherName;
    }

    @Override
    public int getSort() {
        return getStudentCount();
    }

    @Override
    public boolean isCustomized() {
        return false;
    }
}
