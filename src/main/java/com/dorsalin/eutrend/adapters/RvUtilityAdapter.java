/*
 * Lists utility entries as rows with a title and two images, each image set from a drawable
 * resource id held in the model. Clicks reach OnClickHelper as the row's adapter position at the
 * moment of the click.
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
import com.dorsalin.eutrend.models.UtilityModel;

import java.util.List;

public class RvUtilityAdapter extends RecyclerView.Adapter<RvUtilityAdapter.VH> {
    private final List<UtilityModel> list;
    private final OnClickHelper helper;

    public RvUtilityAdapter(List<UtilityModel> list, OnClickHelper helper) {
        this.list = list;
        this.helper = helper;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VH(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_utility, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        // setImageResource takes a resource id, so both model getters must return ids of drawables
        // that exist.
        holder.ivPrimary.setImageResource(list.get(position).getPrimaryResource());
        holder.ivSecondary.setImageResource(list.get(position).getSecondaryResource());
        holder.tvTitle.setText(list.get(position).getTitle());
        // Reading getAdapterPosition inside the lambda keeps the index right after inserts or
        // moves; it may be NO_POSITION (-1) for a row on its way out.
        holder.itemView.setOnClickListener(v -> helper.onItemClicked(holder.getAdapterPosition()));
    }

    @Override
    public void onViewRecycled(@NonNull VH holder) {
        super.onViewRecycled(holder);
        // Cleared so a pooled holder keeps no listener; the next bind attaches a fresh one.
        holder.itemView.setOnClickListener(null);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class VH extends RecyclerView.ViewHolder {
        TextView tvTitle;
        ImageView ivPrimary, ivSecondary;

        public VH(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            ivPrimary = itemView.findViewById(R.id.ivPrimary);
            ivSecondary = itemView.findViewById(R.id.ivSecondary);
        }
    }

    public interface OnClickHelper {
        void onItemClicked(int position);
    }
}
