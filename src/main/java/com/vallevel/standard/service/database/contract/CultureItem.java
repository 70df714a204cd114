/*
 * One name and value pair inside a culture group.
 */
package com.vallevel.standard.service.database.contract;

public class CultureItem {
    String name;
    String value;
}
