/*
 * Shows beginning-of-day index figures and a list of securities in a trading ban, loaded by a GET
 * that carries the stored auth key. onViewCreated clears both lists, builds their adapters and
 * starts the first load, and pull-to-refresh calls the same getBODData. The reply's payload
 * supplies a date-time string for the date, time and ban-title views, a bod_data array turned into
 * BODModel rows, and a securities_in_ban_period array of names. Both lists are final fields
 * refilled in place, after which their adapters are notified. The host context must implement
 * Communicator.
 */
package com.dorsalin.eutrend.fragments;

import android.content.Context;
import android.os.Bundle;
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
import com.dorsalin.eutrend.adapters.RvBODAdapter;
import com.dorsalin.eutrend.adapters.RvBannedAdapter;
import com.dorsalin.eutrend.application.AppClass;
import com.dorsalin.eutrend.apputils.Constants;
import com.dorsalin.eutrend.apputils.Urls;
import com.dorsalin.eutrend.interfaces.Communicator;
import com.dorsalin.eutrend.models.BODModel;
import com.dorsalin.eutrend.webServiceHelper.AsyncCall;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class BODData extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "BODData";
    private RecyclerView rvBOD, rvBanned;
    private RvBODAdapter rvBODAdapter;
    private RvBannedAdapter rvBannedAdapter;
    /**
     * Kept final and refilled in place. The adapter is built over this list and learns of changes
     * only through notifyDataSetChanged.
     */
    private final List<BODModel> bodModelList = new ArrayList<>();
    private final List<String> bannedList = new ArrayList<>();
    private SwipeRefreshLayout swp;
    private TextView tvDate, tvTime, tvBannedListTitle;
    private LinearLayout llNoData;
    private Communicator communicator;
    private Context context;

    /**
     * The single load in flight; a new load cancels it, and so does onDestroyView.
     */
    private AsyncCall getBODDataCall;

    @Override
    public void onResume() {
        super.onResume();
        AppClass.setApplicationVisibility(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppClass.setApplicationVisibility(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        communicator = (Communicator) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The header, action bar type 1, bottom navigation and drawer state are set before
        // inflating, every time the view is created.
        communicator.setHeaderText("BOD Data");
        communicator.showActionBar(true);
        communicator.setActionBarType(1);
        communicator.showHeaderDesc(false);
        communicator.showBottomNav(true);
        communicator.setDrawerEnabled(false);
        // A shared static records the name of the screen now showing.
        Constants.CURRENTFRAG = "BOD Data";
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_boddata, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        initListeners();
        // The list fields outlive the view. When the view is rebuilt, for example on a return from
        // the back stack, they would still hold the old rows, so they are emptied before new
        // adapters are made.
        bodModelList.clear();
        bannedList.clear();
        rvBOD.setLayoutManager(new LinearLayoutManager(context));
        rvBODAdapter = new RvBODAdapter(bodModelList);
        rvBOD.setAdapter(rvBODAdapter);
        rvBanned.setLayoutManager(new LinearLayoutManager(context));
        rvBannedAdapter = new RvBannedAdapter(bannedList);
        rvBanned.setAdapter(rvBannedAdapter);
        getBODData();
    }

    @Override
    public void onDestroyView() {
        // Its answer would land on dead views; onViewCreated loads again when the view returns.
        if (getBODDataCall != null && !getBODDataCall.isCancelled()) {
            getBODDataCall.cancel(true);
        }
        super.onDestroyView();
    }

    private void initViews(View view) {
        rvBOD = view.findViewById(R.id.rvBOD);
        rvBanned = view.findViewById(R.id.rvBanned);
        swp = view.findViewById(R.id.swp);
        tvDate = view.findViewById(R.id.date);
        tvTime = view.findViewById(R.id.time);
        tvBannedListTitle = view.findViewById(R.id.tvBannedListTitle);
        llNoData = view.findViewById(R.id.llNoData);
    }

    private void initListeners() {
        swp.setOnRefreshListener(this);
    }

    private void getBODData() {
        if (getBODDataCall != null && !getBODDataCall.isCancelled()) {
            getBODDataCall.cancel(true);
        }
        // A load started from code shows the spinner too. On a pull the spinner is already
        // running, so it is not set again.
        if (!swp.isRefreshing()) {
            swp.setRefreshing(true);
        }
        getBODDataCall = new AsyncCall(context, Constants.appData.getAuthKey(), false,
                "", "GET", "", new AsyncCall.AsyncCallHelper() {

            @Override
            public void onSuccess(AsyncCall.Response response) {
                // The spinner is stopped before parsing, so it stops even when parsing throws.
                swp.setRefreshing(false);
                try {
                    JSONObject jo = new JSONObject(response.getResponseBody());
                    // A status other than "1" leaves both lists as they were, and the visibility
                    // check below then runs on the old rows.
                    if (jo.getString("status").equals("1")) {
                        JSONObject payload = jo.getJSONObject("payload");
                        // "date" is expected as a date and a time separated by whitespace. Part
                        // [0] feeds the date views and the banned-list title, and part [1] feeds
                        // the time. A value without a time part leaves the time empty.
                        String[] date = payload.getString("date").split("\\s");
                        tvDate.setText(Constants.getDate(date[0]));
                        tvTime.setText(Constants.getTime(date.length > 1 ? date[1] : ""));
                        tvBannedListTitle.setText(String.format(
                                "Securities in Ban for Trade Date %s",
                                Constants.getDate(date[0])));

                        JSONArray daBOD = payload.getJSONArray("bod_data");
                        int bodLength = daBOD.length();
                        bodModelList.clear();
                        for (int i = 0; i < bodLength; i++) {
                            JSONObject jsonObject = daBOD.getJSONObject(i);
                            BODModel model = new BODModel();
                            model.setTitle(jsonObject.getString("index"));
                            model.setClosingPrice(jsonObject.getString("closing_price"));
                            // Wraps the value in brackets with a literal percent sign from "%%":
                            // "1.25" becomes "(1.25%)". Locale.ENGLISH keeps the formatting
                            // independent of the device locale.
                            model.setPercentageChange(String.format(Locale.
                                            ENGLISH, "(%s%%)",
                                    jsonObject.getString("percentage_change")));
                            model.setChange(jsonObject.getString("change"));
                            bodModelList.add(model);
                        }

                        JSONArray daBanned = payload.getJSONArray("securities_in_ban_period");
                        int bannedLength = daBanned.length();
                        bannedList.clear();
                        for (int i = 0; i < bannedLength; i++) {
                            JSONObject jsonObject = daBanned.getJSONObject(i);
                            // Only the "name" field of each banned entry is kept.
                            bannedList.add(jsonObject.getString("name"));
                        }
                    }
                    // The no-data panel depends on the index list alone. An empty banned list
                    // never shows it, and rvBanned's visibility is never changed here.
                    if (bodModelList.size() > 0) {
                        llNoData.setVisibility(View.GONE);
                        rvBOD.setVisibility(View.VISIBLE);
                    } else {
                        llNoData.setVisibility(View.VISIBLE);
                        rvBOD.setVisibility(View.GONE);
                    }
                    rvBODAdapter.notifyDataSetChanged();
                    rvBannedAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(TAG, "onSuccess: JE: " + e.getLocalizedMessage());
                    // A row that could not be read may leave a list cleared or part filled, so
                    // the views are brought in step with them and the user is told.
                    if (bodModelList.size() > 0) {
                        llNoData.setVisibility(View.GONE);
                        rvBOD.setVisibility(View.VISIBLE);
                    } else {
                        llNoData.setVisibility(View.VISIBLE);
                        rvBOD.setVisibility(View.GONE);
                    }
                    rvBODAdapter.notifyDataSetChanged();
                    rvBannedAdapter.notifyDataSetChanged();
                    Toast.makeText(context, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onValidationError(AsyncCall.Response response) {
                swp.setRefreshing(false);
                // The four failure callbacks stop the spinner and show the response's own error
                // message, leaving whatever the lists held.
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
        getBODDataCall.execute(Urls.getBodDataUrl());
    }

    @Override
    public void onRefresh() {
        // A pull re-runs the full load, which cancels any load still held.
        getBODData();
    }
}
