/*
 * Shows the About Us screen: the fixed aboutUs HTML goes into a WebView as soon as the view
 * exists, and getAboutUs can fetch the server's text into a TextView. On attach, the host activity
 * is taken as the Communicator, and onCreateView uses it to set up the drawer, action bar, header
 * and bottom navigation before inflating. Resume and pause report the app as visible or hidden
 * through AppClass, and any pending fetch is cancelled when the view is destroyed.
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

public class AboutUs extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "AboutUs";
    private Context context;
    private Communicator communicator;

    public AboutUs() {
        // Required empty public constructor
    }


    // Swipe and refresh layout to set Swipe and refresh related properties
    private SwipeRefreshLayout swp;

    /**
     * Api call helpers
     */
    private AsyncCall getAboutUsCall;

    /** Views Are Here*/
    private TextView tvAboutUs;
    private WebView wvAboutUs;
    /**
     * The page text is HTML. Its style rule shrinks all text slightly, and onViewCreated wraps it
     * in a white font tag so it reads on the transparent WebView.
     */
    private final String aboutUs = "<style>*{font-size: 97%;}</style><p>We, at <font "+"color='#FF9933'>"+"Acme Brokerage Ltd</font>, along with its associate firms, provide a holistic offering of financial products and services to our client's which enable them to reach their financial goals with ease. We are a SEBI Registered Financial Service company, based in Kolkata and have expanded our location map across the length and breadth of the country through our Branches and Franchise network. Our vast clientele includes retail as well as HNI, Corporates and Institutions.<br/>\n" +
            "<br/>\n" +
            "Our management team is a perfect blend of profound experience and youth, insightful leadership and exertion, which, backed by a team of skilled and enthusiastic officials, has scripted this success story. Ethics and transparency, relationship-based broking, adoption of state of the art technology, customized service and effective research advisory and easily accessible client-focused management are some of our unique selling points which have differentiated us in the crowd of financial service providers.\n" +
            "</p>";
    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause, so the flag is true only while this screen is in front.
        AppClass.setApplicationVisibility(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppClass.setApplicationVisibility(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The host must implement Communicator; any other context fails here with a
        // ClassCastException.
        communicator = (Communicator) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        communicator.setDrawerEnabled(false);
        communicator.setActionBarType(1);
        communicator.showHeaderDesc(false);
        communicator.setHeaderText("About Us");
        communicator.showBottomNav(true);
        // Records which screen is showing, using the same string as the header text set above.
        Constants.CURRENTFRAG = "About Us";
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_about_us, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        initListeners();
        // Transparent, so the layout's background shows behind the white text.
        wvAboutUs.setBackgroundColor(Color.TRANSPARENT);
        // The HTML has no relative links, so no base URL is given.
        wvAboutUs.loadDataWithBaseURL(null, "<font color='white'>"+ aboutUs+"</font>", "text/html", "UTF-8", null);
    }

    @Override
    public void onDestroyView() {
        // An answer after the view has gone would fill a dead view.
        if (getAboutUsCall != null && getAboutUsCall.isCancelled() == false) getAboutUsCall.cancel(true);
        super.onDestroyView();
    }

    private void initViews(View view) {

        swp = view.findViewById(R.id.swp);
        tvAboutUs = view.findViewById(R.id.tvAboutUs);
        wvAboutUs = view.findViewById(R.id.wvAboutUs);

    }

    private void initListeners() {

        swp.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        // Pulling down only stops the spinner; it starts no request, and the text stays as it is.
        if (swp.isRefreshing()) {
            swp.setRefreshing(false);
        }
    }

    /**
     * Fetches the server copy of the About Us text into tvAboutUs, separate from the fixed text in
     * the WebView. The spinner shows until one of the callbacks clears it.
     */
    private void getAboutUs() {
        // Cancels an earlier fetch still in progress, so only the newest answer writes to the
        // view.
        if (getAboutUsCall != null && getAboutUsCall.isCancelled() == false) {
            getAboutUsCall.cancel(true);
        }
        if (!swp.isRefreshing()) {
            swp.setRefreshing(true);
        }
        getAboutUsCall = new AsyncCall(context, Constants.appData.getAuthKey(), false, "", "GET", "", new AsyncCall.AsyncCallHelper() {
            @Override
            public void onSuccess(AsyncCall.Response response) {
                swp.setRefreshing(false);
                try {
                    JSONObject jsonObject = new JSONObject(response.getResponseBody());
                    // Status is compared as the string "1", and any other value leaves the text
                    // unchanged. A missing status, payload or about_us key throws JSONException,
                    // which is only logged.
                    if (jsonObject.getString("status").equals("1")){
                        JSONObject payload = jsonObject.getJSONObject("payload");
                        tvAboutUs.setText(Html.fromHtml(payload.getString("about_us")));

                    }
                }catch (JSONException e){
                    e.printStackTrace();
                    Log.e(TAG, "onSuccess: "+e.getLocalizedMessage() );
                }

            }

            @Override
            public void onFailure(AsyncCall.Response response) {
                swp.setRefreshing(false);
                // Every error path clears the spinner and shows the response's error message as a
                // short toast.
                Toast.makeText(context, response.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onException(AsyncCall.Response response) {
                swp.setRefreshing(false);
                Toast.makeText(context, response.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNetworkError(AsyncCall.Response response) {
                swp.setRefreshing(false);
                Toast.makeText(context, response.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onValidationError(AsyncCall.Response response) {
                swp.setRefreshing(false);
                Toast.makeText(context, response.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        getAboutUsCall.execute(Urls.getAboutUsUrl());

    }
}
