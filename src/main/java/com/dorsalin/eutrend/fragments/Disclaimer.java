/*
 * Shows a disclaimer text fetched from the server and reloaded by pull-to-refresh. onCreateView
 * sets up the host's screen chrome through the Communicator. onViewCreated finds the views and
 * starts the first request. Each new request cancels the previous one, and onDestroyView cancels
 * the one in flight. Error callbacks stop the spinner and show a generic message.
 */
package com.dorsalin.eutrend.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorsalin.eutrend.R;
import com.dorsalin.eutrend.application.AppClass;
import com.dorsalin.eutrend.apputils.Constants;
import com.dorsalin.eutrend.apputils.Urls;
import com.dorsalin.eutrend.interfaces.Communicator;
import com.dorsalin.eutrend.webServiceHelper.AsyncCall;

import org.json.JSONException;
import org.json.JSONObject;

public class Disclaimer extends Fragment implements SwipeRefreshLayout.OnRefreshListener{

    private static final String TAG = "Disclaimer";
    private Context context;
    private Communicator communicator;

    private SwipeRefreshLayout swp;
    private TextView tvDisclaimer;
    private AsyncCall getDisclaimerCall;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The host must implement Communicator, which onCreateView relies on; otherwise this cast
        // throws ClassCastException.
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
        // Prepares the host for this screen before inflating: drawer off, action bar type 1,
        // header description hidden, header text set and bottom navigation shown. CURRENTFRAG
        // records this screen's name.
        communicator.setDrawerEnabled(false);
        communicator.setActionBarType(1);
        communicator.showHeaderDesc(false);
        communicator.setHeaderText("Disclaimer");
        communicator.showBottomNav(true);
        Constants.CURRENTFRAG = "Disclaimer";
        return inflater.inflate(R.layout.fragment_disclaimer, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        initListeners();
        // initViews has to run first, since getDisclaimer uses the swipe layout it finds.
        getDisclaimer();
    }

    @Override
    public void onDestroyView() {
        // An answer landing after the screen has gone would call getString on a detached fragment.
        if (getDisclaimerCall != null && !getDisclaimerCall.isCancelled()) getDisclaimerCall.cancel(true);
        super.onDestroyView();
    }

    private void initViews(View view) {
        tvDisclaimer = view.findViewById(R.id.tvDisclaimer);
        swp = view.findViewById(R.id.swp);
    }

    private void initListeners() {
        swp.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        getDisclaimer();
    }

    private void getDisclaimer() {
        if (getDisclaimerCall != null && !getDisclaimerCall.isCancelled()) {
            getDisclaimerCall.cancel(true);
        }
        // The spinner is switched on here only when it is not already showing, as on the first
        // load; a swipe has already shown it.
        if (!swp.isRefreshing()) {
            swp.setRefreshing(true);
        }
        getDisclaimerCall = new AsyncCall(context, Constants.appData.getAuthKey(), false,null,"GET","",
                new AsyncCall.AsyncCallHelper() {
                    @Override
                    public void onSuccess(AsyncCall.Response response) {
                        // Stopped before parsing, so a malformed body still ends the spinner.
                        swp.setRefreshing(false);
                        try {
                            JSONObject jsonObject = new JSONObject(response.getResponseBody());
                            // The answer's disclaimer (a link to the document) fills the text view.
                            if (jsonObject.getString("status").equals("1")) {
                                tvDisclaimer.setText(jsonObject.getJSONObject("payload").getString("disclaimer"));
                            }
                        } catch (JSONException e) {
                            // A malformed body is only logged. The text keeps its previous value
                            // and no message is shown, unlike the error callbacks below.
                            e.printStackTrace();
                            Log.e(TAG, "onSuccess: " + e.getLocalizedMessage());
                        }
                    }

                    @Override
                    public void onValidationError(AsyncCall.Response response) {
                        swp.setRefreshing(false);
                        // Each error path shows the same generic string rather than the message
                        // carried by the response.
                        Toast.makeText(context, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onException(AsyncCall.Response response) {
                        swp.setRefreshing(false);
                        Toast.makeText(context, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(AsyncCall.Response response) {
                        swp.setRefreshing(false);
                        Toast.makeText(context, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNetworkError(AsyncCall.Response response) {
                        swp.setRefreshing(false);
                        Toast.makeText(context, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                });
        // Starts the request; its answer arrives in one of the callbacks above.
        getDisclaimerCall.execute(Urls.getDisclaimerUrl());
    }
}
