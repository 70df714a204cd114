/*
 * Pair of a session id and a student id, set once in the constructor for serialization; it has no
 * getters or setters.
 */
package com.vallevel.domain;

import com.google.gson.annotations.Expose;

public class SessionStudentRef {
    @Expose
    private String sessionId;
    @Expose
    private String studentId;

    public SessionStudentRef(String _sessionId, String _studentId) {
        sessionId = _sessionId;
        studentId = _studentId;
    }
}
