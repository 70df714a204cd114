/*
 * Grade table row carrying only the columns inherited from SchoolNamedRow.
 */
package com.vallevel.standard.service.database.bean;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Grade")
public class Grade extends SchoolNamedRow {
}
