/*
 * Shows a swipe-to-refresh list of fixed income reports fetched from the server, plus a button
 * that opens an FD rates report. onViewCreated binds the views, attaches an adapter over the list
 * and calls getFixedIncome. That method runs an AsyncCall to the fixed income URL, and its success
 * callback refills the list from the JSON, stores the link from the first fd_rates entry, switches
 * between the RecyclerView and the no-data layout, and notifies the adapter. Pulling down repeats
 * the same load, and tapping a row's button or the FD rates button opens the stored link through
 * Constants.openExternal. The pending call is cancelled whenever a new load starts or the view is
 * destroyed.
 */
package com.dorsalin.eutrend.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorsalin.eutrend.R;
import com.dorsalin.eutrend.adapters.RvFixedIncomeAdapter;
import com.dorsalin.eutrend.application.AppClass;
import com.dorsalin.eutrend.apputils.Constants;
import com.dorsalin.eutrend.apputils.Urls;
import com.dorsalin.eutrend.interfaces.Communicator;
import com.dorsalin.eutrend.models.FixedIncomeModel;
import com.dorsalin.eutrend.webServiceHelper.AsyncCall;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own swipe listener, as the row-button helper handed to the adapter, and as the click
 * listener for the FD rates button.
 */
public class FixedIncome extends Fragment implements SwipeRefreshLayout.OnRefreshListener, RvFixedIncomeAdapter.OnClickHelper, View.OnClickListener {

    private static final String TAG = "FixedIncome";
    /**
     * Set in onAttach and used for the layout manager, toasts, the AsyncCall and opening links, so
     * it must be set before the view is built.
     */
    private Context context;
    private Communicator communicator;

    private SwipeRefreshLayout swp;
    private TextView btFDRates;
    private RecyclerView rvFixedIncome;
    private LinearLayout llNoData;

    private AsyncCall getFixedIncomeCall;

