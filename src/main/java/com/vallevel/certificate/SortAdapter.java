/*
 * Shows a sort panel as one flat list in which each level group's title row is followed by its
 * option rows. setItems builds the rows list from the groups, and the view-type, binding and count
 * methods all index that list. Tapping an option marks it as the only selected option of its
 * level, redraws, and reports the level and value to the listener. getSelectedItem reads the
 * selection back from groups, which holds the same item objects that rows does.
 */
package com.vallevel.certificate;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vallevel.domain.LevelGroup;
import com.vallevel.domain.LevelItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The sort panel's rows: each level group shows its title and then its options. Tapping an option
 * makes it the only selected one of its level and reports (level, value) to the listener.
 */
public class SortAdapter extends RecyclerView.Adapter<SortAdapter.RowHolder> {

    public interface SortAdapterListener {
        void onSortSelected(int type, String value);
    }

    private static final int TYPE_TITLE = 0;
    private static final int TYPE_ITEM = 1;

    private final Context context;
    private final SortAdapterListener listener;
    /**
     * Kept beside rows so getSelectedItem can search by group level; a null list passed in is
     * stored as an empty one.
     */
    private List<LevelGroup> groups = new ArrayList<LevelGroup>();
    /**
     * Flattened rows: a LevelGroup for a title row, a LevelItem for an option row.
     */
    private final List<Object> rows = new ArrayList<Object>();

    public SortAdapter(Context context, List<LevelGroup> groups, SortAdapterListener listener) {
        this.context = context;
        this.listener = listener;
        setItems(groups);
    }

    public void setItems(List<LevelGroup> levelGroups) {
        // Every option must directly follow its title, so the order is group, then its items; a
        // group with null items gives only a title row.
        groups = levelGroups == null ? new ArrayList<LevelGroup>() : levelGroups;
        rows.clear();
        for (LevelGroup g : groups) {
            rows.add(g);
            if (g.items != null) {
                rows.addAll(g.items);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The selected option of the level, or null when none is selected.
     */
    public LevelItem getSelectedItem(int level) {
        for (LevelGroup g : groups) {
            // Several groups may share a level, so each matching group is checked and the first
            // selected item found is returned.
            if (g.level != level || g.items == null) {
                continue;
            }
            for (LevelItem item : g.items) {
                if (item.selected) {
                    return item;
                }
            }
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position) instanceof LevelGroup ? TYPE_TITLE : TYPE_ITEM;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView text = new TextView(context);
        // Ten density-independent pixels, e.g. 20 px at density 2; the sides get twice that.
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        text.setPadding(pad * 2, pad, pad * 2, pad);
        text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (viewType == TYPE_TITLE) {
            text.setTypeface(Typeface.DEFAULT_BOLD);
        }
        return new RowHolder(text);
    }

    @Override
    public void onBindViewHolder(final RowHolder holder, int position) {
        Object row = rows.get(position);
        if (row instanceof LevelGroup) {
            holder.text.setText(((LevelGroup) row).title);
            // Title rows drop any click listener, so a recycled holder never carries an option's
            // handler.
            holder.text.setOnClickListener(null);
            return;
        }
        final LevelItem item = (LevelItem) row;
        holder.text.setText(item.label);
        holder.text.setTextColor(item.selected ? Color.parseColor("#1e88e5") : Color.DKGRAY);
        holder.text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This walks the flattened rows rather than one group, so it clears the selection
                // of options with the same level in every group; comparing by reference selects
                // exactly the tapped object.
                for (Object r : rows) {
                    if (r instanceof LevelItem && ((LevelItem) r).level == item.level) {
                        ((LevelItem) r).selected = (r == item);
                    }
                }
                // The whole list is redrawn because the previously selected option, which changes
                // colour, may sit anywhere.
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onSortSelected(item.level, item.value);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        final TextView text;

        RowHolder(TextView text) {
            super(text);
            this.text = text;
        }
    }
}
