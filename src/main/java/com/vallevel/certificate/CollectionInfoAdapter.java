/*
 * Shows course book tags by title in a list, in one of two modes fixed at construction: read-only
 * rows look flat, while editable rows highlight one selected position. setItems replaces the whole
 * list and drops any selection, and setSelectedPosition moves the highlight; both ask the list to
 * redraw. getView recycles rows through a ViewHolder stored in each row's tag.
 */
package com.vallevel.certificate;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vallevel.domain.CourseBookTag;
import com.vallevel.standard.activity.sdk.R;

import java.util.ArrayList;
import java.util.List;

public class CollectionInfoAdapter extends BaseAdapter {

	Context context;
    LayoutInflater inflater;
    List<CourseBookTag> items = new ArrayList<CourseBookTag>();
    Typeface lightTypeface;
    Typeface italicTypeface;
    /**
     * -1 means no row is selected; it matches no position, so every row draws as unselected.
     */
    int selectedPosition = -1;
    boolean readOnly = false;

	public CollectionInfoAdapter(Context context, boolean readOnly) {
		this.context = context;
		this.readOnly = readOnly;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.lightTypeface = Typeface.createFromAsset(this.context.getAssets(), "website/fonts/Lato-Light.ttf");
		this.italicTypeface = Typeface.createFromAsset(this.context.getAssets(), "website/fonts/Lato-Italic.ttf");
	}

	public void setSelectedPosition(int selectedPosition){
		this.selectedPosition = selectedPosition;
		notifyDataSetChanged();
	}

	public void setItems(List<CourseBookTag> items){
		this.items.clear();
		// The selection is reset before the new items arrive, since an old index could point at a
		// different tag or past the end of the new list.
		this.selectedPosition = -1;
		this.items.addAll(items);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public CourseBookTag getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
        View view;
        if(convertView == null){
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.item_collection_info_list, null);
            holder.textView = view.findViewById(R.id.collectionText);
            holder.bottomLine = view.findViewById(R.id.collectionBottomLine);
            view.setTag(holder);
        }else{
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        CourseBookTag tag = items.get(position);
        holder.textView.setText(tag.getTitle());
		// Background, typeface and divider are set in both branches because a recycled row keeps
		// the styling of the row it last showed.
		if(readOnly) {
            holder.textView.setBackgroundColor(Color.TRANSPARENT);
            holder.textView.setTypeface(lightTypeface);
            // INVISIBLE rather than GONE, so the divider still takes its space in the layout.
            holder.bottomLine.setVisibility(View.INVISIBLE);
        }else{
            // With selectedPosition 2, only row 2 gets the selected background and italic font;
            // every other row gets the unselected background and the light font.
            holder.textView.setBackgroundResource(selectedPosition == position ? R.color.course_book_collection_list_item_selected_bg : R.color.course_book_collection_list_item_unselected_bg);
            holder.textView.setTypeface(selectedPosition == position ? italicTypeface : lightTypeface);
            holder.bottomLine.setVisibility(View.VISIBLE);
        }
		return view;
	}

	class ViewHolder {
		TextView textView;
        View bottomLine;
	}
}
