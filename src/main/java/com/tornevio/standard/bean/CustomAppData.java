package com.tornevio.standard.bean;

import com.google.gson.annotations.Expose;

/**
 * The white-label app's own settings from the server's app profile ("value" JSON): the school and
 * class a registration falls back to when the church code matches no school.
 */
public class CustomAppData {
    @Expose
    private String regSchoolId;
    @Expose
    private String regClassId;

    public String getRegSchoolId() {
        return regSchoolId;
    }

    public String getRegClassId() {
        return regClassId;
    }
}
