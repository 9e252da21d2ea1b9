/*
 * Binds FII_DIIDataModel rows into row_fii_dii views, showing title, amount and unit. It colours
 * the amount and unit with the model's colour string when Color.parseColor accepts it. Every bind
 * sets a colour, either the default or the parsed one, so no row keeps another row's tint. There
 * are no listeners; the adapter only displays.
 */
package com.dorsalin.eutrend.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorsalin.eutrend.R;
import com.dorsalin.eutrend.models.FII_DIIDataModel;

import java.util.List;

/**
 * Shows FII/DII figures: title, amount and unit. The amount takes the server's colour when it
 * sends one. It is display only.
 */
public class RvFiiDiiAdapter extends RecyclerView.Adapter<RvFiiDiiAdapter.VH> {

    /**
     * The caller's list itself is stored, not a copy, so the row count follows its current size.
     */
    private final List<FII_DIIDataModel> list;

    public RvFiiDiiAdapter(List<FII_DIIDataModel> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VH(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_fii_dii, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        holder.tvTitle.setText(list.get(position).getTitle());
        holder.tvAmount.setText(list.get(position).getAmount());
        holder.tvUnit.setText(list.get(position).getUnit());

        // The colour is "" when the server sent none and "null" for a JSON null, so it is used
        // only when it parses. Otherwise the default text colour is set again, because a
        // recycled holder keeps the colour of its previous row.
        int color = holder.itemView.getContext().getResources().getColor(R.color.highOpacityBlack);
        // parseColor accepts "#RRGGBB", "#AARRGGBB" or a known name such as "red". For example,
        // "#2E7D32" gives an opaque green. "" throws StringIndexOutOfBoundsException and "null"
        // throws IllegalArgumentException, and the catch below takes both.
        try {
            color = Color.parseColor(list.get(position).getColor());
        } catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
            // Not a colour: keep the default.
        }
        // Amount and unit get the same colour so the two read as one value.
        holder.tvAmount.setTextColor(color);
        holder.tvUnit.setTextColor(color);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class VH extends RecyclerView.ViewHolder {

        TextView tvTitle, tvAmount, tvUnit;

        public VH(@NonNull View itemView) {
            super(itemView);
            this.tvTitle = itemView.findViewById(R.id.tvTitle);
            this.tvAmount = itemView.findViewById(R.id.tvAmount);
            this.tvUnit = itemView.findViewById(R.id.tvUnit);
        }

    }

}
