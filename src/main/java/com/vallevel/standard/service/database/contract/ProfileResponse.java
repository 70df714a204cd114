/*
 * A profile name and value pair, with no accessors.
 */
package com.vallevel.standard.service.database.contract;

public class ProfileResponse {
    String name;
    String value;
}
