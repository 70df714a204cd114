package com.vallevel.core;

/**
 * The school (and its default class) of the channel the app was set up for, which a registration
 * falls back to when the school code matches no school. Empty when no channel is selected.
 */
public class ChannelSelection {
    private static ChannelSelection instance;

    private String schoolId = "";
    private String defaultClassId = "";

    public static synchronized ChannelSelection getInstance() {
        if (instance == null) {
            instance = new ChannelSelection();
        }
        return instance;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public String getDefaultClassId() {
        return defaultClassId;
    }
}
