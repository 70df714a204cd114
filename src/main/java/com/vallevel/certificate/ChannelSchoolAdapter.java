/*
 * Shows each school as a RadioButton row built in code and keeps a single selected index. A tap
 * moves that index and redraws only the old and new rows, and getSelectedSchool reads the school
 * back.
 */
package com.vallevel.certificate;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.vallevel.domain.ChannelSchoolResponse;

import java.util.List;

/**
 * The schools to register with, one radio row each; a tap chooses that school (one at most).
 */
public class ChannelSchoolAdapter<T extends ChannelSchoolResponse> extends RecyclerView.Adapter<ChannelSchoolAdapter.Holder> {

    private final Context context;
    private final List<T> schools;
    /**
     * -1 means nothing is chosen.
     */
    private int selectedPosition = -1;

    public ChannelSchoolAdapter(Context context, List<T> schools) {
        this.context = context;
        // The list is kept by reference, so outside changes show on the next bind.
        this.schools = schools;
    }

    /**
     * The chosen school, or null when none is chosen.
     */
    public T getSelectedSchool() {
        // The bounds check returns null if the list shrank below the stored index.
        return selectedPosition >= 0 && selectedPosition < schools.size() ? schools.get(selectedPosition) : null;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        RadioButton row = new RadioButton(context);
        // 12 dp converted to pixels; at density 2 that is 24.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        row.setTextColor(Color.BLACK);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(row);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        holder.button.setText(schools.get(position).getSchoolName());
        holder.button.setChecked(position == selectedPosition);
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int old = selectedPosition;
                // The holder's current position is read at tap time, not the position it was bound
                // with.
                selectedPosition = holder.getAdapterPosition();
                // On the first tap old is -1, so only the new row is redrawn.
                if (old >= 0) {
                    notifyItemChanged(old);
                }
                notifyItemChanged(selectedPosition);
            }
        });
    }

    @Override
    public int getItemCount() {
        return schools.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final RadioButton button;

        Holder(RadioButton button) {
            super(button);
            this.button = button;
        }
    }
}
