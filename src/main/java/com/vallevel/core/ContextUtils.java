package com.vallevel.core;

import android.content.Context;

/**
 * Holds the application context for helpers created without one at hand.
 */
public class ContextUtils {

    private static Context appContext;

    /** Keeps the application context of the given context; the first non-null one wins. */
    public static void init(Context context) {
        if (appContext == null && context != null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }
}
