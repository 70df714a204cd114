// Stand-in for the framework's internal Predicate, gone from the platform this build runs on (SDK 35):
// ACRA 4.9.2 filters the lines it reads through it (IOUtils.streamToString, LogCatCollector).
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
