/*
 * Shows MarketCallFundamentalModel rows with a description, a date, a time and a view-full-report
 * text whose taps are forwarded to OnClickHelper.onButtonClick. onCreateViewHolder inflates
 * row_market_call_fundamental, and VH finds the four views once. onBindViewHolder fills the texts
 * and attaches the listener. onViewRecycled detaches it, so a holder waiting in the pool holds no
 * listener until it is bound again.
 */
package com.dorsalin.eutrend.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorsalin.eutrend.R;
import com.dorsalin.eutrend.models.MarketCallFundamentalModel;

import java.util.List;

public class RvMarketCallFundamentalAdapter extends RecyclerView.Adapter<RvMarketCallFundamentalAdapter.VH> {

    private final List<MarketCallFundamentalModel> list;
    private final OnClickHelper helper;

    public RvMarketCallFundamentalAdapter(List<MarketCallFundamentalModel> list, OnClickHelper helper) {
        this.list = list;
        this.helper = helper;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_market_call_fundamental, parent, false);
        return new VH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {

        holder.tvDesc.setText(list.get(position).getDesc());
        holder.tvDate.setText(list.get(position).getDate());
        holder.tvTime.setText(list.get(position).getTime());

        // The position comes from the holder when the tap happens, not from the bind argument, so
        // it follows inserts and removals made after binding.
        holder.btViewFullReport.setOnClickListener(v -> helper.onButtonClick(holder.getAdapterPosition()));

    }

    @Override
    public void onViewRecycled(@NonNull VH holder) {
        super.onViewRecycled(holder);
        // Removing the listener means a pooled holder cannot report a tap for a row it no longer
        // shows.
        holder.btViewFullReport.setOnClickListener(null);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class VH extends RecyclerView.ViewHolder {

        /**
         * btViewFullReport is a TextView used as a button, found by R.id.btViewFullReport.
         */
        TextView tvDesc, tvDate, tvTime, btViewFullReport;

        public VH(@NonNull View itemView) {
            super(itemView);
            this.tvDesc = itemView.findViewById(R.id.tvDesc);
            this.tvDate = itemView.findViewById(R.id.tvDate);
            this.tvTime = itemView.findViewById(R.id.tvTime);
            this.btViewFullReport = itemView.findViewById(R.id.btViewFullReport);
        }

    }

    public interface OnClickHelper {
        void onButtonClick(int position);
    }

}
