/*
 * Attendance entry for a student in a session, with check-in and check-out dates and a status;
 * only the title and the status are read here.
 */
package com.vallevel.domain;

import com.google.gson.annotations.Expose;

public class SessionAttendance {
    @Expose
    private String id;
    @Expose
    private String sessionId;
    @Expose
    private String sessionTitle;
    @Expose
    private String studentId;
    @Expose
    private String checkInDate;
    @Expose
    private String checkOutDate;
    @Expose
    private String status;

    /**
     * Both getters replace null with an empty string and keep it.
     */
    public String getSessionTitle() {
        if (sessionTitle == null) {
            sessionTitle = "";
        }
        return sessionTitle;
    }

    public String getStatus() {
        if (status == null) {
            status = "";
        }
        return status;
    }
}
