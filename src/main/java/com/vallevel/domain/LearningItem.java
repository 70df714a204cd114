/*
 * Presents a learning item whose display values come either from its own local fields or from the
 * attached class summary, chosen by the customized flag. Only id and the class summary carry
 * @Expose; the other fields hold local values set through setters.
 */
package com.vallevel.domain;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LearningItem implements ItemInfo {
    @Expose
    private String id;
    /**
     * Mapped to the JSON key "class", which cannot be used as a Java field name.
     */
    @Expose
    @SerializedName("class")
    private ClassSummary classObj;
    private String description = "";
    private boolean customized = false;
    private String image = "";
    private String title = "";
    private String name = "";
    private String note = "";
    private int sortOrder;

    public String getDescription() {
        return description;
    }

    /**
     * When not customized, falls back to the class image, or to an empty string if the class or
     * its image is null. The title and name getters follow the same pattern.
     */
    @Override
    public String getImage() {
        if (customized) {
            return image;
        }
        return classObj != null ? classObj.getImage() != null ? classObj.getImage() : "" : "";
    }

    @Override
    public String getTitle() {
        if (customized) {
            return title;
        }
        return classObj != null ? classObj.getTitle() != null ? classObj.getTitle() : "" : "";
    }

    public String getNote() {
        if (note == null) {
            note = "";
        }
        return note;
    }

    /**
     * Customized items show the description as the icon. Otherwise the class teacher name is used,
     * with an empty string only when there is no class.
     */
    @Override
    public String getIcon() {
        if (customized) {
            return getDescription();
        }
        return classObj != null ? classObj.getTeacherName() : "";
    }

    @Override
    public boolean isCustomized() {
        return customized;
    }

    @Override
    public String getName() {
        if (customized) {
            return name;
        }
        return classObj != null ? classObj.getTitle() != null ? classObj.getTitle() : "" : "";
    }

    public void setName(String name) {
        this.title = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setCustomized(boolean customized) {
        this.customized = customized;
    }

    public void setTitle(String title) {
        this.name = title;
    }

    /**
     * Customized items use the locally set order; otherwise the class sort value is used, or 0
     * when there is no class.
     */
    @Override
    public int getSort() {
        if (customized) {
            return sortOrder;
        }
        return classObj != null ? classObj.getSort() : 0;
    }

    public void setSort(int sort) {
        this.sortOrder = sort;
    }
}
