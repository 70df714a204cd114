package com.vallevel.activity.view;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A vertical grid that fits as many columns of the given width (plus the horizontal spacing
 * between them) as the list's width allows, at least one.
 */
public class GridAutoFitLayoutManager extends GridLayoutManager {

    private final int columnWidth;
    private int horizontalSpacing;

    public GridAutoFitLayoutManager(Context context, int columnWidth) {
        super(context, 1);
        this.columnWidth = columnWidth;
    }

    public void setHorizontalSpacing(int spacing) {
        horizontalSpacing = spacing;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int available = getWidth() - getPaddingLeft() - getPaddingRight();
        if (available > 0 && columnWidth > 0) {
            // n columns need n * width + (n - 1) * spacing.
            int spanCount = Math.max(1, (available + horizontalSpacing) / (columnWidth + horizontalSpacing));
            if (spanCount != getSpanCount()) {
                setSpanCount(spanCount);
            }
        }
        super.onLayoutChildren(recycler, state);
    }
}
