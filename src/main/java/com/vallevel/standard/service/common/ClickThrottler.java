/*
 * Rate-limits repeated actions: check returns true when the same caller, with the same object,
 * asks again within that key's interval. The key is the method that called check, plus the
 * object's hash code for Views or its toString otherwise. One Throttle per key is kept in a list
 * for the life of this ClickThrottler.
 */
package com.vallevel.standard.service.common;

import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ClickThrottler {
    static {
        logTag = "com.vallevel.standard.service.common.b";
    }

    private static final String logTag;

    public static class Throttle
    {
        private String key;
        private long lastClickTime = 0;
        private int intervalMs = 2000;
        private int defaultIntervalMs = 2000;

        public Throttle(String key, int intervalMs)
        {
            this.key = key;
            if (intervalMs <= 0)
                this.intervalMs = this.defaultIntervalMs;
            else
                this.intervalMs = intervalMs;
        }

        /**
         * Returns false and records the time only when more than intervalMs has passed since the
         * last allowed call; blocked calls leave the time unchanged. With 2000 ms, calls at 10000,
         * 11500 and 12001 ms give false, true, false. The first call passes because lastClickTime
         * starts at 0.
         */
        public boolean isBlocked()
        {
            final long clickTime = Calendar.getInstance().getTimeInMillis();

            if (clickTime - lastClickTime > intervalMs) {
                lastClickTime = clickTime;
                Log.d(logTag, "click_check_"+key);
                return false;
            }
            return true;
        }

        public String getKey()
        {
            return key;
        }
    }

    private List<Throttle> throttles = new ArrayList<>();

    /**
     * Walks the stack to the first frame after the run of check frames in this class, which is the
     * code that called check. Both overloads are named check, so the frame for check(Object) is
     * skipped as well. Returns an empty string when no such frame exists.
     */
    private String getCallerName()
    {
        try
        {
            boolean flagMet = false;
            StackTraceElement[] trace = Thread.currentThread().getStackTrace();
            for (int i = 0; i < trace.length; i ++)
            {
                StackTraceElement element = trace[i];
                String fullClassName = element.getClassName();
                String methodName = element.getMethodName();
                if (fullClassName.equals(getClass().getName()) && methodName.equals("check"))
                {
                    flagMet = true;
                }
                else if (flagMet)
                    return fullClassName + "." + methodName;
            }
        }
        catch (Exception e){}

        return "";
    }

    public boolean check(Object obj)
    {
        return check(obj, -1);
    }

    /**
     * A key's interval is fixed by its first call, and any later intervalMs for that key is
     * ignored. Zero or negative gives 2000 ms.
     */
    public boolean check(Object obj, int intervalMs)
    {
        String key = getCallerName();

        if (obj!=null) {
            if (obj instanceof View)
                key += "_"+obj.hashCode();
            else
                key += "_"+obj.toString();
        }

        for (Throttle t: throttles) {
            if (t.getKey().equals(key)) {
                return t.isBlocked();
            }
        }

        Throttle throttle = new Throttle(key, intervalMs);
        throttles.add(throttle);
        return throttle.isBlocked();
    }
}
