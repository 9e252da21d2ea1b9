/*
 * Shows a derivatives screen: a list of index rows, weekly and monthly key/value tables, two
 * "highest OI" summary lines and four tiles that open linked files. Each time the view is created
 * the lists are emptied and bound to their RecyclerView adapters, then one GET request is started.
 * Pull-to-refresh starts the same request again. The success callback refills the lists that were
 * handed to the adapters and then notifies the adapters. Starting a new request, or destroying the
 * view, cancels the request in flight.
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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorsalin.eutrend.R;
import com.dorsalin.eutrend.adapters.RvDerivativeDataAdapter;
import com.dorsalin.eutrend.adapters.RvMonthlyTableAdapter;
import com.dorsalin.eutrend.adapters.RvWeeklyTableAdapter;
import com.dorsalin.eutrend.application.AppClass;
import com.dorsalin.eutrend.apputils.Constants;
import com.dorsalin.eutrend.apputils.Urls;
import com.dorsalin.eutrend.interfaces.Communicator;
import com.dorsalin.eutrend.models.DerivativeDataModel;
import com.dorsalin.eutrend.models.MonthlyTableModel;
import com.dorsalin.eutrend.models.WeeklyTableModel;
import com.dorsalin.eutrend.webServiceHelper.AsyncCall;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own swipe-refresh listener and click listener, so one onRefresh serves the refresh
 * gesture and one onClick serves all four tiles.
 */
public class DerivativesData extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener{

    private static final String TAG = "DerivativesData";
    /**
     * Host activity, kept from onAttach and used for layout managers, toasts, the request and
     * opening files.
     */
    private Context context;
    private Communicator communicator;

    // Views
    private TextView tvDate, tvTime, tvRiseWithRise, tvRiseWithDown, tvDownWithRise, tvDownWithDown, tvWeeklyHighest, tvMonthlyHighest;
    private RecyclerView rvDerivativeData, rvWeeklyOptions, rvMonthlyOptions;
    private RvDerivativeDataAdapter rvDerivativeDataAdapter;
    private RvWeeklyTableAdapter weeklyTableAdapter;
    private RvMonthlyTableAdapter monthlyTableAdapter;
    private SwipeRefreshLayout swp;
    /**
     * The request in flight, if any, kept so that a newer request or onDestroyView can cancel it.
     */
    private AsyncCall getDerivativeDataCall;
    /**
     * Shown in place of the index list when that list is empty after a load.
     */
    private LinearLayout llNoData;