    /**
     * Rows shown by the adapter. The field is final, so the instance given to the adapter in
     * onViewCreated is the one every load refills.
     */
    private final List<FixedIncomeModel> list = new ArrayList<>();
    private RvFixedIncomeAdapter adapter;
    /**
     * Report link for the FD rates button; an empty string means there is nothing to open.
     */
    private String fdRatesUrl = "";

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        // The host must implement Communicator, or this cast throws ClassCastException when the
        // fragment attaches.
        communicator = (Communicator) context;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is set true while this page is resumed and set false again in onPause.
        AppClass.setApplicationVisibility(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppClass.setApplicationVisibility(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fixed_income, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        initListeners();
        // A recreated view gets a new adapter, so rows left from an earlier view are dropped
        // before the first load.
        list.clear();
        adapter = new RvFixedIncomeAdapter(list, this);
        rvFixedIncome.setLayoutManager(new LinearLayoutManager(context));
        rvFixedIncome.setAdapter(adapter);

        // Must come after initViews, because getFixedIncome uses swp and its callbacks use the
        // list views and the adapter.
        getFixedIncome();
    }

    @Override
    public void onDestroyView() {
        // An answer after the page's view has gone would fill dead views; onViewCreated reloads.
        if (getFixedIncomeCall != null && !getFixedIncomeCall.isCancelled()) getFixedIncomeCall.cancel(true);
        super.onDestroyView();
    }

    private void getFixedIncome() {
        // Cancelling the earlier call first means getFixedIncomeCall holds only the newest
        // request, so a pull-to-refresh during a load replaces that load.
        if (getFixedIncomeCall != null) {
            if (!getFixedIncomeCall.isCancelled()) {
                getFixedIncomeCall.cancel(true);
            }
        }
        // A swipe has already turned the spinner on; only the load started from onViewCreated
        // needs it set here.
        if (!swp.isRefreshing()) {
            swp.setRefreshing(true);
        }

        // This is a GET sent with the auth key from Constants.appData. Each of the helper's five
        // callbacks turns the spinner off.
        getFixedIncomeCall = new AsyncCall(context, Constants.appData.getAuthKey(), false,
                "", "GET", "", new AsyncCall.AsyncCallHelper() {
            @Override
            public void onSuccess(AsyncCall.Response response) {
                // The spinner is stopped before parsing, so it also stops when the body is not
                // valid JSON.
                swp.setRefreshing(false);

                try {
                    JSONObject object = new JSONObject(response.getResponseBody());
                    // Any other status keeps the previous rows and link, and the visibility check
                    // below then follows those old rows.
                    if (object.getString("status").equals("1")) {
                        JSONArray fixed_income = object.getJSONArray("fixed_income");
                        int total = fixed_income.length();
                        // The list is cleared only after fixed_income has been read, so a missing
                        // array keeps the old rows. A bad row later on keeps only the rows before
                        // it.
                        list.clear();
                        for (int i = 0; i < total; i++) {
                            JSONObject jsonObject = fixed_income.getJSONObject(i);
                            FixedIncomeModel model = new FixedIncomeModel();
                            model.setId(jsonObject.getString("id"));
                            // Html.fromHtml turns the summary markup into styled text, and
                            // String.valueOf keeps only its characters, so tags never reach the
                            // row.
                            model.setText(String.valueOf(Html.fromHtml(jsonObject.getString("summary"))));
                            model.setReportUrl(jsonObject.getString("report"));
                            // updated_at is split on whitespace: the part before the first space
                            // is the date and the part after it, if any, is the time.
                            String[] updatedAt = jsonObject.getString("updated_at").split("\\s");
                            model.setDate(Constants.getDate(updatedAt[0]));
                            model.setTime(Constants.getTime(updatedAt.length > 1 ? updatedAt[1] : ""));
                            list.add(model);
                        }
                        JSONArray fd_rates = object.getJSONArray("fd_rates");
                        // Only the first fd_rates entry is read. Its report link is what the FD
                        // rates button opens; an empty array leaves the button nothing to open.
                        JSONObject jsonObject = fd_rates.optJSONObject(0);
                        fdRatesUrl = jsonObject != null ? jsonObject.getString("report") : "";
                    }

                    // An empty list shows the no-data layout in place of the RecyclerView.
                    if (list.size() > 0){
                        llNoData.setVisibility(View.GONE);
                        rvFixedIncome.setVisibility(View.VISIBLE);
                    } else {
                        llNoData.setVisibility(View.VISIBLE);
                        rvFixedIncome.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(TAG, "onSuccess: JE: " + e.getLocalizedMessage());
                    // A row missing a field leaves the list cleared or half-filled: redraw it as it
                    // stands and tell the user.
                    if (list.size() > 0) {
                        llNoData.setVisibility(View.GONE);
                        rvFixedIncome.setVisibility(View.VISIBLE);
                    } else {
                        llNoData.setVisibility(View.VISIBLE);
                        rvFixedIncome.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                    Toast.makeText(context, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onValidationError(AsyncCall.Response response) {
                // The error outcomes leave the list, the link and the views as they were, and show
                // the message carried by the AsyncCall response.
                swp.setRefreshing(false);
                Toast.makeText(context, response.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onException(AsyncCall.Response response) {
                swp.setRefreshing(false);
                Toast.makeText(context, response.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(AsyncCall.Response response) {
                swp.setRefreshing(false);
                Toast.makeText(context, response.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNetworkError(AsyncCall.Response response) {
                swp.setRefreshing(false);
                Toast.makeText(context, response.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        getFixedIncomeCall.execute(Urls.getFixedIncomeUrl());
    }

    private void initViews(View view) {
        swp = view.findViewById(R.id.swp);
        btFDRates = view.findViewById(R.id.btFDRates);
        rvFixedIncome = view.findViewById(R.id.rvFixedIncome);
        llNoData = view.findViewById(R.id.llNoData);
    }

    private void initListeners() {
        swp.setOnRefreshListener(this);
        btFDRates.setOnClickListener(this);
    }

    @Override
    public void onRefresh() {
        getFixedIncome();
    }

    @Override
    public void onButtonClicked(int position) {
        // NO_POSITION is -1, so only real adapter positions are read. An empty report link gets a
        // toast instead of an external open.
        if (position > RecyclerView.NO_POSITION) {
            if (!list.get(position).getReportUrl().equals("")) {
                Constants.openExternal(context, list.get(position).getReportUrl());
            } else {
                Toast.makeText(context, "No link available", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btFDRates) {
            // fdRatesUrl is empty until a successful response sets it, and again after one with
            // no FD rates entry; a tap then does nothing.
            if (!fdRatesUrl.equals(""))
                Constants.openExternal(context, fdRatesUrl);
        }
    }
}
