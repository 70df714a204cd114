package com.vallevel.certificate;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallevel.activity.CourseBookInfoActivity;
import com.vallevel.domain.Deck2;

import java.util.ArrayList;
import java.util.List;

/**
 * The lessons of a course book, one row each with the lesson title. A downloaded lesson offers
 * delete; one not downloaded offers download while downloads are enabled. Course books on the SD
 * card offer neither. The buttons ask the course book screen to do the work.
 */
public class LessonListAdapter extends BaseAdapter {

    private final Context context;
    private final boolean sdCard;
    private final List<Deck2> lessons = new ArrayList<Deck2>();
    private boolean downloadEnabled = true;

    public LessonListAdapter(Context context, boolean sdCard) {
        this.context = context;
        this.sdCard = sdCard;
    }

    public void setLessons(List<Deck2> list) {
        lessons.clear();
        if (list != null) {
            lessons.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void clearLessons() {
        lessons.clear();
        notifyDataSetChanged();
    }

    public void setDownloadEnabled(boolean enabled) {
        downloadEnabled = enabled;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return lessons.size();
    }

    @Override
    public Deck2 getItem(int position) {
        return lessons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(pad, pad, pad, pad);
            holder = new ViewHolder();
            holder.title = new TextView(context);
            holder.title.setTextColor(Color.BLACK);
            row.addView(holder.title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1F));
            holder.action = new ImageButton(context);
            holder.action.setBackground(null);
            // The button must not take the row's focus, or the list's item clicks stop.
            holder.action.setFocusable(false);
            row.addView(holder.action);
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Deck2 lesson = getItem(position);
        holder.title.setText(lesson.getDeckTitle());
        if (sdCard || !(context instanceof CourseBookInfoActivity)) {
            holder.action.setVisibility(View.GONE);
            holder.action.setOnClickListener(null);
        } else if (lesson.isDownloadSuccess()) {
            holder.action.setVisibility(View.VISIBLE);
            holder.action.setImageResource(android.R.drawable.ic_menu_delete);
            holder.action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((CourseBookInfoActivity) context).deleteLesson(lesson.getId());
                }
            });
        } else if (downloadEnabled) {
            holder.action.setVisibility(View.VISIBLE);
            holder.action.setImageResource(android.R.drawable.stat_sys_download);
            holder.action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((CourseBookInfoActivity) context).downloadLesson(lesson.getId());
                }
            });
        } else {
            holder.action.setVisibility(View.GONE);
            holder.action.setOnClickListener(null);
        }
        return convertView;
    }

    private static class ViewHolder {
        TextView title;
        ImageButton action;
    }
}
