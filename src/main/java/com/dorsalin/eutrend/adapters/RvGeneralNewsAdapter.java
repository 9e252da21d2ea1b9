/*
 * Shows news rows whose list title, date and time are shown first and whose title and description
 * are then replaced by a rich link preview fetched for the row's link. onBindViewHolder hides both
 * image views and, for a link other than "NA", starts a RichPreview request. Its onData callback
 * rewrites the texts and gives Picasso a Target stored on the holder, whose onBitmapLoaded picks
 * the landscape or default image view by aspect ratio. Both callbacks compare the holder's current
 * adapter position with the bound one and do nothing when they differ. onViewRecycled removes the
 * row's click listener.
 */
package com.dorsalin.eutrend.adapters;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorsalin.eutrend.R;
import com.dorsalin.eutrend.models.GeneralNewsModel;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import io.github.ponnamkarthik.richlinkpreview.MetaData;
import io.github.ponnamkarthik.richlinkpreview.ResponseListener;
import io.github.ponnamkarthik.richlinkpreview.RichPreview;

import java.util.List;

public class RvGeneralNewsAdapter extends RecyclerView.Adapter<RvGeneralNewsAdapter.VH> {
    private final static String TAG = "RvGeneralNewsAdapter";
    /**
     * Rows to show; a link equal to "NA" marks a row without a link or preview.
     */
    private final List<GeneralNewsModel> list;
    private final OnClickHelper helper;

    public RvGeneralNewsAdapter(List<GeneralNewsModel> list, OnClickHelper helper) {
        this.list = list;
        this.helper = helper;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VH(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_cabinet_news, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, final int position) {

        holder.tvTitle.setText(list.get(position).getTitle());
        // The description comes only from the preview. Without this, a recycled holder would keep
        // the previous row's description until the preview arrives, and for an "NA" row it would
        // keep it indefinitely.
        holder.tvDesc.setText("");
        holder.tvDate.setText(list.get(position).getDate());
        holder.tvTime.setText(list.get(position).getTime());
        // A recycled holder may still show the image of its previous row. The preview shows one
        // again when it has an image.
        holder.imageDefault.setVisibility(View.GONE);
        holder.imageLandscape.setVisibility(View.GONE);

        // Exact, case-sensitive match on "NA"; getLink must not return null here.
        if (!list.get(position).getLink().equals("NA")) {
            holder.tvLink.setVisibility(View.VISIBLE);
            // The preview arrives after onBindViewHolder has returned. It is dropped if the holder
            // has been bound to another row meanwhile.
            RichPreview richPreview = new RichPreview(new ResponseListener() {
                @Override
                public void onData(MetaData metaData) {
                    if (holder.getAdapterPosition() != position)
                        return;
                    holder.tvTitle.setText(metaData.getTitle());
                    holder.tvDesc.setText(metaData.getDescription());
                    // The link text is filled only here, once the preview has arrived for this
                    // same row.
                    holder.tvLink.setText(list.get(position).getLink());

                    // Picasso keeps only a weak reference to a Target, so the holder keeps this one.
                    holder.target = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            if (holder.getAdapterPosition() != position)
                                return;
                            int height = bitmap.getHeight();
                            int width = bitmap.getWidth();
                            int ratio = Math.round(1.1F);
                            Log.e(TAG, "onBitmapLoaded: " + height + "\t" + width + "\t" + ratio );
                            // Wide images go into the landscape view, others into the default one
                            if ((float) width / height >= 1.8f) {
                                holder.imageLandscape.setVisibility(View.VISIBLE);
                                holder.imageDefault.setVisibility(View.GONE);
                                holder.imageLandscape.setImageBitmap(bitmap);
                            } else {
                                holder.imageLandscape.setVisibility(View.GONE);
                                holder.imageDefault.setVisibility(View.VISIBLE);
                                holder.imageDefault.setImageBitmap(bitmap);
                            }
                        }

                        @Override
                        public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {

                        }
                    };

                    // Picasso is only called for a non-empty image URL. Otherwise both image views
                    // stay hidden.
                    if (!metaData.getImageurl().equals("")) {
                        Picasso.get().load(metaData.getImageurl()).into(holder.target);
                    } else {
                        Log.e(TAG, "onData: " + holder.getAdapterPosition() + "\tImage Not found");
                    }

                }
                @Override
                public void onError(Exception e) {
                    Log.e(TAG, "onError: " + e.getLocalizedMessage());
                }

            });
            // A new preview request starts on every bind, so a row scrolled back into view asks
            // for its preview again.
            richPreview.getPreview(list.get(position).getLink());

            // Only rows with a link get a click listener, and the position is read when the tap
            // happens.
            holder.itemView.setOnClickListener(v -> helper.onLinkClicked(holder.getAdapterPosition()));

        } else {
            // A row without a link keeps the title from the list and shows neither the link text
            // nor an image.
            holder.tvTitle.setVisibility(View.VISIBLE);
            holder.tvLink.setVisibility(View.GONE);
            holder.imageDefault.setVisibility(View.GONE);
            holder.imageLandscape.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewRecycled(@NonNull VH holder) {
        super.onViewRecycled(holder);
        // The "NA" branch sets no listener. Clearing it here stops a recycled holder that is later
        // bound to such a row from still reporting taps.
        holder.itemView.setOnClickListener(null);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class VH extends RecyclerView.ViewHolder {

        TextView tvTitle, tvDesc, tvLink, tvDate, tvTime;
        ImageView imageDefault, imageLandscape;
        /**
         * Holds the Target of the latest preview for this holder; each onData replaces it.
         */
        Target target;

        public VH(@NonNull View itemView) {
            super(itemView);
            this.tvTitle = itemView.findViewById(R.id.tvHeading);
            this.tvDesc = itemView.findViewById(R.id.tvDesc);
            this.tvLink = itemView.findViewById(R.id.tvLink);
            this.tvDate = itemView.findViewById(R.id.tvDate);
            this.tvTime = itemView.findViewById(R.id.tvTime);
            this.imageDefault = itemView.findViewById(R.id.imageDefault);
            this.imageLandscape = itemView.findViewById(R.id.imageLandscape);
        }

    }

    public interface OnClickHelper {
        void onLinkClicked(int position);
    }

}
