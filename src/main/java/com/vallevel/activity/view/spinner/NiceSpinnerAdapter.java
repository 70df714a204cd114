/*
 * Supplies drop-down rows straight from a list of strings, reading its size and elements on each
 * call.
 */
package com.vallevel.activity.view.spinner;

import android.content.Context;

import java.util.List;

/**
 * Drop-down rows from a list of strings; row n shows item n.
 */
public class NiceSpinnerAdapter extends NiceSpinnerBaseAdapter {

    /**
     * The caller's list itself is kept, so changes made to it later appear in the rows.
     */
    private final List<String> items;

    NiceSpinnerAdapter(Context context, List<String> items) {
        super(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public String getItem(int position) {
        return items.get(position);
    }

    @Override
    public String getItemInDataset(int position) {
        return items.get(position);
    }
}
