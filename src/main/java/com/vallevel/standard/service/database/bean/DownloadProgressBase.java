/*
 * ORMLite mapping of the DownloadProgress table: one row per download of a session or course book.
 * It records which item it is (DataId and DataType), the step reached with its percent, a message
 * and four file counters. The two checks read these fields together. A download counts as finished
 * only at the file step with progress 100. Its files count as complete only if, on top of that,
 * nothing failed or went missing and the downloaded count reached the total.
 */
package com.vallevel.standard.service.database.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.util.Date;

@DatabaseTable(tableName = "DownloadProgress")
public class DownloadProgressBase {
    /**
     * The only field here marked id = true, so ORMLite finds, updates and deletes these rows by
     * this string.
     */
    @DatabaseField(columnName = "Id", id = true)
    private String id;
    @DatabaseField(columnName = "DataId")
    private String dataId;
    /**
     * Holds a DataTypeEnum value, for example 2 for a course book. It is stored as a plain int, so
     * nothing here rejects other numbers.
     */
    @DatabaseField(columnName = "DataType")
    private int dataType;
    @DatabaseField(columnName = "TimeStamp")
    private String timeStamp;
    @DatabaseField(columnName = "DateAdded")
    private Date dateAdded;
    /**
     * Holds a StepEnum value; read together with progress, it tells how far the download got.
     */
    @DatabaseField(columnName = "Step")
    private int step;
    @DatabaseField(columnName = "Progress")
    private int progress;
    @DatabaseField(columnName = "Message")
    private String message;
    /**
     * The file counters are kept apart as total listed, arrived, failed and not found, so the file
     * check can tell a partial set from a full one.
     */
    @DatabaseField(columnName = "FileTotalCount")
    private int fileTotalCount;
    @DatabaseField(columnName = "FileDownloadedCount")
    private int fileDownloadedCount;
    @DatabaseField(columnName = "FileDownloadFailedCount")
    private int fileDownloadFailedCount;
    @DatabaseField(columnName = "FileDownloadFailedNotFoundCount")
    private int fileDownloadFailedNotFoundCount;

    /** Data types whose enum name is also the name of the table holding the downloaded rows. */
    public enum DataTypeEnum {
        /**
         * Session is 1 and CourseBook is 2. These ints, not the enum ordinals, are what goes into
         * DataType.
         */
        Session(1), CourseBook(2);

        public final int value;

        DataTypeEnum(int value) {
            this.value = value;
        }
    }

    /**
     * The download ran to its end (markComplete sets 100 at the file step); one stopped or failed
     * on the way keeps the step it reached and less.
     */
    public boolean CheckDataDownloadSuccess() {
        // Example: step 5 with progress 100 passes. Step 5 at 80 fails, and so does step 3 at 100,
        // because the step must be DownloadingFiles.
        return step == DownloadProgressDetailBase.StepEnum.DownloadingFiles.value && progress == 100;
    }

    /** Every listed file arrived, none failed or was missing. */
    public boolean CheckDataFileDownloadSuccess() {
        // Example: total 10, downloaded 10, failed 0, not found 0 passes. Downloaded 9, or one not
        // found, fails. Because of >=, a count above the total also passes, and a total of 0
        // passes once the data check does.
        return CheckDataDownloadSuccess() && fileDownloadFailedCount == 0
                && fileDownloadFailedNotFoundCount == 0 && fileDownloadedCount >= fileTotalCount;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDataId() {
        return dataId;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public Date getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(Date dateAdded) {
        this.dateAdded = dateAdded;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getFileTotalCount() {
        return fileTotalCount;
    }

    public void setFileTotalCount(int fileTotalCount) {
        this.fileTotalCount = fileTotalCount;
    }

    public int getFileDownloadedCount() {
        return fileDownloadedCount;
    }

    public void setFileDownloadedCount(int fileDownloadedCount) {
        this.fileDownloadedCount = fileDownloadedCount;
    }

    public int getFileDownloadFailedCount() {
        return fileDownloadFailedCount;
    }

    public void setFileDownloadFailedCount(int fileDownloadFailedCount) {
        this.fileDownloadFailedCount = fileDownloadFailedCount;
    }

    public int getFileDownloadFailedNotFoundCount() {
        return fileDownloadFailedNotFoundCount;
    }

    public void setFileDownloadFailedNotFoundCount(int fileDownloadFailedNotFoundCount) {
        this.fileDownloadFailedNotFoundCount = fileDownloadFailedNotFoundCount;
    }
}
