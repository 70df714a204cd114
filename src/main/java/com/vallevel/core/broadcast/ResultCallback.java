/*
 * Single-method callback through which BroadcastHelper receivers hand each event's value to the
 * caller.
 */
package com.vallevel.core.broadcast;

public interface ResultCallback<T> {
    void onResult(T result);
}
