package com.vallevel.domain;

/**
 * A course book opened from the library, with the login the book screen uses for the local
 * offline service (download, SD card). Passed to the book screen as an intent extra.
 */
public class CourseBookBaseResponse extends CourseBookSimpleResponse {
    private final String loginUsername;
    private final String loginPassword;
    private final String loginSchool;
    private final String loginRole;

    public CourseBookBaseResponse(CourseBookSimpleResponse book, String loginUsername, String loginPassword, String loginSchool, String loginRole) {
        super(book);
        this.loginUsername = loginUsername;
        this.loginPassword = loginPassword;
        this.loginSchool = loginSchool;
        this.loginRole = loginRole;
    }

    public String getLoginUsername() {
        return loginUsername;
    }

    public String getLoginPassword() {
        return loginPassword;
    }

    public String getLoginSchool() {
        return loginSchool;
    }

    public String getLoginRole() {
        return loginRole;
    }
}
