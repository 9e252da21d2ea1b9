/*
 * Binds dashboard models into row_dashboard tiles that show a name. Each bind checks the model's
 * active flag. An active tile is fully opaque and forwards taps to OnItemClickHelper with the
 * position read at click time. An inactive tile is drawn at half alpha with no listener, so taps
 * on it do nothing. onViewRecycled drops the listener, and the next bind decides again.
 */
package com.dorsalin.eutrend.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorsalin.eutrend.R;
import com.dorsalin.eutrend.models.DashboardModel;

import java.util.List;

/**
 * Shows one dashboard tile per item. Only active tiles report clicks; inactive ones are dimmed.
 */
public class RvDashboardAdapter extends RecyclerView.Adapter<RvDashboardAdapter.VH> {

    private final List<DashboardModel> list;
    private final OnItemClickHelper helper;

    public RvDashboardAdapter(List<DashboardModel> list, OnItemClickHelper helper) {
        this.list = list;
        this.helper = helper;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VH(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_dashboard, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        // The name is set on every bind, so a reused tile never shows a previous name.
        holder.tvName.setText(list.get(position).getName());
        // Both branches set the alpha and the listener, because a recycled holder keeps the state
        // of its previous tile. The position is read at click time and may be -1 (NO_POSITION).
        if (list.get(position).isActive()) {
            holder.itemView.setAlpha(1f);
            holder.itemView.setOnClickListener(v -> helper.onItemClicked(holder.getAdapterPosition()));
        } else {
            // Half alpha is the only visual cue that a tile is inactive.
            holder.itemView.setAlpha(0.5f);
            holder.itemView.setOnClickListener(null);
        }
    }

    @Override
    public void onViewRecycled(@NonNull VH holder) {
        super.onViewRecycled(holder);
        // Releases the helper while the holder sits in the recycled pool.
        holder.itemView.setOnClickListener(null);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class VH extends RecyclerView.ViewHolder {

        ImageView ivIcon;
        TextView tvName;

        public VH(@NonNull View itemView) {
            super(itemView);
            this.ivIcon = itemView.findViewById(R.id.ivIcon);
            this.tvName = itemView.findViewById(R.id.tvName);
        }

    }

    /**
     * Called only for active tiles. The position indexes the same list the adapter was built with.
     */
    public interface OnItemClickHelper {
        void onItemClicked(int position);
    }

}
