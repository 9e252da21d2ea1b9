/*
 * Shows a pull-to-refresh list of call rationale entries, each with an image, and opens the tapped
 * image full screen. Loading runs through getMarketCallRational. It is called from onViewCreated,
 * on a swipe refresh, and on any local Market Call broadcast received while the fragment is
 * attached. Only a reply whose status is 1 replaces the rows. Every onSuccess ends with an adapter
 * refresh, and failure callbacks stop the spinner and show the response's message.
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
import com.dorsalin.eutrend.activities.ImageViewFull;
import com.dorsalin.eutrend.adapters.RvCallRationalAdapter;
import com.dorsalin.eutrend.application.AppClass;
import com.dorsalin.eutrend.apputils.Constants;
import com.dorsalin.eutrend.apputils.Urls;
import com.dorsalin.eutrend.interfaces.Communicator;
import com.dorsalin.eutrend.models.MarketCallRationalModel;
import com.dorsalin.eutrend.webServiceHelper.AsyncCall;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketCallRational extends Fragment implements RvCallRationalAdapter.OnClickHelper, SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "MarketCallRational";
    private Context context;
    private RecyclerView rvCallRational;
    /**
     * Shared with each adapter built in onViewCreated and changed in place, so every edit must be
     * followed by notifyDataSetChanged.
     */
    private final List<MarketCallRationalModel> list = new ArrayList<>();
    private RvCallRationalAdapter adapter;
    /**
     * The newest request, kept so a reload or onDestroyView can cancel it. It is null before the
     * first load.
     */
    private AsyncCall getMarketRationalCall;
    private SwipeRefreshLayout swp;
    private Communicator communicator;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        // A host that does not implement Communicator makes this cast throw ClassCastException.
        communicator = (Communicator) context;
        // Stays registered from attach to detach, across view teardowns. The action string matches
        // the other market call fragments, so one broadcast reloads all that are attached.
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
            getMarketCallRational();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The flag reads true only while this fragment is resumed.
        AppClass.setApplicationVisibility(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppClass.setApplicationVisibility(false);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_market_call_rational, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Clears rows left from an earlier view of this same fragment instance before the new
        // adapter wraps the list.
        list.clear();
        adapter = new RvCallRationalAdapter(list, this);
        // Views must be bound before the load below, because getMarketCallRational touches swp
        // immediately.
        initViews(view);
        initListeners();

        rvCallRational.setLayoutManager(new LinearLayoutManager(context));
        rvCallRational.setAdapter(adapter);
        getMarketCallRational();
    }

    @Override
    public void onDestroyView() {
        // Its answer would land on dead views; onViewCreated loads again when the view returns.
        if (getMarketRationalCall != null && !getMarketRationalCall.isCancelled()) {
            getMarketRationalCall.cancel(true);
        }
        super.onDestroyView();
    }

    private void getMarketCallRational() {
        // Stops the previous request before a new one replaces it in the field.
        if (getMarketRationalCall != null && !getMarketRationalCall.isCancelled()) {
            getMarketRationalCall.cancel(true);
        }

        // A swipe has already shown the spinner. For a broadcast or a first load it is switched on
        // here.
        if (!swp.isRefreshing())
            swp.setRefreshing(true);

        getMarketRationalCall = new AsyncCall(context, Constants.appData.getAuthKey(), false, "",
                "GET", "", new AsyncCall.AsyncCallHelper() {
            @Override
            public void onSuccess(AsyncCall.Response response) {
                // The spinner stops before parsing, so it is off even when the body cannot be
                // read.
                swp.setRefreshing(false);
                try {
                    JSONObject jRoot = new JSONObject(response.getResponseBody());
                    // The status is read as text, so both a number 1 and a string "1" match. Any
                    // other status leaves list as it was. A missing status throws and lands in the
                    // catch.
                    if (jRoot.getString("status").equals("1")) {
                        JSONObject jData = jRoot.getJSONObject("payload");
                        JSONArray jArr = jData.getJSONArray("call_rational");
                        int len = jArr.length();
                        // Clearing comes only after call_rational is found, so a reply without it
                        // keeps the old rows.
                        list.clear();
                        for (int i = 0; i < len; i++) {
                            JSONObject jCall = jArr.getJSONObject(i);
                            MarketCallRationalModel model = new MarketCallRationalModel();

                            model.setId(jCall.getString("id"));
                            // The summary markup is reduced to its plain characters through
                            // Html.fromHtml and String.valueOf.
                            model.setDesc(String.valueOf(Html.fromHtml(jCall.getString("summary"))));
                            // The image URL is stored as received; onImageClicked passes it on
                            // unchanged.
                            model.setImageUrl(jCall.getString("image"));
                            // updated_at is a date and a time separated by whitespace. Token 0
                            // goes to getDate and token 1, when present, to getTime.
                            String[] updatedAt = jCall.getString("updated_at").split("\\s");
                            model.setDate(Constants.getDate(updatedAt[0]));
                            // If updated_at holds no whitespace, split returns one token and
                            // getTime receives an empty string.
                            model.setTime(Constants.getTime(updatedAt.length > 1 ? updatedAt[1] : ""));
                            list.add(model);
                        }
                    }
                    // The refresh is queued on the view so it runs on the UI thread once the list
                    // is final.
                    rvCallRational.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(TAG, "onSuccess: " + e.getLocalizedMessage());
                    // A row that could not be read may leave the list cleared or part filled, so
                    // the view is brought in step with it and the user is told.
                    rvCallRational.post(() -> adapter.notifyDataSetChanged());
                    // The catch has no server message to show, so it uses a fixed string resource.
                    Toast.makeText(context, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onValidationError(AsyncCall.Response response) {
                swp.setRefreshing(false);
                // Each failure kind gets the same treatment: spinner off, the response's message
                // shown, rows untouched.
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
        getMarketRationalCall.execute(Urls.getCallRationaleUrl());
    }

    private void initViews(View v) {
        rvCallRational = v.findViewById(R.id.rvCallRational);
        swp = v.findViewById(R.id.swp);
    }

    private void initListeners() {
        swp.setOnRefreshListener(this);
    }

    @Override
    public void onImageClicked(int pos) {
        // Skips NO_POSITION, which is -1.
        if (pos > RecyclerView.NO_POSITION) {
            // The row is read at the tap, with no delay, and its URL is sent under the extra key
            // image.
            startActivity(new Intent(getActivity(), ImageViewFull.class).putExtra("image", list.get(pos).getImageUrl()));
        }
    }

    @Override
    public void onRefresh() {
        getMarketCallRational();
    }
}
