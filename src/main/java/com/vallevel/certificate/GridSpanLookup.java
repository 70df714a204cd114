package com.vallevel.certificate;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Section headers and footers take a whole grid row; items take one column.
 */
public class GridSpanLookup extends GridLayoutManager.SpanSizeLookup {

    private final SectionedAdapter<?, ?, ?> adapter;
    private final GridLayoutManager layoutManager;

    public GridSpanLookup(SectionedAdapter<?, ?, ?> adapter, GridLayoutManager layoutManager) {
        this.adapter = adapter;
        this.layoutManager = layoutManager;
    }

    @Override
    public int getSpanSize(int position) {
        if (adapter.isSectionHeaderPosition(position) || adapter.isSectionFooterPosition(position)) {
            return layoutManager.getSpanCount();
        }
        return 1;
    }
}
