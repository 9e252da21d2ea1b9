/*
 * Shows mutual fund entries in a pull-to-refresh list with a no-data placeholder, and opens an
 * entry's report link when its button is pressed. onViewCreated builds the adapter over the
 * fragment's list, passing this fragment to receive button clicks, then starts getMutualFund. A
 * swipe runs the load again. Each load cancels the previous request, refills the list from the
 * reply's mutual_fund array and shows either the list or the placeholder according to the list's
 * size. No broadcast receiver is registered here, so only view creation and swipes reload it.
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorsalin.eutrend.R;
import com.dorsalin.eutrend.adapters.RvMutualFundAdapter;
import com.dorsalin.eutrend.application.AppClass;
import com.dorsalin.eutrend.apputils.Constants;
import com.dorsalin.eutrend.apputils.Urls;
import com.dorsalin.eutrend.interfaces.Communicator;
import com.dorsalin.eutrend.models.MutualFundModel;
import com.dorsalin.eutrend.webServiceHelper.AsyncCall;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MutualFund extends Fragment implements SwipeRefreshLayout.OnRefreshListener, RvMutualFundAdapter.OnClickHelper
{

    private static final String TAG = "MutualFund";
    private Context context;
    private Communicator communicator;
    private SwipeRefreshLayout swp;
    private RecyclerView rvMutualFund;
    private AsyncCall getMutualFundCall;
    /**
     * Outlives the view. onButtonClicked indexes into it by the adapter's position, so its rows
     * must match what the adapter is showing.
     */
    private final List<MutualFundModel> list = new ArrayList<>();
    private RvMutualFundAdapter adapter;
    private LinearLayout llNoData;

    @Override
    public void onAttach(@NonNull Context context)
    {
        super.onAttach(context);
        this.context = context;
        communicator = (Communicator) context;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Marks the app visible while this page is resumed; onPause clears the flag.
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
        return inflater.inflate(R.layout.fragment_mutual_fund, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        initListeners();
        // Rows from an earlier view are dropped before the new adapter adopts the list; passing
        // this makes button taps arrive in onButtonClicked.
        list.clear();
        adapter = new RvMutualFundAdapter(list,this);
        rvMutualFund.setLayoutManager(new LinearLayoutManager(context));
        rvMutualFund.setAdapter(adapter);
        // Needs initViews first, because getMutualFund reads swp.
        getMutualFund();
    }

    @Override
    public void onDestroyView()
    {
        // An answer after the page's view has gone would fill dead views; onViewCreated reloads.
        if (getMutualFundCall != null && !getMutualFundCall.isCancelled()) getMutualFundCall.cancel(true);
        super.onDestroyView();
    }

    private void getMutualFund()
    {
        // Cancels any earlier request, so only the newest reply fills the list.
        if (getMutualFundCall != null && !getMutualFundCall.isCancelled())
            getMutualFundCall.cancel(true);

        // A swipe has already shown the spinner; other loads show it here, and every callback
        // below hides it.
        if (!swp.isRefreshing()) swp.setRefreshing(true);
        getMutualFundCall = new AsyncCall(context, Constants.appData.getAuthKey(), false, "", "GET", "", new AsyncCall.AsyncCallHelper()
        {
            @Override
            public void onSuccess(AsyncCall.Response response)
            {
                swp.setRefreshing(false);
                try
                {
                    JSONObject object = new JSONObject(response.getResponseBody());
                    // With any status other than "1" the list is left untouched, and the code
                    // below still sets visibility and redraws from those old rows.
                    if (object.getString("status").equals("1"))
                    {
                        // This array sits at the top level of the reply, not under a payload
                        // object as on the market view pages.
                        JSONArray jsonArray = object.getJSONArray("mutual_fund");
                        int length = jsonArray.length();
                        list.clear();
                        for(int i=0;i<length;i++)
                        {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            MutualFundModel model = new MutualFundModel();
                            model.setId(jsonObject.getString("id"));
                            // HTML in the summary is rendered and then reduced to its plain
                            // characters.
                            model.setText(String.valueOf(Html.fromHtml(jsonObject.getString("summary"))));
                            // updated_at is split on whitespace: index 0 is the date and index 1,
                            // if present, the time.
                            String[] updatedAt = jsonObject.getString("updated_at").split("\\s");
                            model.setDate(Constants.getDate(updatedAt[0]));
                            model.setTime(Constants.getTime(updatedAt.length > 1 ? updatedAt[1] : ""));
                            // An empty report is kept as is; onButtonClicked then shows a toast
                            // instead of opening anything.
                            model.setReportUrl(jsonObject.getString("report"));
                            list.add(model);
                        }
                    }
                    // A non-empty list shows the RecyclerView and hides the placeholder, and an
                    // empty one does the reverse. For example, a reply with an empty array clears
                    // the list and leaves only the placeholder visible.
                    if(list.size()>0)
                    {
                        llNoData.setVisibility(View.GONE);
                        rvMutualFund.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        llNoData.setVisibility(View.VISIBLE);
                        rvMutualFund.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e)
                {
                    e.printStackTrace();
                    Log.e(TAG, "onSuccess: JE: "+e.getLocalizedMessage() );
                    // A row missing a field leaves the list cleared or half-filled: redraw it as it
                    // stands and tell the user.
                    if(list.size()>0)
                    {
                        llNoData.setVisibility(View.GONE);
                        rvMutualFund.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        llNoData.setVisibility(View.VISIBLE);
                        rvMutualFund.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                    Toast.makeText(context, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                }

            }

            // Every error outcome stops the spinner and toasts the response's message; the list
            // and its visibility stay as they were.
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
        getMutualFundCall.execute(Urls.getMutualFundUrl());
    }

    private void initViews(View view)
    {
        swp = view.findViewById(R.id.swp);
        rvMutualFund = view.findViewById(R.id.rvMutualFund);
        llNoData = view.findViewById(R.id.llNoData);
    }

    private void initListeners()
    {
        swp.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh()
    {
        getMutualFund();
    }

    @Override
    public void onButtonClicked(int position)
    {
        // RecyclerView.NO_POSITION is -1, so positions from 0 up are handled and -1 is ignored.
        if(position>RecyclerView.NO_POSITION)
        {
            // Only a non-empty report URL is handed to Constants.openExternal with the attached
            // context.
            if(!list.get(position).getReportUrl().equals("")) Constants.openExternal(context,list.get(position).getReportUrl());
            else Toast.makeText(context, "No link available", Toast.LENGTH_SHORT).show();
        }
    }
}
