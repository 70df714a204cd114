/*
 * Backs a grid of course books for one collection. addBooks appends to a private list, clearBooks
 * empties it, and both notify the view. getView fills each cell from that list and the compact
 * flag. It shows the title either on the cover or under it, shows the downloaded mark, and hides
 * the author, new and warning views. It loads the cover image only when the context is a
 * CourseBookListActivity, whose user data supplies the base URL and token.
 */
package com.jaltedor.service.download;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallevel.standard.service.activity.CourseBookListActivity;
import com.vallevel.standard.service.common.Utils;
import com.vallevel.standard.service.database.contract.CourseBookSimpleResponse;
import com.vallevel.standard.service.database.contract.UserExtraData;
import com.vallevel.standard.service.sdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The books of one collection row: cover (loaded with the teacher's token) and title. Compact rows
 * show the title under the cover only.
 */
public class CourseBookGridAdapter extends BaseAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    private final List<CourseBookSimpleResponse> books = new ArrayList<CourseBookSimpleResponse>();
    private boolean compact;

    public CourseBookGridAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Does not call notifyDataSetChanged, so the change shows only when the cells are next drawn.
     */
    public void setCompact(boolean compact) {
        this.compact = compact;
    }

    public void clearBooks() {
        books.clear();
        notifyDataSetChanged();
    }

    /**
     * Adds to the books already held; call clearBooks first to replace the list. A null list only
     * triggers a redraw.
     */
    public void addBooks(List<CourseBookSimpleResponse> list) {
        if (list != null)
            books.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return books.size();
    }

    @Override
    public CourseBookSimpleResponse getItem(int position) {
        return books.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(R.layout.item_course_book_list_item, parent, false);
        CourseBookSimpleResponse book = books.get(position);
        TextView title = view.findViewById(R.id.courseBookListGridItemTitle);
        TextView titleBottom = view.findViewById(R.id.courseBookListGridItemTitleBottom);
        ImageView cover = view.findViewById(R.id.courseBookListGridItemBg);
        // Exactly one title is visible: the one on the cover when not compact, and the one under
        // it when compact.
        title.setText(compact ? "" : book.getTitle());
        titleBottom.setText(book.getTitle());
        titleBottom.setVisibility(compact ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.courseBookListGridItemAuthor).setVisibility(View.GONE);
        view.findViewById(R.id.statusNew).setVisibility(View.GONE);
        view.findViewById(R.id.downloadWarning).setVisibility(View.GONE);
        ((ImageView) view.findViewById(R.id.courseBookListGridItemStatus)).setVisibility(book.isDownloaded() ? View.VISIBLE : View.GONE);
        String image = book.getImage();
        // Without the activity or with a null or empty image, no request is made.
        if (context instanceof CourseBookListActivity && image != null && image.length() > 0) {
            CourseBookListActivity activity = (CourseBookListActivity) context;
            UserExtraData user = activity.getUserExtraData();
            // Any image starting with "http" in any case, so "https" too, is used as an absolute
            // URL. Otherwise one leading slash is stripped and the path is appended to the base
            // URL chosen by the SD-card flag. For example, "/covers/a.png" becomes base plus
            // "covers/a.png". The teacher's token is then added to the URL.
            String url = image.toLowerCase().startsWith("http") ? image
                    : activity.getBaseUrl(user.isSDCard()) + (image.startsWith("/") ? image.substring(1) : image);
            Utils.getImageLoader(context).displayImage(Utils.getUrlWithToken(url, user.getTokenWithCheckLocal()), cover);
        } else {
            // Clears a recycled cell's previous cover.
            cover.setImageDrawable(null);
        }
        return view;
    }
}
