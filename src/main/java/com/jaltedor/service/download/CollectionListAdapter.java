/*
 * Feeds a list view from a private copy of the collections, keeping the index of the highlighted
 * row. setTags replaces the whole list and clears the highlight. setSelected and filterByTag move
 * the highlight. Every change calls notifyDataSetChanged, so getView redraws each row's title,
 * background and divider from the current list and index.
 */
package com.jaltedor.service.download;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vallevel.standard.service.database.contract.CollectionItem;
import com.vallevel.standard.service.sdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The collections shown in the course book list, one row each; the selected row is highlighted.
 * On tablets the panel stays open beside the books.
 */
public class CollectionListAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final boolean tablet;
    private final List<CollectionItem> tags = new ArrayList<CollectionItem>();
    /**
     * Index into tags of the highlighted row; -1 highlights nothing, because no position equals
     * it.
     */
    private int selected = -1;

    public CollectionListAdapter(Context context, boolean tablet) {
        this.inflater = LayoutInflater.from(context);
        this.tablet = tablet;
    }

    public void setTags(List<CollectionItem> items) {
        tags.clear();
        if (items != null)
            tags.addAll(items);
        // Old positions mean nothing in the new list, so the highlight is dropped.
        selected = -1;
        notifyDataSetChanged();
    }

    public void setSelected(int position) {
        selected = position;
        notifyDataSetChanged();
    }

    /** Selects the collection with the tag id, as when its name is tapped in the book list. */
    public void filterByTag(String tagId) {
        // The loop does not stop at a match, so with duplicate ids the last one wins. The
        // comparison ignores case: "Math" selects an item with id "math". With no match, or a null
        // tagId, found stays -1 and the highlight is cleared.
        int found = -1;
        for (int i = 0; i < tags.size(); i++) {
            if (tags.get(i).getId().equalsIgnoreCase(tagId))
                found = i;
        }
        setSelected(found);
    }

    @Override
    public int getCount() {
        return tags.size();
    }

    @Override
    public CollectionItem getItem(int position) {
        return tags.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(R.layout.item_collection_info_list, parent, false);
        TextView text = view.findViewById(R.id.collectionText);
        text.setText(tags.get(position).getTitle());
        // Both branches set a background, so a recycled row never keeps the highlight of the row
        // it showed before.
        if (position == selected)
            text.setBackgroundResource(R.color.course_book_collection_list_item_selected_bg);
        else
            text.setBackgroundColor(tablet ? Color.TRANSPARENT : view.getResources().getColor(R.color.course_book_collection_list_item_unselected_bg));
        // The divider is hidden on the last row only: with 3 tags, position 2 hides it. INVISIBLE
        // keeps the row's height unchanged.
        view.findViewById(R.id.collectionBottomLine).setVisibility(position == tags.size() - 1 ? View.INVISIBLE : View.VISIBLE);
        return view;
    }
}
