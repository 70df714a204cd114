/*
 * Base of the tag types; holds an image string that TagResponse.copy carries over.
 */
package com.vallevel.standard.service.database.contract;

public class TagBase {
    String image;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
