/*
 * Binds a list of result review entries to rows of the technical data row layout, filling a text,
 * a date and a time view per row, and reports each row click to the OnItemClickHelper by position.
 */
package com.dorsalin.eutrend.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorsalin.eutrend.R;
import com.dorsalin.eutrend.models.ResultReviewModel;

import java.util.List;

public class RvResultReviewAdapter extends RecyclerView.Adapter<RvResultReviewAdapter.VH> {
    /**
     * Kept by reference, so the caller's later changes to it show only after a notify call on this
     * adapter.
     */
    private final List<ResultReviewModel> list;
    private final OnItemClickHelper helper;

    public RvResultReviewAdapter(List<ResultReviewModel> list, OnItemClickHelper helper) {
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
        holder.text.setText(list.get(position).getText());
        holder.date.setText(list.get(position).getDate());
        holder.time.setText(list.get(position).getTime());
        // The position is read at click time rather than taken from position, so it stays right
        // after items move; RecyclerView can report NO_POSITION (-1) for a holder that is being
        // removed.
        holder.itemView.setOnClickListener(v -> helper.onItemClicked(holder.getAdapterPosition()));
    }

    @Override
    public void onViewRecycled(@NonNull VH holder) {
        super.onViewRecycled(holder);
        // Drops the listener while the holder waits in the pool; onBindViewHolder attaches a new
        // one before the row is shown again.
        holder.itemView.setOnClickListener(null);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class VH extends RecyclerView.ViewHolder {
        TextView text, date, time;

        public VH(@NonNull View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.text);
            date = itemView.findViewById(R.id.tvDate);
            time = itemView.findViewById(R.id.tvTime);
        }
    }

    public interface OnItemClickHelper {
        void onItemClicked(int pos);
    }
}
