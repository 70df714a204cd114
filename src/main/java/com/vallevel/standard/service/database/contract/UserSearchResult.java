/*
 * Records one user lookup: the search text, its token, the school it matched and the role. The
 * constructor sets all of them, and the class offers no setters.
 */
package com.vallevel.standard.service.database.contract;

public class UserSearchResult {
    String search;
    String token;
    String schoolId;
    String schoolName;
    String role;

    public UserSearchResult(String search, String token, String schoolId, String schoolName, String role) {
        this.search = search;
        this.token = token;
        this.schoolId = schoolId;
        this.schoolName = schoolName;
        this.role = role;
    }
}
