/*
 * Binds corporate action models into row_fundamental_data views. The summary is placed in the view
 * whose id is tvDesc, alongside date and time. Every bind sets a new whole-row click listener that
 * forwards the adapter position to OnItemClickHelper, replacing the listener set for the holder's
 * previous row.
 */
package com.dorsalin.eutrend.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorsalin.eutrend.R;
import com.dorsalin.eutrend.models.CorporateActionModel;

import java.util.List;

/**
 * Shows corporate actions in row_fundamental_data. The whole row is clickable.
 */
public class RvCorporateActionAdapter extends RecyclerView.Adapter<RvCorporateActionAdapter.VH> {

    private final List<CorporateActionModel> list;
    private final OnItemClickHelper helper;

    public RvCorporateActionAdapter(List<CorporateActionModel> list, OnItemClickHelper helper) {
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
        // All three texts are overwritten on each bind, so a reused holder shows only this row's
        // values.
        holder.tvSummary.setText(list.get(position).getSummary());
        holder.tvDate.setText(list.get(position).getDate());
        holder.tvTime.setText(list.get(position).getTime());
        // The position is read at click time. It is -1 (NO_POSITION) while the row is being
        // removed.
        holder.itemView.setOnClickListener(v -> helper.onItemClick(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class VH extends RecyclerView.ViewHolder {

        TextView tvSummary, tvDate, tvTime;

        public VH(@NonNull View itemView) {
            super(itemView);
            // The summary goes into the tvDesc view of the shared row layout.
            this.tvSummary = itemView.findViewById(R.id.tvDesc);
            this.tvDate = itemView.findViewById(R.id.tvDate);
            this.tvTime = itemView.findViewById(R.id.tvTime);
        }

    }

    /**
     * The caller maps pos back to its own list, which is the one given to the constructor.
     */
    public interface OnItemClickHelper {
        void onItemClick(int pos);
    }

}
