/*
 * DownloadProgress table row with every column and check inherited from DownloadProgressBase.
 */
package com.vallevel.standard.service.database.bean;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "DownloadProgress")
public class DownloadProgress extends DownloadProgressBase {

}
