/*
 * Shows technical data entries as rows of description, date and time, using the same row layout
 * and view ids as the result review list, and passes each row click to OnClickHelper as the row's
 * adapter position.
 */
package com.dorsalin.eutrend.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorsalin.eutrend.R;
import com.dorsalin.eutrend.models.TechnicalDataModel;

import java.util.List;

public class RvTechnicalDataAdapter extends RecyclerView.Adapter<RvTechnicalDataAdapter.VH> {
    private final List<TechnicalDataModel> list;
    private final OnClickHelper helper;

    public RvTechnicalDataAdapter(List<TechnicalDataModel> list, OnClickHelper helper) {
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
        // The description fills the view with id text; the date and time strings are shown as
        // given.
        holder.tvText.setText(list.get(position).getDesc());
        holder.tvDate.setText(list.get(position).getDate());
        holder.tvTime.setText(list.get(position).getTime());
        // Position is read when the click happens, so it follows inserts and moves; it can be
        // NO_POSITION (-1) while the row is being removed.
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
            tvText = itemView.findViewById(R.id.text);
            tvDate = itemView.findViewById(R.id.tvDate);
            tvTime = itemView.findViewById(R.id.tvTime);
        }
    }

    public interface OnClickHelper {
        void onItemClicked(int position);
    }
}
