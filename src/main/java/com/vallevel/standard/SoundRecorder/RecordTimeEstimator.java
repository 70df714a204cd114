/*
 * Estimates how many seconds of recording remain before the external storage fills or the record
 * file reaches its byte cap, and stores which of the two limits applies in status. Callers set the
 * bitrate and the target file with its cap, call reset at the start of a take, and then poll
 * estimateRemainingSeconds. The last-check fields carry over between polls, so the estimate keeps
 * counting down while the measured sizes stay the same.
 */
package com.vallevel.standard.SoundRecorder;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class RecordTimeEstimator {

    public static final int NORMAL = 0;
    public static final int NO_FREE_SPACE = 2;
    public static final int MAX_FILE_LIMIT = 1;

    /**
     * Holds NORMAL, MAX_FILE_LIMIT or NO_FREE_SPACE. Only reset sets NORMAL again.
     */
    private int status = NORMAL;

    private long lastSpaceCheckTime;
    private long lastFreeBlocks;

    private long lastFileCheckTime;
    private long lastFileLength;

    private int bytesPerSecond;

    private long maxBytes;

    private File recordFile;

    public int getStatus() {
        return status;
    }

    public void setBitrate(int bps) {
        // Converts bits per second to bytes per second. The estimates divide by this result, so
        // the bitrate must be at least 8 before estimating.
        bytesPerSecond = bps / 8;
    }

    public void setRecordFile(File file, long length) {
        recordFile = file;
        maxBytes = length;
    }

    public boolean hasEnoughSpace() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
        // 32 blocks are held back, so this is true only when more than 32 blocks are available.
        long reservedSpace = 32;
        long fileFreeBlocks = stat.getAvailableBlocks() - reservedSpace;
        return fileFreeBlocks > 0;
    }

    public void reset() {
        status = NORMAL;
        // -1 marks both checks as not done yet, so the next estimate takes its readings as a fresh
        // baseline.
        lastSpaceCheckTime = -1;
        lastFileCheckTime = -1;
    }

    public long estimateRemainingSeconds() {
        final long now = System.currentTimeMillis();
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
        final long reservedSpace = 32; // Blocks left out of the free space.
        long fileFreeBlocks = stat.getAvailableBlocks() - reservedSpace;
        long fileFreeSize = stat.getBlockSize();
        if(fileFreeBlocks<0){
            fileFreeBlocks = 0;
        }
        // The baseline time moves only when the free block count changes. While the count stays
        // the same, the elapsed seconds are subtracted so the estimate still counts down.
        if (lastSpaceCheckTime == -1 || fileFreeBlocks != lastFreeBlocks) {
            lastSpaceCheckTime = now;
            lastFreeBlocks = fileFreeBlocks;
        }

        // Example: 1000 free blocks of 4096 bytes at 16000 bytes per second gives 256 seconds. If
        // the count has not changed for 10 seconds, the result is 246.
        final long fsRemainingTime = fileFreeBlocks * fileFreeSize / bytesPerSecond- (now - lastSpaceCheckTime) / 1000;

        // Check how big our current file is.
        if (recordFile == null) {
            // With no record file, only the storage estimate is returned and storage is reported
            // as the limit.
            status = NO_FREE_SPACE;
            return fsRemainingTime;
        }
        recordFile = new File(recordFile.getAbsolutePath());
        final long fileLength = recordFile.length();
        if (lastFileCheckTime == -1 || fileLength != lastFileLength) {
            lastFileCheckTime = now;
            lastFileLength = fileLength;
        }

        // The file cap uses the same scheme with one more second taken off. For example, a
        // 1,600,000-byte cap with 800,000 bytes written at 16000 bytes per second and no elapsed
        // time gives 50 - 0 - 1 = 49.
        final long fileRemainingTime = (maxBytes - fileLength) / bytesPerSecond - (now - lastFileCheckTime) / 1000 - 1;

        // The smaller estimate is returned. On a tie, the file cap is reported as the limit.
        status = fsRemainingTime >= fileRemainingTime ? MAX_FILE_LIMIT : NO_FREE_SPACE;
        return fsRemainingTime < fileRemainingTime ? fsRemainingTime : fileRemainingTime;
    }
}
