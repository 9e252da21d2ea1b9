/*
 * Shows a list of circulars fetched from one of two server feeds, chosen by the integer "TYPE"
 * argument: 0 loads the NSE feed, and any other value loads the Eureka feed. onAttach keeps the
 * context and the host as a Communicator, and onCreateView sets the host's header and chrome.
 * onViewCreated binds the RecyclerView to the shared list and starts the fetch, and onDestroyView
 * cancels any request still running. Each fetch parses the JSON answer into CircularModel rows,
 * replaces the list contents, and switches between the list and the empty view. Tapping a row
 * opens that row's pdf link.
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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorsalin.eutrend.R;
import com.dorsalin.eutrend.adapters.RvCircularAdapter;
import com.dorsalin.eutrend.application.AppClass;
import com.dorsalin.eutrend.apputils.Constants;
import com.dorsalin.eutrend.apputils.Urls;
import com.dorsalin.eutrend.interfaces.Communicator;
import com.dorsalin.eutrend.models.CircularModel;
import com.dorsalin.eutrend.webServiceHelper.AsyncCall;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The swipe layout calls onRefresh on a pull, and the adapter calls onItemClicked with the tapped
 * row's position.
 */
public class Circulars extends Fragment implements SwipeRefreshLayout.OnRefreshListener, RvCircularAdapter.OnItemClickHelper{
    private static final String TAG = "Circulars";

    /**
     * Set in onAttach and used later for the layout manager, the toasts and opening links.
     */
    private Context context;
    /**
     * The host activity is cast here, so a host that does not implement Communicator makes
     * onAttach throw ClassCastException.
     */
    private Communicator communicator;

    /**
     * The adapter holds this same list instance, so the loaders clear and refill it in place
     * rather than assigning a new list.
     */
    private final List<CircularModel> list = new ArrayList<>();
    private RvCircularAdapter adapter;

    // UI variables
    private SwipeRefreshLayout swp;
    private RecyclerView rvCirculars;
    private LinearLayout llNoData;

    /**
     * Kept so a new fetch, or onDestroyView, can cancel a request that is still running.
     */
    private AsyncCall getNSECall, getEurekaCall;

