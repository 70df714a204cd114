/*
 * Pairs an object id with a count. LikedObject extends it with a like flag.
 */
package com.vallevel.domain;

import com.google.gson.annotations.Expose;

public class CountedObject {
    @Expose
    protected String objectId;
    @Expose
    protected int count;

    public CountedObject() {
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    /**
     * Replaces a null id with an empty string and stores it, so callers never see null.
     */
    public String getObjectId() {
        if (objectId == null) {
            objectId = "";
        }
        return objectId;
    }

}
