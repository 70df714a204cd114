package com.vallevel.core;

import android.os.SystemClock;
import android.util.SparseArray;

/**
 * Drops repeated taps on the same view that come within a short time of the last one.
 */
public class ClickChecker {
    private static final long MIN_INTERVAL = 800;
    private final SparseArray<Long> lastClicks = new SparseArray<>();

    public boolean isFastClick(int viewId) {
        long now = SystemClock.elapsedRealtime();
        Long last = lastClicks.get(viewId);
        if (last != null && now - last < MIN_INTERVAL) {
            return true;
        }
        lastClicks.put(viewId, now);
        return false;
    }
}
