/*
 * Identifies a student by id and name; only id is exposed.
 */
package com.vallevel.standard.service.database.contract;

public class StudentItem {
    String id;
    String name;

    public String getId() {
        return id;
    }
}
