package com.vallevel.core;

import java.util.Locale;

/**
 * One progress report of the app update download: bytes done of total, the estimated time left
 * (ms) and the average speed (bytes per ms, i.e. about kB/s).
 */
public class UpdateProgressInfo {
    final long total;
    final long progress;
    final long timeRemaining;
    final float speed;

    UpdateProgressInfo(long total, long progress, long timeRemaining, float speed) {
        this.total = total;
        this.progress = progress;
        this.timeRemaining = timeRemaining;
        this.speed = speed;
    }

    /**
     * The speed as a number of kB/s with one decimal, e.g. "312.5".
     */
    static String formatSpeed(float speed) {
        return String.format(Locale.US, "%.1f", speed);
    }

    /**
     * A duration in ms as "m:ss", or "h:mm:ss" from one hour on.
     */
    static String formatTime(long millis) {
        long seconds = Math.max(0, millis / 1000);
        long h = seconds / 3600;
        long m = (seconds % 3600) / 60;
        long s = seconds % 60;
        if (h > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%d:%02d", m, s);
    }

    /**
     * Bytes done of total in MB, e.g. "1.2 MB / 5.0 MB".
     */
    static String formatFraction(long progress, long total) {
        return String.format(Locale.US, "%.1f MB / %.1f MB", progress / 1048576.0, total / 1048576.0);
    }
}
