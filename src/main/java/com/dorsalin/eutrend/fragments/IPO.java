/*
 * Fetches the IPO list with a GET request and shows it in a swipe-to-refresh list, or a
 * placeholder when there are no rows. The first load starts from onViewCreated, and each swipe
 * calls getIPO again, which first cancels an earlier request still running. On success with status
 * "1", the fragment's list is cleared and refilled from the "ipo" array. The adapter, which was
 * built from that same list, is then notified. Row buttons open the row's subscription link or PDF
 * link through Constants.openExternal, or show a toast when the link is empty.
 */
package com.dorsalin.eutrend.fragments;

import android.content.Context;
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
import com.dorsalin.eutrend.adapters.RvIPOAdapter;
import com.dorsalin.eutrend.application.AppClass;
import com.dorsalin.eutrend.apputils.Constants;
import com.dorsalin.eutrend.apputils.Urls;
import com.dorsalin.eutrend.interfaces.Communicator;
import com.dorsalin.eutrend.models.IPOModel;
import com.dorsalin.eutrend.webServiceHelper.AsyncCall;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IPO extends Fragment implements SwipeRefreshLayout.OnRefreshListener, RvIPOAdapter.OnClickHelper {

    private static final String TAG = "IPO";
    private SwipeRefreshLayout swp;
    private RecyclerView rvIpo;
    private RvIPOAdapter adapter;
    /**
     * Final and owned by the fragment, so it outlives the view; the adapter holds this same
     * instance, which is only cleared and refilled.
     */
    private final List<IPOModel> list = new ArrayList<>();
    private Context context;
    private Communicator communicator;
    private LinearLayout llNoData;
    /**
     * Newest request, kept so a new load or onDestroyView can cancel it; null before the first
     * load.
     */
    private AsyncCall getIPOCall;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        // The host activity must implement Communicator or this cast throws a ClassCastException
        // at attach time.
        communicator = (Communicator) context;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The application visibility flag is true while this page is resumed and false after
        // onPause.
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
        return inflater.inflate(R.layout.fragment_ipo, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        initListeners();

        // The list survives a destroyed view on the same fragment, so a recreated view starts
        // empty until the load below refills it.
        list.clear();
        // The adapter is built before getIPO so the callbacks have an adapter to notify.
        adapter = new RvIPOAdapter(list, this);
        rvIpo.setLayoutManager(new LinearLayoutManager(context));
        rvIpo.setAdapter(adapter);
        getIPO();
    }

    @Override
    public void onDestroyView() {
        // An answer after the page's view has gone would fill dead views; onViewCreated reloads.
        if (getIPOCall != null && !getIPOCall.isCancelled()) getIPOCall.cancel(true);
        super.onDestroyView();
    }

    private void getIPO() {
        // Only the newest request is kept: one still running is cancelled first, so the field
        // always refers to the latest load.
        if (getIPOCall != null && !getIPOCall.isCancelled()) {
            getIPOCall.cancel(true);
        }

        // A swipe has already switched the indicator on, so it is set here only for the load from
        // onViewCreated.
        if (!swp.isRefreshing()) {
            swp.setRefreshing(true);
        }
        // A GET with an empty body; each callback switches the indicator off before doing anything
        // else.
        getIPOCall = new AsyncCall(context,Constants.appData.getAuthKey(), false, "", "GET", "", new AsyncCall.AsyncCallHelper() {
            @Override
            public void onSuccess(AsyncCall.Response response) {
                JSONObject jsonObject;
                JSONArray jsonArray;
                JSONObject childJsonObject;
                swp.setRefreshing(false);
                try {
                    jsonObject = new JSONObject(response.getResponseBody());
                    // A status other than "1" leaves the previous rows in place, and the block
                    // below redraws from them; a missing status throws and goes to the catch.
                    if (jsonObject.getString("status").equals("1")) {
                        jsonArray = jsonObject.getJSONArray("ipo");
                        int jsonArrayLength = jsonArray.length();
                        // Cleared only after the status check, so a rejected response never
                        // empties a filled list.
                        list.clear();
                        for (int i = 0; i < jsonArrayLength; i++) {
                            childJsonObject = jsonArray.getJSONObject(i);
                            IPOModel model = new IPOModel();
                            model.setId(childJsonObject.getString("id"));
                            // The "company" field is stored as the row's name.
                            model.setName(childJsonObject.getString("company"));
                            model.setOfferPrice(childJsonObject.getString("offer_price"));
                            model.setIssueSize(childJsonObject.getString("issue_size"));
                            model.setOpenDate(childJsonObject.getString("open_date"));
                            model.setCloseDate(childJsonObject.getString("close_date"));
                            // The "pdf" and "subscription" values feed the two row buttons below,
                            // where an empty string means no link.
                            model.setPdfReport(childJsonObject.getString("pdf"));
                            model.setShouldSubscribe(childJsonObject.getString("subscription_type"));
                            model.setSubscriptionUpdate(childJsonObject.getString("subscription"));
                            // updated_at holds a date and a time separated by whitespace; a value
                            // without the time part (a date alone, or null) gets an empty time.
                            String[] updatedAt = childJsonObject.getString("updated_at").split("\\s");
                            model.setDate(Constants.getDate(updatedAt[0]));
                            model.setTime(Constants.getTime(updatedAt.length > 1 ? updatedAt[1] : ""));
                            list.add(model);
                        }
                    }

                    // Only one of the list and the placeholder is shown: the placeholder for zero
                    // rows, the list otherwise.
                    if (list.size() > 0) {
                        llNoData.setVisibility(View.GONE);
                        rvIpo.setVisibility(View.VISIBLE);
                    } else {
                        llNoData.setVisibility(View.VISIBLE);
                        rvIpo.setVisibility(View.GONE);
                    }
                    // The adapter was built from this same list, so it is told to redraw after the
                    // in-place changes.
                    adapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(TAG, "onSuccess: " + e.getLocalizedMessage());
                    // A row missing a field leaves the list cleared or half-filled: redraw it as it
                    // stands and tell the user.
                    if (list.size() > 0) {
                        llNoData.setVisibility(View.GONE);
                        rvIpo.setVisibility(View.VISIBLE);
                    } else {
                        llNoData.setVisibility(View.VISIBLE);
                        rvIpo.setVisibility(View.GONE);
                    }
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
        // Starts the request against the IPO URL; the result comes back later through the
        // callbacks above.
        getIPOCall.execute(Urls.getIPOUrl());
    }

    private void initViews(@NonNull View view) {
        swp = view.findViewById(R.id.swp);
        rvIpo = view.findViewById(R.id.rvIpo);
        llNoData = view.findViewById(R.id.llNoData);
    }

    private void initListeners() {
        swp.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        getIPO();
    }

    @Override
    public void onSubsrciptionUpdateClicked(int position) {
        // RecyclerView.NO_POSITION is -1, so a click on a row with no adapter position is ignored.
        if (position > RecyclerView.NO_POSITION) {
            // An empty subscription value shows a toast instead of opening a link.
            if (!list.get(position).getSubscriptionUpdate().equals("")) {
                Constants.openExternal(context, list.get(position).getSubscriptionUpdate());
            } else {
                Toast.makeText(context, "No link available", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onButtonClicked(int position) {
        if (position > RecyclerView.NO_POSITION) {
            // An empty PDF value shows a toast instead of opening a link.
            if (!list.get(position).getPdfReport().equals("")) {
                Constants.openExternal(context, list.get(position).getPdfReport());
            } else {
                Toast.makeText(context, "No link available", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
