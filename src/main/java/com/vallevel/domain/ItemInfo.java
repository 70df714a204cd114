/*
 * Common read view of a list item: title, name, image, icon, sort value and customization flag.
 */
package com.vallevel.domain;

public interface ItemInfo {
    boolean isCustomized();
    String getTitle();
    String getName();
    String getImage();
    String getIcon();
    int getSort();
}
