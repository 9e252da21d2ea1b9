/*
 * Fetches the declared results and shows them in a RecyclerView, switching to a no-data panel when
 * there are none. onViewCreated binds the adapter to the shared `list` and starts the fetch, and
 * swipe-to-refresh calls the same method. The success callback clears and refills `list` in place,
 * turning each HTML summary into text and splitting the date field into a date and a time before
 * it chooses between the list and the no-data panel. Before a new request starts, and when the
 * view is destroyed, any request still running is cancelled.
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
import com.dorsalin.eutrend.adapters.RvResultDeclaredAdapter;
import com.dorsalin.eutrend.application.AppClass;
import com.dorsalin.eutrend.apputils.Constants;
import com.dorsalin.eutrend.apputils.Urls;
import com.dorsalin.eutrend.interfaces.Communicator;
import com.dorsalin.eutrend.models.ResultDeclaredModel;
import com.dorsalin.eutrend.webServiceHelper.AsyncCall;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultDeclared extends Fragment implements SwipeRefreshLayout.OnRefreshListener
{
    private static final String TAG = "ResultDeclared";
    private Communicator communicator;
    private Context context;
    private RvResultDeclaredAdapter adapter;
    private RecyclerView rvResultDeclared;
    private TextView tvDate, tvTime;
    private LinearLayout llNoData;
    private AsyncCall getResultDeclaredCall;
    /**
     * Final and handed to the adapter once, so it is cleared and refilled in place for the adapter
     * to see the changes.
     */
    private final List<ResultDeclaredModel> list = new ArrayList<>();
    private SwipeRefreshLayout swp;

    @Override
    public void onAttach(@NonNull Context context)
    {
        super.onAttach(context);
        this.context = context;
        // The cast throws ClassCastException if the host context does not implement Communicator.
        this.communicator = (Communicator) context;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        AppClass.setApplicationVisibility(true);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        AppClass.setApplicationVisibility(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_result_declared, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        initListeners();
        // If the view is recreated, it starts empty until the new fetch finishes.
        list.clear();
        adapter = new RvResultDeclaredAdapter(list);
        rvResultDeclared.setLayoutManager(new LinearLayoutManager(context));
        rvResultDeclared.setAdapter(adapter);
        getResultDeclared();
    }

    @Override
    public void onDestroyView()
    {
        // An answer that comes after the view has gone would update dead views.
        if(getResultDeclaredCall != null && !getResultDeclaredCall.isCancelled())
            getResultDeclaredCall.cancel(true);
        super.onDestroyView();
    }

    private void getResultDeclared()
    {
        // Cancelling the previous call keeps two responses from both refilling `list`.
        if(getResultDeclaredCall != null && !getResultDeclaredCall.isCancelled())
            getResultDeclaredCall.cancel(true);

        // A swipe has already started the spinner, and the first load has not.
        if(!swp.isRefreshing())
            swp.setRefreshing(true);

        getResultDeclaredCall = new AsyncCall(context, Constants.appData.getAuthKey(), false, "", "GET", "", new AsyncCall.AsyncCallHelper()
        {
            @Override
            public void onSuccess(AsyncCall.Response response)
            {
                swp.setRefreshing(false);
                try
                {
                    JSONObject rootJSONObject = new JSONObject(response.getResponseBody());
                    // The status is read as a string, and getString turns a numeric 1 into "1", so
                    // either form passes. Any other status leaves `list` uncleared, and the
                    // visibility check below runs on the old entries.
                    if (rootJSONObject.getString("status").equals("1"))
                    {
                        JSONObject payloadJSONObject = rootJSONObject.getJSONObject("payload");
                        JSONArray resultDeclaredJSONArray = payloadJSONObject.getJSONArray("result_declared");
                        int length = resultDeclaredJSONArray.length();
                        // Cleared before the refill, so a refresh replaces the old rows instead of
                        // appending to them.
                        list.clear();
                        for (int i = 0; i < length; i++)
                        {
                            JSONObject obj = resultDeclaredJSONArray.getJSONObject(i);
                            ResultDeclaredModel descModel = new ResultDeclaredModel();
                            descModel.setId(obj.getString("id"));
                            // Html.fromHtml parses the summary's markup, and String.valueOf keeps
                            // only its plain text.
                            descModel.setText(String.valueOf(Html.fromHtml(obj.getString("summary"))));
                            // Expects "date" to hold a date and a time separated by whitespace:
                            // index 0 is the date and index 1 is the time. A value with no
                            // whitespace has no index 1 and leaves the time empty.
                            String[] date = obj.getString("date").split("\\s");
                            descModel.setDate(Constants.getDate(date[0]));
                            descModel.setTime(Constants.getTime(date.length > 1 ? date[1] : ""));
                            list.add(descModel);
                        }
                    }

                    // The no-data panel and the list are shown in turn, so exactly one of them is
                    // visible after each parse.
                    if(list.size() > 0)
                    {
                        llNoData.setVisibility(View.GONE);
                        rvResultDeclared.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        llNoData.setVisibility(View.VISIBLE);
                        rvResultDeclared.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    Log.e(TAG, "onSuccess: JE: " + e.getLocalizedMessage());
                    // The list may be cleared or part-filled by now: the view follows it, and the
                    // user is told.
                    llNoData.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
                    rvResultDeclared.setVisibility(list.size() > 0 ? View.VISIBLE : View.GONE);
                    adapter.notifyDataSetChanged();
                    Toast.makeText(context, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onValidationError(AsyncCall.Response response)
            {
                // Each error callback stops the spinner and shows the response's message, leaving
                // `list` and the visibility as they were.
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
        // The request runs asynchronously, and the result arrives in one of the callbacks above.
        getResultDeclaredCall.execute(Urls.getResultDeclaredUrl());
    }

    private void initViews(View view)
    {
        rvResultDeclared = view.findViewById(R.id.rvResultDeclared);
        swp = view.findViewById(R.id.swp);
        tvDate = view.findViewById(R.id.date);
        tvTime = view.findViewById(R.id.time);
        llNoData = view.findViewById(R.id.llNoData);
    }

    private void initListeners()
    {
        swp.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh()
    {
        // A swipe has already shown the spinner, so getResultDeclared only starts the request.
        getResultDeclared();
    }
}
