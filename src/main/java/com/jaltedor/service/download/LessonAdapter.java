/*
 * Shows a course book's lessons in a list view. setLessons replaces the private list, clearLessons
 * empties it, and setShowAllLessons flips one flag; each of them notifies the view. getView reuses
 * each row's title view through the row's tag. It colours a title grey only for a hidden lesson
 * while the flag is on.
 */
package com.jaltedor.service.download;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vallevel.standard.service.database.contract.LessonItem;
import com.vallevel.standard.service.sdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The lessons of a course book, one title a row. Hidden lessons are listed greyed out when all
 * lessons are shown.
 */
public class LessonAdapter extends BaseAdapter {
    private final Context context;
    private final List<LessonItem> lessons = new ArrayList<LessonItem>();
    /**
     * Only changes colours; setLessons keeps every lesson it is given.
     */
    private boolean showAllLessons = true;

    public LessonAdapter(Context context) {
        this.context = context;
    }

    public void setLessons(List<LessonItem> list) {
        lessons.clear();
        if (list != null)
            lessons.addAll(list);
        notifyDataSetChanged();
    }

    public void setShowAllLessons(boolean showAll) {
        showAllLessons = showAll;
        notifyDataSetChanged();
    }

    public void clearLessons() {
        lessons.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return lessons.size();
    }

    @Override
    public LessonItem getItem(int position) {
        return lessons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView title;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_course_book_info_lession_list, parent, false);
            title = convertView.findViewById(R.id.lessonTitle);
            // Storing the title view as the row's tag lets recycled rows skip findViewById; the
            // else branch relies on it.
            convertView.setTag(title);
        } else {
            title = (TextView) convertView.getTag();
        }
        LessonItem lesson = lessons.get(position);
        title.setText(lesson.getTitle());
        // With the flag on, a lesson where isVisible is false is grey; with the flag off, every
        // title is black.
        title.setTextColor(showAllLessons && !lesson.isVisible() ? Color.GRAY : Color.BLACK);
        return convertView;
    }
}
