/*
 * Gson-mapped teacher whose getFullName swaps a null name for an empty string in the field itself.
 */
package com.vallevel.domain;

import com.google.gson.annotations.Expose;

public class Teacher {

    @Expose
    private String fullName;

    public String getFullName() {
        if (fullName == null) {
            fullName = "";
        }
        return fullName;
    }

    @Expose
    private String id;

    @Expose
    private String userId;
}
