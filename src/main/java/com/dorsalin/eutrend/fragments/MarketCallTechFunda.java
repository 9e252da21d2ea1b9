/*
 * Shows a pull-to-refresh list of tech funda market calls and opens a row's report link when the
 * row is clicked. Like the other market call fragments, it loads through one method,
 * getMarketTechFunda. That method runs from onViewCreated, on a swipe refresh and on any local
 * Market Call broadcast while attached. It keeps one request in getMarketTechFundaCall and
 * rebuilds list from payload.tech_funda when status is 1. Failures stop the spinner and show a
 * message.
 */
package com.dorsalin.eutrend.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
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
import com.dorsalin.eutrend.adapters.RvMarketCallTechFundaAdapter;
import com.dorsalin.eutrend.application.AppClass;
import com.dorsalin.eutrend.apputils.Constants;
import com.dorsalin.eutrend.apputils.Urls;
import com.dorsalin.eutrend.interfaces.Communicator;
import com.dorsalin.eutrend.models.MarketCallTechFundaModel;
import com.dorsalin.eutrend.webServiceHelper.AsyncCall;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketCallTechFunda extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        RvMarketCallTechFundaAdapter.OnClickHelper {
    private static final String TAG = "MarketCallTechFunda";
    private Context context;
    private RecyclerView rvTechFunda;
    /**
     * The same list object serves every adapter this fragment builds. Rows are replaced in place,
     * then notifyDataSetChanged is posted.
     */
    private final List<MarketCallTechFundaModel> list = new ArrayList<>();
    private RvMarketCallTechFundaAdapter adapter;
    /**
     * The latest request; a reload or onDestroyView cancels it through this field. It is null
     * until the first load.
     */
    private AsyncCall getMarketTechFundaCall;
    private SwipeRefreshLayout swp;
    private Communicator communicator;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        // The host must implement Communicator, or this cast throws ClassCastException.
        communicator = (Communicator) context;
        // Registered for the whole attachment and removed in onDetach. The same action also
        // reloads the other market call fragments that are attached.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter("Market Call"));
    }

    @Override
    public void onDetach() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        super.onDetach();
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getMarketTechFunda();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The visibility flag is held true only while this fragment is resumed.
        AppClass.setApplicationVisibility(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppClass.setApplicationVisibility(false);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_market_call_tech_funda, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fragment instance can outlive a view, so leftover rows are dropped before a new
        // adapter is built over the list.
        list.clear();
        adapter = new RvMarketCallTechFundaAdapter(list, this);
        // swp must be bound before getMarketTechFunda runs, since it reads swp straight away.
        initViews(view);
        initListeners();

        rvTechFunda.setLayoutManager(new LinearLayoutManager(context));
        rvTechFunda.setAdapter(adapter);
        getMarketTechFunda();
    }

    @Override
    public void onDestroyView() {
        // Its answer would land on dead views; onViewCreated loads again when the view returns.
        if (getMarketTechFundaCall != null && !getMarketTechFundaCall.isCancelled()) {
            getMarketTechFundaCall.cancel(true);
        }
        super.onDestroyView();
    }

    private void getMarketTechFunda() {
        // Any earlier request is asked to stop so that only the newest one is kept.
        if (getMarketTechFundaCall != null && !getMarketTechFundaCall.isCancelled()) {
            getMarketTechFundaCall.cancel(true);
        }

        // The spinner is switched on only if a swipe has not already shown it. Each callback
        // switches it off.
        if (!swp.isRefreshing())
            swp.setRefreshing(true);

        getMarketTechFundaCall = new AsyncCall(context, Constants.appData.getAuthKey(), false, "",
                "GET", "", new AsyncCall.AsyncCallHelper() {
            @Override
            public void onSuccess(AsyncCall.Response response) {
                // Turned off before parsing, so the spinner also stops when the body fails to
                // parse.
                swp.setRefreshing(false);
                try {
                    JSONObject jRoot = new JSONObject(response.getResponseBody());
                    // Status is compared as text, so a number 1 or a string "1" both pass. Any
                    // other value keeps the current rows, and a missing status goes to the catch.
                    if (jRoot.getString("status").equals("1")) {
                        JSONObject jData = jRoot.getJSONObject("payload");
                        JSONArray jArr = jData.getJSONArray("tech_funda");
                        int len = jArr.length();
                        // Cleared only once tech_funda has been found, so a reply lacking it
                        // leaves the list alone.
                        list.clear();
                        for (int i = 0; i < len; i++) {
                            JSONObject jCall = jArr.getJSONObject(i);
                            MarketCallTechFundaModel model = new MarketCallTechFundaModel();

                            model.setId(jCall.getString("id"));
                            // Html.fromHtml and String.valueOf turn the summary markup into its
                            // plain characters.
                            model.setDesc(String.valueOf(Html.fromHtml(jCall.getString("summary"))));
                            // Stored as text; a JSON null arrives from getString as the word null,
                            // which onClickHelper tests for.
                            model.setReportUtl(jCall.getString("report"));
                            // updated_at holds a date and a time separated by whitespace.
                            // Token 0 goes to getDate and token 1, when present, to getTime.
                            String[] updatedAt = jCall.getString("updated_at").split("\\s");
                            model.setDate(Constants.getDate(updatedAt[0]));
                            // With no whitespace in updated_at there is one token, so getTime is
                            // handed an empty string.
                            model.setTime(Constants.getTime(updatedAt.length > 1 ? updatedAt[1] : ""));
                            list.add(model);
                        }
                    }
                    // Posting through the view runs the refresh on the UI thread after the loop
                    // has finished.
                    rvTechFunda.post(() -> adapter.notifyDataSetChanged());

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(TAG, "onSuccess: JE: " + e.getLocalizedMessage());
                    // A row that could not be read may leave the list cleared or part filled, so
                    // the view is brought in step with it and the user is told.
                    rvTechFunda.post(() -> adapter.notifyDataSetChanged());
                    // A fixed string resource is shown, since a parse failure carries no server
                    // message.
                    Toast.makeText(context, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onValidationError(AsyncCall.Response response) {
                swp.setRefreshing(false);
                // All four failure kinds act alike: spinner off, response message shown, list
                // unchanged.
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
        getMarketTechFundaCall.execute(Urls.getTechfundaCallUrl());
    }

    private void initViews(View v) {
        rvTechFunda = v.findViewById(R.id.rvTechFunda);
        swp = v.findViewById(R.id.swp);
    }

    private void initListeners() {
        swp.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        getMarketTechFunda();
    }

    @Override
    public void onClickHelper(int pos) {
        // RecyclerView.NO_POSITION is -1, so only real indexes from 0 up get through.
        if (pos > RecyclerView.NO_POSITION) {
            // The row is read at the tap, so a refresh within the 240 ms delay does not change
            // which entry opens.
            final MarketCallTechFundaModel row = list.get(pos);
            // Handler() binds to the calling thread's looper and runs the check 240 ms later.
            new Handler().postDelayed(() -> {
                // The text null marks a report that the server sent as JSON null, so no link is
                // opened.
                if (!row.getReportUtl().equals("null")) {
                    Constants.openExternal(context, row.getReportUtl());
                } else {
                    Toast.makeText(context, "No link available", Toast.LENGTH_SHORT).show();
                }
            }, 240);
        }
    }
}
