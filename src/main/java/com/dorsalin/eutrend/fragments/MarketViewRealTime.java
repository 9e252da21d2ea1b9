/*
 * Shows a pull-to-refresh list of real-time market view entries fetched from the server.
 * onViewCreated binds a RecyclerView to an adapter over the fragment's own list and starts the
 * first load. getRealTimeView runs again on each swipe and on each local broadcast with action
 * "Market View", which the fragment hears from onAttach until onDetach. Each load cancels the
 * request still in flight, refills the shared list from the reply and asks the adapter to redraw.
 * onResume and onPause report the page as shown or hidden through AppClass.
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
import com.dorsalin.eutrend.adapters.RvMarketViewRealTimeAdapter;
import com.dorsalin.eutrend.application.AppClass;
import com.dorsalin.eutrend.apputils.Constants;
import com.dorsalin.eutrend.apputils.Urls;
import com.dorsalin.eutrend.interfaces.Communicator;
import com.dorsalin.eutrend.models.MarketViewRealTimeModel;
import com.dorsalin.eutrend.webServiceHelper.AsyncCall;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketViewRealTime extends Fragment implements SwipeRefreshLayout.OnRefreshListener
{

    private static final String TAG = "MarketViewRealTime";
    private Context context;
    private Communicator communicator;
    private SwipeRefreshLayout swp;
    private RecyclerView rvRealTime;
    /**
     * The request in flight, kept so that a newer load or the view's teardown can cancel it.
     */
    private AsyncCall getRealTimeViewCall;
    /**
     * Belongs to the fragment, not to its view: the adapter is rebuilt over this same list each
     * time the view is created, and every reply writes into it.
     */
    private final List<MarketViewRealTimeModel> list = new ArrayList<>();
    private RvMarketViewRealTimeAdapter adapter;

    @Override
    public void onAttach(@NonNull Context context)
    {
        super.onAttach(context);
        this.context = context;
        communicator = (Communicator) context;
        // Any local broadcast with action "Market View" makes this page reload. The unregister in
        // onDetach must go through the same LocalBroadcastManager to undo this.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver,new IntentFilter("Market View"));
    }

    @Override
    public void onDetach()
    {
        // Removes the receiver added in onAttach, so broadcasts stop reaching a fragment that is
        // no longer attached.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        super.onDetach();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Marks the app visible while this page is resumed; onPause clears the flag again.
        AppClass.setApplicationVisibility(true);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        AppClass.setApplicationVisibility(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_market_view_real_time, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Because the list outlives the view, rows from an earlier view are dropped before the new
        // adapter adopts it.
        list.clear();
        adapter = new RvMarketViewRealTimeAdapter(list);
        initViews(view);
        initListeners();
        rvRealTime.setLayoutManager(new LinearLayoutManager(context));
        rvRealTime.setAdapter(adapter);
        // Must come after initViews, because getRealTimeView reads swp to show the spinner.
        getRealTimeView();
    }

    @Override
    public void onDestroyView()
    {
        // Its answer would land on dead views; onViewCreated loads again when the view returns.
        if(getRealTimeViewCall !=null && !getRealTimeViewCall.isCancelled()) getRealTimeViewCall.cancel(true);
        super.onDestroyView();
    }

    private void initViews(View view)
    {
        swp = view.findViewById(R.id.swp);
        rvRealTime = view.findViewById(R.id.rvRealTime);
    }

    private void initListeners()
    {
        swp.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh()
    {
        getRealTimeView();
    }

    private void getRealTimeView()
    {
        // Only the newest request should answer, so the older one is cancelled; otherwise a slow
        // earlier reply could overwrite newer rows.
        if(getRealTimeViewCall !=null && !getRealTimeViewCall.isCancelled()) getRealTimeViewCall.cancel(true);
        // A swipe has already turned the spinner on. A first load or a broadcast turns it on here,
        // and each callback below turns it off first thing.
        if(!swp.isRefreshing()) swp.setRefreshing(true);
        // Sends a GET carrying the auth key held in Constants.appData; outcomes come back through
        // the callbacks below.
        getRealTimeViewCall = new AsyncCall(context, Constants.appData.getAuthKey(), false, "", "GET", "", new AsyncCall.AsyncCallHelper()
        {
            @Override
            public void onSuccess(AsyncCall.Response response)
            {
                swp.setRefreshing(false);
                // A null response stops the spinner and changes nothing else.
                if(response !=null)
                {
                    try
                    {
                        JSONObject object = new JSONObject(response.getResponseBody());
                        // Any status other than "1" skips the rows and leaves the list as it was,
                        // though the adapter is still told to redraw below.
                        if(object.getString("status").equals("1"))
                        {
                            JSONArray jsonArray = object.getJSONObject("payload").getJSONArray("real_time_view");
                            int length = jsonArray.length();
                            // The list is cleared only after the body has parsed and the array was
                            // found, so a reply that fails before this point keeps the old rows.
                            list.clear();
                            for(int i=0;i<length;i++)
                            {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                MarketViewRealTimeModel model = new MarketViewRealTimeModel();
                                model.setId(jsonObject.getString("id"));
                                // Html.fromHtml turns the HTML summary into styled text;
                                // String.valueOf keeps its characters and drops the styling, so
                                // the model holds plain text.
                                model.setText(String.valueOf(Html.fromHtml(jsonObject.getString("summary"))));
                                // updated_at holds a date and a time separated by whitespace.
                                // Part 0 goes to getDate and part 1, when present, to getTime.
                                String[] updatedAt = jsonObject.getString("updated_at").split("\\s");
                                model.setDate(Constants.getDate(updatedAt[0]));
                                model.setTime(Constants.getTime(updatedAt.length > 1 ? updatedAt[1] : ""));
                                list.add(model);
                            }
                        }
                        // Posted to the RecyclerView so that the redraw runs on the UI thread once
                        // the rows are in place.
                        rvRealTime.post(() -> adapter.notifyDataSetChanged());
                    } catch(JSONException e)
                    {
                        Log.e(TAG, "onSuccess: "+e.getLocalizedMessage() );
                        e.printStackTrace();
                        // A row that could not be read may leave the list cleared or part filled,
                        // so the view is brought in step with it and the user is told.
                        rvRealTime.post(() -> adapter.notifyDataSetChanged());
                        Toast.makeText(context, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                    }

                }
            }

            // Validation, exception, failure and network-error outcomes are all handled alike:
            // stop the spinner and toast the message carried by the response, leaving the list
            // with its current rows.
            @Override
            public void onValidationError(AsyncCall.Response response)
            {
                swp.setRefreshing(false);
                Toast.makeText(context, response.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onException(AsyncCall.Response response)
            {
                swp.setRefreshing(false);
                Toast.makeText(context, response.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(AsyncCall.Response response)
            {
                swp.setRefreshing(false);
                Toast.makeText(context, response.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNetworkError(AsyncCall.Response response)
            {
                swp.setRefreshing(false);
                Toast.makeText(context, response.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        getRealTimeViewCall.execute(Urls.getRealTimeMarketViewUrl());
    }

    /**
     * A field initialiser, so the receiver exists before onAttach registers it. Every intent it
     * receives triggers a reload, whatever extras the intent carries.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            getRealTimeView();
        }
    };



}
