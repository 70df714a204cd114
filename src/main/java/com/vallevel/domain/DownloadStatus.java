/*
 * Reports the state of a download: a named step, a progress number, counts of total, downloaded
 * and failed files, and identifying fields. Instances come from JSON or from createRequesting.
 */
package com.vallevel.domain;

import com.google.gson.annotations.Expose;

public class DownloadStatus {
    @Expose
    protected String step;
    @Expose
    protected int progress;
    @Expose
    protected String id;
    @Expose
    protected String message;
    /**
     * Only the total and downloaded counts have getters; the failed count is carried but not read
     * here.
     */
    @Expose
    protected int fileTotalCount;
    @Expose
    protected int fileDownloadedCount;
    @Expose
    protected int fileDownloadFailedCount;
    @Expose
    protected String timeStamp;
    @Expose
    protected String dateAdded;
    @Expose
    protected String dataType;
    @Expose
    protected String dataId;

    /**
     * Starts a status at progress 0 in the "RequestingData" step; every other field keeps its Java
     * default of null or 0.
     */
    public static DownloadStatus createRequesting() {
        DownloadStatus downloadStatus = new DownloadStatus();
        downloadStatus.setProgress(0);
        downloadStatus.setStep("RequestingData");
        return downloadStatus;
    }

    public int getFileDownloadedCount() {
        return fileDownloadedCount;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setStep(String step) {
        this.step = step;
    }

    public int getFileTotalCount() {
        return fileTotalCount;
    }

    public int getProgress() {
        return progress;
    }

    public String getStep() {
        return step;
    }
}
