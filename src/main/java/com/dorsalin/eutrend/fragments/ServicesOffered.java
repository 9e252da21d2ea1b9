/*
 * Shows a fixed block of styled HTML describing the services offered in a WebView, and sets the
 * host screen's header and navigation state when its view is created. onCreateView configures the
 * host through Communicator before inflating the layout. onViewCreated binds the views and loads
 * the HTML string as white text on a transparent background. Pull-to-refresh only dismisses the
 * spinner, so the content stays as loaded. getServicesOffered fetches a services text into a
 * TextView with the same cancel-then-replace pattern as the other list screens, and onDestroyView
 * cancels any such fetch still running.
 */
package com.dorsalin.eutrend.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public class ServicesOffered extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "ServicesOffered";
    private Communicator communicator;
    private Context context;
    private TextView tvServicesOffered;
    private SwipeRefreshLayout swp;
    private AsyncCall getServicesOfferedCall;
    private WebView wvServices;

    /**
     * Static markup for the WebView; inline styles set the font, sizes and heading colour, and the
     * leading style rule scales all text to 97%.
     */
    private final String servicesOffered = "<style>*{font-size: 97%;}</style><center>\n" +
            "<h3 style=\"margin-bottom:0px; font-family: arial; font-size: 20px; color: #FF9933\">Acme Securities</br>Holdings Corp</h3>\n" +
            "<h4  style=\"margin-top: 10px; font-family: arial; font-weight: normal;\">One Stop Solution to reach your financial goal</h4>\n" +
            "<h5  style=\"margin-top:30px; text-decoration: underline; font-family: arial; color: #FF9933\"><b>Service Bouquet</b></h5>\n" +
            "<p style=\"font-family: arial;\">Equity – Cash & Derivatives\n" +
            "</br></br>Research Advisory\n" +
            "<br/>\n" +
            "<br/>\n" +
            "Portfolio Management Service\n" +
            "<br/>\n" +
            "<br/>\n" +
            "Commodity\n" +
            "<br/>\n" +
            "<br/>\n" +
            "Currency\n" +
            "<br/>\n" +
            "<br/>\n" +
            "Mutual Fund\n" +
            "<br/>\n" +
            "<br/>\n" +
            "IPO / OFS\n" +
            "<br/>\n" +
            "<br/>\n" +
            "NPS / Corporate Deposits\n" +
            "<br/>\n" +
            "<br/>\n" +
            "Fixed Income / Corporate Bonds / G-Sec\n" +
            "<br/>\n" +
            "<br/>\n" +
            "SLBM\n" +
            "<br/>\n" +
            "<br/>\n" +
            "Insurance\n" +
            "<br/>\n" +
            "<br/>\n" +
            "App based Online Back Office\n" +
            "<br/>\n" +
            "<br/>\n" +
            "App Based Mobile Trading\n" +
            "<br/>\n" +
            "<br/>\n" +
            "Efficient Helpdesk</p>\n" +
            "</center>\n";
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        // The host must implement Communicator; onCreateView calls it, so a host that does not
        // would fail here with ClassCastException first.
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

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // These calls run before inflation and change shared host state for this screen: drawer
        // disabled, header description hidden, header text set and bottom navigation shown.
        communicator.setDrawerEnabled(false);
        communicator.setActionBarType(1);
        communicator.showHeaderDesc(false);
        communicator.setHeaderText("Services Offered");
        communicator.showBottomNav(true);
        // Records this screen's name in the shared static Constants.CURRENTFRAG.
        Constants.CURRENTFRAG = "Services Offered";
        return inflater.inflate(R.layout.fragment_services_offered,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        initListeners();
        // A transparent background lets the layout behind the WebView show through, which the
        // white text set below depends on to stay readable.
        wvServices.setBackgroundColor(Color.TRANSPARENT);

        // Null base and history URLs load the string as standalone HTML; the font tag wraps the
        // whole string, its style block included, to make the text white.
        wvServices.loadDataWithBaseURL(null, "<font color='white'>"+servicesOffered+"</font>","text/html", "UTF-8", null);
    }

    @Override
    public void onDestroyView() {
        // An answer after the view has gone would fill a dead view.
        if ((getServicesOfferedCall != null) && (!getServicesOfferedCall.isCancelled())) getServicesOfferedCall.cancel(true);
        super.onDestroyView();
    }

    private void initViews(View view){
        tvServicesOffered = view.findViewById(R.id.tvServicesOffered);
        swp = view.findViewById(R.id.swp);
        wvServices = view.findViewById(R.id.wvServicesOffered);
    }

    private void initListeners(){
        swp.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        // No fetch is started here, so a pull only hides the indicator and the WebView keeps its
        // fixed content.
        if (swp.isRefreshing()){
            swp.setRefreshing(false);
        }
    }

    private void getServicesOffered(){
        // Cancels an earlier fetch still running so that only the newest answer updates the text.
        if ((getServicesOfferedCall != null) && (!getServicesOfferedCall.isCancelled())){
            getServicesOfferedCall.cancel(true);
        }
        // Turns the spinner on for a fetch started from code; it is already on after a pull.
        if (!swp.isRefreshing()){
            swp.setRefreshing(true);
        }
        getServicesOfferedCall = new AsyncCall(context,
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
                            String status = object.getString("status");
                            // Only status "1" changes the text; any other status stops the spinner
                            // and leaves the view as it was.
                            if (status.equals("1")){
                                JSONObject payload = object.getJSONObject("payload");
                                // Html.fromHtml turns the services markup into styled text for the
                                // TextView.
                                tvServicesOffered.setText(Html.fromHtml(payload.getString("services")));
                            }
                        } catch (JSONException e) {
                            // A parse error is only logged, and the user sees no message.
                            e.printStackTrace();
                            Log.e(TAG, "onSuccess: "+ e.getLocalizedMessage() );
                        }
                    }

                    @Override
                    public void onValidationError(AsyncCall.Response response) {
                        // Each error callback stops the spinner and toasts the message carried by
                        // the response.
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
        // Starts the GET on the services URL; results come back through the helper above.
        getServicesOfferedCall.execute(Urls.getServicesOfferedUrl());
    }

}
