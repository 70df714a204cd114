/*
 * A list adapter for the dropdown that builds every row from one inflated layout and caches its
 * child views in a ViewHolder; subclasses supply the count and the item text. Row 0 also shows the
 * title text, the last row shows the bottom2 view, and the row at selectedIndex gets a tinted
 * background while the other rows are white. The two typefaces are loaded lazily from assets and
 * reused across rows.
 */
package com.vallevel.activity.view.spinner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vallevel.standard.activity.sdk.R;

public abstract class NiceSpinnerBaseAdapter extends BaseAdapter {

    /**
     * NiceSpinner writes this index; -1 matches no row, so every row is white.
     */
    int selectedIndex;
    private Context _context;
    private LayoutInflater mLayoutInflater;
    private String tileText;

    NiceSpinnerBaseAdapter(Context context) {
        init(context);
    }

    private Typeface latoHeavy;
    private Typeface latoRegular;

    /**
     * Created on first use from _context, then reused by every row.
     */
    private Typeface getLatoHeavy() {
        if (latoHeavy == null) {
            latoHeavy = Typeface.createFromAsset(_context.getAssets(), "website/fonts/Lato-Heavy.ttf");
        }
        return latoHeavy;
    }

    private Typeface getLatoRegular() {
        if (latoRegular == null) {
            latoRegular = Typeface.createFromAsset(_context.getAssets(), "website/fonts/Lato-Regular.ttf");
        }
        return latoRegular;
    }

    private void init(Context context) {
        _context = context;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public abstract int getCount();

    @Override
    public abstract String getItem(int position);

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * NiceSpinner uses this for its label text, while the rows display getItem.
     */
    public abstract String getItemInDataset(int position);

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        // Recycled views keep their ViewHolder in the tag, so findViewById runs only when a row is
        // first inflated.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.spinner_dropdown_item_setting, parent, false);

            viewHolder = new ViewHolder();

            viewHolder.top = convertView.findViewById(R.id.mTop);
            viewHolder.bottom = convertView.findViewById(R.id.mBottom);
            viewHolder.bottom2 = convertView.findViewById(R.id.mBottom2);
            viewHolder.title = convertView.findViewById(R.id.mTitle);
            viewHolder.content = convertView.findViewById(R.id.mContent);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Rows are recycled, so both branches set the visibility and the text to clear what an
        // earlier row left behind.
        if (position == 0) {
            viewHolder.title.setVisibility(View.VISIBLE);
            viewHolder.title.setText(tileText);
        } else {
            viewHolder.title.setVisibility(View.GONE);
            viewHolder.title.setText("");
        }

        // All three are hidden first, because a recycled view may have been the last row; then
        // bottom2 is shown again only for the last position.
        viewHolder.top.setVisibility(View.GONE);
        viewHolder.bottom.setVisibility(View.GONE);
        viewHolder.bottom2.setVisibility(View.GONE);
        if (position == getCount() - 1) {
            viewHolder.bottom2.setVisibility(View.VISIBLE);
        }
        viewHolder.title.setTypeface(this.getLatoHeavy());

        String text = getItem(position);
        viewHolder.content.setText(text);

        viewHolder.content.setBackgroundColor(position == selectedIndex ? Color.parseColor("#c7efc0") : Color.WHITE);

        viewHolder.content.setTypeface(this.getLatoRegular());

        // Having a listener makes the title clickable, so taps on it are taken by the title
        // instead of reaching the row.
        viewHolder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        return convertView;
    }

    /**
     * Only stores the index; rows show the new tint the next time getView runs for them.
     */
    void setSelectedIndex(int position) {
        selectedIndex = position;
    }

    public void setTileText(String text) {
        tileText = text;
    }

    private static class ViewHolder {
        View top;
        View bottom;
        View bottom2;
        TextView title;
        TextView content;
    }
}
