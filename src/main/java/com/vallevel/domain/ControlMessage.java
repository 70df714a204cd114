/*
 * Wraps a ControlAction as its data; the type field is fixed at construction and has no setter.
 */
package com.vallevel.domain;

import com.google.gson.annotations.Expose;

public class ControlMessage {
    @Expose
    private String type = "eql-control";
    @Expose
    private ControlAction data;

    public ControlMessage(ControlAction data) {
        this.data = data;
    }
}
