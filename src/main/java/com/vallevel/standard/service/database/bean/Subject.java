/*
 * Subject table row; its Id, Name, SchoolId and Sequence columns come from SchoolNamedRow.
 */
package com.vallevel.standard.service.database.bean;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Subject")
public class Subject extends SchoolNamedRow {
}
