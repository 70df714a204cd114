/*
 * Single-method contract for objects that can be told to refresh.
 */
package com.vallevel.domain;

public interface Refreshable {
    void refresh();
}
