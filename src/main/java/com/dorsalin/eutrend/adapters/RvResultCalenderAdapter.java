/*
 * Shows CompanyListModel rows with company name, security name and security code in a
 * RecyclerView, without tap handling. onCreateViewHolder inflates row_result_calender, and VH
 * looks up the three text views once. onBindViewHolder copies the entry at the bound position into
 * them. getItemCount reads the list size on each call, so changes to the shared list appear after
 * the caller notifies the adapter.
 */
package com.dorsalin.eutrend.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorsalin.eutrend.R;
import com.dorsalin.eutrend.models.CompanyListModel;

import java.util.List;

public class RvResultCalenderAdapter extends RecyclerView.Adapter<RvResultCalenderAdapter.VH> {

    private final List<CompanyListModel> list;

    public RvResultCalenderAdapter(List<CompanyListModel> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_result_calender, parent, false);
        return new VH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {

        // All three fields are overwritten on every bind, so a recycled holder keeps nothing from
        // its previous row.
        holder.tvCompanyName.setText(list.get(position).getCompanyName());
        holder.tvSecurityName.setText(list.get(position).getSecurityName());
        holder.tvSecurityCode.setText(list.get(position).getSecurityCode());

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class VH extends RecyclerView.ViewHolder {

        TextView tvCompanyName, tvSecurityName, tvSecurityCode;

        public VH(@NonNull View itemView) {
            super(itemView);
            tvCompanyName = itemView.findViewById(R.id.tvCompanyName);
            tvSecurityName = itemView.findViewById(R.id.tvSecurityName);
            tvSecurityCode = itemView.findViewById(R.id.tvSecurityCode);
        }

    }

}
