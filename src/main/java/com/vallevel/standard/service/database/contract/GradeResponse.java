/*
 * Holds a grade's id and name, with no accessors.
 */
package com.vallevel.standard.service.database.contract;

public class GradeResponse {
    String id;
    String name;
}
