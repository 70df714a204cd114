package com.vallevel.core;

import android.os.SystemClock;
import android.util.SparseArray;

import java.util.HashMap;

/**
 * Drops repeated taps on the same view that come within a short time of the last one.
 */
public class ClickChecker {
    private static final long MIN_INTERVAL = 800;
    private final SparseArray<Long> lastClicks = new SparseArray<>();
    private final HashMap<String, Long> lastKeyClicks = new HashMap<>();

    public boolean isFastClick(int viewId) {
        long now = SystemClock.elapsedRealtime();
        Long last = lastClicks.get(viewId);
        if (last != null && now - last < MIN_INTERVAL) {
            return true;
        }
        lastClicks.put(viewId, now);
        return false;
    }

    /**
     * The same check with its own interval in milliseconds instead of the default.
     */
    public boolean isFastClick(int viewId, long intervalMs) {
        long now = SystemClock.elapsedRealtime();
        Long last = lastClicks.get(viewId);
        if (last != null && now - last < intervalMs) {
            return true;
        }
        lastClicks.put(viewId, now);
        return false;
    }

    /**
     * Counts as a tap on the view now, so taps within the interval are dropped (e.g. while a
     * submit is running).
     */
    public void disable(int viewId) {
        lastClicks.put(viewId, SystemClock.elapsedRealtime());
    }

    /**
     * Forgets the last tap on the view, so the next one passes at once.
     */
    public void select(int viewId) {
        lastClicks.remove(viewId);
    }

    /**
     * The same check for a composed key, such as a list id joined with the item position.
     */
    public boolean isFastClick(String key) {
        long now = SystemClock.elapsedRealtime();
        Long last = lastKeyClicks.get(key);
        if (last != null && now - last < MIN_INTERVAL) {
            return true;
        }
        lastKeyClicks.put(key, now);
        return false;
    }
}
