/*
 * Shows MonthlyTableModel rows as a two-column table with alternating row colours, reusing the
 * row_weekly_options layout. Each model's key and value are split on whitespace, and their first
 * two pieces go into four text views. No taps are handled.
 */
package com.dorsalin.eutrend.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorsalin.eutrend.R;
import com.dorsalin.eutrend.models.MonthlyTableModel;

import java.util.List;

public class RvMonthlyTableAdapter extends RecyclerView.Adapter<RvMonthlyTableAdapter.VH> {
    private final List<MonthlyTableModel> list;

    public RvMonthlyTableAdapter(List<MonthlyTableModel> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_weekly_options, parent, false);
        return new VH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {

        // Even positions get colorPrimary and odd ones colorPrimaryDark, so positions 0, 1, 2 are
        // primary, dark, primary.
        if (position % 2 == 0) {
            holder.itemView.setBackgroundColor(holder.itemView.getContext().getResources().getColor(R.color.colorPrimary));
        } else {
            holder.itemView.setBackgroundColor(holder.itemView.getContext().getResources().getColor(R.color.colorPrimaryDark));
        }
        // Splitting on a single whitespace character means a key such as "A B" gives "A" and "B".
        // "A  B" gives "A", "" and "B", so tvKey1 would be empty. A key or value with no
        // whitespace throws ArrayIndexOutOfBoundsException on index 1.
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
            this.tvKey0 = itemView.findViewById(R.id.tvKey0);
            this.tvKey1 = itemView.findViewById(R.id.tvKey1);
            this.tvValue0 = itemView.findViewById(R.id.tvValue0);
            this.tvValue1 = itemView.findViewById(R.id.tvValue1);
        }

    }

}
