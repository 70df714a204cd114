package com.vallevel.domain;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * Self-registration form (body of api/student/registerStudent). Passed between the registration
 * screen and the school picker as an intent extra. schoolCode is only used to look the school up.
 */
public class RegRequest implements Serializable {
    @Expose
    public String userName;
    @Expose
    public String firstName;
    @Expose
    public String lastName;
    @Expose
    public String password;
    @Expose
    public String email;
    @Expose
    public String phoneNumber;
    @Expose
    public String sourceType;
    @Expose
    public String schoolId;
    @Expose
    public List<String> teacherClassIds;

    public String schoolCode;
}
