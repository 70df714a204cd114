/*
 * Adapts any ListAdapter to the spinner's rows by delegating the count and turning each item into
 * text with String.valueOf.
 */
package com.vallevel.activity.view.spinner;

import android.content.Context;
import android.widget.ListAdapter;

/**
 * Drop-down rows from any ListAdapter; a row shows the text of the adapter's item.
 */
public class NiceSpinnerAdapterWrapper extends NiceSpinnerBaseAdapter {

    private final ListAdapter baseAdapter;

    NiceSpinnerAdapterWrapper(Context context, ListAdapter baseAdapter) {
        super(context);
        this.baseAdapter = baseAdapter;
    }

    @Override
    public int getCount() {
        return baseAdapter.getCount();
    }

    @Override
    public String getItem(int position) {
        // String.valueOf turns a null item into the text "null" instead of throwing; for any other
        // item, the item's toString is shown.
        return String.valueOf(baseAdapter.getItem(position));
    }

    @Override
    public String getItemInDataset(int position) {
        return String.valueOf(baseAdapter.getItem(position));
    }
}
