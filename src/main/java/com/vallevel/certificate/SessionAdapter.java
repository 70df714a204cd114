package com.vallevel.certificate;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallevel.activity.LiveSessionContentActivity;
import com.vallevel.domain.StudentNote;

import java.util.ArrayList;
import java.util.List;

/**
 * The questions a student has asked in a live session. A tap on a row selects it (and unselects
 * the others); a selected row shows a delete button, which asks the live session screen to delete
 * that question.
 */
public class SessionAdapter extends BaseAdapter {

    private final Context context;
    private final List<StudentNote> items = new ArrayList<StudentNote>();

    public SessionAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<StudentNote> notes) {
        items.clear();
        if (notes != null) {
            items.addAll(notes);
        }
        notifyDataSetChanged();
    }

    public void addItem(StudentNote note) {
        items.add(note);
        notifyDataSetChanged();
    }

    public void removeItem(int index) {
        items.remove(index);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public StudentNote getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(pad, pad, pad, pad);
            holder = new ViewHolder();
            holder.content = new TextView(context);
            row.addView(holder.content, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1F));
            holder.delete = new ImageButton(context);
            holder.delete.setImageResource(android.R.drawable.ic_menu_delete);
            holder.delete.setBackground(null);
            row.addView(holder.delete);
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final StudentNote note = getItem(position);
        holder.content.setText(note.getContent());
        holder.delete.setVisibility(note.isSelected() ? View.VISIBLE : View.GONE);
        // Rows are recycled, so both listeners are set again for this position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean select = !note.isSelected();
                for (StudentNote n : items) {
                    n.setSelected(false);
                }
                note.setSelected(select);
                notifyDataSetChanged();
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof LiveSessionContentActivity) {
                    ((LiveSessionContentActivity) context).deleteQuestion(position);
                }
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        TextView content;
        ImageButton delete;
    }
}
