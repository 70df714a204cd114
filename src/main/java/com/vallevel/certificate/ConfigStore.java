/*
 * Copies the questions given to setData into its own list and shows each as a numbered TextView
 * row. Taps are forwarded to the ItemChangeListener with the row index and question.
 */
package com.vallevel.certificate;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vallevel.domain.ItemChangeListener;
import com.vallevel.domain.Question2;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of unanswered questions in the session's reminder dialog. Tapping a row reports its
 * position and question to the listener.
 */
public class ConfigStore extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    /**
     * Owned copy; setData(null) simply empties it.
     */
    private final List<Question2> data = new ArrayList<Question2>();
    private ItemChangeListener<Question2> listener;

    public ConfigStore(Context context) {
        this.context = context;
    }

    public void setListener(ItemChangeListener<Question2> listener) {
        this.listener = listener;
    }

    public void setData(List<Question2> questions) {
        data.clear();
        if (questions != null) {
            data.addAll(questions);
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView text = new TextView(context);
        // Padding is in raw pixels, not dp.
        text.setPadding(24, 24, 24, 24);
        return new RecyclerView.ViewHolder(text) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        Question2 question = data.get(position);
        TextView text = (TextView) holder.itemView;
        // The number comes from the question's own position, not the row; position 4 shows as "5.
        // title", and a null title shows as blank.
        text.setText((question.getPosition() + 1) + ". " + (question.getTitle() == null ? "" : question.getTitle()));
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time; NO_POSITION, seen while rows are changing, is ignored.
                int index = holder.getAdapterPosition();
                if (listener != null && index != RecyclerView.NO_POSITION) {
                    listener.onItemChanged(index, data.get(index));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
