/*
 * Loads economic news from the server into a list, with a button that opens the India macro data
 * link from the same reply. onViewCreated wires the views and adapter and starts the first GET,
 * and a swipe to refresh repeats it. getEcoNews cancels the call still held in getEcoNewsCall
 * before it starts a new one. The success callback refills the shared list, stores
 * india_macro_data, sets which of the list and the no-data view is shown, and notifies the
 * adapter. Row taps open each item's link in another app.
 */
package com.dorsalin.eutrend.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import com.dorsalin.eutrend.adapters.RvEcoNewsAdapter;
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

public class EcoNews extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, RvEcoNewsAdapter.OnClickHelper {

    private static final String TAG = "EcoNews";
    private Context context;
    private Communicator communicator;
    private RecyclerView rvEcoNews;
    private SwipeRefreshLayout swp;
    private LinearLayout llNoData;
    private TextView btFab;
    /**
     * Final and shared by reference with the adapter, so it is only cleared and refilled, and it
     * needs notifyDataSetChanged to redraw.
     */
    private final List<CabinetNewsModel> list = new ArrayList<>();
    private RvEcoNewsAdapter adapter;
    /**
     * The button's target, taken from the last reply that reached the india_macro_data key. Until
     * then it keeps its initial value.
     */
    private String indiaMacroData = "";
    /**
     * The request in flight, kept so a new load or the teardown of the view can cancel it.
     */
    private AsyncCall getEcoNewsCall;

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
        return inflater.inflate(R.layout.fragment_eco_news, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view,
                              @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        initListeners();
        // The fragment and its list can outlive a destroyed view, so old rows are dropped before
        // the new adapter is bound.
        list.clear();
        adapter = new RvEcoNewsAdapter(list, this);
        rvEcoNews.setLayoutManager(new LinearLayoutManager(context));
        rvEcoNews.setAdapter(adapter);
        getEcoNews();
    }

    @Override
    public void onDestroyView() {
        // An answer that comes after the view has gone would update dead views.
        if (null != getEcoNewsCall && !getEcoNewsCall.isCancelled()) {
            getEcoNewsCall.cancel(true);
        }
        super.onDestroyView();
    }

    private void initViews(View view) {
        rvEcoNews = view.findViewById(R.id.rvEcoNews);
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
        getEcoNews();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fab) {
            // Passes whatever link the latest successful load stored.
            Constants.openExternal(context, indiaMacroData);
        }
    }

    @Override
    public void onLinkClicked(int position) {
        // -1 means the adapter could not resolve the row, and the tap is ignored. A link that no
        // app handles counts as no link.
        if (position > RecyclerView.NO_POSITION) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW,
                                         Uri.parse(list.get(position).getLink())));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, "No link available", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Cancels the earlier call so its late answer cannot refill list, turns the spinner on if a
     * swipe has not already done so, and sends a GET.
     */
    private void getEcoNews() {
        if (null != getEcoNewsCall && !getEcoNewsCall.isCancelled()) {
            getEcoNewsCall.cancel(true);
        }
        if (!swp.isRefreshing()) {
            swp.setRefreshing(true);
        }
        // GET with an empty body. Only the URL and auth key go with it.
        getEcoNewsCall = new AsyncCall(context, Constants.appData.getAuthKey(), false, "",
                                       "GET", "", new AsyncCall.AsyncCallHelper() {
            @Override
            public void onSuccess(AsyncCall.Response response) {
                swp.setRefreshing(false);
                try {
                    JSONObject jsonObject = new JSONObject(response.getResponseBody());
                    // A status other than "1" keeps the previous rows and link. The view below is
                    // then set from those.
                    if (jsonObject.getString("status").equals("1")) {
                        JSONObject payload = jsonObject.getJSONObject("payload");
                        JSONArray array = payload.getJSONArray("eco_news");
                        int size = array.length();
                        // The list is cleared only after payload and eco_news were found, so a
                        // reply missing either keeps the old rows.
                        list.clear();
                        for (int i = 0; i < size; i++) {
                            JSONObject obj = array.getJSONObject(i);
                            CabinetNewsModel model = new CabinetNewsModel();
                            model.setId(obj.getString("id"));
                            model.setLink(obj.getString("url"));
                            // fromHtml turns the summary markup into styled text, and
                            // String.valueOf keeps its plain characters.
                            model.setSummary(String.valueOf(Html.fromHtml(obj.getString("summary"))));
                            // updated_at holds a date and a time separated by whitespace. A value
                            // with no time part leaves the time empty.
                            String[] updatedAt = obj.getString("updated_at").split("\\s");
                            model.setDate(Constants.getDate(updatedAt[0]));
                            // Two whitespace characters in a row leave part [1] empty, which is
                            // handled like a missing time.
                            model.setTime(Constants.getTime(updatedAt.length > 1 ? updatedAt[1] : ""));
                            list.add(model);
                        }
                        // This key is read after the loop, so if it is missing the exception comes
                        // after list was refilled, and the catch brings the view in step with it.
                        indiaMacroData = payload.getString("india_macro_data");
                    }
                    // Exactly one of the list and the no-data view is visible, chosen by the row
                    // count.
                    if (list.size() > 0) {
                        llNoData.setVisibility(View.GONE);
                        rvEcoNews.setVisibility(View.VISIBLE);
                    } else {
                        llNoData.setVisibility(View.VISIBLE);
                        rvEcoNews.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(TAG, "onSuccess: JE: " + e.getLocalizedMessage());
                    // The list may be cleared or part-filled by now: the view follows it, and the
                    // user is told.
                    llNoData.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
                    rvEcoNews.setVisibility(list.size() > 0 ? View.VISIBLE : View.GONE);
                    adapter.notifyDataSetChanged();
                    Toast.makeText(context, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onValidationError(AsyncCall.Response response) {
                // This callback and the three below each stop the spinner and toast the response's
                // message. They leave list, the link and the views as they were.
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
        // Runs the call against the eco news URL, and its outcome comes back in one of the
        // callbacks above.
        getEcoNewsCall.execute(Urls.getEcoNewsUrl());
    }
}
