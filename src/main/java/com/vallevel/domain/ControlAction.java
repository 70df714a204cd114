/*
 * Carries a single action string, used as the payload of a ControlMessage.
 */
package com.vallevel.domain;

import com.google.gson.annotations.Expose;

public class ControlAction {
    @Expose
    private String action;

    public ControlAction(String action) {
        this.action = action;
    }
}
