/*
 * Groups level items under a title and stamps every item with the group's level.
 */
package com.vallevel.domain;

import java.util.List;

public class LevelGroup {
    public String title;
    public List<LevelItem> items;
    public int level;

    /**
     * Changes the passed items in place; a null list is stored as null.
     */
    public LevelGroup(String title, int level, List<LevelItem> items) {
        this.title = title;
        this.level = level;
        if (items != null) {
            for (LevelItem item : items) {
                item.level = level;
            }
        }
        this.items = items;
    }
}
