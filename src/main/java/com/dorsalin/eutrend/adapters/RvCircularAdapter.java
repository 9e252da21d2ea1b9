/*
 * Binds circular models into row_technical_data views, showing heading, date and time. Each bind
 * attaches a whole-row click listener that forwards the adapter position to OnItemClickHelper.
 * onViewRecycled removes the listener and the next bind attaches a fresh one, so each bound row
 * has exactly one.
 */
package com.dorsalin.eutrend.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorsalin.eutrend.R;
import com.dorsalin.eutrend.models.CircularModel;

import java.util.List;

/**
 * Shows circulars in row_technical_data. The whole row is clickable.
 */
public class RvCircularAdapter extends RecyclerView.Adapter<RvCircularAdapter.VH> {

    private final List<CircularModel> list;
    private final OnItemClickHelper helper;

    public RvCircularAdapter(List<CircularModel> list, OnItemClickHelper helper) {
        this.list = list;
        this.helper = helper;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VH(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_technical_data, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        // The heading goes into the view found under the id text in VH.
        holder.tvHeading.setText(list.get(position).getHeading());
        holder.tvDate.setText(list.get(position).getDate());
        holder.tvTime.setText(list.get(position).getTime());
        // The position is read at click time. It is -1 (NO_POSITION) while the row is being
        // removed.
        holder.itemView.setOnClickListener(v -> helper.onItemClicked(holder.getAdapterPosition()));
    }

    @Override
    public void onViewRecycled(@NonNull VH holder) {
        super.onViewRecycled(holder);
        // Cleared on recycle. The next bind sets it again.
        holder.itemView.setOnClickListener(null);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class VH extends RecyclerView.ViewHolder {

        TextView tvHeading, tvDate, tvTime;

        public VH(@NonNull View itemView) {
            super(itemView);
            // In this layout the heading view's id is text, not tvHeading.
            this.tvHeading = itemView.findViewById(R.id.text);
            this.tvDate = itemView.findViewById(R.id.tvDate);
            this.tvTime = itemView.findViewById(R.id.tvTime);
        }

    }

    /**
     * Receives the tapped row's position, so the caller can look up the model in its own list.
     */
    public interface OnItemClickHelper {
        void onItemClicked(int position);
    }

}