    /**
     * Stays 0, meaning the NSE feed, when there are no arguments or no "TYPE" key, because
     * Bundle.getInt returns 0 for a missing key.
     */
    private int type = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        communicator = (Communicator) context;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks the app visible while this screen is resumed; onPause clears the flag.
        AppClass.setApplicationVisibility(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppClass.setApplicationVisibility(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Bundle args = getArguments();
        if (args != null){
            type = args.getInt("TYPE");
        }

        // The header is chosen by the same type test that onViewCreated uses to pick the feed, so
        // the title always matches the data.
        if (type==0){
            communicator.setHeaderText("Important Circulars – NSE / BSE");
        } else {
            communicator.setHeaderText("Important Circulars From Eureka");
        }
        communicator.showActionBar(true);
        communicator.setActionBarType(1);
        communicator.showHeaderDesc(false);
        communicator.showBottomNav(true);
        communicator.setDrawerEnabled(false);
        return inflater.inflate(R.layout.fragment_circulars, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The views must be found first, because the listener setup and the adapter binding below
        // use these fields.
        initViews(view);
        initListeners();

        rvCirculars.setLayoutManager(new LinearLayoutManager(context));
        // The fragment passes itself as the click helper, so row taps come back to onItemClicked.
        adapter = new RvCircularAdapter(list, this);
        rvCirculars.setAdapter(adapter);

        // The fetch runs each time the view is created, so a view rebuilt on return from the back
        // stack loads the data again.
        if (type==0){
            getNSE();
        } else {
            getEureka();
        }
    }

    @Override
    public void onDestroyView() {
        // An answer after the screen has gone would fill dead views or toast on another screen.
        if (getNSECall!=null && !getNSECall.isCancelled()) getNSECall.cancel(true);
        if (getEurekaCall!=null && !getEurekaCall.isCancelled()) getEurekaCall.cancel(true);
        super.onDestroyView();
    }

    private void initViews(View v) {
        swp = v.findViewById(R.id.swp);
        rvCirculars = v.findViewById(R.id.rvCirculars);
        llNoData = v.findViewById(R.id.llNoData);
    }

    private void initListeners() {
        swp.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        // A pull does not reload anything; it only stops the indicator the swipe layout started.
        if (swp.isRefreshing()) {
            swp.setRefreshing(false);
        }
    }

    @Override
    public void onItemClicked(int position) {
        // NO_POSITION is -1, so the test lets through every index from 0 upwards.
        if (position>RecyclerView.NO_POSITION){
            Constants.openExternal(context, list.get(position).getUrl());
        }
    }

    private void getNSE(){
        // Cancelling the earlier call keeps two answers from both rewriting the shared list.
        if (getNSECall!=null && !getNSECall.isCancelled()){
            getNSECall.cancel(true);
        }

        // The spinner stays on while the request runs, and every callback below turns it off.
        if (!swp.isRefreshing()){
            swp.setRefreshing(true);
        }
        // The request sends the stored auth key and uses GET. AsyncCall reports the outcome
        // through the helper callbacks defined here.
        getNSECall = new AsyncCall(context, Constants.appData.getAuthKey(), false, "", "GET", "", new AsyncCall.AsyncCallHelper() {
            @Override
            public void onSuccess(AsyncCall.Response response) {
                // The spinner is stopped before parsing, so it is cleared even when the JSON turns
                // out to be malformed.
                swp.setRefreshing(false);
                try{
                    JSONObject object = new JSONObject(response.getResponseBody());
                    // Only status "1" touches the list; any other status leaves the rows and
                    // visibility as they were. A missing key throws JSONException, which is caught
                    // below: the list is redrawn as it stands and a toast tells the user.
                    if (object.getString("status").equals("1")){
                        // The list is cleared only after the payload and the NSE array are found,
                        // so if either is missing the old rows survive.
                        JSONArray jsonArray = object.getJSONObject("payload").getJSONArray("NSE");
                        int len = jsonArray.length();
                        list.clear();

                        for (int i = 0; i < len; i++){
                            JSONObject obj = jsonArray.getJSONObject(i);

                            CircularModel model = new CircularModel();

                            model.setId(obj.getString("id"));
                            // Html.fromHtml decodes entities and markup, and String.valueOf then
                            // keeps only the plain text without styling.
                            model.setHeading(String.valueOf(Html.fromHtml(obj.getString("summary"))));
                            model.setUrl(obj.getString("pdf"));
                            // updated_at holds a date and a time separated by whitespace; the part
                            // before the break goes to getDate and any part after it to getTime.
                            String[] updatedAt = obj.getString("updated_at").split("\\s");
                            // For example, "D T" splits into ["D", "T"]. A value with no
                            // whitespace yields a single element, so the time gets "". Two spaces,
                            // as in "D  T", give ["D", "", "T"], and the time again gets "".
                            model.setDate(Constants.getDate(updatedAt[0]));
                            model.setTime(Constants.getTime(updatedAt.length > 1 ? updatedAt[1] : ""));

                            list.add(model);
                        }

                        // An empty array leaves the list empty and shows the no-data view instead
                        // of the RecyclerView.
                        if (list.size()>0){
                            llNoData.setVisibility(View.GONE);
                            rvCirculars.setVisibility(View.VISIBLE);
                        } else {
                            llNoData.setVisibility(View.VISIBLE);
                            rvCirculars.setVisibility(View.GONE);

                        }
                        // The adapter reads the same list, so a full notify is enough to show the
                        // new rows.
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException je){
                    je.printStackTrace();
                    Log.e(TAG, "onSuccess: JE: "+je.getLocalizedMessage());
                    // A row missing a field leaves the list cleared or half-filled: redraw it as it
                    // stands and tell the user.
                    if (list.size() > 0) {
                        llNoData.setVisibility(View.GONE);
                        rvCirculars.setVisibility(View.VISIBLE);
                    } else {
                        llNoData.setVisibility(View.VISIBLE);
                        rvCirculars.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                    Toast.makeText(context, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                }
            }

            // The four non-success callbacks behave the same way: each stops the spinner and shows
            // AsyncCall's error message as a toast, leaving the list untouched.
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
        // The request starts here, against the URL that Urls supplies for the NSE feed.
        getNSECall.execute(Urls.getNSEUrl());
    }

    /**
     * Works like getNSE, but reads the "eureka" array and keeps its own call handle, so the two
     * feeds cancel independently.
     */
    private void getEureka(){
        // The previous Eureka request is cancelled so a stale answer cannot overwrite the list.
        if (getEurekaCall!=null && !getEurekaCall.isCancelled()){
            getEurekaCall.cancel(true);
        }
        getEurekaCall = new AsyncCall(context, Constants.appData.getAuthKey(), false, "", "GET", "", new AsyncCall.AsyncCallHelper() {
            @Override
            public void onSuccess(AsyncCall.Response response) {
                swp.setRefreshing(false);
                try{
                    JSONObject object = new JSONObject(response.getResponseBody());
                    if (object.getString("status").equals("1")){
                        // Here too the list is cleared only after the payload and the "eureka"
                        // array are found.
                        JSONArray jsonArray = object.getJSONObject("payload").getJSONArray("eureka");
                        int len = jsonArray.length();
                        list.clear();

                        for (int i = 0; i < len; i++){
                            JSONObject obj = jsonArray.getJSONObject(i);

                            CircularModel model = new CircularModel();

                            model.setId(obj.getString("id"));
                            model.setHeading(String.valueOf(Html.fromHtml(obj.getString("summary"))));
                            model.setUrl(obj.getString("pdf"));
                            // The updated_at value is split the same way as in getNSE, so a value
                            // without a time part yields an empty time string.
                            String[] updatedAt = obj.getString("updated_at").split("\\s");
                            model.setDate(Constants.getDate(updatedAt[0]));
                            model.setTime(Constants.getTime(updatedAt.length > 1 ? updatedAt[1] : ""));

                            list.add(model);
                        }

                        // The rows and the empty view are switched exactly as for the NSE feed.
                        if (list.size()>0){
                            llNoData.setVisibility(View.GONE);
                            rvCirculars.setVisibility(View.VISIBLE);
                        } else {
                            llNoData.setVisibility(View.VISIBLE);
                            rvCirculars.setVisibility(View.GONE);

                        }
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException je){
                    je.printStackTrace();
                    Log.e(TAG, "onSuccess: JE: "+je.getLocalizedMessage());
                    // A row missing a field leaves the list cleared or half-filled: redraw it as it
                    // stands and tell the user.
                    if (list.size() > 0) {
                        llNoData.setVisibility(View.GONE);
                        rvCirculars.setVisibility(View.VISIBLE);
                    } else {
                        llNoData.setVisibility(View.VISIBLE);
                        rvCirculars.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                    Toast.makeText(context, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                }
            }

            // These error callbacks match getNSE's: each stops the spinner and shows the error
            // message, leaving the rows as they were.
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
        // The request starts here, against the URL that Urls supplies for the Eureka feed.
        getEurekaCall.execute(Urls.getEurekaUrl());
    }
}
