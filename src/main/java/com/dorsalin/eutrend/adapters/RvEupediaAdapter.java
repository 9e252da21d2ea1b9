/*
 * Binds EupediaModel rows into row_market_call_fundamental views and reports presses of each row's
 * button to the caller. onBindViewHolder fills the title, date and time and sets a button listener
 * that passes the holder's current adapter position to OnClickHelper. onViewRecycled removes that
 * listener, so a holder carries one only while it is bound. The caller turns the position back
 * into an item of the same list it passed to the constructor.
 */
package com.dorsalin.eutrend.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorsalin.eutrend.R;
import com.dorsalin.eutrend.models.EupediaModel;

import java.util.List;

/**
 * Shows Eupedia articles in row_market_call_fundamental. Only the button is clickable.
 */
public class RvEupediaAdapter extends RecyclerView.Adapter<RvEupediaAdapter.VH> {

    /**
     * The caller's list itself is stored, not a copy, so positions given to the helper index this
     * same list.
     */
    private final List<EupediaModel> list;
    /**
     * Called on every button press without a null check, so a non-null helper is required.
     */
    private final OnClickHelper helper;

    public RvEupediaAdapter(List<EupediaModel> list, OnClickHelper helper) {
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

        holder.tvTitle.setText(list.get(position).getTitle());
        holder.tvDate.setText(list.get(position).getDate());
        holder.tvTime.setText(list.get(position).getTime());

        // The position is read at click time. It is -1 (NO_POSITION) while the row is being
        // removed.
        holder.btViewFullReport.setOnClickListener(v -> helper.onButtonClick(holder.getAdapterPosition()));

    }

    @Override
    public void onViewRecycled(@NonNull VH holder) {
        super.onViewRecycled(holder);
        // Cleared on recycle. The next bind sets it again.
        holder.btViewFullReport.setOnClickListener(null);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class VH extends RecyclerView.ViewHolder {

        /**
         * tvTitle is looked up by R.id.tvDesc. btViewFullReport is held as a TextView, which every
         * Button also is.
         */
        TextView tvTitle, tvDate, tvTime, btViewFullReport;

        public VH(@NonNull View itemView) {
            super(itemView);
            this.tvTitle = itemView.findViewById(R.id.tvDesc);
            this.tvDate = itemView.findViewById(R.id.tvDate);
            this.tvTime = itemView.findViewById(R.id.tvTime);
            this.btViewFullReport = itemView.findViewById(R.id.btViewFullReport);
        }

    }

    public interface OnClickHelper {
        /**
         * position indexes the list given to the constructor; check it before reading the list.
         */
        void onButtonClick(int position);
    }

}
