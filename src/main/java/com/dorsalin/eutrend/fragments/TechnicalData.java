/*
 * Lists technical-data files fetched from a web service with pull-to-refresh, and opens a file's
 * URL externally when a row is tapped. onViewCreated binds the views, attaches an adapter built on
 * the fragment's own list and starts the fetch, and onRefresh runs it again. getTechnicalData
 * cancels any earlier call. On success it rebuilds the shared list in place, switches between the
 * list and the empty-state layout, and notifies the adapter. Errors stop the spinner and show a
 * toast, and onDestroyView cancels a fetch still running.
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
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorsalin.eutrend.R;
import com.dorsalin.eutrend.adapters.RvTechnicalDataAdapter;
import com.dorsalin.eutrend.application.AppClass;
import com.dorsalin.eutrend.apputils.Constants;
import com.dorsalin.eutrend.apputils.Urls;
import com.dorsalin.eutrend.interfaces.Communicator;
import com.dorsalin.eutrend.models.TechnicalDataModel;
import com.dorsalin.eutrend.webServiceHelper.AsyncCall;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TechnicalData extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener,
        RvTechnicalDataAdapter.OnClickHelper {
    private static final String TAG = "TechnicalData";
    private Communicator communicator;
    private Context context;
    private RecyclerView rvTechnicalData;
    /**
     * Shared with the adapter by reference; it is cleared and refilled in place and never
     * reassigned.
     */
    private final List<TechnicalDataModel> list = new ArrayList<>();
    private RvTechnicalDataAdapter adapter;
    private SwipeRefreshLayout swp;
    private LinearLayout llNoData;
    /**
     * Holds the fetch in flight so that a new fetch or the view's teardown can cancel it.
     */
    private AsyncCall getTechnicalDataCall;
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        // The host must implement Communicator, or this cast throws ClassCastException on attach.
        communicator = (Communicator) context;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks the app as visible to AppClass while this screen is resumed; onPause clears the
        // flag.
        AppClass.setApplicationVisibility(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppClass.setApplicationVisibility(false);
    }

    @org.jetbrains.annotations.Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @org.jetbrains.annotations.Nullable ViewGroup container, @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_technical_data,container,false);
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        initListeners();
        // The list survives onDestroyView, so rows from a previous view of this instance are
        // dropped before the new adapter sees them.
        list.clear();
        // initialize adapter with the model list and the click helper
        adapter = new RvTechnicalDataAdapter(list,this);
        rvTechnicalData.setLayoutManager(new LinearLayoutManager(context));

        rvTechnicalData.setAdapter(adapter);

        // Must follow initViews, because the fetch reads swp to show the spinner.
        getTechnicalData();
    }

    @Override
    public void onDestroyView() {
        // Its answer would land on dead views; onViewCreated loads again when the view returns.
        if ((getTechnicalDataCall != null ) && (!getTechnicalDataCall.isCancelled())){
            getTechnicalDataCall.cancel(true);
        }
        super.onDestroyView();
    }
    private void initViews(View view){
        rvTechnicalData = view.findViewById(R.id.rvTechnicalData);
        swp = view.findViewById(R.id.swp);
        llNoData = view.findViewById(R.id.llNoData);
    }

    private void initListeners(){
        swp.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        getTechnicalData();
    }

    private void getTechnicalData(){
        // Cancels an earlier fetch still running so that two answers cannot both rebuild the list.
        if ((getTechnicalDataCall != null ) && (!getTechnicalDataCall.isCancelled())){
            getTechnicalDataCall.cancel(true);
        }
        // Turns the spinner on for a fetch started from code; a pull has already turned it on.
        if (!swp.isRefreshing()){
            swp.setRefreshing(true);
        }
        // A GET sent with the stored auth key; the URL is passed to execute at the end.
        getTechnicalDataCall = new AsyncCall(context,
                Constants.appData.getAuthKey(),
                false,
                "",
                "GET",
                "",
                new AsyncCall.AsyncCallHelper() {
                    @Override
                    public void onSuccess(AsyncCall.Response response) {
                        swp.setRefreshing(false);
                        try {
                            JSONObject object = new JSONObject(response.getResponseBody());
                            // Any status other than "1" keeps the current rows, and the visibility
                            // step below then shows them.
                            if (object.getString("status").equals("1")){
                                JSONObject payload = object.getJSONObject("payload");
                                JSONArray data = payload.getJSONArray("technical_data");
                                int length = data.length();
                                // Cleared only after technical_data has been found, so a response
                                // missing payload or that array keeps the previous rows.
                                list.clear();
                                for (int i =0;i<length;i++){
                                    JSONObject jo = data.getJSONObject(i);
                                    TechnicalDataModel item = new TechnicalDataModel();
                                    item.setId(jo.getString("id"));
                                    // Html.fromHtml strips the summary's markup, and
                                    // String.valueOf makes it plain text.
                                    item.setDesc(String.valueOf(Html.fromHtml(jo.getString("summary"))));
                                    item.setType(jo.getString("file_type"));
                                    // Only spaces are encoded, so "a b.pdf" is stored as
                                    // "a%20b.pdf", while every other character is kept as given.
                                    item.setUrl(jo.getString("file").replace(" ","%20"));
                                    // Date and time are stored as the raw halves of updated_at
                                    // without formatting, the time empty when there is no
                                    // whitespace.
                                    String[] updatedAt = jo.getString("updated_at").split("\\s");
                                    item.setDate(updatedAt[0]);
                                    // For "X Y" the date is "X" and the time is "Y"; for "X" alone
                                    // the time becomes an empty string instead of reading past the
                                    // end of the array.
                                    item.setTime(updatedAt.length > 1 ? updatedAt[1] : "");
                                    list.add(item);
                                }

                            }

                            // Exactly one of the empty-state layout and the list is shown, chosen
                            // by whether any rows exist.
                            if (list.size()>0){
                                llNoData.setVisibility(View.GONE);
                                rvTechnicalData.setVisibility(View.VISIBLE);
                            }
                            else {
                                llNoData.setVisibility(View.VISIBLE);
                                rvTechnicalData.setVisibility(View.GONE);
                            }

                            // A full data-set change is needed because the list may have been
                            // rebuilt with a different length.
                            adapter.notifyDataSetChanged();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e(TAG, "onSuccess: JE: "+ e.getLocalizedMessage() );
                            // A row that could not be read may leave the list cleared or part
                            // filled, so the view is brought in step with it and the user is told.
                            if (list.size()>0){
                                llNoData.setVisibility(View.GONE);
                                rvTechnicalData.setVisibility(View.VISIBLE);
                            }
                            else {
                                llNoData.setVisibility(View.VISIBLE);
                                rvTechnicalData.setVisibility(View.GONE);
                            }
                            adapter.notifyDataSetChanged();
                            Toast.makeText(context, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onValidationError(AsyncCall.Response response) {
                        // Each error callback stops the spinner and toasts the response's message,
                        // leaving the list and its visibility unchanged.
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
                }
        );
        // Starts the GET on the technical-data URL; results come back through the helper above.
        getTechnicalDataCall.execute(Urls.getTechnicalDataUrl());
    }

    @Override
    public void onItemClicked(int pos) {
        // RecyclerView.NO_POSITION is -1; a click on a row that is being removed reports it and
        // gets a toast instead of a link.
        if (pos > RecyclerView.NO_POSITION ){
            // Opens the row's stored URL, whose spaces were already encoded when the row was
            // built.
            Constants.openExternal(context,list.get(pos).getUrl());
        }else{
            Toast.makeText(context, "No link available", Toast.LENGTH_SHORT).show();
        }
    }
}
