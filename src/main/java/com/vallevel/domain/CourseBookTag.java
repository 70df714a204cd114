package com.vallevel.domain;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * A collection (tag) of course books, as api/tag/paging lists it: parentTag and children give the
 * tag tree, courseBookName the course book a child tag belongs to. fullTitle and courseBookLabel
 * are set on the client for display.
 */
public class CourseBookTag implements Serializable {
    @Expose
    private String id;
    @Expose
    private String name;
    @Expose
    private String type;
    @Expose
    private String description;
    @Expose
    private String courseBookName;
    @Expose
    private boolean isHidden;
    @Expose
    private CourseBookTag parentTag;
    @Expose
    private List<CourseBookTag> children;

    private String fullTitle;
    private String courseBookLabel;

    public CourseBookTag(String id, String name, String type, String description) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.description = description;
    }

    public String getId() {
        return id;
    }

    /**
     * Never null.
     */
    public String getName() {
        return name == null ? "" : name;
    }

    /**
     * Never null.
     */
    public String getDescription() {
        return description == null ? "" : description;
    }

    public String getCourseBookName() {
        return courseBookName;
    }

    public boolean isHidden() {
        return isHidden;
    }

    public CourseBookTag getParentTag() {
        return parentTag;
    }

    public List<CourseBookTag> getChildren() {
        return children;
    }

    public void setFullTitle(String fullTitle) {
        this.fullTitle = fullTitle;
    }

    /**
     * The course book name shown beside the tag, "" for none.
     */
    public void setCourseBookLabel(String courseBookLabel) {
        this.courseBookLabel = courseBookLabel;
    }

    /**
     * The full title when one is set, else the name followed by the course book label in brackets
     * when there is one.
     */
    public String getTitle() {
        if (fullTitle != null && !fullTitle.isEmpty()) {
            return fullTitle;
        }
        if (courseBookLabel == null || courseBookLabel.isEmpty()) {
            return getName();
        }
        return getName() + " (" + courseBookLabel + ")";
    }
}
