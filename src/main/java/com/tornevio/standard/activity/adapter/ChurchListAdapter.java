package com.tornevio.standard.activity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.tornevio.standard.bean.MCHSchoolResponse;

import java.util.List;

/**
 * The churches to register with, one radio row each; a tap chooses that church (one at most).
 */
public class ChurchListAdapter extends RecyclerView.Adapter<ChurchListAdapter.Holder> {

    private final Context context;
    private final List<MCHSchoolResponse> churches;
    private int selectedPosition = -1;

    public ChurchListAdapter(Context context, List<MCHSchoolResponse> churches) {
        this.context = context;
        this.churches = churches;
    }

    /**
     * The chosen church, or null when none is chosen.
     */
    public MCHSchoolResponse getSelData() {
        return selectedPosition >= 0 && selectedPosition < churches.size() ? churches.get(selectedPosition) : null;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        RadioButton row = new RadioButton(context);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        row.setTextColor(Color.BLACK);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(row);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        holder.button.setText(churches.get(position).getSchoolName());
        holder.button.setChecked(position == selectedPosition);
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int old = selectedPosition;
                selectedPosition = holder.getAdapterPosition();
                if (old >= 0) {
                    notifyItemChanged(old);
                }
                notifyItemChanged(selectedPosition);
            }
        });
    }

    @Override
    public int getItemCount() {
        return churches.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final RadioButton button;

        Holder(RadioButton button) {
            super(button);
            this.button = button;
        }
    }
}
