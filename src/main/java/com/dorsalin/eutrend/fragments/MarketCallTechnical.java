/*
 * Loads the list of technical calls from the server and shows it in a swipe-to-refresh
 * RecyclerView. getMarketTechnical is the one loading path. It runs when the view is created, on a
 * swipe and on each local "Market Call" broadcast, and it first cancels the request still held in
 * getMarketTechnicalCall. A good reply is parsed into MarketCallTechnicalModel rows, which are
 * written into the single list the adapter was built on before the adapter is told to redraw.
 */
package com.dorsalin.eutrend.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorsalin.eutrend.R;
import com.dorsalin.eutrend.adapters.RvMarketCallTechnicalAdapter;
import com.dorsalin.eutrend.application.AppClass;
import com.dorsalin.eutrend.apputils.Constants;
import com.dorsalin.eutrend.apputils.Urls;
import com.dorsalin.eutrend.interfaces.Communicator;
import com.dorsalin.eutrend.models.MarketCallTechnicalModel;
import com.dorsalin.eutrend.webServiceHelper.AsyncCall;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketCallTechnical extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "MarketCallTechnical";

    private SwipeRefreshLayout swp;
    private RecyclerView rvTechnical;

    private Context context;
    private Communicator com;

    /**
     * The latest request, kept so the next load or onDestroyView can cancel it; it is null before
     * the first load and replaced on every load.
     */
    private AsyncCall getMarketTechnicalCall;

    /**
     * Built once and never replaced. The adapter gets this same instance in onViewCreated, so
     * parsing clears and refills it in place and then calls notifyDataSetChanged.
     */
    private final List<MarketCallTechnicalModel> list = new ArrayList<>();
    private RvMarketCallTechnicalAdapter adapter;

    /**
     * Any broadcast with the "Market Call" action reloads the list. MarketCalls listens to the
     * same action to switch tabs, so one broadcast can do both.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getMarketTechnical();
        }
    };

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        // The host must implement Communicator, or this cast throws ClassCastException while
        // attaching.
        com = (Communicator) context;
        // Registered for as long as the fragment is attached, and removed in onDetach through the
        // same saved context.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter("Market Call"));
    }

    @Override
    public void onDetach() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // AppClass is told the app is visible while this fragment is resumed, and told it is not
        // once the fragment pauses.
        AppClass.setApplicationVisibility(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppClass.setApplicationVisibility(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_market_call_technical, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The fragment can outlive its view, so rows from an earlier view are dropped here. The
        // new adapter starts empty until the load below returns.
        list.clear();

        adapter = new RvMarketCallTechnicalAdapter(list);

        initViews(view);
        initListeners();

        rvTechnical.setLayoutManager(new LinearLayoutManager(context));
        rvTechnical.setAdapter(adapter);

        // Must follow initViews, because the load reads swp and rvTechnical.
        getMarketTechnical();
    }

    @Override
    public void onDestroyView() {
        // Its answer would land on dead views; onViewCreated loads again when the view returns.
        if (getMarketTechnicalCall != null && !getMarketTechnicalCall.isCancelled())
            getMarketTechnicalCall.cancel(true);
        super.onDestroyView();
    }

    private void getMarketTechnical() {

        if (getMarketTechnicalCall != null && !getMarketTechnicalCall.isCancelled())
            getMarketTechnicalCall.cancel(true);

        // A swipe has already shown the spinner before onRefresh calls here, so only loads started
        // in code switch it on.
        if (!swp.isRefreshing())
            swp.setRefreshing(true);

        getMarketTechnicalCall = new AsyncCall(context, Constants.appData.getAuthKey(), false, "", "GET", "", new AsyncCall.AsyncCallHelper() {
            @Override
            public void onSuccess(AsyncCall.Response response) {

                // Stopped before parsing, so the spinner ends even when the reply cannot be read.
                swp.setRefreshing(false);
                try {
                    JSONObject root = new JSONObject(response.getResponseBody());
                    // Status is compared as the string "1". A missing key throws JSONException
                    // into the catch below, and any other value leaves the list untouched.
                    if (root.getString("status").equals("1")) {

                        JSONObject payload = root.getJSONObject("payload");
                        JSONArray data = payload.getJSONArray("technical_call");

                        // Cleared only after both payload and technical_call were found, so a
                        // reply missing either one keeps the old rows.
                        list.clear();
                        MarketCallTechnicalModel model;
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject object = data.getJSONObject(i);

                            model = new MarketCallTechnicalModel();
                            model.setId(object.getString("id"));
                            // Html.fromHtml turns the summary markup into styled text, and
                            // String.valueOf keeps only its plain characters.
                            model.setDesc(String.valueOf(Html.fromHtml(object.getString("summary"))));
                            // updated_at is read as "<date> <time>" split on whitespace. The first
                            // token is passed to getDate and the second, when present, to getTime.
                            String[] updatedAt = object.getString("updated_at").split("\\s");
                            model.setDate(Constants.getDate(updatedAt[0]));
                            // Splitting on a single whitespace character turns "a  b" (with two
                            // spaces) into "a", "" and "b", so getTime receives "". An empty
                            // updated_at yields one empty token, which goes to getDate.
                            model.setTime(Constants.getTime(updatedAt.length > 1 ? updatedAt[1] : ""));

                            list.add(model);
                        }
                    }

                    // Runs whether or not status was "1". It is posted, so the redraw happens
                    // after this callback returns.
                    rvTechnical.post(() -> adapter.notifyDataSetChanged());


                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(TAG, "onSuccess: JE: " + e.getLocalizedMessage());
                    // A row that could not be read may leave the list cleared or part filled, so
                    // the view is brought in step with it and the user is told.
                    rvTechnical.post(() -> adapter.notifyDataSetChanged());
                    Toast.makeText(context, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                }
            }

            // This handler and the three below act alike. Each stops the spinner and toasts the
            // error text AsyncCall supplies, leaving the list and its rows untouched.
            @Override
            public void onValidationError(AsyncCall.Response response) {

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

        // The URL is passed to execute, and the handlers above run once the reply or error comes
        // back.
        getMarketTechnicalCall.execute(Urls.getTechnicalCallUrl());
    }

    private void initViews(View view) {
        swp = view.findViewById(R.id.swp);
        rvTechnical = view.findViewById(R.id.rvTechnical);
    }

    private void initListeners() {
        swp.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        getMarketTechnical();
    }
}
