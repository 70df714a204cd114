package com.vallevel.certificate;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The session result grid: one cell per question type with its label and "completed/total".
 */
public class RequestBuilder extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Counts for one question type; filled by the session screen.
     */
    public static class QuestionCount {
        public String label;
        public int completed;
        public int total;
    }

    private final Context context;
    private final List<QuestionCount> data = new ArrayList<QuestionCount>();

    public RequestBuilder(Context context) {
        this.context = context;
    }

    public void setData(List<QuestionCount> counts) {
        data.clear();
        if (counts != null) {
            data.addAll(counts);
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setPadding(16, 24, 16, 24);
        return new RecyclerView.ViewHolder(text) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        QuestionCount count = data.get(position);
        ((TextView) holder.itemView).setText((count.label == null ? "" : count.label) + "\n"
                + count.completed + "/" + count.total);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
