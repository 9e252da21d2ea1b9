/*
 * Lists cabinet news items loaded by a GET that carries the stored auth key, and opens an item's
 * url in another app when its link is tapped. onViewCreated clears the list, builds the adapter
 * with this fragment as its click handler, and starts the first load; pull-to-refresh repeats the
 * load. A reply with status "1" rebuilds the final list in place from payload.cabinet_news, and a
 * no-data panel replaces the RecyclerView when the list ends up empty. A single request is held at
 * a time and is cancelled when a new load starts or the view is destroyed.
 */
package com.dorsalin.eutrend.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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
import com.dorsalin.eutrend.adapters.RvCabinetNewsAdapter;
import com.dorsalin.eutrend.application.AppClass;
import com.dorsalin.eutrend.apputils.Constants;
import com.dorsalin.eutrend.apputils.Urls;
import com.dorsalin.eutrend.interfaces.Communicator;
import com.dorsalin.eutrend.models.CabinetNewsModel;
import com.dorsalin.eutrend.webServiceHelper.AsyncCall;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class CabinetNews extends Fragment implements RvCabinetNewsAdapter.OnClickHelper,
        SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "CabinetNews";
    private Communicator communicator;
    private SwipeRefreshLayout swp;
    private RecyclerView rvCabinetNews;
    private RvCabinetNewsAdapter adapter;
    private LinearLayout llNoData;
    private Context context;
    /**
     * Filled in place and read by index in onLinkClicked, so a clicked position refers to the row
     * now held at that index.
     */
    private final List<CabinetNewsModel> list = new ArrayList<>();

    private AsyncCall getCabinetNewsCall;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        communicator = (Communicator) context;
    }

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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_cabinet_news, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        initListeners();
        list.clear();
        // Passing this fragment as the click helper is what routes link taps to onLinkClicked.
        adapter = new RvCabinetNewsAdapter(list, this);
        rvCabinetNews.setLayoutManager(new LinearLayoutManager(context));
        rvCabinetNews.setAdapter(adapter);
        // The first load runs on every view creation, including a return from the back stack,
        // after the list has been emptied above.
        getCabinetNews();

    }

    @Override
    public void onDestroyView() {
        // An answer that comes after the view has gone would update dead views.
        if (getCabinetNewsCall != null && !getCabinetNewsCall.isCancelled()) {
            getCabinetNewsCall.cancel(true);
        }
        super.onDestroyView();
    }

    private void getCabinetNews() {
        if (getCabinetNewsCall != null && !getCabinetNewsCall.isCancelled()) {
            getCabinetNewsCall.cancel(true);
        }
        // A load started from code shows the spinner too. A pull has already started it, so it is
        // not set again.
        if (!swp.isRefreshing()) {
            swp.setRefreshing(true);
        }
        getCabinetNewsCall = new AsyncCall(context, Constants.appData.getAuthKey(), false,
                "", "GET", "", new AsyncCall.AsyncCallHelper() {

            @Override
            public void onSuccess(AsyncCall.Response response) {
                // The spinner is stopped before parsing, so it stops even when parsing throws.
                swp.setRefreshing(false);
                try {
                    JSONObject jo = new JSONObject(response.getResponseBody());
                    if (jo.getString("status").equals("1")) {
                        JSONObject payload = jo.getJSONObject("payload");
                        JSONArray cabinetArray = payload.getJSONArray("cabinet_news");
                        int cabinetNewsLength = cabinetArray.length();
                        // Clearing happens only inside the status "1" branch, so a reply with any
                        // other status leaves the previous rows in place.
                        list.clear();
                        for (int i = 0; i < cabinetNewsLength; i++) {
                            JSONObject obj = cabinetArray.getJSONObject(i);
                            CabinetNewsModel model = new CabinetNewsModel();
                            // Every key is read with getString, so one item lacking "id", "url",
                            // "summary" or "updated_at" throws. The items already added stay in
                            // the list, and the catch below handles the rest.
                            model.setId(obj.getString("id"));
                            model.setLink(obj.getString("url"));
                            model.setSummary(obj.getString("summary"));
                            // "updated_at" is split on whitespace. Part [0] becomes the date and
                            // part [1] the time. A value without a time part leaves the time
                            // empty.
                            String[] updatedAt = obj.getString("updated_at").split("\\s");
                            model.setDate(Constants.getDate(updatedAt[0]));
                            model.setTime(Constants.getTime(updatedAt.length > 1 ? updatedAt[1] : ""));
                            list.add(model);
                        }
                    }
                    // Shows the no-data panel instead of the list whenever no items are held, for
                    // example after a status "1" reply with an empty array.
                    if (list.size() > 0) {
                        llNoData.setVisibility(View.GONE);
                        rvCabinetNews.setVisibility(View.VISIBLE);
                    } else {
                        llNoData.setVisibility(View.VISIBLE);
                        rvCabinetNews.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(TAG, "onSuccess: JE: " + e.getLocalizedMessage());
                    // The list may be cleared or part-filled by now: the view follows it, and the
                    // user is told.
                    llNoData.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
                    rvCabinetNews.setVisibility(list.size() > 0 ? View.VISIBLE : View.GONE);
                    adapter.notifyDataSetChanged();
                    Toast.makeText(context, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onValidationError(AsyncCall.Response response) {
                // The four failure callbacks stop the spinner and show the response's error
                // message, keeping the rows already listed.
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
        getCabinetNewsCall.execute(Urls.getCabinetNewsUrl());
    }

    private void initViews(View view) {
        rvCabinetNews = view.findViewById(R.id.rvCabinetNews);
        swp = view.findViewById(R.id.swp);
        llNoData = view.findViewById(R.id.llNoData);
    }

    private void initListeners() {
        swp.setOnRefreshListener(this);
    }

    @Override
    public void onLinkClicked(int position) {
        // -1 is RecyclerView's NO_POSITION, so clicks reported without a valid position are
        // ignored. A link that no app handles counts as no link.
        if (position > RecyclerView.NO_POSITION) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            // The stored link is parsed as given, with no check that it is a web address. Whether
            // any app can open it is settled by the catch below.
            i.setData(Uri.parse(list.get(position).getLink()));
            try {
                startActivity(i);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, "No link available", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onRefresh() {
        // A pull re-runs the full load, which cancels any request still held.
        getCabinetNews();
    }
}
