/*
 * Loads fundamental data documents from the server into a swipe-to-refresh list whose rows open
 * their file links. onViewCreated binds the views and adapter, then getFundamentalData runs an
 * AsyncCall. Its success callback reads rows from payload.fundamental_data, refills the list,
 * switches between the RecyclerView and the no-data layout, and notifies the adapter. Each
 * lifecycle step also writes an error-level log line naming itself. The pending call is cancelled
 * before a new load and when the view is destroyed.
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
import com.dorsalin.eutrend.adapters.RvFundamentalDataAdapter;
import com.dorsalin.eutrend.adapters.RvTechnicalDataAdapter;
import com.dorsalin.eutrend.application.AppClass;
import com.dorsalin.eutrend.apputils.Constants;
import com.dorsalin.eutrend.apputils.Urls;
import com.dorsalin.eutrend.interfaces.Communicator;
import com.dorsalin.eutrend.models.FundamentalDataModel;
import com.dorsalin.eutrend.webServiceHelper.AsyncCall;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for swipes and row clicks. It is passed to RvFundamentalDataAdapter as the click helper,
 * typed as RvTechnicalDataAdapter.OnClickHelper.
 */
public class FundamentalData extends Fragment implements SwipeRefreshLayout.OnRefreshListener, RvTechnicalDataAdapter.OnClickHelper {

    private static final String TAG = "FundamentalData";
    private Context context;
    private Communicator communicator;

    private RecyclerView rvFundamental;
    private SwipeRefreshLayout swp;
    private LinearLayout llNoData;

    /**
     * Rows shown by the adapter. The field is final, so each load refills the same instance the
     * adapter was given.
     */
    private final List<FundamentalDataModel> list = new ArrayList<>();
    private RvFundamentalDataAdapter adapter;
    private AsyncCall getFundamentalDataCall;

    /**
     * The system recreates fragments through a public no-argument constructor; this one only logs.
     */
    public FundamentalData() {
        Log.e(TAG, "FundamentalData: ");
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        // The host must implement Communicator, or this cast throws ClassCastException on attach.
        communicator = (Communicator) context;
        Log.e(TAG, "onAttach: ");
    }

    @Override
    public void onResume() {
        super.onResume();
        AppClass.setApplicationVisibility(true);
        Log.e(TAG, "onResume: ");
    }

    @Override
    public void onPause() {
        Log.e(TAG, "onPause: ");
        // The visibility flag is cleared before super.onPause, the reverse of onResume, which sets
        // it after super.
        AppClass.setApplicationVisibility(false);
        super.onPause();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView: ");
        return inflater.inflate(R.layout.fragment_fundamental_data, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.e(TAG, "onViewCreated: ");
        initViews(view);
        initListeners();
        // Rows from a previous view are dropped, because a fresh adapter is built for each new
        // view.
        list.clear();
        adapter = new RvFundamentalDataAdapter(list, this);
        rvFundamental.setLayoutManager(new LinearLayoutManager(context));
        rvFundamental.setAdapter(adapter);

        // Runs last, since it needs swp and the adapter set up by the lines above.
        getFundamentalData();
    }

    @Override
    public void onDestroyView() {
        // Its answer would land on dead views; onViewCreated loads again when the view returns.
        if (getFundamentalDataCall != null) {
            if (!getFundamentalDataCall.isCancelled()) {
                getFundamentalDataCall.cancel(true);
            }
        }
        super.onDestroyView();
    }

    private void initViews(View view) {
        rvFundamental = view.findViewById(R.id.rvFundamental);
        swp = view.findViewById(R.id.swp);
        llNoData = view.findViewById(R.id.llNoData);
    }

    private void initListeners() {
        swp.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        getFundamentalData();
    }

    private void getFundamentalData() {
        // Cancelling any earlier call keeps getFundamentalDataCall pointing only at the newest
        // request.
        if (getFundamentalDataCall != null) {
            if (!getFundamentalDataCall.isCancelled()) {
                getFundamentalDataCall.cancel(true);
            }
        }

        // A swipe has already shown the spinner; the first load from onViewCreated needs it
        // switched on here.
        if (!swp.isRefreshing()) {
            swp.setRefreshing(true);
        }

        // This is a GET with the auth key from Constants.appData, and every one of the five
        // callbacks stops the spinner.
        getFundamentalDataCall = new AsyncCall(context, Constants.appData.getAuthKey(), false,
                "", "GET", "", new AsyncCall.AsyncCallHelper() {
            @Override
            public void onSuccess(AsyncCall.Response response) {
                // The spinner is stopped before parsing, so it stops even when the body cannot be
                // parsed.
                swp.setRefreshing(false);

                try {
                    JSONObject object = new JSONObject(response.getResponseBody());
                    // Rows sit under payload.fundamental_data. A body without payload throws
                    // before the list is cleared, so the old rows stay. A status other than "1"
                    // also keeps them.
                    if (object.getString("status").equals("1")) {
                        JSONObject payload = object.getJSONObject("payload");

                        JSONArray fundamental_data = payload.getJSONArray("fundamental_data");
                        int total = fundamental_data.length();
                        // The list is cleared only once the array has been read. A failing row
                        // then leaves just the rows before it.
                        list.clear();
                        for (int i = 0; i < total; i++) {
                            JSONObject jsonObject = fundamental_data.getJSONObject(i);
                            FundamentalDataModel model = new FundamentalDataModel();
                            model.setId(jsonObject.getString("id"));
                            // The summary markup is rendered by Html.fromHtml and reduced to its
                            // plain characters by String.valueOf.
                            model.setDesc(String.valueOf(Html.fromHtml(jsonObject.getString("summary"))));
                            // file_type and file are stored as raw strings; file is the link that
                            // onItemClicked opens.
                            model.setType(jsonObject.getString("file_type"));
                            model.setUrl(jsonObject.getString("file"));
                            // Date and time are stored as the raw substrings of updated_at on
                            // either side of the first whitespace, the time empty when there is
                            // none. They are not passed through Constants.getDate or getTime.
                            String[] updatedAt = jsonObject.getString("updated_at").split("\\s");
                            model.setDate(updatedAt[0]);
                            model.setTime(updatedAt.length > 1 ? updatedAt[1] : "");
                            list.add(model);
                        }
                    }

                    // An empty list swaps the RecyclerView for the no-data layout.
                    if (list.size() > 0){
                        llNoData.setVisibility(View.GONE);
                        rvFundamental.setVisibility(View.VISIBLE);
                    } else {
                        llNoData.setVisibility(View.VISIBLE);
                        rvFundamental.setVisibility(View.GONE);
                    }

                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(TAG, "onSuccess: JE: " + e.getLocalizedMessage());
                    // A row that could not be read may leave the list cleared or part filled, so
                    // the view is brought in step with it and the user is told.
                    if (list.size() > 0){
                        llNoData.setVisibility(View.GONE);
                        rvFundamental.setVisibility(View.VISIBLE);
                    } else {
                        llNoData.setVisibility(View.VISIBLE);
                        rvFundamental.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                    Toast.makeText(context, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onValidationError(AsyncCall.Response response) {
                // The error outcomes keep the current rows and views and show the response's error
                // message.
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
        getFundamentalDataCall.execute(Urls.getFundamentalDataUrl());
    }

    @Override
    public void onItemClicked(int position) {
        // Valid positions open the row's file link without checking for an empty string. Position
        // -1 gets the no-link toast instead.
        if (position > RecyclerView.NO_POSITION) {
            Constants.openExternal(context, list.get(position).getUrl());
        } else {
            Toast.makeText(context, "No link available", Toast.LENGTH_SHORT).show();
        }
    }
}
