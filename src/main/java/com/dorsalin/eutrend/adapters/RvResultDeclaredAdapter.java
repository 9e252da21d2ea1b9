/*
 * Binds ResultDeclaredModel rows into row_real_time_market_view views. It copies each model's
 * text, date and time for its position. It uses the same layout and view ids as the market view
 * adapters and has no listeners.
 */
package com.dorsalin.eutrend.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorsalin.eutrend.R;
import com.dorsalin.eutrend.models.ResultDeclaredModel;

import java.util.List;

/**
 * Shows declared results in the row_real_time_market_view layout. It is display only.
 */
public class RvResultDeclaredAdapter extends RecyclerView.Adapter<RvResultDeclaredAdapter.VH> {

    /**
     * The caller's list itself is stored, not a copy; the row count follows its current size.
     */
    private final List<ResultDeclaredModel> list;

    public RvResultDeclaredAdapter(List<ResultDeclaredModel> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VH(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_real_time_market_view, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        // The text goes into tvDesc, the shared layout's main text view.
        holder.tvDesc.setText(list.get(position).getText());
        holder.tvDate.setText(list.get(position).getDate());
        // Every bind overwrites all three texts, so recycled rows show no stale values.
        holder.tvTime.setText(list.get(position).getTime());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class VH extends RecyclerView.ViewHolder {

        TextView tvDesc, tvDate, tvTime;

        public VH(@NonNull View itemView) {
            super(itemView);
            this.tvDesc = itemView.findViewById(R.id.tvDesc);
            this.tvDate = itemView.findViewById(R.id.tvDate);
            this.tvTime = itemView.findViewById(R.id.tvTime);
        }

    }

}
