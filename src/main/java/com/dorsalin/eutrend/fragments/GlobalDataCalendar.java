/*
 * Loads the global data calendar from the server and shows it as a swipe-to-refresh list of dated
 * entries. It also sets a label on the floating button from the response's "fed_meet" dates.
 * onViewCreated wires the views, hands the fragment's list to the adapter and starts the first
 * request, and each swipe starts it again. postGlobalDataCalendar keeps only the newest request in
 * its field. Its success callback rebuilds the list in place, shows either the list or the empty
 * placeholder, and notifies the adapter. Tapping a row passes that row's url to
 * Constants.openExternal.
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
import com.dorsalin.eutrend.adapters.RvDataCalenderAdapter;
import com.dorsalin.eutrend.application.AppClass;
import com.dorsalin.eutrend.apputils.Constants;
import com.dorsalin.eutrend.apputils.Urls;
import com.dorsalin.eutrend.interfaces.Communicator;
import com.dorsalin.eutrend.models.DataCalenderModel;
import com.dorsalin.eutrend.webServiceHelper.AsyncCall;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements three listener interfaces so the fragment itself receives swipe refreshes, row clicks
 * from the adapter and the button click.
 */
public class GlobalDataCalendar extends Fragment implements SwipeRefreshLayout.OnRefreshListener, RvDataCalenderAdapter.OnClickHelper, View.OnClickListener {

