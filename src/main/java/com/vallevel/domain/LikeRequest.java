/*
 * Request body naming a like type, a target object and a user. It is filled through setters and
 * serialized through its @Expose fields; nothing reads it back here.
 */
package com.vallevel.domain;

import com.google.gson.annotations.Expose;

public class LikeRequest {
    @Expose
    private String likeType;
    @Expose
    private String objectId;
    @Expose
    private String userId;

    public LikeRequest() {
    }

    public void setLikeType(String likeType) {
        this.likeType = likeType;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
