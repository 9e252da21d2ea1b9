/*
 * Binds FixedIncomeModel rows into row_mutual_fund views and reports presses of each row's
 * view-document button to the caller. onBindViewHolder fills the text, date and time and sets a
 * listener that passes the holder's current adapter position to OnClickHelper. onViewRecycled
 * removes the listener, so a holder has one only while bound. The caller maps the position back
 * into the list it gave the constructor, for example to read that item's report link.
 */
package com.dorsalin.eutrend.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorsalin.eutrend.R;
import com.dorsalin.eutrend.models.FixedIncomeModel;

import java.util.List;

/**
 * Shows fixed-income rows in row_mutual_fund. Only the view-document button is clickable.
 */
public class RvFixedIncomeAdapter extends RecyclerView.Adapter<RvFixedIncomeAdapter.VH> {

    /**
     * The caller's list itself is stored, not a copy, so positions passed to the helper index this
     * same list.
     */
    private final List<FixedIncomeModel> list;
    /**
     * Called on every press without a null check, so a non-null helper is required.
     */
    private final OnClickHelper helper;

    public RvFixedIncomeAdapter(List<FixedIncomeModel> list, OnClickHelper helper) {
        this.list = list;
        this.helper = helper;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_mutual_fund, parent, false);
        return new VH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {

        holder.tvText.setText(list.get(position).getText());
        holder.tvDate.setText(list.get(position).getDate());
        holder.tvTime.setText(list.get(position).getTime());

        // The position is read at click time. It is -1 (NO_POSITION) while the row is being
        // removed.
        holder.btViewDocument.setOnClickListener(v -> helper.onButtonClicked(holder.getAdapterPosition()));

    }

    @Override
    public void onViewRecycled(@NonNull VH holder) {
        super.onViewRecycled(holder);
        // Cleared on recycle. The next bind sets it again.
        holder.btViewDocument.setOnClickListener(null);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class VH extends RecyclerView.ViewHolder {

        /**
         * btViewDocument is held as a TextView, which every Button also is, so either widget type
         * works in the layout.
         */
        TextView tvText, tvDate, tvTime, btViewDocument;

        public VH(@NonNull View itemView) {
            super(itemView);
            this.tvText = itemView.findViewById(R.id.tvText);
            this.tvDate = itemView.findViewById(R.id.tvDate);
            this.tvTime = itemView.findViewById(R.id.tvTime);
            this.btViewDocument = itemView.findViewById(R.id.btViewDocument);
        }

    }

    public interface OnClickHelper {
        /**
         * position indexes the constructor's list; check it before reading the list.
         */
        void onButtonClicked(int position);
    }

}