    private static final String TAG = "GlobalDataCalendar";
    private LinearLayout llNoData;
    private TextView btFab;
    private RecyclerView rvGlobal;
    private SwipeRefreshLayout swp;
    private RvDataCalenderAdapter adapter;
    /**
     * Final and owned by the fragment, so it outlives a destroyed view; the same instance goes to
     * the adapter and is only cleared and refilled, never replaced.
     */
    private final List<DataCalenderModel> list = new ArrayList<>();
    private Context context;
    private Communicator communicator;
    /**
     * Newest request, kept so it can be cancelled by the next load or when the view goes; null
     * until the first load.
     */
    private AsyncCall postGlobalDataCalendarCall;
    /**
     * Last label written to the button; each "fed_meet" entry overwrites it.
     */
    private String fedMeet="";

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        // The host activity must implement Communicator; any other host fails here with a
        // ClassCastException at attach time.
        communicator = (Communicator) context;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The application visibility flag is true while this page is resumed; onPause sets it back
        // to false.
        AppClass.setApplicationVisibility(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppClass.setApplicationVisibility(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_global_data_calendar, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        initListeners();

        // The list lives on the fragment instance across view recreation, so a new view starts
        // empty before the fresh load fills it.
        list.clear();
        rvGlobal.setLayoutManager(new LinearLayoutManager(context));
        // The adapter gets the list and this fragment as its click helper; it is built before the
        // request so the callbacks can notify it.
        adapter = new RvDataCalenderAdapter(list,this);
        rvGlobal.setAdapter(adapter);
        postGlobalDataCalendar();
    }

    @Override
    public void onDestroyView() {
        // An answer that comes after the view has gone would update dead views.
        if (postGlobalDataCalendarCall != null && !postGlobalDataCalendarCall.isCancelled()) {
            postGlobalDataCalendarCall.cancel(true);
        }
        super.onDestroyView();
    }

    private void initViews(@NonNull View view) {
        rvGlobal = view.findViewById(R.id.rvGlobalData);
        swp = view.findViewById(R.id.swp);
        btFab=view.findViewById(R.id.fab);
        llNoData = view.findViewById(R.id.llNoData);
    }

    private void initListeners() {
        swp.setOnRefreshListener(this);
        btFab.setOnClickListener(this);
    }

    @Override
    public void onRefresh() {
        postGlobalDataCalendar();
    }

    @Override
    public void onItemClicked(int position) {
        // RecyclerView.NO_POSITION is -1, so a click reported for a row with no adapter position
        // is ignored; 0 and above index into list.
        if (position > RecyclerView.NO_POSITION) {
            Constants.openExternal(context, list.get(position).getUrl());
        }
    }

    @Override
    public void onClick(View view) {
        // Only the button's id is handled, and it shows a fixed toast rather than the label built
        // from the response.
        switch (view.getId()) {
            case R.id.fab:
                Toast.makeText(context, "Next FED Meet", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    private void postGlobalDataCalendar() {
        // cancel a request that is still running before starting a new one
        if (postGlobalDataCalendarCall != null && !postGlobalDataCalendarCall.isCancelled()) {
            postGlobalDataCalendarCall.cancel(true);
        }

        try {
            JSONObject jsonObject = new JSONObject();
            // The request body is {"category":"Global"}, sent below as the POST body.
            jsonObject.put("category", "Global");
            Log.e(TAG, "postGlobalDataCalendar: " + jsonObject.toString());
            // A swipe has already switched the indicator on, so it is only set here when the load
            // comes from onViewCreated.
            if (!swp.isRefreshing()) {
                swp.setRefreshing(true);
            }
            // Each of the five callbacks switches the indicator off first, so every outcome ends
            // the spinner; only onSuccess touches the list.
            postGlobalDataCalendarCall = new AsyncCall(context,Constants.appData.getAuthKey(), false, "", "POST", jsonObject.toString(), new AsyncCall.AsyncCallHelper() {
                @Override
                public void onSuccess(AsyncCall.Response response) {
                    swp.setRefreshing(false);
                    try {
                        JSONObject jsonObject = new JSONObject(response.getResponseBody());
                        JSONArray jsonArray;
                        JSONArray fedMeetArray;
                        int jsonArrayLength;
                        int fedMeetArrayLength;
                        // A status other than "1" skips the rebuild: the list keeps its previous
                        // rows and the visibility block below redraws from them. A missing status
                        // throws and goes to the JSON catch.
                        if (jsonObject.getString("status").equals("1")) {
                            JSONObject payload = jsonObject.getJSONObject("payload");
                            jsonArray = payload.getJSONArray("data_calendar");
                            jsonArrayLength = jsonArray.length();
                            // Clearing only after the status check means a rejected response never
                            // empties a filled list.
                            list.clear();

                            for (int i = 0; i < jsonArrayLength; i++) {
                                JSONObject childJsonObject = jsonArray.getJSONObject(i);
                                DataCalenderModel model = new DataCalenderModel();
                                model.setId(childJsonObject.getString("id"));
                                model.setUrl(childJsonObject.getString("image"));
                                model.setHeading(childJsonObject.getString("title"));
                                // Html.fromHtml turns the markup into styled text and
                                // String.valueOf flattens it, so the summary holds text without
                                // tags.
                                model.setSummary(String.valueOf(Html.fromHtml(childJsonObject.getString("summary"))));
                                // updated_at holds a date and a time separated by whitespace,
                                // e.g. "<date> <time>". Index 0 goes to getDate and index 1 to
                                // getTime. A value with no whitespace leaves the time empty.
                                String[] updatedAt = childJsonObject.getString("updated_at").split("\\s");
                                model.setDate(Constants.getDate(updatedAt[0]));
                                model.setTime(Constants.getTime(updatedAt.length > 1 ? updatedAt[1] : ""));
                                list.add(model);
                            }

                            // Whenever status is "1", "fed_meet" must be present. If it is
                            // missing, the JSONException is thrown after the list is rebuilt, and
                            // the catch brings the view in step with it.
                            fedMeetArray = payload.getJSONArray("fed_meet");
                            fedMeetArrayLength = fedMeetArray.length();
                            for (int i = 0; i < fedMeetArrayLength; i++) {
                                JSONObject childJsonObject = fedMeetArray.getJSONObject(i);
                                String startDate = childJsonObject.getString("from");
                                String endDate = childJsonObject.getString("to");
                                // Both dates must match "dd-MM-yyyy" with dashes; a value that
                                // does not parse throws ParseException, after the data rows are
                                // already in the list.
                                Date oldStartDate = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).parse(startDate);
                                Date oldEndDate = new SimpleDateFormat("dd-MM-yyyy",Locale.ENGLISH).parse(endDate);
                                // Re-rendered in English as day, short month name and year
                                // separated by spaces.
                                String finalStartDate = new SimpleDateFormat("dd MMM yyyy",Locale.ENGLISH).format(oldStartDate);
                                String finalEndDate = new SimpleDateFormat("dd MMM yyyy",Locale.ENGLISH).format(oldEndDate);
                                // Each entry overwrites the label, so with several entries the
                                // button shows the last one, and an empty array leaves the
                                // previous label unchanged.
                                fedMeet = "NEXT FED MEET " + finalStartDate + " - " + finalEndDate;
                                btFab.setText(fedMeet);
                            }
                        }

                        // Only one of the list and the placeholder is shown: the placeholder when
                        // there are no rows, the list otherwise.
                        if (list.size() > 0) {
                            llNoData.setVisibility(View.GONE);
                            rvGlobal.setVisibility(View.VISIBLE);
                        } else {
                            llNoData.setVisibility(View.VISIBLE);
                            rvGlobal.setVisibility(View.GONE);
                        }
                        // The adapter was built from this same list, so it is told to redraw after
                        // the in-place changes.
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e(TAG, "onSuccess: JE: " + e.getLocalizedMessage());
                        // The list may be cleared or part-filled by now: the view follows it, and the
                        // user is told.
                        llNoData.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
                        rvGlobal.setVisibility(list.size() > 0 ? View.VISIBLE : View.GONE);
                        adapter.notifyDataSetChanged();
                        Toast.makeText(context, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                    } catch (ParseException e) {
                        e.printStackTrace();
                        Log.e(TAG, "onSuccess: PE: " + e.getLocalizedMessage());
                        llNoData.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
                        rvGlobal.setVisibility(list.size() > 0 ? View.VISIBLE : View.GONE);
                        adapter.notifyDataSetChanged();
                        Toast.makeText(context, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                    }
                }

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
            // Starts the request against the data calendar URL; the result arrives later through
            // the callbacks above.
            postGlobalDataCalendarCall.execute(Urls.postDataCalendarUrl());
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "postGlobalDataCalendar: JE" + e.getLocalizedMessage());
        }
    }
}
