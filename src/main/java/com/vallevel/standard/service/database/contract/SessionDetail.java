/*
 * Pairs a session with its content matches; the match list starts empty, while session stays null
 * until set.
 */
package com.vallevel.standard.service.database.contract;

import java.util.ArrayList;
import java.util.List;

public class SessionDetail {
    SessionResponse session;
    List<ContentMatch> matches = new ArrayList<ContentMatch>();

    public SessionResponse getSession() {
        return session;
    }

    public List<ContentMatch> getMatches() {
        return matches;
    }
}
