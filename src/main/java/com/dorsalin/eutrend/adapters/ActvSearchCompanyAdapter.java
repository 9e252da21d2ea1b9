/*
 * Feeds a text field's suggestion dropdown through Filterable. The Filter scans the caller's full
 * company list off the main thread, and publishResults copies the matches into suggestions, which
 * getCount, getItem and getView then read. The caller's list is only read here, while suggestions
 * is owned by the adapter and replaced on every filter run. When nothing matches, one placeholder
 * model is shown instead, and convertResultToString puts its company name into the text field if
 * it is picked. Rows reuse the row_result_calender layout to show company name, security name and
 * security code.
 */
package com.dorsalin.eutrend.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.dorsalin.eutrend.R;
import com.dorsalin.eutrend.models.CompanyListModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Suggests companies whose name contains the typed text, ignoring case. When none matches it
 * offers one entry whose company name says so.
 */
public class ActvSearchCompanyAdapter extends BaseAdapter implements Filterable {

    /**
     * ResultCalender compares the company name of a picked entry with this text.
     */
    private static final String NO_RESULT = "The result you're looking for, either date is not declared or result is already published";

    /**
     * Used only to get a LayoutInflater for new rows.
     */
    private final Context context;
    private final List<CompanyListModel> list;
    /**
     * Only publishResults writes this, and it runs on the main thread. The getters index into it,
     * so a position is valid only until the next publish.
     */
    private final List<CompanyListModel> suggestions = new ArrayList<>();

    /**
     * The list is kept by reference and searched on every filter run.
     */
    public ActvSearchCompanyAdapter(Context context, List<CompanyListModel> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return suggestions.size();
    }

    @Override
    public CompanyListModel getItem(int position) {
        return suggestions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids are not stable across filter runs.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is reused when given, so all three texts are set on every call and overwrite
        // the previous row's values.
        View view = convertView;
        if (view == null)
            view = LayoutInflater.from(context).inflate(R.layout.row_result_calender, parent, false);
        TextView tvCompanyName = view.findViewById(R.id.tvCompanyName);
        TextView tvSecurityName = view.findViewById(R.id.tvSecurityName);
        TextView tvSecurityCode = view.findViewById(R.id.tvSecurityCode);
        tvCompanyName.setText(getItem(position).getCompanyName());
        tvSecurityName.setText(getItem(position).getSecurityName());
        tvSecurityCode.setText(getItem(position).getSecurityCode());
        return view;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    private final Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Runs on a worker thread and builds a new list, so the shown suggestions change only
            // in publishResults.
            String text = constraint == null ? "" : constraint.toString().toLowerCase(Locale.ROOT);
            List<CompanyListModel> matches = new ArrayList<>();
            // An empty or null constraint gives text "", and contains("") is true, so every
            // company matches. For example, typing "AbC" becomes "abc" and matches a name such as
            // "XABCY".
            for (CompanyListModel model : list) {
                if (model.getCompanyName().toLowerCase(Locale.ROOT).contains(text))
                    matches.add(model);
            }
            // The placeholder gets empty strings for its other fields, so its row shows blank
            // security name and code.
            if (matches.isEmpty()) {
                CompanyListModel noResult = new CompanyListModel();
                noResult.setCompanyName(NO_RESULT);
                noResult.setSecurityName("");
                noResult.setSecurityCode("");
                noResult.setResultDate("");
                matches.add(noResult);
            }
            // count mirrors the list size, which is at least 1 here because of the placeholder.
            FilterResults results = new FilterResults();
            results.values = matches;
            results.count = matches.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Cleared first, so a new result replaces the previous suggestions instead of adding
            // to them.
            suggestions.clear();
            // values is null when performFiltering threw.
            if (results.values != null)
                suggestions.addAll((List<CompanyListModel>) results.values);
            // performFiltering always adds at least the placeholder, so this list is empty only
            // when values was null. Invalidating then tells the dropdown that the data set is
            // gone.
            if (suggestions.isEmpty())
                notifyDataSetInvalidated();
            else
                notifyDataSetChanged();
        }

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // The text field receives the company name of the picked row, including the
            // placeholder's message.
            return ((CompanyListModel) resultValue).getCompanyName();
        }
    };

}
