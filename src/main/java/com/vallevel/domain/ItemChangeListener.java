/*
 * Callback reporting that the item at a given position has changed.
 */
package com.vallevel.domain;

public interface ItemChangeListener<T> {

    public void onItemChanged(int position, T item);

}
