/*
 * Shows FundamentalDataModel rows in a RecyclerView, each with a description, a date and a time,
 * and reports taps on a whole row. onCreateViewHolder inflates row_fundamental_data, and VH looks
 * up the three text views once per inflated row. onBindViewHolder fills them from the list entry
 * at the bound position and sets the row's click listener. The list is held by reference, so
 * whoever changes it must also notify the adapter.
 */
package com.dorsalin.eutrend.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorsalin.eutrend.R;
import com.dorsalin.eutrend.models.FundamentalDataModel;

import java.util.List;

public class RvFundamentalDataAdapter extends RecyclerView.Adapter<RvFundamentalDataAdapter.VH> {

    private final List<FundamentalDataModel> list;
    /**
     * Tap callback whose type is declared in RvTechnicalDataAdapter; its onItemClicked receives
     * the tapped row's position.
     */
    private final RvTechnicalDataAdapter.OnClickHelper helper;

    public RvFundamentalDataAdapter(List<FundamentalDataModel> list, RvTechnicalDataAdapter.OnClickHelper helper) {
        this.list = list;
        this.helper = helper;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_fundamental_data, parent, false);
        return new VH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        holder.tvText.setText(list.get(position).getDesc());
        holder.tvDate.setText(list.get(position).getDate());
        holder.tvTime.setText(list.get(position).getTime());
        // The position is read from the holder when the tap happens rather than captured at bind
        // time, so it stays correct after rows shift. Re-binding a holder replaces its previous
        // listener.
        holder.itemView.setOnClickListener(v -> helper.onItemClicked(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class VH extends RecyclerView.ViewHolder {

        TextView tvText, tvDate, tvTime;

        public VH(@NonNull View itemView) {
            super(itemView);
            this.tvText = itemView.findViewById(R.id.tvDesc);
            this.tvDate = itemView.findViewById(R.id.tvDate);
            this.tvTime = itemView.findViewById(R.id.tvTime);
        }

    }

    public interface OnItemClickHelper{
        void onItemClicked(int position);
    }

}
