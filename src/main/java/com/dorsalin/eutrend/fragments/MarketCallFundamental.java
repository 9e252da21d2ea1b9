/*
 * Shows a pull-to-refresh list of fundamental market calls from the server and opens a row's
 * report link when its button is tapped. onViewCreated builds the adapter over list and calls
 * getMarketFundamental. The same method also runs on a swipe refresh and on any local broadcast
 * with the action Market Call that arrives between onAttach and onDetach. getMarketFundamental
 * keeps one request in getMarketFundamentalCall, rebuilds list from the reply and posts an adapter
 * refresh. Every failure callback stops the spinner and shows the response's message.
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
import com.dorsalin.eutrend.adapters.RvMarketCallFundamentalAdapter;
import com.dorsalin.eutrend.application.AppClass;
import com.dorsalin.eutrend.apputils.Constants;
import com.dorsalin.eutrend.apputils.Urls;
import com.dorsalin.eutrend.interfaces.Communicator;
import com.dorsalin.eutrend.models.MarketCallFundamentalModel;
import com.dorsalin.eutrend.webServiceHelper.AsyncCall;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketCallFundamental extends Fragment implements SwipeRefreshLayout.OnRefreshListener, RvMarketCallFundamentalAdapter.OnClickHelper {
    private static final String TAG = "MarketCallFundamental";
    private Context context;
    private RecyclerView rvFundamental;
    /**
     * The fragment owns this list for its whole life and hands it to each new adapter. Rows are
     * changed in place and each change is followed by notifyDataSetChanged.
     */
    private final List<MarketCallFundamentalModel> list = new ArrayList<>();
    private RvMarketCallFundamentalAdapter adapter;
    /**
     * Holds the latest request so that a new load or a view teardown can cancel it. It is null
     * until the first load.
     */
    private AsyncCall getMarketFundamentalCall;
    private SwipeRefreshLayout swp;
    private Communicator communicator;

    public MarketCallFundamental() {
        Log.e(TAG, "MarketCallFundamental: ");
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        // The host must implement Communicator; any other host makes this cast throw
        // ClassCastException during attach.
        communicator = (Communicator) context;
        Log.e(TAG, "onAttach: ");
        // The receiver is registered here and removed in onDetach, so it lives as long as the
        // attachment, which is longer than the view. The other two market call fragments listen
        // for the same action, so one broadcast reloads each of them that is attached.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter("Market Call"));
    }

    @Override
    public void onDetach() {
        Log.e(TAG, "onDetach: ");
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e(TAG, "onStart: ");
    }

    @Override
    public void onStop() {
        Log.e(TAG, "onStop: ");
        super.onStop();
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getMarketFundamental();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate: ");
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy: ");
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The visibility flag is true only between onResume and onPause of this fragment.
        AppClass.setApplicationVisibility(true);
        Log.e(TAG, "onResume: ");
    }

    @Override
    public void onPause() {
        Log.e(TAG, "onPause: ");
        AppClass.setApplicationVisibility(false);
        super.onPause();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Host chrome is set every time a view is made: action bar type 1, drawer off, bottom
        // navigation shown.
        communicator.setActionBarType(1);
        communicator.setDrawerEnabled(false);
        communicator.showBottomNav(true);
        Log.e(TAG, "onCreateView: ");
        return inflater.inflate(R.layout.fragment_market_call_fundamental, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.e(TAG, "onViewCreated: ");
        // The fragment can outlive its view, so rows from an earlier view are dropped before a
        // fresh adapter is built over the same list.
        list.clear();
        adapter = new RvMarketCallFundamentalAdapter(list, this);
        // initViews must run before getMarketFundamental, which reads swp at once.
        initViews(view);
        initListeners();

        rvFundamental.setLayoutManager(new LinearLayoutManager(context));
        rvFundamental.setAdapter(adapter);
        getMarketFundamental();
    }

    @Override
    public void onDestroyView() {
        // Its answer would land on dead views; onViewCreated loads again when the view returns.
        if (getMarketFundamentalCall != null && !getMarketFundamentalCall.isCancelled()) {
            getMarketFundamentalCall.cancel(true);
        }
        super.onDestroyView();
    }

    private void getMarketFundamental() {
        // Asks any earlier request to stop, so only the newest call is kept. The isCancelled check
        // skips a call that was already cancelled.
        if (getMarketFundamentalCall != null && !getMarketFundamentalCall.isCancelled()) {
            getMarketFundamentalCall.cancel(true);
        }

        // Turns the spinner on for loads that the swipe gesture did not start, since that gesture
        // has already shown it. Every callback below turns it off again.
        if (!swp.isRefreshing())
            swp.setRefreshing(true);

        getMarketFundamentalCall = new AsyncCall(context, Constants.appData.getAuthKey(), false, "",
                "GET", "", new AsyncCall.AsyncCallHelper() {
            @Override
            public void onSuccess(AsyncCall.Response response) {
                swp.setRefreshing(false);
                try {
                    // No status field is checked here. A missing payload or fundamental_call
                    // throws JSONException before the clear below, so the old rows stay.
                    JSONObject jData = new JSONObject(response.getResponseBody()).getJSONObject("payload");
                    JSONArray jArr = jData.getJSONArray("fundamental_call");
                    int len = jArr.length();
                    list.clear();
                    for (int i = 0; i < len; i++) {
                        JSONObject jCall = jArr.getJSONObject(i);
                        MarketCallFundamentalModel model = new MarketCallFundamentalModel();

                        model.setId(jCall.getString("id"));
                        // Html.fromHtml turns the summary markup into styled text, and
                        // String.valueOf keeps only its characters.
                        model.setDesc(String.valueOf(Html.fromHtml(jCall.getString("summary"))));
                        // Stored as text. A JSON null read through getString comes back as the
                        // word null, which onButtonClick checks for.
                        model.setReportUrl(jCall.getString("report"));
                        // updated_at holds a date and a time separated by whitespace. Token 0
                        // goes to getDate and token 1, when present, to getTime.
                        String[] updatedAt = jCall.getString("updated_at").split("\\s");
                        model.setDate(Constants.getDate(updatedAt[0]));
                        // An updated_at with no whitespace splits into one token, so getTime gets
                        // an empty string rather than reading past the array.
                        model.setTime(Constants.getTime(updatedAt.length > 1 ? updatedAt[1] : ""));
                        list.add(model);
                    }
                    // View.post runs the refresh on the UI thread, after the list has been rebuilt
                    // in full.
                    rvFundamental.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(TAG, "onSuccess: JE: " + e.getLocalizedMessage());
                    // A row that could not be read may leave the list cleared or part filled, so
                    // the view is brought in step with it.
                    rvFundamental.post(() -> adapter.notifyDataSetChanged());
                }
            }

            @Override
            public void onValidationError(AsyncCall.Response response) {
                swp.setRefreshing(false);
                // Every failure kind is handled the same way: spinner off and the response's
                // message shown. The list is left unchanged.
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
        getMarketFundamentalCall.execute(Urls.getFundamentalCallUrl());
    }

    private void initViews(View v) {
        swp = v.findViewById(R.id.swp);
        rvFundamental = v.findViewById(R.id.rvFundamental);
    }

    private void initListeners() {
        swp.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        getMarketFundamental();
    }

    @Override
    public void onButtonClick(int pos) {
        // NO_POSITION is -1, so every index from 0 up passes.
        if (pos > RecyclerView.NO_POSITION) {
            // The row is read at the tap, so a refresh within the 240 ms delay does not change
            // which entry opens.
            final MarketCallFundamentalModel row = list.get(pos);
            // A Handler made with no arguments posts to the looper of the calling thread.
            new Handler().postDelayed(() -> {
                // The word null here stands for a report field that the server sent as JSON null.
                if (!row.getReportUrl().equals("null")) {
                    Constants.openExternal(context, row.getReportUrl());
                } else {
                    Toast.makeText(context, "No link available", Toast.LENGTH_SHORT).show();
                }
            }, 240);
        }
    }
}
