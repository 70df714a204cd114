/*
 * Records which data item a download concerns, with its time stamp and numeric data type; the
 * constructor sets all three and only getters follow.
 */
package com.vallevel.standard.service.database.contract;

public class DownloadProgress2 {
    String dataId;
    String timeStamp;
    int dataType;

    public DownloadProgress2(String dataId, String timeStamp, int dataType) {
        this.dataId = dataId;
        this.timeStamp = timeStamp;
        this.dataType = dataType;
    }

    public String getDataId() {
        return dataId;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public int getDataType() {
        return dataType;
    }
}
