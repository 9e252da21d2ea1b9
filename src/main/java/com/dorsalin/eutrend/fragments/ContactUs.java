/*
 * Shows a fixed contact page in a WebView inside a pull-to-refresh layout, and sets the host
 * activity's header, drawer and bottom bar through the Communicator interface as the view is
 * created. The host is captured in onAttach, so onAttach must run before onCreateView, which uses
 * it. AppClass is told the screen is visible on resume and hidden on pause. A second path,
 * getContactUs, sends a GET request, reads a JSON reply and puts its payload HTML into a text
 * view. Only one such request is kept at a time; it is replaced on each call and cancelled when
 * the view is destroyed.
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

/**
 * Pull-to-refresh is handled by the fragment itself, so the same instance receives onRefresh from
 * swp.
 */
public class ContactUs extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Log tag used when a reply cannot be parsed in onSuccess.
     */
    private static final String TAG = "ContactUs";
    /**
     * Set in onAttach; used by AsyncCall and by the error toasts.
     */
    private Context context;
    /**
     * The host activity, cast in onAttach; every header and navigation change goes through it.
     */
    private Communicator communicator;

    /**
     * Written only by the success callback of getContactUs, which puts the server's HTML text
     * here.
     */
    private TextView tvContactUs;
    /**
     * Owns the refresh spinner that both onRefresh and getContactUs switch on and off.
     */
    private SwipeRefreshLayout swp;
    private WebView wvContactUs;

    /**
     * The one request in flight, if any; getContactUs replaces it and onDestroyView cancels it.
     */
    private AsyncCall getContactUsCall;

    /**
     * Static HTML rendered by wvContactUs. The .contact_address rule centres a single column, and
     * each office div is separated by a bottom border. The text contains non-ASCII characters such
     * as the en dash, so it relies on the UTF-8 charset passed to loadDataWithBaseURL.
     */
    private final String contactUs = "<style type=\"text/css\">\n" +
            "   *{       font-size: 97%;       }" +
            "    .contact_address{\n" +
            "      width:300;\n" +
            "      margin:0 auto;\n" +
            "    }\n" +
            "    .contact_address_in{width:100%; margin-bottom:10px; border-bottom:1px solid #ccc;}\n" +
            "</style>\n" +
            "\n" +
            "<center>\n" +
            "<h3 style=\"margin-bottom:0px; font-family: arial; color: #FF9933; font-size:20px\">Northwind Brokerage</br>Co.</h3>\n" +
            "<h4 style=\"margin-top: 10px; font-family: arial; font-weight: normal;\">Corporate Office</h4>\n" +
            "<h5 style=\"margin-top: 20px; font-family: arial; font-weight: normal;\">100, Example Tower, Block 1, Sample City – 100001</h5>\n" +
            "<h5 style=\"margin-top:10px; font-family: arial; font-weight: normal;\">Phone: (011) 5550 0100<br>Email: care@northwind.example<br>Visit us: www.northwind.example</h5>\n" +
            "<br/>\n" +
            "<p style=\"font-family: arial;\"><b>Our Presence</b></p>\n" +
            "</center>\n" +
            "<div class=\"contact_address\">\n" +
            "      <center>\n" +
            "        <div class=\"contact_address_in\">\n" +
            "            <h3 style=\"font-family: arial; text-transform: uppercase; color: #FF9933\">Riverton</h3>\n" +
            "            <p style=\"font-weight: normal; font-family: arial; line-height: 22px;\">\n" +
            "              Unit 1, River House, 2nd Floor,\n" +
            "              <br/>\n" +
            "              1 Main Road, Riverton-100002\n" +
            "              <br/>\n" +
            "              Phone (011) 5550 0101<br>" +
            "              Email:  riverton@northwind.example\n" +
            "            </p>\n" +
            "        </div>\n" +
            "      </center>\n" +
            "      <center>\n" +
            "        <div class=\"contact_address_in\">\n" +
            "            <h3 style=\"font-family: arial; text-transform: uppercase; color: #FF9933\">Lakeside</h3>\n" +
            "            <p style=\"font-weight: normal; font-family: arial; line-height: 22px;\">\n" +
            "              2, Lake Road, Unit 2A,\n" +
            "              <br/>\n" +
            "              Ground Floor, Lakeside,\n" +
            "              <br/>\n" +
            "              Sample City- 100003\n" +
            "              <br/>\n" +
            "              Phone (011) 5550 0102\n" +
            "              <br/>\n" +
            "              Email: lakeside@northwind.example\n" +
            "            </p>\n" +
            "        </div>\n" +
            "      </center>\n" +
            "      <center>\n" +
            "        <div class=\"contact_address_in\">\n" +
            "            <h3 style=\"font-family: arial; text-transform: uppercase; color: #FF9933\">Hillview</h3>\n" +
            "            <p style=\"font-weight: normal; font-family: arial; line-height: 22px;\">\n" +
            "              Hill Road, Beside Central Park, Hillview-100004\n" +
            "              <br/>\n" +
            "              Phone 01100 555010\n" +
            "              <br/>\n" +
            "              Email:  hillview@northwind.example\n" +
            "            </p>\n" +
            "        </div>\n" +
            "      </center>\n" +
            "      <center>\n" +
            "        <div class=\"contact_address_in\">\n" +
            "            <h3 style=\"font-family: arial; text-transform: uppercase; color: #FF9933\">Eastport</h3>\n" +
            "            <p style=\"font-weight: normal; font-family: arial; line-height: 22px;\">\n" +
            "              Block- C 300 Harbor Business Park,\n" +
            "              <br/>\n" +
            "              Near Dock Cross Road, Seaview,\n" +
            "              <br/>\n" +
            "              Eastport - 100005\n" +
            "              <br/>\n" +
            "              Phone: (011) 5550 0103\n" +
            "              <br/>\n" +
            "              Email: eastport@northwind.example\n" +
            "            </p>\n" +
            "        </div>\n" +
            "      </center>\n" +
            "      <center>\n" +
            "        <div class=\"contact_address_in\">\n" +
            "            <h3 style=\"font-family: arial; text-transform: uppercase; color: #FF9933\">Greenfield</h3>\n" +
            "            <p style=\"font-weight: normal; font-family: arial; line-height: 22px;\">\n" +
            "              Market Square, Ground Floor, Field Road,\n" +
            "              <br/>\n" +
            "              Near Station Hotel, Greenfield - 100 006\n" +
            "              <br/>\n" +
            "              Phone  5550000104/5550000105\n" +
            "              <br/>\n" +
            "              Email:  greenfield@northwind.example\n" +
            "            </p>\n" +
            "        </div>\n" +
            "      </center>\n" +
            "      <center>\n" +
            "        <div class=\"contact_address_in\">\n" +
            "            <h3 style=\"font-family: arial; text-transform: uppercase; color: #FF9933\">Harbor City</h3>\n" +
            "            <p style=\"font-weight: normal; font-family: arial; line-height: 22px;\">\n" +
            "              500, Ocean Chambers, 10, Bay Point,\n" +
            "              <br/>\n" +
            "              Harbor City- 100007\n" +
            "              <br/>\n" +
            "              Phone: (011) 5550 0106\n" +
            "              <br/>\n" +
            "              Email: harborcity@northwind.example\n" +
            "            </p>\n" +
            "        </div>\n" +
            "      </center>\n" +
            "      <center>\n" +
            "        <div class=\"contact_address_in\">\n" +
            "            <h3 style=\"font-family: arial; text-transform: uppercase; color: #FF9933\">Westgate</h3>\n" +
            "            <p style=\"font-weight: normal; font-family: arial; line-height: 22px;\">\n" +
            "              20 & 21 Gate Tower, West Road,\n" +
            "              <br/>\n" +
            "              Opp City Library, Westgate- 100008\n" +
            "              <br/>\n" +
            "              Phone: 5550000107\n" +
            "              <br/>\n" +
            "              Email: westgate@northwind.example\n" +
            "            </p>\n" +
            "        </div>\n" +
            "      </center>\n" +
            "      <center>\n" +
            "        <div class=\"contact_address_in\">\n" +
            "            <h3 style=\"font-family: arial; text-transform: uppercase; color: #FF9933\">Millbrook</h3>\n" +
            "            <p style=\"font-weight: normal; font-family: arial; line-height: 22px;\">\n" +
            "              Mill Complex, 1st Floor, 7B,\n" +
            "              <br/>\n" +
            "              Brook Main Road,\n" +
            "              <br/>\n" +
            "              Millbrook - 100009\n" +
            "              <br/>\n" +
            "              Phone: 5550000108\n" +
            "              <br/>\n" +
            "              Email: millbrook@northwind.example\n" +
            "            </p>\n" +
            "        </div>\n" +
            "      </center>\n" +
            "      <p style=\"font-family: arial; text-align: center;\">And many more places through our active AP / Franchise across India</p>\n" +
            "      <br/>\n" +
            "      <h3 style=\"text-align: center; font-weight: bold; font-family: arial; color: #FF9933\">SEBI Registration details</h3>\n" +
            "      <p style=\"font-family: arial; text-align: center; line-height: 25px;\"><font color='#FF9933'>Northwind Brokerage Co.</font></br>SEBI Single Registration Number : INZ000169839 [ NSECM, FO (TM & CM), CD (TM & CM), BSE CM, FO (TM), CD(TM), MSEICM, FO(TM) CD(TM), MCX(TM & CM), NSE & BSE COMMODITY] Registered Member Code: 00684 (NSE), 906(BSE), 36100 ( MSEI), 56480 (MCX). NSDL : IN-DP-NSDL-172-2000 DP NO: IN302105 CDSL: IN-DP-CDSL-460-2008 DP NO: 12055800. PMS - Northwind Wealth Co. INP000005740.</p>\n" +
            "</div>\n";

    /**
     * Android re-creates fragments through a public no-argument constructor, so this one must
     * stay.
     */
    public ContactUs() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // A host that does not implement Communicator fails here with a ClassCastException, before
        // any view is built.
        this.communicator = (Communicator) context;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause, so the flag is true only while this screen is in the resumed state.
        AppClass.setApplicationVisibility(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared on every pause, so a later onResume is needed to mark the app visible again.
        AppClass.setApplicationVisibility(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host's chrome is set before inflation: no drawer, action bar type 1, no header
        // description, the title "Contact Us" and a visible bottom bar.
        this.communicator.setDrawerEnabled(false);
        this.communicator.setActionBarType(1);
        this.communicator.showHeaderDesc(false);
        this.communicator.setHeaderText("Contact Us");
        this.communicator.showBottomNav(true);
        // Shared static marker of the current screen; it holds the same text as the header title.
        Constants.CURRENTFRAG = "Contact Us";
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_contact_us, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound before initListeners runs, since registering the listener reads swp,
        // and before the WebView calls below.
        initViews(view);
        initListeners();
        // The WebView background is cleared, so the white text of the page below is only readable
        // against whatever the layout draws behind the WebView.
        wvContactUs.setBackgroundColor(Color.TRANSPARENT);

        // The page is built entirely from this string, the content wrapped in white text, so no
        // network is needed to show it.
        wvContactUs.loadDataWithBaseURL(null, "<font color='white'>"+contactUs+"</font>", "text/html", "UTF-8", null);
    }

    @Override
    public void onDestroyView() {
        // An answer after the view has gone would fill a dead view.
        if(getContactUsCall != null && !getContactUsCall.isCancelled()) getContactUsCall.cancel(true);
        // The pending call is cancelled before the base class tears the view down.
        super.onDestroyView();
    }

    /**
     * Looks up the three views by id in the inflated layout; each must exist in
     * fragment_contact_us or later calls on it fail.
     */
    private void initViews(View view) {
        tvContactUs = view.findViewById(R.id.tvContactUs);
        swp = view.findViewById(R.id.swp);
        wvContactUs = view.findViewById(R.id.wvContactUs);
    }

    private void initListeners() {
        // Swipe gestures on swp are delivered to this fragment's onRefresh.
        swp.setOnRefreshListener(this);
    }

    /**
     * A swipe starts the spinner, and this method stops it at once; nothing is reloaded, because
     * the page comes from the constant string.
     */
    @Override
    public void onRefresh() {
        if(swp.isRefreshing()) {
            swp.setRefreshing(false);
        }
    }

    /**
     * Builds and starts one GET request for the contact text. Whatever the outcome, each of the
     * five callbacks first stops the spinner.
     */
    private void getContactUs() {
        // Any earlier request is cancelled first, so two replies cannot both write to tvContactUs.
        if(getContactUsCall != null && !getContactUsCall.isCancelled()) {
            getContactUsCall.cancel(true);
        }

        // Turns the spinner on when the request was not started by a swipe, which would already
        // have turned it on.
        if(!swp.isRefreshing()) {
            swp.setRefreshing(true);
        }

        // The auth key is read from Constants.appData when the request is built, so it must
        // already be set at that point.
        getContactUsCall = new AsyncCall(context, Constants.appData.getAuthKey(), false, "", "GET",
                "", new AsyncCall.AsyncCallHelper() {
            @Override
            public void onSuccess(AsyncCall.Response response) {
                // The spinner is stopped before parsing, so it ends even when the reply cannot be
                // read.
                swp.setRefreshing(false);

                try {
                    // The body must be a JSON object; anything else throws a JSONException, which
                    // is handled in the catch below.
                    JSONObject jsonObject = new JSONObject(response.getResponseBody());
                    // Only a status of "1" updates the text; any other status leaves it as it was
                    // and shows no message. A missing "status" or "payload" key throws and goes to
                    // the catch.
                    if(jsonObject.getString("status").equals("1")) {
                        JSONObject payloadObject = jsonObject.getJSONObject("payload");
                        // Html.fromHtml turns the payload HTML into styled text, so tags show as
                        // formatting rather than raw markup.
                        tvContactUs.setText(Html.fromHtml(payloadObject.getString("contact_us")));
                    }
                } catch (JSONException e) {
                    // A parse failure is only logged; the user sees no toast and the old text
                    // stays.
                    e.printStackTrace();
                    Log.e(TAG, "onSuccess: "+e.getLocalizedMessage());
                }
            }

            @Override
            public void onValidationError(AsyncCall.Response response) {
                swp.setRefreshing(false);
                // Validation errors, exceptions, failures and network errors all show the same
                // short "something went wrong" toast after stopping the spinner.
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
        // execute starts the request on a background task and returns at once; the result arrives
        // later through the callbacks above.
        getContactUsCall.execute(Urls.getContactUsUrl());
    }

}
