package com.vallevel.certificate;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vallevel.domain.Question2;

import java.util.ArrayList;
import java.util.List;

/**
 * The session screen's question menu: one row per question, the current one highlighted and
 * visited or answered ones ticked. The adapter keeps its own copy of the list, so clearing it
 * leaves the screen's list alone.
 */
public class ContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    private final Context context;
    private final List<Question2> items = new ArrayList<Question2>();
    /**
     * In content mode rows show the title only, without the question number.
     */
    private final boolean contentMode;
    private final boolean allowClickMenuItems;
    private boolean menuEnabled = true;
    private int selectedSource;
    private int currentPosition = -1;
    private ItemClickListener listener;

    public ContentAdapter(Context context, List<Question2> questions, boolean contentMode, boolean allowClickMenuItems) {
        this.context = context;
        this.contentMode = contentMode;
        this.allowClickMenuItems = allowClickMenuItems;
        if (questions != null) {
            items.addAll(questions);
        }
    }

    public void setMenuEnabled(boolean menuEnabled) {
        this.menuEnabled = menuEnabled;
        notifyDataSetChanged();
    }

    /**
     * The server source (online or a hotspot) the questions were loaded from; a change redraws
     * the rows.
     */
    public void setSelectedSource(int selectedSource) {
        if (this.selectedSource != selectedSource) {
            this.selectedSource = selectedSource;
            notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * A row opens only while the menu is enabled and the school lets students pick questions.
     */
    public boolean canOpen(int position) {
        return menuEnabled && allowClickMenuItems && position >= 0 && position < items.size();
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public int getCount() {
        return items.size();
    }

    /**
     * Same as getCount.
     */
    public int getEntryCount() {
        return items.size();
    }

    /**
     * Same as getCount.
     */
    public int getQuestionCount() {
        return items.size();
    }

    public void setSelectedIndex(int index) {
        currentPosition = index;
        notifyDataSetChanged();
    }

    /**
     * Makes the row the current one and flags its question as selected.
     */
    public void setSelected(int position) {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setSelected(i == position);
        }
        setSelectedIndex(position);
    }

    public void clear() {
        items.clear();
        currentPosition = -1;
        notifyDataSetChanged();
    }

    public void add(Question2 question) {
        items.add(question);
        notifyItemInserted(items.size() - 1);
    }

    public void addAll(List<Question2> questions) {
        if (questions != null) {
            items.addAll(questions);
        }
        notifyDataSetChanged();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Ticks the question with this id (top level or sub-question) as visited.
     */
    public void markChecked(String questionId) {
        Question2 question = Question2.find(items, questionId);
        if (question != null) {
            question.setVisited(true);
            int index = Question2.findIndex(items, questionId);
            if (index >= 0) {
                notifyItemChanged(index);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView text = new TextView(context);
        text.setPadding(24, 24, 24, 24);
        return new RecyclerView.ViewHolder(text) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        Question2 question = items.get(position);
        TextView text = (TextView) holder.itemView;
        String title = question.getTitle() == null ? "" : question.getTitle();
        boolean checked = question.isAnswered() || Boolean.TRUE.equals(question.getVisited());
        text.setText((contentMode ? title : (position + 1) + ". " + title) + (checked ? " \u2713" : ""));
        text.setSelected(position == currentPosition);
        text.setBackgroundColor(position == currentPosition ? 0x33000000 : Color.TRANSPARENT);
        text.setAlpha(menuEnabled ? 1.0f : 0.5f);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = holder.getAdapterPosition();
                if (listener != null && index != RecyclerView.NO_POSITION) {
                    listener.onItemClick(index);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
