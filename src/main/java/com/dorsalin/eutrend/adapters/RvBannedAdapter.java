/*
 * Binds each string of the caller's list to the single tvName text of a row_banned view. The list
 * is held by reference, so its size when getItemCount runs decides the rows, and edits show only
 * after the caller notifies the adapter.
 */
package com.dorsalin.eutrend.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorsalin.eutrend.R;

import java.util.List;

/**
 * Shows the names of the securities in ban, one per row. It is display only.
 */
public class RvBannedAdapter extends RecyclerView.Adapter<RvBannedAdapter.VH> {

    private final List<String> list;

    public RvBannedAdapter(List<String> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VH(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_banned, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        // The string is shown as is, with no formatting.
        holder.tvName.setText(list.get(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Caches the tvName lookup once per inflated row.
     */
    public class VH extends RecyclerView.ViewHolder {

        TextView tvName;

        public VH(@NonNull View itemView) {
            super(itemView);
            this.tvName = itemView.findViewById(R.id.tvName);
        }

    }

}
