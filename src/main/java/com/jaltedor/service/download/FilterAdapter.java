/*
 * Keeps the filter choices for the course book list, with a synthetic "All" item always at index 0
 * ahead of the given collections. The selected index refers to that combined list. getView
 * highlights the row at that index, and getSelectedItem returns its item. setItems and setSelected
 * both notify the view so it redraws.
 */
package com.jaltedor.service.download;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vallevel.standard.service.database.contract.CollectionItem;
import com.vallevel.standard.service.database.contract.CourseBookSimpleResponse;
import com.vallevel.standard.service.sdk.R;

import java.util.ArrayList;
import java.util.List;

/** The collection filter of the course book list: "All" first, then each collection. */
public class FilterAdapter extends BaseAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    private final List<CollectionItem> items = new ArrayList<CollectionItem>();
    /**
     * Index 0 is the "All" item, so "All" starts out selected.
     */
    private int selected = 0;

    public FilterAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setItems(List<CollectionItem> collections) {
        items.clear();
        // The "All" item shifts every collection by one: collection i appears at index i + 1. The
        // selection is not reset, so the same index stays selected after new items arrive.
        items.add(new CollectionItem(CourseBookSimpleResponse.Id_All_Collection,
                context.getString(R.string.course_book_collection_tag_info_all_title), "CourseBook", ""));
        if (collections != null)
            items.addAll(collections);
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, so changes made through it alter the rows without a notify.
     */
    public List<CollectionItem> getItems() {
        return items;
    }

    public void setSelected(int index) {
        selected = index;
        notifyDataSetChanged();
    }

    public int getSelectedIndex() {
        return selected;
    }

    /** null while nothing valid is selected. */
    public CollectionItem getSelectedItem() {
        // With 3 items, index 3 or -1 gives null.
        return selected >= 0 && selected < items.size() ? items.get(selected) : null;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public CollectionItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(R.layout.item_collection_info_list, parent, false);
        TextView text = view.findViewById(R.id.collectionText);
        text.setText(items.get(position).getTitle());
        // Each row gets one of two backgrounds, so recycled rows never carry a stale highlight.
        text.setBackgroundResource(position == selected ? R.color.course_book_collection_list_item_selected_bg
                : R.color.course_book_collection_list_item_unselected_bg);
        return view;
    }
}
