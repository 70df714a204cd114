/*
 * Adds a like flag to the object id and count inherited from CountedObject.
 */
package com.vallevel.domain;

import com.google.gson.annotations.Expose;

public class LikedObject extends CountedObject {
    @Expose
    private boolean isLike;

    public LikedObject() {
    }

    public boolean isLike() {
        return isLike;
    }

    public void setLike(boolean like) {
        isLike = like;
    }
}
