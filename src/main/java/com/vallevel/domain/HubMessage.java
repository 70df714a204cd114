package com.vallevel.domain;

import com.google.gson.annotations.Expose;

/**
 * A message from the class service's socket in document mode: its type and its arguments
 * (params, as for any notification).
 */
public class HubMessage extends Notification {
    @Expose
    private EnumType.NotificationCode type;

    public EnumType.NotificationCode getType() {
        return type;
    }
}
