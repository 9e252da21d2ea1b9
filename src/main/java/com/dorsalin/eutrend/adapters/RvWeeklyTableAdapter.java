/*
 * Renders a two-column table in which each model's key and value strings are split on whitespace
 * into two cells each, with row backgrounds alternating between two theme colors. Rows take no
 * clicks.
 */
package com.dorsalin.eutrend.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorsalin.eutrend.R;
import com.dorsalin.eutrend.models.WeeklyTableModel;

import java.util.List;

public class RvWeeklyTableAdapter extends RecyclerView.Adapter<RvWeeklyTableAdapter.VH> {

    private final List<WeeklyTableModel> list;

    public RvWeeklyTableAdapter(List<WeeklyTableModel> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VH(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_weekly_options, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        // Even positions get colorPrimary and odd ones colorPrimaryDark, so rows 0, 2 and 4 share
        // one shade.
        if (position % 2 == 0)
            holder.itemView.setBackgroundColor(holder.itemView.getContext().getResources().getColor(R.color.colorPrimary));
        else
            holder.itemView.setBackgroundColor(holder.itemView.getContext().getResources().getColor(R.color.colorPrimaryDark));
        // Splitting on a single whitespace character means every key and value needs at least one,
        // or index 1 is out of range; words past the second are not shown, so "Week 12 high" fills
        // "Week" and "12". Two spaces in a row leave the second cell empty.
        holder.tvKey0.setText(list.get(position).getKey().split("\\s")[0]);
        holder.tvKey1.setText(list.get(position).getKey().split("\\s")[1]);
        holder.tvValue0.setText(list.get(position).getValue().split("\\s")[0]);
        holder.tvValue1.setText(list.get(position).getValue().split("\\s")[1]);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class VH extends RecyclerView.ViewHolder {

        TextView tvKey0, tvKey1, tvValue0, tvValue1;

        public VH(@NonNull View itemView) {
            super(itemView);
            tvKey0 = itemView.findViewById(R.id.tvKey0);
            tvKey1 = itemView.findViewById(R.id.tvKey1);
            tvValue0 = itemView.findViewById(R.id.tvValue0);
            tvValue1 = itemView.findViewById(R.id.tvValue1);
        }
    }
}
