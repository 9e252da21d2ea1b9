/*
 * Binds a list of DerivativeDataModel rows into row_bod views for a RecyclerView.
 * onCreateViewHolder inflates a row, and VH looks up its four TextViews once. onBindViewHolder
 * then copies the title, closing price, change and formatted percent change for one position.
 * getItemCount reports the list size, which sets how many positions RecyclerView asks for.
 */
package com.dorsalin.eutrend.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorsalin.eutrend.R;
import com.dorsalin.eutrend.models.DerivativeDataModel;

import java.util.List;
import java.util.Locale;

/**
 * Shows one derivatives index per row in the row_bod layout, shared with RvBODAdapter. It is display
 * only.
 */
public class RvDerivativeDataAdapter extends RecyclerView.Adapter<RvDerivativeDataAdapter.VH> {

    /**
     * The caller's list itself is stored, not a copy, so row order is list order and later edits
     * show only after the caller notifies the adapter.
     */
    private final List<DerivativeDataModel> list;

    public RvDerivativeDataAdapter(List<DerivativeDataModel> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches rows itself; the parent is still
        // passed so the row gets layout params from it.
        return new VH(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_bod, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        holder.tvTitle.setText(list.get(position).getTitle());
        holder.tvClosingPrice.setText(list.get(position).getClosingPrice());
        holder.tvChange.setText(list.get(position).getChange());
        // The model holds "NA" or a bare number with two decimals. The number is shown as
        // "(0.29%)", the way RvBODAdapter's rows read.
        String percentChange = list.get(position).getPercentChange();
        // The comparison is exact and case-sensitive. For example, "-1.05" is formatted to
        // "(-1.05%)": %% writes a literal percent sign, and Locale.ENGLISH keeps the format fixed
        // whatever the device language is.
        if (percentChange.equals("NA"))
            holder.tvPercentChange.setText(percentChange);
        else
            holder.tvPercentChange.setText(String.format(Locale.ENGLISH, "(%s%%)", percentChange));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class VH extends RecyclerView.ViewHolder {

        /**
         * Filled once in the constructor so that each bind reuses the views without calling
         * findViewById again.
         */
        TextView tvTitle, tvClosingPrice, tvChange, tvPercentChange;

        public VH(@NonNull View itemView) {
            super(itemView);
            this.tvTitle = itemView.findViewById(R.id.tvTitle);
            this.tvClosingPrice = itemView.findViewById(R.id.tvClosingPrice);
            this.tvChange = itemView.findViewById(R.id.tvChange);
            this.tvPercentChange = itemView.findViewById(R.id.tvPercentChange);
        }

    }

}
