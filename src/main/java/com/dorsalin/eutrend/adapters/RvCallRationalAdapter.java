/*
 * Binds call rationale models into row_call_rational views, showing description, date and time as
 * text. The image URL is loaded by Picasso into ivImage, with the not-found drawable used as both
 * the placeholder and the error image. Only taps on the image are passed to OnClickHelper, with
 * the adapter position read at click time. onViewRecycled removes that listener until the next
 * bind sets it again.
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
import com.dorsalin.eutrend.models.MarketCallRationalModel;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Shows call rationale rows with their image. Only the image is clickable.
 */
public class RvCallRationalAdapter extends RecyclerView.Adapter<RvCallRationalAdapter.VH> {

    private final List<MarketCallRationalModel> list;
    /**
     * Receives image taps. The adapter does nothing else with them.
     */
    private final OnClickHelper helper;

    public RvCallRationalAdapter(List<MarketCallRationalModel> list, OnClickHelper helper) {
        this.list = list;
        this.helper = helper;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_call_rational, parent, false);
        return new VH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {

        // All texts are overwritten on each bind, so a reused holder shows only this row's values.
        holder.tvDesc.setText(list.get(position).getDesc());
        holder.tvDate.setText(list.get(position).getDate());
        holder.tvTime.setText(list.get(position).getTime());

        // Picasso throws for an empty URL, so such a row shows the not-found image instead. The
        // pending load of a recycled holder is cancelled so it cannot land on this row.
        if (list.get(position).getImageUrl().equals("")) {
            Picasso.get().cancelRequest(holder.ivImage);
            holder.ivImage.setImageResource(R.drawable.image_not_found_rect);
        } else {
            // into() also replaces any request still pending on this ImageView, so a reused holder
            // cannot show the previous row's image. Because the same drawable covers loading and
            // failure, a broken URL looks the same as a missing one.
            Picasso.get().load(list.get(position).getImageUrl())
                    .placeholder(R.drawable.image_not_found_rect)
                    .error(R.drawable.image_not_found_rect)
                    .into(holder.ivImage);
        }

        // The position is read at click time. It is -1 (NO_POSITION) while the row is being
        // removed.
        holder.ivImage.setOnClickListener(v -> helper.onImageClicked(holder.getAdapterPosition()));

    }

    @Override
    public void onViewRecycled(@NonNull VH holder) {
        super.onViewRecycled(holder);
        // Cleared on recycle. The next bind sets it again.
        holder.ivImage.setOnClickListener(null);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Caches the image and three text views once per inflated row.
     */
    public class VH extends RecyclerView.ViewHolder {

        ImageView ivImage;
        TextView tvDesc, tvDate, tvTime;

        public VH(@NonNull View itemView) {
            super(itemView);
            this.ivImage = itemView.findViewById(R.id.ivImage);
            this.tvDesc = itemView.findViewById(R.id.tvDesc);
            this.tvDate = itemView.findViewById(R.id.tvDate);
            this.tvTime = itemView.findViewById(R.id.tvTime);
        }

    }

    /**
     * Implemented by the screen to act on a tapped image. The adapter passes only the position,
     * and the caller looks the model up in its own list.
     */
    public interface OnClickHelper {
        void onImageClicked(int pos);
    }

}
