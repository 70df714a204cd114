/*
 * A name and value pair, filled in only through its two setters.
 */
package com.vallevel.standard.service.database.contract;

public class DetailItem {
    String name;
    String value;

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
