/*
 * Carries a subject reference and its culture groups on top of the ValidatedResponse fields;
 * groups has no initializer and is null until set.
 */
package com.vallevel.standard.service.database.contract;

import java.util.List;

public class CultureGroupResponse extends ValidatedResponse {
    ResponseBase subject;
    List<CultureGroup> groups;

    public ResponseBase getSubject() {
        return subject;
    }

    public List<CultureGroup> getGroups() {
        return groups;
    }
}
