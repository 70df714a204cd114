/*
 * Adapts a Gson-mapped class record to the ItemInfo contract. The id doubles as the image key, the
 * name serves as both title and name, the teacher's full name is the icon text, and the student
 * count is the sort key.
 */
package com.vallevel.domain;

import com.google.gson.annotations.Expose;

public class ClassInfo implements ItemInfo {
    @Expose
    private String id;
    @Expose
    private String name;
    @Expose
    private int studentCount;
    /**
     * May be null; getIcon then yields an empty string instead of a name.
     */
    @Expose
    private Teacher teacher;

    @Override
    public String getImage() {
        return getId();
    }

    @Override
    public String getTitle() {
        if (name == null) {
            name = "";
        }
        return name;
    }

    @Override
    public String getName() {
        return getTitle();
    }

    @Override
    public String getIcon() {
        if (teacher != null) {
            return teacher.getFullName();
        }
        return "";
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

    @Override
    public int getSort() {
        return getStudentCount();
    }

    @Override
    public boolean isCustomized() {
        return false;
    }
}
