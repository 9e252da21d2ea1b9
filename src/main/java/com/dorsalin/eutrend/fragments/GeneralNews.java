/*
 * Lists general news items from the server in a swipe-to-refresh RecyclerView and opens an item's
 * link in another app when it is tapped. onViewCreated binds the views, sets a layout manager and
 * an adapter over the list, and calls getGeneralNews, which sends an AsyncCall. Its success
 * callback reads payload.general_news, rebuilds the list, chooses between the list and the no-data
 * layout, and notifies the adapter. A swipe calls the same load. Any earlier call is cancelled
 * before a new one starts, and again when the view is destroyed.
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
import com.dorsalin.eutrend.adapters.RvGeneralNewsAdapter;
import com.dorsalin.eutrend.application.AppClass;
import com.dorsalin.eutrend.apputils.Constants;
import com.dorsalin.eutrend.apputils.Urls;
import com.dorsalin.eutrend.interfaces.Communicator;
import com.dorsalin.eutrend.models.GeneralNewsModel;
import com.dorsalin.eutrend.webServiceHelper.AsyncCall;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the adapter's link-click helper and as the swipe listener.
 */
public class GeneralNews extends Fragment implements RvGeneralNewsAdapter.OnClickHelper, SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "GeneralNews";
    private Context context;
    private Communicator communicator;

    private RecyclerView rvGeneralNews;
    private SwipeRefreshLayout swp;
    private LinearLayout llNoData;

    private AsyncCall getGeneralNewsCall;

    /**
     * Rows shown by the adapter. The field is final, so the instance handed over in onViewCreated
     * is the one each load refills.
     */
    private final List<GeneralNewsModel> list = new ArrayList<>();
    private RvGeneralNewsAdapter adapter;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        // The host must implement Communicator, or this cast throws ClassCastException when the
        // fragment attaches.
        communicator = (Communicator) context;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is set true while the page is resumed and false again in onPause.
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
        return inflater.inflate(R.layout.fragment_general_news, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        initListeners();
        // Each new view starts empty, because a new adapter is created for it.
        list.clear();
        rvGeneralNews.setLayoutManager(new LinearLayoutManager(context));
        adapter = new RvGeneralNewsAdapter(list, this);
        rvGeneralNews.setAdapter(adapter);

        // Must follow initViews, since the load uses swp, the list views and the adapter.
        getGeneralNews();
    }

    @Override
    public void onDestroyView() {
        // An answer that comes after the view has gone would update dead views.
        if (getGeneralNewsCall != null) {
            if (!getGeneralNewsCall.isCancelled()) {
                getGeneralNewsCall.cancel(true);
            }
        }
        super.onDestroyView();
    }

    private void getGeneralNews() {
        // Only the newest request stays referenced, so a refresh during a load replaces the
        // earlier call.
        if (getGeneralNewsCall != null) {
            if (!getGeneralNewsCall.isCancelled()) {
                getGeneralNewsCall.cancel(true);
            }
        }

        // A swipe has already shown the spinner; the initial load needs it switched on here.
        if (!swp.isRefreshing()) {
            swp.setRefreshing(true);
        }

        // This is a GET with the auth key from Constants.appData, and each of the five callbacks
        // turns the spinner off.
        getGeneralNewsCall = new AsyncCall(context, Constants.appData.getAuthKey(), false,
                "", "GET", "", new AsyncCall.AsyncCallHelper() {
            @Override
            public void onSuccess(AsyncCall.Response response) {
                // Turned off before parsing, so a body that is not JSON still stops the spinner.
                swp.setRefreshing(false);

                try {
                    JSONObject object = new JSONObject(response.getResponseBody());
                    // Rows are nested under payload.general_news. A missing payload or array
                    // throws before the list is cleared, keeping the old rows, and so does a
                    // status other than "1".
                    if (object.getString("status").equals("1")) {
                        JSONObject payload = object.getJSONObject("payload");

                        JSONArray general_news = payload.getJSONArray("general_news");
                        int total = general_news.length();
                        // The list is cleared only after the array has been read, so a bad row
                        // leaves just the rows read before it.
                        list.clear();
                        for (int i = 0; i < total; i++) {
                            JSONObject jsonObject = general_news.getJSONObject(i);
                            GeneralNewsModel model = new GeneralNewsModel();
                            model.setId(jsonObject.getString("id"));
                            model.setLink(jsonObject.getString("url"));
                            // The summary becomes the title as it arrives, without passing through
                            // Html.fromHtml, so any markup stays in the string.
                            model.setTitle(jsonObject.getString("summary"));
                            // updated_at is split on whitespace: the part before the first space
                            // is the date and the part after it, if any, is the time.
                            String[] updatedAt = jsonObject.getString("updated_at").split("\\s");
                            model.setDate(Constants.getDate(updatedAt[0]));
                            model.setTime(Constants.getTime(updatedAt.length > 1 ? updatedAt[1] : ""));
                            list.add(model);
                        }
                    }

                    // An empty list shows the no-data layout instead of the RecyclerView.
                    if (list.size() > 0){
                        llNoData.setVisibility(View.GONE);
                        rvGeneralNews.setVisibility(View.VISIBLE);
                    } else {
                        llNoData.setVisibility(View.VISIBLE);
                        rvGeneralNews.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(TAG, "onSuccess: JE: " + e.getLocalizedMessage());
                    // The list may be cleared or part-filled by now: the view follows it, and the
                    // user is told.
                    llNoData.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
                    rvGeneralNews.setVisibility(list.size() > 0 ? View.VISIBLE : View.GONE);
                    adapter.notifyDataSetChanged();
                    Toast.makeText(context, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onValidationError(AsyncCall.Response response) {
                // The error outcomes leave the rows and views untouched and show the response's
                // error message.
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
        getGeneralNewsCall.execute(Urls.getGeneralNewsUrl());
    }

    private void initViews(View view) {
        rvGeneralNews = view.findViewById(R.id.rvGeneralNews);
        swp = view.findViewById(R.id.swp);
        llNoData = view.findViewById(R.id.llNoData);
    }

    private void initListeners() {
        swp.setOnRefreshListener(this);
    }

    @Override
    public void onLinkClicked(int position) {
        // A position of -1 is ignored. Otherwise the stored url string is parsed and handed to
        // whichever app handles ACTION_VIEW; a link that no app handles counts as no link.
        if (position > RecyclerView.NO_POSITION) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(list.get(position).getLink())));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, "No link available", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onRefresh() {
        getGeneralNews();
    }
}
