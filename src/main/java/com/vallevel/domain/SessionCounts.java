/*
 * Gson-mapped summary of session, course book and certificate counts, readable only through
 * getters.
 */
package com.vallevel.domain;

import com.google.gson.annotations.Expose;

import java.util.List;

public class SessionCounts {
    /**
     * Each count starts at -1, which stays in place when deserialization leaves the field unset,
     * so callers can tell a missing count from a real zero.
     */
    @Expose
    private int courseBookCount = -1;
    @Expose
    private int interactiveSessionCount = -1;
    @Expose
    private int selfPacedSessionCount = -1;
    @Expose
    private int publicSessionCount = -1;
    @Expose
    private int offlineSessionCount = -1;
    @Expose
    private int surverySessionCount = -1;
    @Expose
    private int certificateNewCount = -1;
    @Expose
    private int certificateCount = -1;


    /**
     * Untyped list, so Gson fills it with its generic map, list, string, number or boolean values.
     */
    @Expose
    private List<Object> customizeLabels;

    public int getCertificateCount() {
        return certificateCount;
    }

    public int getCertificateNewCount() {
        return certificateNewCount;
    }

    public int getCourseBookCount() {
        return courseBookCount;
    }

    public int getInteractiveSessionCount() {
        return interactiveSessionCount;
    }

    public int getOfflineSessionCount() {
        return offlineSessionCount;
    }

    public int getPublicSessionCount() {
        return publicSessionCount;
    }

    public int getSelfPacedSessionCount() {
        return selfPacedSessionCount;
    }

    public int getSurverySessionCount() {
        return surverySessionCount;
    }

}
