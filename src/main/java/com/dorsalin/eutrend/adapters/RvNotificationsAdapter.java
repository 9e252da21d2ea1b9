/*
 * Shows NotificationModel rows as a summary with a scheduled date and time, without any tap
 * handling. onCreateViewHolder inflates row_real_time_market_view, and VH keeps the three text
 * views in final fields. onBindViewHolder copies the entry at the bound position into them.
 */
package com.dorsalin.eutrend.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorsalin.eutrend.R;
import com.dorsalin.eutrend.models.NotificationModel;

import java.util.List;

public class RvNotificationsAdapter extends RecyclerView.Adapter<RvNotificationsAdapter.VH> {

    private final List<NotificationModel> list;

    public RvNotificationsAdapter(List<NotificationModel> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VH(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_real_time_market_view, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        // The scheduled date and time fill the layout's ordinary date and time views.
        holder.tvSummary.setText(list.get(position).getSummary());
        holder.tvDate.setText(list.get(position).getScheduledDate());
        holder.tvTime.setText(list.get(position).getScheduledTime());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class VH extends RecyclerView.ViewHolder {

        /**
         * The summary view is found by R.id.tvDesc; the fields are final because each holder stays
         * tied to one inflated row.
         */
        private final TextView tvSummary, tvDate, tvTime;

        public VH(@NonNull View itemView) {
            super(itemView);
            tvSummary = itemView.findViewById(R.id.tvDesc);
            tvDate = itemView.findViewById(R.id.tvDate);
            tvTime = itemView.findViewById(R.id.tvTime);
        }

    }

}
