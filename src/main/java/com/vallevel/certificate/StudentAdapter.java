/*
 * Shows students in a grid-style adapter, each as a photo above the full name, and filters them by
 * text. allStudents holds a copy of the last list given, and shownStudents holds the subset that
 * matches filterText. setStudents reapplies the remembered text at once, while the Filter computes
 * matches off allStudents and, on publishing, stores both the text and the result. The static
 * match and contains helpers do the text test for both paths.
 */
package com.vallevel.certificate;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallevel.core.AppUtils;
import com.vallevel.domain.UserProfile;
import com.vallevel.standard.activity.sdk.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The students of a session, each as a photo over the full name. The filter keeps the students
 * whose full name or user name contains the text (case ignored); an empty text shows all.
 */
public class StudentAdapter extends BaseAdapter implements Filterable {

    private final Context context;
    private final ImageLoader imageLoader;
    /**
     * Copy of the caller's list, so later changes to that list do not reach the adapter.
     */
    private List<UserProfile> allStudents = new ArrayList<UserProfile>();
    private List<UserProfile> shownStudents = new ArrayList<UserProfile>();
    /**
     * The last published filter text; clearStudents leaves it, so the next setStudents is filtered
     * by it too.
     */
    private CharSequence filterText = "";
    private Filter filter;

    public StudentAdapter(Context context, ImageLoader imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
    }

    public void setStudents(List<UserProfile> students) {
        allStudents = students == null ? new ArrayList<UserProfile>() : new ArrayList<UserProfile>(students);
        // Without this, new students would show unfiltered while the search box still held text.
        shownStudents = match(allStudents, filterText);
        notifyDataSetChanged();
    }

    public void clearStudents() {
        allStudents = new ArrayList<UserProfile>();
        shownStudents = new ArrayList<UserProfile>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return shownStudents.size();
    }

    @Override
    public UserProfile getItem(int position) {
        return shownStudents.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position, not a student id, so ids shift whenever the filter changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // A 96 dp photo square with a padding of one eighth of it, e.g. at density 2 size is
            // 192 px, pad 24 px and the name may be 216 px wide.
            int size = (int) (96 * context.getResources().getDisplayMetrics().density);
            int pad = size / 8;
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setGravity(Gravity.CENTER_HORIZONTAL);
            row.setPadding(pad, pad, pad, pad);
            holder = new ViewHolder();
            holder.photo = new ImageView(context);
            holder.photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
            row.addView(holder.photo, new LinearLayout.LayoutParams(size, size));
            holder.name = new TextView(context);
            holder.name.setGravity(Gravity.CENTER_HORIZONTAL);
            holder.name.setMaxWidth(size + pad);
            row.addView(holder.name);
            // The holder is kept in the tag so a recycled row skips building its views again.
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        UserProfile student = getItem(position);
        holder.name.setText(student.getFullName());
        // No photo shows the bundled avatar, as on the student's login screen.
        String photo = student.getPhoto();
        // An empty or null photo falls back to a drawable URI of the bundled avatar resource.
        String uri = TextUtils.isEmpty(photo) ? "drawable://" + R.drawable.avatar : photo;
        imageLoader.displayImage(AppUtils.toImageUrl(uri), holder.photo);
        return convertView;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            // Created once and reused for every later call.
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // Android runs performFiltering off the main thread, so it only reads
                    // allStudents and builds a new list.
                    List<UserProfile> result = match(allStudents, constraint);
                    FilterResults results = new FilterResults();
                    results.values = result;
                    results.count = result.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Only the published text is remembered, so setStudents reapplies the filter
                    // that is actually on screen; null becomes "".
                    filterText = constraint == null ? "" : constraint;
                    shownStudents = (List<UserProfile>) results.values;
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }

    private static List<UserProfile> match(List<UserProfile> students, CharSequence constraint) {
        // The text is trimmed and lower-cased in the default locale; blank or null text matches
        // every student.
        String text = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.getDefault());
        List<UserProfile> result = new ArrayList<UserProfile>();
        for (UserProfile s : students) {
            if (text.isEmpty() || contains(s.getFullName(), text) || contains(s.getUserName(), text)) {
                result.add(s);
            }
        }
        return result;
    }

    private static boolean contains(String value, String text) {
        // A null name never matches, so a student without a user name can still match by full
        // name.
        return value != null && value.toLowerCase(Locale.getDefault()).contains(text);
    }

    private static class ViewHolder {
        ImageView photo;
        TextView name;
    }
}
