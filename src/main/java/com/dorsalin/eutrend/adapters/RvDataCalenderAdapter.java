/*
 * Binds data-calendar models into row_data_calender views, showing heading, summary as
 * description, date and time, plus a thumbnail loaded by Picasso. A row with an empty URL hides
 * ivImage and cancels any load still bound to it. Any other row shows the image, with the
 * not-found drawable as both placeholder and error image. Taps on the whole row reach
 * OnClickHelper with the adapter position read at click time, and onViewRecycled removes the
 * listener until the next bind.
 */
package com.dorsalin.eutrend.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorsalin.eutrend.R;
import com.dorsalin.eutrend.models.DataCalenderModel;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Shows data-calendar entries with their image as a thumbnail. The whole row is clickable.
 */
public class RvDataCalenderAdapter extends RecyclerView.Adapter<RvDataCalenderAdapter.VH> {

    private final List<DataCalenderModel> list;
    private final OnClickHelper helper;

    public RvDataCalenderAdapter(List<DataCalenderModel> list, OnClickHelper helper) {
        this.list = list;
        this.helper = helper;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_data_calender, parent, false);
        return new VH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {

        holder.tvHeading.setText(list.get(position).getHeading());
        // The model's summary is shown in the description view.
        holder.tvDesc.setText(list.get(position).getSummary());
        holder.tvDate.setText(list.get(position).getDate());
        holder.tvTime.setText(list.get(position).getTime());

        // Picasso throws for an empty URL, so such a row hides the thumbnail. The pending load of
        // a recycled holder is cancelled so it cannot land on this row.
        if (list.get(position).getUrl().equals("")) {
            Picasso.get().cancelRequest(holder.ivImage);
            holder.ivImage.setVisibility(View.GONE);
        } else {
            // Made visible again because a reused holder may come from an empty-URL row that hid
            // the image.
            holder.ivImage.setVisibility(View.VISIBLE);
            // into() replaces any earlier request on the same ImageView, and the placeholder
            // covers the previous bitmap while the new one loads.
            Picasso.get().load(list.get(position).getUrl())
                    .placeholder(R.drawable.image_not_found_rect)
                    .error(R.drawable.image_not_found_rect)
                    .into(holder.ivImage);
        }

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

    /**
     * Caches the image and four text views once per inflated row.
     */
    public class VH extends RecyclerView.ViewHolder {

        ImageView ivImage;
        TextView tvHeading, tvDesc, tvDate, tvTime;

        public VH(@NonNull View itemView) {
            super(itemView);
            this.ivImage = itemView.findViewById(R.id.ivImage);
            this.tvHeading = itemView.findViewById(R.id.tvHeading);
            this.tvDesc = itemView.findViewById(R.id.tvDesc);
            this.tvDate = itemView.findViewById(R.id.tvDate);
            this.tvTime = itemView.findViewById(R.id.tvTime);
        }

    }

    /**
     * Reports taps on the whole row, not only on the image. The caller looks the model up by
     * position in its own list.
     */
    public interface OnClickHelper {
        void onItemClicked(int position);
    }

}
