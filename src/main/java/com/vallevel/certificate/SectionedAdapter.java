package com.vallevel.certificate;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView adapter for sectioned lists: each section shows a header, its items and, when
 * the subclass wants one, a footer. The flat positions are worked out again whenever the data
 * changes.
 */
public abstract class SectionedAdapter<H extends RecyclerView.ViewHolder, VH extends RecyclerView.ViewHolder, F extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = -1;
    private static final int TYPE_FOOTER = -2;
    private static final int TYPE_ITEM = -3;

    /**
     * For each flat position: its section, its index in the section (-1 header, -2 footer).
     */
    private int[] sectionOf = new int[0];
    private int[] indexOf = new int[0];
    private boolean stale = true;

    protected SectionedAdapter() {
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                stale = true;
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                stale = true;
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                stale = true;
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                stale = true;
            }
        });
    }

    protected abstract int getSectionCount();

    protected abstract int getItemCount(int section);

    protected abstract boolean hasSectionFooter(int section);

    protected abstract H onCreateHeaderViewHolder(ViewGroup parent, int viewType);

    protected abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

    protected abstract F onCreateFooterViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindHeaderViewHolder(H holder, int section);

    protected abstract void onBindItemViewHolder(VH holder, int section, int position);

    protected abstract void bindFooterViewHolder(F holder, int section);

    private void build() {
        if (!stale) {
            return;
        }
        int total = 0;
        int sections = getSectionCount();
        for (int s = 0; s < sections; s++) {
            total += 1 + getItemCount(s) + (hasSectionFooter(s) ? 1 : 0);
        }
        sectionOf = new int[total];
        indexOf = new int[total];
        int p = 0;
        for (int s = 0; s < sections; s++) {
            sectionOf[p] = s;
            indexOf[p++] = TYPE_HEADER;
            int count = getItemCount(s);
            for (int i = 0; i < count; i++) {
                sectionOf[p] = s;
                indexOf[p++] = i;
            }
            if (hasSectionFooter(s)) {
                sectionOf[p] = s;
                indexOf[p++] = TYPE_FOOTER;
            }
        }
        stale = false;
    }

    @Override
    public int getItemCount() {
        build();
        return sectionOf.length;
    }

    public boolean isSectionHeaderPosition(int position) {
        build();
        return indexOf[position] == TYPE_HEADER;
    }

    public boolean isSectionFooterPosition(int position) {
        build();
        return indexOf[position] == TYPE_FOOTER;
    }

    @Override
    public int getItemViewType(int position) {
        build();
        int index = indexOf[position];
        return index < 0 ? index : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return onCreateHeaderViewHolder(parent, viewType);
        } else if (viewType == TYPE_FOOTER) {
            return onCreateFooterViewHolder(parent, viewType);
        }
        return onCreateItemViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        build();
        int section = sectionOf[position];
        int index = indexOf[position];
        if (index == TYPE_HEADER) {
            onBindHeaderViewHolder((H) holder, section);
        } else if (index == TYPE_FOOTER) {
            bindFooterViewHolder((F) holder, section);
        } else {
            onBindItemViewHolder((VH) holder, section, index);
        }
    }
}
