/*
 * A validated response that carries only the school's base information.
 */
package com.vallevel.standard.service.database.contract;

public class SchoolInfoResponse extends ValidatedResponse {
    SchoolBaseInfo school;

    public SchoolBaseInfo getSchool() {
        return school;
    }
}
