/*
 * Adds separate success flags for the data and for its files.
 */
package com.vallevel.standard.service.database.contract;

public class DownloadProgressData extends DownloadProgressBaseData {
    boolean dataDownloadSuccess;
    boolean fileDownloadSuccess;
}
