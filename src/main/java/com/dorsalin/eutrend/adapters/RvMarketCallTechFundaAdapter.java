/*
 * Shows MarketCallTechFundaModel rows with a description, a date, a time and a get-report text
 * whose taps are forwarded to OnClickHelper.onClickHelper. onCreateViewHolder inflates
 * row_market_call_tech_funda, and VH looks up its four views once. onBindViewHolder fills the
 * texts and attaches the listener. onViewRecycled detaches it, so a holder in the pool holds no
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
import com.dorsalin.eutrend.models.MarketCallTechFundaModel;

import java.util.List;

public class RvMarketCallTechFundaAdapter extends RecyclerView.Adapter<RvMarketCallTechFundaAdapter.VH> {

    private final List<MarketCallTechFundaModel> list;
    private final OnClickHelper helper;

    public RvMarketCallTechFundaAdapter(List<MarketCallTechFundaModel> list, OnClickHelper helper) {
        this.list = list;
        this.helper = helper;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_market_call_tech_funda, parent, false);
        return new VH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {

        holder.tvDesc.setText(list.get(position).getDesc());
        holder.tvDate.setText(list.get(position).getDate());
        holder.tvTime.setText(list.get(position).getTime());

        // The listener asks the holder for its position at tap time, so a row that moved after
        // binding still reports its current index.
        holder.btGetReport.setOnClickListener(v -> helper.onClickHelper(holder.getAdapterPosition()));

    }

    @Override
    public void onViewRecycled(@NonNull VH holder) {
        super.onViewRecycled(holder);
        // Detached so a recycled holder cannot trigger the callback for a row it no longer shows.
        holder.btGetReport.setOnClickListener(null);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class VH extends RecyclerView.ViewHolder {

        /**
         * btGetReport is a TextView used as a button; its taps are the only ones this adapter
         * reports.
         */
        TextView tvDesc, tvDate, tvTime, btGetReport;

        public VH(@NonNull View itemView) {
            super(itemView);
            this.tvDesc = itemView.findViewById(R.id.tvDesc);
            this.tvDate = itemView.findViewById(R.id.tvDate);
            this.tvTime = itemView.findViewById(R.id.tvTime);
            this.btGetReport = itemView.findViewById(R.id.btGetReport);
        }

    }

    public interface OnClickHelper {
        void onClickHelper(int position);
    }

}