    // List for data
    private final List<DerivativeDataModel> derivativesDataList = new ArrayList<>();
    /**
     * These final lists are refilled in place by the success callback; the three table lists are
     * the ones given to the adapters in onViewCreated.
     */
    private final List<WeeklyTableModel> weeklyTableList = new ArrayList<>();
    private final List<MonthlyTableModel> monthlyTableList = new ArrayList<>();
    /**
     * Raw "key" strings of the highest-OI entries; only the first two are read, and each is split
     * on whitespace into the two parts shown in the summary line.
     */
    private final List<String> weeklyHighestList = new ArrayList<>();
    private final List<String> monthlyHighestList = new ArrayList<>();
    /**
     * Filled only by a successful response and never cleared on view creation. onClick opens
     * indices 0 to 3, and a tile whose entry is missing has no link.
     */
    private final List<String> derivativesFileList = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The host must implement Communicator, otherwise this cast throws ClassCastException when
        // the fragment attaches.
        communicator = (Communicator) context;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the application visibility flag while this screen is resumed; onPause clears it.
        AppClass.setApplicationVisibility(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppClass.setApplicationVisibility(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        derivativesDataList.clear();
        weeklyTableList.clear();
        return inflater.inflate(R.layout.fragment_derivatives_data, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        initListeners();
        // With the lists emptied, a recreated view starts blank until the new response arrives
        // instead of showing the last answer, while derivativesFileList keeps the last known links
        // for the tiles.
        derivativesDataList.clear();
        monthlyTableList.clear();
        monthlyHighestList.clear();
        weeklyTableList.clear();
        weeklyHighestList.clear();

        // The adapters have to exist before the request starts, because every success path calls
        // notifyDataSetChanged on all three.
        rvDerivativeDataAdapter = new RvDerivativeDataAdapter(derivativesDataList);
        rvDerivativeData.setLayoutManager(new LinearLayoutManager(context));
        rvDerivativeData.setAdapter(rvDerivativeDataAdapter);
        weeklyTableAdapter = new RvWeeklyTableAdapter(weeklyTableList);
        rvWeeklyOptions.setLayoutManager(new LinearLayoutManager(context));
        rvWeeklyOptions.setAdapter(weeklyTableAdapter);
        monthlyTableAdapter = new RvMonthlyTableAdapter(monthlyTableList);
        rvMonthlyOptions.setLayoutManager(new LinearLayoutManager(context));
        rvMonthlyOptions.setAdapter(monthlyTableAdapter);
        getDerivativeData();
    }

    @Override
    public void onDestroyView() {
        // Its answer would land on dead views; onViewCreated loads again when the view returns.
        if (getDerivativeDataCall != null && !getDerivativeDataCall.isCancelled()) {
            getDerivativeDataCall.cancel(true);
        }
        super.onDestroyView();
    }

    // Function to get derivative data from server
    private void getDerivativeData() {
        // Cancels any earlier request so that repeated pulls do not leave two requests running
        // side by side.
        if (getDerivativeDataCall != null && !getDerivativeDataCall.isCancelled()) {
            getDerivativeDataCall.cancel(true);
        }
        // After a swipe the spinner is already showing; on the first load it is switched on here,
        // and every callback switches it off.
        if (!swp.isRefreshing()) {
            swp.setRefreshing(true);
        }
        getDerivativeDataCall = new AsyncCall(
                context, Constants.appData.getAuthKey(), false, "","GET", "",
                new AsyncCall.AsyncCallHelper() {
                    @Override
                    public void onSuccess(AsyncCall.Response response) {
                        // The spinner is stopped before parsing, so it also stops when parsing
                        // fails.
                        swp.setRefreshing(false);
                        try {
                            JSONObject json = new JSONObject(response.getResponseBody());
                            // Only status "1" changes the lists and texts. Any other status leaves
                            // them as they were and falls through to the visibility update below,
                            // so a first load with another status shows the no-data panel.
                            if (json.getString("status").equals("1")) {
                                JSONObject payloadObj = json.getJSONObject("payload");
                                // "date" is "<day> <time>" separated by whitespace. Without a
                                // second part the time is left empty.
                                String[] date = payloadObj.getString("date").split("\\s");
                                tvDate.setText(Constants.getDate(date[0]));
                                tvTime.setText(Constants.getTime(date.length > 1 ? date[1] : ""));

                                JSONArray derivativeDataArray = payloadObj.getJSONArray("derivatives_data");
                                int dataCount = derivativeDataArray.length();
                                DerivativeDataModel dataModel;
                                // Each list is cleared just before its own array is read. A
                                // JSONException partway therefore leaves earlier sections
                                // replaced, the failing one part filled, and later ones untouched.
                                derivativesDataList.clear();
                                for (int i = 0; i < dataCount; i++) {
                                    JSONObject dataObj = derivativeDataArray.getJSONObject(i);
                                    dataModel = new DerivativeDataModel();
                                    dataModel.setId(dataObj.getString("id"));
                                    dataModel.setTitle(dataObj.getString("index"));
                                    dataModel.setClosingPrice(dataObj.getString("closing_price"));
                                    dataModel.setChange(dataObj.getString("change"));
                                    // "NA" passes through unchanged; any other value is parsed and
                                    // rounded to two decimals in an English locale, so the
                                    // separator is a dot, e.g. "1.5" becomes "1.50" and "-0.456"
                                    // becomes "-0.46".
                                    if (!dataObj.getString("percent_change").equals("NA")) {
                                        dataModel.setPercentChange(String.format(Locale.ENGLISH, "%.02f", Float.parseFloat(dataObj.getString("percent_change"))));
                                    } else {
                                        dataModel.setPercentChange(dataObj.getString("percent_change"));
                                    }
                                    derivativesDataList.add(dataModel);
                                }

                                JSONArray weeklyTableArray = payloadObj.getJSONArray("weekly_table");
                                dataCount = weeklyTableArray.length();
                                WeeklyTableModel weeklyTableModel;
                                weeklyTableList.clear();
                                for (int i = 0; i < dataCount; i++) {
                                    JSONObject dataObj = weeklyTableArray.getJSONObject(i);
                                    weeklyTableModel = new WeeklyTableModel();
                                    weeklyTableModel.setKey(dataObj.getString("key"));
                                    weeklyTableModel.setValue(dataObj.getString("value"));
                                    weeklyTableList.add(weeklyTableModel);
                                }

                                JSONArray weeklyHighestArray = payloadObj.getJSONArray("weekly_highest");
                                dataCount = weeklyHighestArray.length();
                                weeklyHighestList.clear();
                                for (int i = 0; i < dataCount; i++) {
                                    JSONObject dataObj = weeklyHighestArray.getJSONObject(i);
                                    // Only the "key" field of each entry is kept.
                                    weeklyHighestList.add(dataObj.getString("key"));
                                }
                                // Uses only the first two entries, each split on whitespace. The
                                // first part goes outside the brackets and the second inside, so
                                // "A B" and "C D" give "Weekly highest OI at A(B) and C(D)".
                                tvWeeklyHighest.setText(String.format("Weekly highest OI at %s(%s) and %s(%s)", weeklyHighestList.get(0).split("\\s")[0], weeklyHighestList.get(0).split("\\s")[1], weeklyHighestList.get(1).split("\\s")[0], weeklyHighestList.get(1).split("\\s")[1]));

                                JSONArray monthlyTableArray = payloadObj.getJSONArray("monthly_table");
                                dataCount = monthlyTableArray.length();
                                MonthlyTableModel monthlyTableModel;
                                monthlyTableList.clear();
                                for (int i = 0; i < dataCount; i++) {
                                    JSONObject dataObj = monthlyTableArray.getJSONObject(i);
                                    monthlyTableModel = new MonthlyTableModel();
                                    monthlyTableModel.setKey(dataObj.getString("key"));
                                    monthlyTableModel.setValue(dataObj.getString("value"));
                                    monthlyTableList.add(monthlyTableModel);
                                }

                                JSONArray monthlyHighestArray = payloadObj.getJSONArray("monthly_highest");
                                dataCount = monthlyHighestArray.length();
                                monthlyHighestList.clear();
                                for (int i = 0; i < dataCount; i++) {
                                    JSONObject dataObj = monthlyHighestArray.getJSONObject(i);
                                    monthlyHighestList.add(dataObj.getString("key"));
                                }
                                // Built the same way as the weekly line, from the first two
                                // monthly entries.
                                tvMonthlyHighest.setText(String.format("Monthly highest OI at %s(%s) and %s(%s)", monthlyHighestList.get(0).split("\\s")[0], monthlyHighestList.get(0).split("\\s")[1], monthlyHighestList.get(1).split("\\s")[0], monthlyHighestList.get(1).split("\\s")[1]));

                                JSONArray derivativesFileArray = payloadObj.getJSONArray("derivatives_file");
                                dataCount = derivativesFileArray.length();
                                // The links are replaced only here, so the tiles keep the last
                                // successfully loaded links across failed refreshes.
                                derivativesFileList.clear();
                                for (int i = 0; i < dataCount; i++) {
                                    JSONObject dataObj = derivativesFileArray.getJSONObject(i);
                                    derivativesFileList.add(dataObj.getString("file"));
                                }
                            }
                            // The no-data panel depends only on the index list; the weekly and
                            // monthly tables stay visible whatever their size.
                            if (derivativesDataList.size() > 0) {
                                llNoData.setVisibility(View.GONE);
                                rvDerivativeData.setVisibility(View.VISIBLE);
                            } else {
                                llNoData.setVisibility(View.VISIBLE);
                                rvDerivativeData.setVisibility(View.GONE);
                            }
                            // Whole-list notifications are used because each list may have been
                            // emptied and refilled with a different length.
                            rvDerivativeDataAdapter.notifyDataSetChanged();
                            weeklyTableAdapter.notifyDataSetChanged();
                            monthlyTableAdapter.notifyDataSetChanged();
                        } catch (JSONException je) {
                            je.printStackTrace();
                            Log.e(TAG, "onSuccess: JE: " + je.getLocalizedMessage());
                            // A row that could not be read may leave a list cleared or part
                            // filled, so the views are brought in step with them and the user is
                            // told.
                            if (derivativesDataList.size() > 0) {
                                llNoData.setVisibility(View.GONE);
                                rvDerivativeData.setVisibility(View.VISIBLE);
                            } else {
                                llNoData.setVisibility(View.VISIBLE);
                                rvDerivativeData.setVisibility(View.GONE);
                            }
                            rvDerivativeDataAdapter.notifyDataSetChanged();
                            weeklyTableAdapter.notifyDataSetChanged();
                            monthlyTableAdapter.notifyDataSetChanged();
                            Toast.makeText(context, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onValidationError(AsyncCall.Response response) {
                        swp.setRefreshing(false);
                        // The four error callbacks share one pattern: stop the spinner and toast
                        // the message carried by the response. The lists and texts from the last
                        // load stay on screen.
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
        // Runs the request against the derivatives URL; its outcome arrives in one of the
        // callbacks above.
        getDerivativeDataCall.execute(Urls.getDerivativesDataUrl());
    }

    /**
     * Has to run before initListeners and getDerivativeData, which use the swipe layout and the
     * tiles found here.
     */
    private void initViews(View view) {
        tvDate = view.findViewById(R.id.date);
        tvTime = view.findViewById(R.id.time);
        rvDerivativeData = view.findViewById(R.id.rvDerivative);
        rvWeeklyOptions = view.findViewById(R.id.rvWeekly);
        rvMonthlyOptions = view.findViewById(R.id.rvMonthly);
        tvWeeklyHighest = view.findViewById(R.id.tvWeeklyHighest);
        tvMonthlyHighest = view.findViewById(R.id.tvMonthlyHighest);
        tvRiseWithRise = view.findViewById(R.id.riseWithRise);
        tvRiseWithDown = view.findViewById(R.id.riseWithDown);
        tvDownWithRise = view.findViewById(R.id.downWithRise);
        tvDownWithDown = view.findViewById(R.id.downWithDown);
        swp = view.findViewById(R.id.swp);
        llNoData = view.findViewById(R.id.llNoData);
    }

    private void initListeners() {
        swp.setOnRefreshListener(this);
        tvRiseWithRise.setOnClickListener(this);
        tvRiseWithDown.setOnClickListener(this);
        tvDownWithRise.setOnClickListener(this);
        tvDownWithDown.setOnClickListener(this);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads everything through the same path as the first load, including
        // cancelling a request still in flight.
        getDerivativeData();
    }

    @Override
    public void onClick(View v) {
        // Each tile maps to a fixed index: riseWithRise 0, riseWithDown 1, downWithRise 2,
        // downWithDown 3. A tile whose file has not arrived (before the first load, after a failed
        // one, or with fewer files sent) passes "NA", which openExternal answers with its
        // "No link available" toast.
        switch (v.getId()) {
            case R.id.riseWithRise:
                Constants.openExternal(context, derivativesFileList.size() > 0 ? derivativesFileList.get(0) : "NA");
                break;
            case R.id.riseWithDown:
                Constants.openExternal(context, derivativesFileList.size() > 1 ? derivativesFileList.get(1) : "NA");
                break;
            case R.id.downWithRise:
                Constants.openExternal(context, derivativesFileList.size() > 2 ? derivativesFileList.get(2) : "NA");
                break;
            case R.id.downWithDown:
                Constants.openExternal(context, derivativesFileList.size() > 3 ? derivativesFileList.get(3) : "NA");
        }
    }
}
