/*
 * Holds a download snapshot in final fields and offers static formatters that turn byte counts,
 * speeds and times into display strings. Every formatter uses Locale.US, so decimals always print
 * with a dot.
 */
package com.vallevel.standard.service.database.contract;

import java.util.Locale;

/** A snapshot of a running download; speed in bytes per millisecond, time in milliseconds. */
public class DownloadProgressInfo {
    public final long totalBytes;
    public final long currentBytes;
    public final long timeRemaining;
    public final float averageSpeed;

    public DownloadProgressInfo(long totalBytes, long currentBytes, long timeRemaining, float averageSpeed) {
        this.totalBytes = totalBytes;
        this.currentBytes = currentBytes;
        this.timeRemaining = timeRemaining;
        this.averageSpeed = averageSpeed;
    }

    /** Bytes per millisecond as kilobytes per second. */
    public static String formatSpeed(float bytesPerMillisecond) {
        // Multiplying by 1000 gives bytes per second, and dividing by 1024 gives kilobytes: an
        // input of 2.048 prints "2.0".
        return String.format(Locale.US, "%.1f", bytesPerMillisecond * 1000f / 1024f);
    }

    public static String formatTimeRemaining(long milliseconds) {
        // A negative time clamps to 0 and prints "00:00".
        long seconds = Math.max(0, milliseconds / 1000);
        long hours = seconds / 3600;
        // 3,725,000 ms is 3725 s, which is 1 hour, so it prints "1:02:05"; 65,000 ms has no hours
        // and prints "01:05".
        if (hours > 0)
            return String.format(Locale.US, "%d:%02d:%02d", hours, (seconds % 3600) / 60, seconds % 60);
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static String formatProgress(long currentBytes, long totalBytes) {
        // Divides by 1048576 bytes per MB: 1572864 of 3145728 prints "1.50 MB / 3.00 MB".
        return String.format(Locale.US, "%.2f MB / %.2f MB", currentBytes / 1048576.0, totalBytes / 1048576.0);
    }
}
