/*
 * One entry in a collection list. It is created with an id, name, type and label, and may also
 * carry a description, title, content, image URL and hidden flag. Its getters return readable
 * values even when some optional fields are missing.
 */
package com.vallevel.standard.service.database.contract;

public class CollectionItem {
    String id;
    String name;
    String type;
    String label;
    String description;
    String title;
    String content;
    String imageUrl;
    boolean hidden;

    public CollectionItem(String id, String name, String type, String label) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.label = label;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Falls back to the name when no title is set, so name "Poems" with a null title returns
     * "Poems".
     */
    public String getTitle() {
        return title != null ? title : name;
    }

    /**
     * Never returns null: missing content reads as an empty string, so a caller can display it
     * without checking.
     */
    public String getContent() {
        return content != null ? content : "";
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isHidden() {
        return hidden;
    }
}
