/*
 * Loads the signed-in user's notifications with a GET request when the view is created and on
 * every swipe-to-refresh. Each reply is parsed into NotificationModel rows in a list that the
 * adapter shares. The method then shows either the list or the no-data layout. Each new fetch, and
 * the end of the view, cancels the request still in flight, which is kept in one field.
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
import com.dorsalin.eutrend.adapters.RvNotificationsAdapter;
import com.dorsalin.eutrend.application.AppClass;
import com.dorsalin.eutrend.apputils.Constants;
import com.dorsalin.eutrend.apputils.Urls;
import com.dorsalin.eutrend.interfaces.Communicator;
import com.dorsalin.eutrend.models.NotificationModel;
import com.dorsalin.eutrend.webServiceHelper.AsyncCall;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Notifications extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "Notifications";
    private Communicator communicator;
    private Context context;
    private RecyclerView rvNotifications;
    private SwipeRefreshLayout swp;
    private LinearLayout llNoData;
    private RvNotificationsAdapter adapter;

    /**
     * The adapter is given this same list object, which is only cleared and refilled and never
     * replaced, so notifyDataSetChanged is enough to show new rows.
     */
    private final List<NotificationModel> list = new ArrayList<>();
    private AsyncCall getNotificationListCall;

    @Override
    public void onAttach(@NonNull Context context) {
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host activity must implement Communicator, since onAttach casts to it, and these
        // calls set up its header and navigation for this screen.
        communicator.setDrawerEnabled(false);
        communicator.setActionBarType(1);
        communicator.showHeaderDesc(false);
        communicator.setHeaderText("Notifications");
        communicator.showBottomNav(true);
        Constants.CURRENTFRAG = "Notifications";
        return inflater.inflate(R.layout.fragment_notifications, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        initListeners();

        // The list is a field of the fragment and keeps its rows when the view is rebuilt, so it
        // is emptied before a new adapter is attached.
        list.clear();
        adapter = new RvNotificationsAdapter(list);
        rvNotifications.setLayoutManager(new LinearLayoutManager(context));
        rvNotifications.setAdapter(adapter);
        // Runs the first load right away; onRefresh calls the same method, so both paths share the
        // cancel and spinner logic.
        getNotificationList();
    }

    @Override
    public void onDestroyView() {
        // An answer arriving after the screen has gone would update its dead views.
        if (null != getNotificationListCall && !getNotificationListCall.isCancelled())
            getNotificationListCall.cancel(true);
        super.onDestroyView();
    }

    private void initViews(View view) {
        rvNotifications = view.findViewById(R.id.rvNotifications);
        swp = view.findViewById(R.id.swp);
        llNoData = view.findViewById(R.id.llNoData);
    }

    private void initListeners() {
        swp.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        getNotificationList();
    }

    private void getNotificationList() {
        if (null != getNotificationListCall && !getNotificationListCall.isCancelled())
            getNotificationListCall.cancel(true);

        // The spinner is turned on for the first load too, and the check avoids setting it again
        // when a swipe has already started it.
        if (!swp.isRefreshing())
            swp.setRefreshing(true);

        // Constants.appData must already be set when this runs, or reading the auth key throws
        // NullPointerException.
        getNotificationListCall = new AsyncCall(context, Constants.appData.getAuthKey(), false, "", "GET", "", new AsyncCall.AsyncCallHelper() {
            @Override
            public void onSuccess(AsyncCall.Response response) {
                // Every callback stops the spinner first, so any outcome ends the refresh.
                swp.setRefreshing(false);
                try {
                    JSONObject jsonObject = new JSONObject(response.getResponseBody());
                    // Expects a reply shaped like {"payload":{"notification":[...]}}. If either
                    // key is missing, the exception is thrown before the list is cleared, so the
                    // old rows stay.
                    JSONArray notificationArray = jsonObject.getJSONObject("payload").getJSONArray("notification");
                    JSONObject notificationObject;
                    int length = notificationArray.length();
                    list.clear();
                    for (int i = 0; i < length; i++) {
                        notificationObject = notificationArray.getJSONObject(i);
                        NotificationModel model = new NotificationModel();
                        model.setId(notificationObject.getString("id"));
                        // The "user_id" value is stored as the model's DbId.
                        model.setDbId(notificationObject.getString("user_id"));
                        model.setSummary(notificationObject.getString("message"));
                        // Each timestamp is a date and a time separated by whitespace; one without
                        // a time part (a date alone, or null) gets an empty time.
                        String[] updatedAt = notificationObject.getString("updated_at").split("\\s");
                        model.setDate(Constants.getDate(updatedAt[0]));
                        model.setTime(Constants.getTime(updatedAt.length > 1 ? updatedAt[1] : ""));
                        // split("\\s") splits on each single whitespace character. For example, "A
                        // B" with two spaces gives ["A","","B"], so the time part is the empty
                        // string.
                        String[] scheduleDate = notificationObject.getString("schedule_date").split("\\s");
                        model.setScheduledDate(Constants.getDate(scheduleDate[0]));
                        model.setScheduledTime(Constants.getTime(scheduleDate.length > 1 ? scheduleDate[1] : ""));
                        list.add(model);
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(TAG, "onSuccess: " + e.getLocalizedMessage());
                    // A row missing a field leaves the list cleared or partly refilled, so the
                    // adapter is told, as on success.
                    adapter.notifyDataSetChanged();
                }
                // The list or the no-data layout is chosen after every success reply, parsed or
                // not. The error callbacks below leave both views as they were.
                if (list.size() > 0){
                    rvNotifications.setVisibility(View.VISIBLE);
                    llNoData.setVisibility(View.GONE);
                }
                else{
                    rvNotifications.setVisibility(View.GONE);
                    llNoData.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onValidationError(AsyncCall.Response response) {
                swp.setRefreshing(false);
                // Like the other three error callbacks, this toasts the message and keeps the rows
                // already shown.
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
        // The URL comes from Urls.getNotificationListUrl(). The request itself carries no body, so
        // all parameters must be in the URL or the auth key.
        getNotificationListCall.execute(Urls.getNotificationListUrl());
    }
}
