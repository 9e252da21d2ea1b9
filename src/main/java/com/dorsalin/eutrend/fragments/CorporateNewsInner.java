/*
 * Loads corporate news from the server into a pull-to-refresh list and opens an item's link when
 * it is tapped. onViewCreated binds the adapter to the list and starts getCorporateNews, and
 * onRefresh repeats it. Any request still running is cancelled before a new one, and also when the
 * view is destroyed. A successful answer rebuilds the list and switches between the list and the
 * empty view. Every other outcome stops the spinner and shows the error message that AsyncCall
 * supplies.
 */
package com.dorsalin.eutrend.fragments;

import android.annotation.SuppressLint;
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
import com.dorsalin.eutrend.adapters.RvCorporateNewsAdapter;
import com.dorsalin.eutrend.application.AppClass;
import com.dorsalin.eutrend.apputils.Constants;
import com.dorsalin.eutrend.apputils.Urls;
import com.dorsalin.eutrend.interfaces.Communicator;
import com.dorsalin.eutrend.models.CorporateNewsModel;
import com.dorsalin.eutrend.webServiceHelper.AsyncCall;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class CorporateNewsInner extends Fragment implements RvCorporateNewsAdapter.OnClickHelper, SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "CorporateNewsInner";
    private RecyclerView rvCorporateNews;
    private SwipeRefreshLayout swp;
    private LinearLayout llNoData;
    /**
     * Rebuilt in place by each successful load; onLinkClicked reads it at the tapped position.
     */
    private final List<CorporateNewsModel> list = new ArrayList<>();
    private Context context;
    private RvCorporateNewsAdapter adapter;
    /**
     * The request in flight, kept so that a refresh or the view's teardown can cancel it.
     */
    private AsyncCall getCorporateNewsCall;
    private Communicator communicator;


    @SuppressWarnings("ALL")
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        // The host must implement Communicator, or this cast throws during attach.
        communicator = (Communicator) context;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks the app visible while this page is resumed; onPause clears the flag again.
        AppClass.setApplicationVisibility(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppClass.setApplicationVisibility(false);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_corporate_news_inner, container, false);
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        initListeners();
        // The list outlives the view, so this clears entries from an earlier view and the new
        // adapter starts blank until the load returns.
        list.clear();

        rvCorporateNews.setLayoutManager(new LinearLayoutManager(context));
        // Built over list, so the callback only has to refill it and notify.
        adapter = new RvCorporateNewsAdapter(list, CorporateNewsInner.this);
        rvCorporateNews.setAdapter(adapter);

        getCorporateNews();
    }

    @Override
    public void onDestroyView() {
        // An answer that comes after the view has gone would update dead views.
        if (getCorporateNewsCall != null && !getCorporateNewsCall.isCancelled()) {
            getCorporateNewsCall.cancel(true);
        }
        super.onDestroyView();
    }

    @SuppressLint("NotifyDataSetChanged")
    private void getCorporateNews() {
        // Only one request runs at a time: an earlier one still running is cancelled first.
        if (getCorporateNewsCall != null && !getCorporateNewsCall.isCancelled()) {
            getCorporateNewsCall.cancel(true);
        }
        // The pull gesture already shows the spinner; the first load has to start it here.
        if (!swp.isRefreshing()) {
            swp.setRefreshing(true);
        }
        // A GET sent with the stored auth key; every callback below stops the spinner first.
        getCorporateNewsCall = new AsyncCall(context, Constants.appData.getAuthKey(), false, "", "GET", "", new AsyncCall.AsyncCallHelper() {
            @Override
            public void onSuccess(AsyncCall.Response response) {
                swp.setRefreshing(false);
                try {
                    JSONObject object = new JSONObject(response.getResponseBody());
                    // getString turns a numeric status into text, so both 1 and "1" pass. Any
                    // other status leaves the list and the views untouched and logs nothing.
                    if (object.getString("status").equals("1")) {
                        JSONObject payloadObject = object.getJSONObject("payload");
                        JSONArray newsArray = payloadObject.getJSONArray("news");
                        int length = newsArray.length();
                        // Cleared only after payload and its news array have been read, so a
                        // response missing either one keeps the old entries.
                        list.clear();
                        for (int i = 0; i < length; i++) {
                            JSONObject obj = newsArray.getJSONObject(i);
                            CorporateNewsModel model = new CorporateNewsModel();
                            model.setId(obj.getString("id"));
                            // The summary's markup is parsed and only its plain characters are
                            // kept as the title.
                            model.setTitle(String.valueOf(Html.fromHtml(obj.getString("summary"))));
                            // A url read as the text null is stored as "NA", the same marker
                            // CorporateAction passes for a missing menu link.
                            model.setLink(obj.getString("url").equals("null") ? "NA" : obj.getString("url"));
                            // updated_at holds a date and a time separated by whitespace.
                            // Token 0 becomes the date and token 1, if any, the time.
                            String[] updatedAt = obj.getString("updated_at").split("\\s");
                            model.setDate(Constants.getDate(updatedAt[0]));
                            model.setTime(Constants.getTime(updatedAt.length > 1 ? updatedAt[1] : ""));
                            list.add(model);
                        }
                        // An empty result shows llNoData in place of the list.
                        if (list.size() > 0) {
                            llNoData.setVisibility(View.GONE);
                            rvCorporateNews.setVisibility(View.VISIBLE);
                        } else {
                            llNoData.setVisibility(View.VISIBLE);
                            rvCorporateNews.setVisibility(View.GONE);
                        }
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(TAG, "onSuccess: JE: " + e.getLocalizedMessage());
                    // The list may be cleared or part-filled by now: the view follows it, and the
                    // user is told.
                    llNoData.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
                    rvCorporateNews.setVisibility(list.size() > 0 ? View.VISIBLE : View.GONE);
                    adapter.notifyDataSetChanged();
                    Toast.makeText(context, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                }
            }

            // Each failure path stops the spinner and shows AsyncCall's error message; the list
            // and the views stay as they were.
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
        // Sends the request to the corporate news URL; the callbacks above run when AsyncCall
        // delivers its result.
        getCorporateNewsCall.execute(Urls.getCorporateNewsUrl());
    }

    private void initViews(@NonNull View view) {
        rvCorporateNews = view.findViewById(R.id.rvCorporateNews);
        swp = view.findViewById(R.id.swp);
        llNoData = view.findViewById(R.id.llNoData);
    }

    private void initListeners() {
        // A pull on the list calls onRefresh, which reloads the news.
        swp.setOnRefreshListener(this);
    }

    @Override
    public void onLinkClicked(int pos) {
        // NO_POSITION is -1, so only a real position of 0 or above opens that entry's link, which
        // may be "NA".
        if (pos > RecyclerView.NO_POSITION)
            Constants.openExternal(context, list.get(pos).getLink());
    }

    @Override
    public void onRefresh() {
        // Takes the same path as the first load, which cancels any request still running.
        getCorporateNews();
    }
}
