/*
 * Loads the domestic data calendar from the server and shows it as a list, with a button labelled
 * with the next RBI meet range. onViewCreated wires the views and adapter, then starts the first
 * request, and a swipe to refresh starts it again. postDomesticDataCalender cancels any call still
 * held in postDomesticDataCalenderCall before it builds a new one, so the fragment keeps at most
 * one call. The success callback refills the shared list, switches between the list and the
 * no-data view by list size, and notifies the adapter. Every callback stops the refresh spinner
 * first.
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
 * The fragment is its own listener for swipe refresh, row taps from the adapter and the button
 * click. The adapter gets a reference to it as its OnClickHelper.
 */
public class DomesticDataCalendar extends Fragment implements SwipeRefreshLayout.OnRefreshListener, RvDataCalenderAdapter.OnClickHelper, View.OnClickListener {

    private static final String TAG = "DomesticDataCalendar";
    private Context context;
    private Communicator communicator;
    private RecyclerView rvDomesticDataCalender;
    private TextView btFab;
    private SwipeRefreshLayout swp;
    private LinearLayout llNoData;
    /**
     * Final and handed to the adapter by reference, so it is cleared and refilled in place and
     * never replaced. The adapter only redraws after notifyDataSetChanged.
     */
    private final List<DataCalenderModel> list = new ArrayList<>();
    private RvDataCalenderAdapter adapter;
    /**
     * Holds the label last written to btFab from the rbi_meet entries.
     */
    private String rbiMeet = "";
    /**
     * The request in flight, if any. It is kept so that a new request or the teardown of the view
     * can cancel it.
     */
    private AsyncCall postDomesticDataCalenderCall;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        // Throws ClassCastException if the host activity does not implement Communicator.
        communicator = (Communicator) context;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes true to AppClass while this fragment is resumed, and onPause passes false, so the
        // flag follows this screen's foreground state.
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
        return inflater.inflate(R.layout.fragment_domestic_data_calendar, container,
                                false);
    }

    @Override
    public void onViewCreated(@NonNull View view,
                              @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        initListeners();
        // The fragment can outlive its view, for example on the back stack, so rows from an
        // earlier view are dropped before the new adapter is bound.
        list.clear();
        rvDomesticDataCalender.setLayoutManager(new LinearLayoutManager(context));
        adapter = new RvDataCalenderAdapter(list, this);
        rvDomesticDataCalender.setAdapter(adapter);
        // Starts the first load, which also turns the spinner on.
        postDomesticDataCalender();
    }

    @Override
    public void onDestroyView() {
        // An answer that comes after the view has gone would update dead views.
        if (null != postDomesticDataCalenderCall && !postDomesticDataCalenderCall.isCancelled()) {
            postDomesticDataCalenderCall.cancel(true);
        }
        super.onDestroyView();
    }

    private void initViews(View view) {
        rvDomesticDataCalender = view.findViewById(R.id.rvDomestic);
        swp = view.findViewById(R.id.swp);
        btFab = view.findViewById(R.id.fab);
        llNoData = view.findViewById(R.id.llNoData);
    }

    private void initListeners() {
        swp.setOnRefreshListener(this);
        btFab.setOnClickListener(this);
    }

    @Override
    public void onRefresh() {
        postDomesticDataCalender();
    }

    @Override
    public void onItemClicked(int position) {
        // RecyclerView.NO_POSITION is -1, so only real positions go on. The url passed out was
        // filled from the response's image field.
        if (position > RecyclerView.NO_POSITION) {
            Constants.openExternal(context, list.get(position).getUrl());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fab) {
            Toast.makeText(context, "Next RBI Meet", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends {"category":"Domestic"} as a POST body to the data calendar URL and handles the reply
     * in the callbacks below.
     */
    private void postDomesticDataCalender() {
        // Drops the earlier call so that its late answer cannot refill list after this newer one.
        if (null != postDomesticDataCalenderCall && !postDomesticDataCalenderCall.isCancelled()) {
            postDomesticDataCalenderCall.cancel(true);
        }
        // During a swipe the layout already shows the spinner. On the first load and other calls
        // it is turned on here.
        if (!swp.isRefreshing()) {
            swp.setRefreshing(true);
        }
        try {
            JSONObject jsonObject = new JSONObject();
            // put declares JSONException, and that is what the outer catch at the end of the
            // method is for.
            jsonObject.put("category", "Domestic");
            Log.e(TAG, "postDomesticDataCalender: " + jsonObject.toString());
            postDomesticDataCalenderCall = new AsyncCall(context, Constants.appData.getAuthKey(),
                                                         false, "", "POST", jsonObject.toString(),
                                                         new AsyncCall.AsyncCallHelper() {
                                                             @Override
                                                             public void onSuccess(AsyncCall.Response response) {
                                                                 // The spinner is stopped before parsing, so it stops
                                                                 // even when parsing throws.
                                                                 swp.setRefreshing(false);
                                                                 try {
                                                                     JSONObject jsonObject = new JSONObject(response.getResponseBody());
                                                                     // A status other than "1" skips the refill. list
                                                                     // then keeps rows from an earlier load, and the view
                                                                     // below is set by those.
                                                                     if (jsonObject.getString("status").equals("1")) {
                                                                         JSONObject payload = jsonObject.getJSONObject("payload");
                                                                         JSONArray array = payload.getJSONArray("data_calendar");
                                                                         int size = array.length();
                                                                         // The list is cleared only after payload and
                                                                         // data_calendar were found. A reply missing either
                                                                         // throws before this line and leaves the old rows in
                                                                         // place.
                                                                         list.clear();
                                                                         for (int i = 0; i < size; i++) {
                                                                             JSONObject obj = array.getJSONObject(i);
                                                                             DataCalenderModel model = new DataCalenderModel();
                                                                             model.setId(obj.getString("id"));
                                                                             model.setUrl(obj.getString("image"));
                                                                             model.setHeading(obj.getString("title"));
                                                                             // fromHtml turns the summary markup into styled
                                                                             // text, and String.valueOf keeps only its plain
                                                                             // characters.
                                                                             model.setSummary(String.valueOf(Html.fromHtml(obj.getString("summary"))));
                                                                             // updated_at holds a date and a time separated by
                                                                             // whitespace. Part [0] goes to getDate and part [1]
                                                                             // to getTime. A value with no time part leaves the
                                                                             // time empty.
                                                                             String[] updatedAt = obj.getString("updated_at").split("\\s");
                                                                             model.setDate(Constants.getDate(updatedAt[0]));
                                                                             // Two whitespace characters in a row make part [1]
                                                                             // an empty string, which is passed on like a missing
                                                                             // time.
                                                                             model.setTime(Constants.getTime(updatedAt.length > 1 ? updatedAt[1] : ""));
                                                                             list.add(model);
                                                                         }
                                                                         // rbi_meet is read after the rows are already in
                                                                         // list. If it is missing, the JSONException jumps
                                                                         // to the catch, which brings the view in step.
                                                                         JSONArray rbiMeetArray = payload.getJSONArray("rbi_meet");
                                                                         int rbiMeetArrayLength = rbiMeetArray.length();
                                                                         // Each entry overwrites rbiMeet and the button
                                                                         // label, so with several entries the last one's
                                                                         // range stays shown. An empty array leaves the label
                                                                         // as it was.
                                                                         for (int j = 0; j < rbiMeetArrayLength; j++) {
                                                                             JSONObject object = rbiMeetArray.getJSONObject(j);
                                                                             String stringFrom = object.getString("from");
                                                                             String stringTo = object.getString("to");
                                                                             // The text is read as dd-MM-yyyy and written as dd
                                                                             // MMM yyyy, so a month 02 comes out as Feb.
                                                                             // Locale.ENGLISH keeps English month names on any
                                                                             // device language. Text that does not fit the
                                                                             // pattern throws ParseException.
                                                                             Date from = new SimpleDateFormat("dd-MM-yyyy",
                                                                                                              Locale.ENGLISH).parse(stringFrom);
                                                                             Date to = new SimpleDateFormat("dd-MM-yyyy",
                                                                                                            Locale.ENGLISH).parse(stringTo);
                                                                             String dateFrom = new SimpleDateFormat("dd MMM yyyy",
                                                                                                                    Locale.ENGLISH).format(from);
                                                                             String dateTo = new SimpleDateFormat("dd MMM yyyy",
                                                                                                                  Locale.ENGLISH).format(to);
                                                                             rbiMeet = "NEXT RBI MEET " + dateFrom + " - " + dateTo;
                                                                             btFab.setText(rbiMeet);
                                                                         }
                                                                     }
                                                                     // Exactly one of the list and the no-data view is
                                                                     // shown, chosen by whether any rows are loaded.
                                                                     if (list.size() > 0) {
                                                                         llNoData.setVisibility(View.GONE);
                                                                         rvDomesticDataCalender.setVisibility(View.VISIBLE);
                                                                     } else {
                                                                         llNoData.setVisibility(View.VISIBLE);
                                                                         rvDomesticDataCalender.setVisibility(View.GONE);
                                                                     }
                                                                     adapter.notifyDataSetChanged();
                                                                 } catch (JSONException e) {
                                                                     e.printStackTrace();
                                                                     Log.e(TAG, "onSuccess: JE: " + e.getLocalizedMessage());
                                                                     // The list may be cleared or part-filled by now: the view follows it, and the
                                                                     // user is told.
                                                                     llNoData.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
                                                                     rvDomesticDataCalender.setVisibility(list.size() > 0 ? View.VISIBLE : View.GONE);
                                                                     adapter.notifyDataSetChanged();
                                                                     Toast.makeText(context, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                                                                 } catch (ParseException e) {
                                                                     e.printStackTrace();
                                                                     Log.e(TAG, "onSuccess: PE: " + e.getLocalizedMessage());
                                                                     llNoData.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
                                                                     rvDomesticDataCalender.setVisibility(list.size() > 0 ? View.VISIBLE : View.GONE);
                                                                     adapter.notifyDataSetChanged();
                                                                     Toast.makeText(context, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                                                                 }
                                                             }

                                                             @Override
                                                             public void onValidationError(AsyncCall.Response response) {
                                                                 // This callback and the three below each stop the
                                                                 // spinner and toast the message from the response.
                                                                 // They leave list and the visible views as they
                                                                 // were.
                                                                 swp.setRefreshing(false);
                                                                 Toast.makeText(context,
                                                                                response.getErrorMessage(),
                                                                                Toast.LENGTH_SHORT).show();
                                                             }

                                                             @Override
                                                             public void onException(AsyncCall.Response response) {
                                                                 swp.setRefreshing(false);
                                                                 Toast.makeText(context,
                                                                                response.getErrorMessage(),
                                                                                Toast.LENGTH_SHORT).show();
                                                             }

                                                             @Override
                                                             public void onFailure(AsyncCall.Response response) {
                                                                 swp.setRefreshing(false);
                                                                 Toast.makeText(context,
                                                                                response.getErrorMessage(),
                                                                                Toast.LENGTH_SHORT).show();
                                                             }

                                                             @Override
                                                             public void onNetworkError(AsyncCall.Response response) {
                                                                 swp.setRefreshing(false);
                                                                 Toast.makeText(context,
                                                                                response.getErrorMessage(),
                                                                                Toast.LENGTH_SHORT).show();
                                                             }
                                                         });
            // Runs the call against the data calendar URL, and its outcome arrives in one of the
            // callbacks above.
            postDomesticDataCalenderCall.execute(Urls.postDataCalendarUrl());
        } catch (JSONException e) {
            // If put throws, no call is built and the spinner stays on until the next refresh.
            e.printStackTrace();
            Log.e(TAG, "postDomesticDataCalender: JE" + e.getLocalizedMessage());
        }
    }
}
