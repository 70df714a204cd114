/*
 * Tracks one download's step, progress, message and file counts (total, downloaded, failed, failed
 * as not found), along with the date it was added.
 */
package com.vallevel.standard.service.database.contract;

import java.util.Date;

public class DownloadProgressBaseData {
    String id;
    String dataId;
    int dataType;
    String timeStamp;
    int step;
    int progress;
    String message;
    int fileTotalCount;
    int fileDownloadedCount;
    int fileDownloadFailedCount;
    int fileDownloadFailedNotFoundCount;
    Date dateAdded;
}
