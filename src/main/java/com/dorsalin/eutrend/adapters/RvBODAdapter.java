/*
 * Binds a caller-owned list of BODModel to row_bod views through the VH holder. Each field is
 * passed straight to setText exactly as the model returns it. The list is kept by reference, so
 * after changing it the caller must call a notify method before the rows update.
 */
package com.dorsalin.eutrend.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorsalin.eutrend.R;
import com.dorsalin.eutrend.models.BODModel;

import java.util.List;

/**
 * Shows one index per row: name, closing price, change and the already formatted percent change.
 * It is display only.
 */
public class RvBODAdapter extends RecyclerView.Adapter<RvBODAdapter.VH> {

    private final List<BODModel> list;

    public RvBODAdapter(List<BODModel> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VH(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_bod, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        // Every bind overwrites all four texts, so a recycled holder shows nothing left over from
        // its previous row.
        holder.tvTitle.setText(list.get(position).getTitle());
        holder.tvClosingPrice.setText(list.get(position).getClosingPrice());
        holder.tvChange.setText(list.get(position).getChange());
        holder.tvPercentChange.setText(list.get(position).getPercentageChange());
    }

    @Override
    public int getItemCount() {
        // An empty list yields no rows.
        return list.size();
    }

    /**
     * Looks up the four TextViews once per inflated row, so binding does not search the view tree
     * again.
     */
    public class VH extends RecyclerView.ViewHolder {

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
