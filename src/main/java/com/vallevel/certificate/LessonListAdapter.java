package com.vallevel.certificate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.vallevel.activity.CourseBookInfoActivity;
import com.vallevel.domain.Deck2;
import com.vallevel.standard.activity.sdk.R;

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
            // The row's button doesn't take its focus, or the list's item clicks would stop.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_course_book_info_lession_list, parent, false);
            holder = new ViewHolder();
            holder.title = convertView.findViewById(R.id.lessonTitle);
            holder.action = convertView.findViewById(R.id.lessonAction);
            convertView.setTag(holder);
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
