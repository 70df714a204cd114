/*
 * Incoming notification with a code, a target user id and an untyped array of parameters; only the
 * code and the parameters have getters.
 */
package com.vallevel.domain;

import com.google.gson.annotations.Expose;

public class Notification {
    @Expose
    private EnumType.NotificationCode code;
    @Expose
    private String userId;
    @Expose
    private Object[] params;

    public EnumType.NotificationCode getCode() {
        return code;
    }

    public Object[] getParams() {
        return params;
    }
}
