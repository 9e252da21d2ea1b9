/*
 * Shows a pull-to-refresh list of result-review entries fetched from a web service, and opens an
 * entry's report externally when a row is tapped. onViewCreated binds the views, attaches an
 * adapter built on the fragment's own list and starts the first fetch, and onRefresh runs the same
 * fetch again. Each fetch cancels the previous AsyncCall. Its callback then rebuilds the shared
 * list in place before notifying the adapter, so the adapter and the fragment read the same list
 * object. onResume and onPause report the app's visibility to AppClass.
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
import com.dorsalin.eutrend.adapters.RvResultReviewAdapter;
import com.dorsalin.eutrend.application.AppClass;
import com.dorsalin.eutrend.apputils.Constants;
import com.dorsalin.eutrend.apputils.Urls;
import com.dorsalin.eutrend.interfaces.Communicator;
import com.dorsalin.eutrend.models.ResultReviewModel;
import com.dorsalin.eutrend.webServiceHelper.AsyncCall;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultReview extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener,
        RvResultReviewAdapter.OnItemClickHelper {
    private static final String TAG = "ResultReview";
    private Communicator communicator;
    private Context context;
    private RecyclerView rvResultReview;
    /**
     * The adapter is handed this exact list object, so it is cleared and refilled in place rather
     * than replaced; final keeps that reference fixed for the fragment's life.
     */
    private final List<ResultReviewModel> list = new ArrayList<>();
    private RvResultReviewAdapter adapter;
    private SwipeRefreshLayout swp;
    private LinearLayout llNoData;
    /**
     * Holds the fetch in flight so that a new fetch or the view's teardown can cancel it.
     */
    private AsyncCall getResultReviewCall;
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        // The host activity must implement Communicator; otherwise this cast throws
        // ClassCastException as soon as the fragment attaches.
        communicator = (Communicator) context;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks the app as visible to AppClass while this fragment is resumed; onPause clears the
        // flag again.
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
        return inflater.inflate(R.layout.fragment_result_review,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        initListeners();
        // The list field outlives onDestroyView, so rows left from an earlier view of this same
        // instance are dropped before a new adapter is built.
        list.clear();
        rvResultReview.setLayoutManager(new LinearLayoutManager(context));
        adapter = new RvResultReviewAdapter(list,this);
        rvResultReview.setAdapter(adapter);
        // Must run after initViews, because getResultReview reads swp to show the spinner.
        getResultReview();
    }

    @Override
    public void onDestroyView() {
        // An answer that comes after the view has gone would update dead views.
        if ((getResultReviewCall != null) && (!getResultReviewCall.isCancelled())){
            getResultReviewCall.cancel(true);
        }
        super.onDestroyView();
    }

    private void getResultReview(){
        // Cancels an earlier fetch still running so that two answers cannot both rebuild the list.
        if ((getResultReviewCall != null) && (!getResultReviewCall.isCancelled())){
            getResultReviewCall.cancel(true);
        }
        // Fetches started from code get the spinner here; a pull-to-refresh has already turned it
        // on.
        if (!swp.isRefreshing()){
            swp.setRefreshing(true);
        }
        // A GET sent with the stored auth key; the URL itself is passed to execute at the end.
        getResultReviewCall = new AsyncCall(context,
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
                            // Any status other than "1" leaves the list untouched, and the
                            // visibility step below then shows whatever rows are already there.
                            if (object.getString("status").equals("1")){
                                JSONObject payload = object.getJSONObject("payload");
                                JSONArray results = payload.getJSONArray("result_review");
                                int length = results.length();
                                // The list is cleared only after payload and result_review have
                                // been read, so a response missing either key keeps the old rows.
                                list.clear();
                                for (int i=0;i<length;i++){
                                    JSONObject jo = results.getJSONObject(i);
                                    ResultReviewModel item = new ResultReviewModel();
                                    item.setId(jo.getString("id"));
                                    item.setReport(jo.getString("report"));
                                    // Html.fromHtml strips the markup from the summary, and
                                    // String.valueOf flattens the result to plain text.
                                    item.setText(String.valueOf(Html.fromHtml(jo.getString("summary"))));
                                    // updated_at holds a date and a time separated by whitespace.
                                    // Index 0 is the date part and index 1, if any, the time part.
                                    String[] updatedAt = jo.getString("updated_at").split("\\s");
                                    item.setDate(Constants.getDate(updatedAt[0]));
                                    // A value with no whitespace splits to one element, so getTime
                                    // receives an empty string instead of reading past the end of
                                    // the array.
                                    item.setTime(Constants.getTime(updatedAt.length > 1 ? updatedAt[1] : ""));
                                    list.add(item);
                                }

                            }

                            // Exactly one of the empty-state layout and the list is visible,
                            // chosen by whether any rows were built.
                            if (list.size()>0){
                                llNoData.setVisibility(View.GONE);
                                rvResultReview.setVisibility(View.VISIBLE);
                            }
                            else {
                                llNoData.setVisibility(View.VISIBLE);
                                rvResultReview.setVisibility(View.GONE);
                            }

                            // A full data-set change is needed because the list may have been
                            // cleared and rebuilt with a different length.
                            adapter.notifyDataSetChanged();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e(TAG, "onSuccess: JE: "+ e.getLocalizedMessage() );
                            // The list may be cleared or part-filled by now: the view follows it, and the
                            // user is told.
                            llNoData.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
                            rvResultReview.setVisibility(list.size() > 0 ? View.VISIBLE : View.GONE);
                            adapter.notifyDataSetChanged();
                            Toast.makeText(context, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onValidationError(AsyncCall.Response response) {
                        // Each error callback stops the spinner and toasts the server or network
                        // message, leaving the list and its visibility as they were.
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
        getResultReviewCall.execute(Urls.getResultReviewUrl());
    }

    private void initViews(View view){
        rvResultReview = view.findViewById(R.id.rvResultReview);
        swp = view.findViewById(R.id.swp);
        llNoData = view.findViewById(R.id.llNoData);
    }

    private void initListeners(){
        swp.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        getResultReview();
    }

    @Override
    public void onItemClicked(int pos) {
        // RecyclerView.NO_POSITION is -1, so only real adapter positions open a link; a click on a
        // row that is being removed does nothing.
        if (pos > RecyclerView.NO_POSITION){
            Constants.openExternal(context,list.get(pos).getReport());
        }
    }
}
