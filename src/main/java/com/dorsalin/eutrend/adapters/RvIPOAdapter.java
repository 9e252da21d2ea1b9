/*
 * Shows IPO rows: company name, subscription advice, offer price, open and close dates, issue
 * size, date and time, plus two tappable texts. Taps on either text go to OnClickHelper with the
 * holder's current position. onBindViewHolder shows the subscription-update text only when the
 * model's value is not "NA" in any letter case, underlines that text, fills the fields and sets
 * both listeners. onViewRecycled removes both listeners again.
 */
package com.dorsalin.eutrend.adapters;

import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorsalin.eutrend.R;
import com.dorsalin.eutrend.models.IPOModel;

import java.util.List;

public class RvIPOAdapter extends RecyclerView.Adapter<RvIPOAdapter.VH> {

    private final List<IPOModel> list;
    private final OnClickHelper helper;

    public RvIPOAdapter(List<IPOModel> list, OnClickHelper helper) {
        this.list = list;
        this.helper = helper;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_ipo, parent, false);
        return new VH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {

        // "NA", "na" and "Na" all hide the text; getSubscriptionUpdate must not be null.
        if (list.get(position).getSubscriptionUpdate().equalsIgnoreCase("NA")) {
            holder.btSubscriptionUpdate.setVisibility(View.GONE);
        } else {
            holder.btSubscriptionUpdate.setVisibility(View.VISIBLE);
        }

        // The label comes from the text view itself, trimmed, and is wrapped in an underline span
        // over its full length. This happens on every bind, even when the view is hidden. Later
        // binds re-read the already underlined text, and the characters stay the same.
        final String btText = holder.btSubscriptionUpdate.getText().toString().trim();
        SpannableString spannableButtonSubscriptionUpdateText = new SpannableString(btText);
        spannableButtonSubscriptionUpdateText.setSpan(new UnderlineSpan(), 0, btText.length(), 0);
        holder.btSubscriptionUpdate.setText(spannableButtonSubscriptionUpdateText);

        holder.tvCompanyName.setText(list.get(position).getName());
        // Upper-cased with the default locale, so "yes" shows as "YES"; getShouldSubscribe must
        // not be null.
        holder.tvSubscribe.setText(list.get(position).getShouldSubscribe().toUpperCase());
        holder.tvOfferPrice.setText(list.get(position).getOfferPrice());
        holder.tvOpenDate.setText(list.get(position).getOpenDate());
        holder.tvCloseDate.setText(list.get(position).getCloseDate());
        holder.tvIssueSize.setText(list.get(position).getIssueSize());

        holder.tvDate.setText(list.get(position).getDate());
        holder.tvTime.setText(list.get(position).getTime());

        // Both listeners read the position at tap time. The value can be RecyclerView.NO_POSITION
        // while the row is being removed, so the helper receives whatever the holder reports.
        holder.btSubscriptionUpdate.setOnClickListener(v -> helper.onSubsrciptionUpdateClicked(holder.getAdapterPosition()));
        holder.btViewFullReport.setOnClickListener(v -> helper.onButtonClicked(holder.getAdapterPosition()));

    }

    @Override
    public void onViewRecycled(@NonNull VH holder) {
        super.onViewRecycled(holder);
        holder.btViewFullReport.setOnClickListener(null);
        holder.btSubscriptionUpdate.setOnClickListener(null);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class VH extends RecyclerView.ViewHolder {

        /**
         * Two fields are bound to ids with other names in row_ipo: tvSubscribe to btSubscribe, and
         * btSubscriptionUpdate to tvLink.
         */
        TextView tvCompanyName, tvSubscribe, tvOfferPrice, tvOpenDate, tvCloseDate, tvIssueSize, btSubscriptionUpdate, tvDate, tvTime, btViewFullReport;

        public VH(@NonNull View itemView) {
            super(itemView);
            this.tvCompanyName = itemView.findViewById(R.id.tvCompanyName);
            this.tvSubscribe = itemView.findViewById(R.id.btSubscribe);
            this.tvOfferPrice = itemView.findViewById(R.id.tvOfferPrice);
            this.tvOpenDate = itemView.findViewById(R.id.tvOpenDate);
            this.tvCloseDate = itemView.findViewById(R.id.tvCloseDate);
            this.tvIssueSize = itemView.findViewById(R.id.tvIssueSize);
            this.btSubscriptionUpdate = itemView.findViewById(R.id.tvLink);
            this.tvDate = itemView.findViewById(R.id.tvDate);
            this.tvTime = itemView.findViewById(R.id.tvTime);
            this.btViewFullReport = itemView.findViewById(R.id.btViewFullReport);
        }

    }

    public interface OnClickHelper {
        void onButtonClicked(int position);

        /**
         * Called for taps on the subscription-update text; onButtonClicked is called for the
         * view-full-report text.
         */
        void onSubsrciptionUpdateClicked(int position);
    }

}
