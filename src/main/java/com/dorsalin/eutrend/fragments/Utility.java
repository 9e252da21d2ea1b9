/*
 * Shows a fixed menu of seven utility entries in a list and acts on taps. Some entries open other
 * screens through the host's Communicator; others fetch a document link over the network and hand
 * it to Constants.openExternal. onAttach must run before onCreateView, because the header and
 * navigation setup there uses the Communicator stored on attach. onViewCreated builds the entries
 * in a fixed order, and onItemClicked maps each tapped position to an action by that same order.
 * Each network fetch keeps its pending AsyncCall in a field, so a repeat tap replaces it and
 * onDestroyView can cancel whatever is still pending.
 */
package com.dorsalin.eutrend.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorsalin.eutrend.R;
import com.dorsalin.eutrend.adapters.RvUtilityAdapter;
import com.dorsalin.eutrend.application.AppClass;
import com.dorsalin.eutrend.apputils.Constants;
import com.dorsalin.eutrend.apputils.Urls;
import com.dorsalin.eutrend.interfaces.Communicator;
import com.dorsalin.eutrend.models.UtilityModel;
import com.dorsalin.eutrend.webServiceHelper.AsyncCall;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own pull-to-refresh listener and as the adapter's click helper, so the adapter
 * reports each tap back into onItemClicked with the row index.
 */
public class Utility extends Fragment implements SwipeRefreshLayout.OnRefreshListener, RvUtilityAdapter.OnClickHelper {
    private static final String TAG = "Utility";
    private RecyclerView rvUtility;
    private SwipeRefreshLayout swp;

    /**
     * The same list instance is handed to the adapter. It is cleared and refilled each time the
     * view is created, so a recreated view does not show the seven entries twice.
     */
    private final List<UtilityModel> list = new ArrayList<>();
    private RvUtilityAdapter adapter;

    private Context context;
    private Communicator communicator;

    /**
     * Holds one pending request per remote document. Each field is replaced by its fetch method
     * and read again in onDestroyView to cancel a request still running.
     */
    private AsyncCall getTransactionCostCall;
    private AsyncCall getFAndOCall;
    private AsyncCall getResearchDisclaimerCall;
    private AsyncCall getTermsAndConditionCall;
    private AsyncCall getContactUsCall;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The host activity must implement Communicator; otherwise this cast throws
        // ClassCastException when the fragment is attached.
        this.communicator = (Communicator) context;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the application-wide visibility flag while this screen is resumed; onPause clears
        // it again, so the two calls pair up around the visible period.
        AppClass.setApplicationVisibility(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppClass.setApplicationVisibility(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        communicator.setHeaderText("Utility");
        // Configures the host chrome for this screen: the action bar is shown with type 1, the
        // header description is hidden, bottom navigation is shown and the drawer is disabled.
        communicator.showActionBar(true);
        communicator.setActionBarType(1);
        communicator.showHeaderDesc(false);
        communicator.showBottomNav(true);
        communicator.setDrawerEnabled(false);

        // Stores this screen's name in the shared static CURRENTFRAG each time the view is
        // created.
        Constants.CURRENTFRAG = "Utility";
        return inflater.inflate(R.layout.fragment_utility, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be looked up before listeners are attached, since initListeners uses the swp
        // reference that initViews sets.
        initViews(view);
        initListeners();

        list.clear();

        // Entry order defines the row positions that onItemClicked switches on: 0 and 1 are the
        // two circular lists, 2 is transaction cost, 3 is the F&O margin list, 4 is the query
        // form, 5 is the research disclaimer and 6 is contact us. Inserting or moving an entry
        // here needs the same change in that switch.
        UtilityModel circularsModel = new UtilityModel();
        circularsModel.setTitle("Important Circulars – NSE / BSE");
        circularsModel.setPrimaryResource(R.drawable.ic_nse_bse);
        circularsModel.setSecondaryResource(R.drawable.ic_file);
        list.add(circularsModel);

        circularsModel = new UtilityModel();
        circularsModel.setTitle("Important Circulars From Northwind");
        circularsModel.setPrimaryResource(R.drawable.ic_star);
        circularsModel.setSecondaryResource(R.drawable.ic_file);
        list.add(circularsModel);

        UtilityModel transaction = new UtilityModel();
        transaction.setTitle("Transaction Cost - All Segment");
        transaction.setPrimaryResource(R.drawable.ic_transaction_cost);
        transaction.setSecondaryResource(R.drawable.ic_file);
        list.add(transaction);

        UtilityModel fando = new UtilityModel();
        fando.setTitle("F&O Margin List");
        fando.setPrimaryResource(R.drawable.ic_fo_margin_list);
        fando.setSecondaryResource(R.drawable.ic_file);
        list.add(fando);

        UtilityModel query = new UtilityModel();
        query.setTitle("Query / Feedback");
        query.setPrimaryResource(R.drawable.ic_question);
        query.setSecondaryResource(R.drawable.ic_right_black_24dp);
        list.add(query);

        UtilityModel disclaimer = new UtilityModel();
        disclaimer.setTitle("Research Disclaimer");
        disclaimer.setPrimaryResource(R.drawable.ic_balance);
        // ID_NULL is 0 and gives this row, and the contact row below, no secondary icon.
        disclaimer.setSecondaryResource(ResourcesCompat.ID_NULL);
        list.add(disclaimer);

        UtilityModel contactUs = new UtilityModel();
        contactUs.setTitle("Contact Us");
        contactUs.setPrimaryResource(R.drawable.ic_support);
        contactUs.setSecondaryResource(ResourcesCompat.ID_NULL);
        list.add(contactUs);

        // The adapter gets this fragment as its click helper and the same list object, so the rows
        // show exactly the entries added above.
        adapter = new RvUtilityAdapter(list, this);
        rvUtility.setLayoutManager(new LinearLayoutManager(context));
        rvUtility.setAdapter(adapter);
    }

    @Override
    public void onDestroyView() {
        // An answer landing after the screen has gone would still open its document.
        if (getTransactionCostCall != null && !getTransactionCostCall.isCancelled()) getTransactionCostCall.cancel(true);
        // Each field is null until its fetch has run once, hence the null checks; a call that is
        // already cancelled is left alone.
        if (getFAndOCall != null && !getFAndOCall.isCancelled()) getFAndOCall.cancel(true);
        if (getResearchDisclaimerCall != null && !getResearchDisclaimerCall.isCancelled()) getResearchDisclaimerCall.cancel(true);
        if (getTermsAndConditionCall != null && !getTermsAndConditionCall.isCancelled()) getTermsAndConditionCall.cancel(true);
        if (getContactUsCall != null && !getContactUsCall.isCancelled()) getContactUsCall.cancel(true);
        super.onDestroyView();
    }

    /**
     * findViewById returns null if either id is missing from fragment_utility, and initListeners
     * would then fail on swp.
     */
    private void initViews(View view) {
        rvUtility = view.findViewById(R.id.rvUtility);
        swp = view.findViewById(R.id.swp);
    }

    private void initListeners() {
        swp.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        // The entries are fixed, so pull-to-refresh has nothing to reload and the spinner is
        // stopped straight away.
        if (swp.isRefreshing())
            swp.setRefreshing(false);
    }

    @Override
    public void onItemClicked(int position) {
        // NO_POSITION is -1, so every index from 0 upward passes. An index above 6 matches no case
        // and does nothing.
        if (position > RecyclerView.NO_POSITION) {
            switch (position) {
                case 0:
                    Circulars nseCirculars = new Circulars();
                    Bundle nseArgs = new Bundle();
                    // The TYPE argument, 0 here and 1 in the next case, is the only difference
                    // between the two Circulars screens opened from this menu.
                    nseArgs.putInt("TYPE", 0);
                    nseCirculars.setArguments(nseArgs);
                    communicator.openFragment(nseCirculars, "Important Circulars – NSE / BSE");
                    break;
                case 1:
                    Circulars houseCirculars = new Circulars();
                    Bundle houseArgs = new Bundle();
                    houseArgs.putInt("TYPE", 1);
                    houseCirculars.setArguments(houseArgs);
                    communicator.openFragment(houseCirculars, "Important Circulars From Northwind");
                    break;
                case 2:
                    // Positions 2, 3 and 5 go to the network before anything opens; 4 and 6 open a
                    // local screen directly.
                    getTransactionCost();
                    break;
                case 3:
                    getFAndO();
                    break;
                case 4:
                    openPostQueries();
                    break;
                case 5:
                    getResearchDisclaimer();
                    break;
                case 6:
                    communicator.openFragment(new ContactUs(), "Contact Us");
                    break;
            }
        }
    }

    /**
     * Fetches the transaction cost report link and opens it. A previous call of this kind is
     * cancelled first, so repeated taps keep only the newest call in the field.
     */
    private void getTransactionCost() {
        if (getTransactionCostCall != null && !getTransactionCostCall.isCancelled())
            getTransactionCostCall.cancel(true);

        // Sends a GET request with the stored auth key, so Constants.appData must already hold a
        // value when a row is tapped.
        getTransactionCostCall = new AsyncCall(context, Constants.appData.getAuthKey(), false, "", "GET", "", new AsyncCall.AsyncCallHelper() {
            @Override
            public void onSuccess(AsyncCall.Response response) {
                // Every callback clears the refresh spinner before anything else, so no outcome
                // leaves it showing.
                swp.setRefreshing(false);

                try {
                    JSONObject jsonObject = new JSONObject(response.getResponseBody());
                    // A status other than the string "1" is ignored with no message. A missing
                    // status key makes getString throw JSONException, which lands in the catch
                    // below.
                    if (jsonObject.getString("status").equals("1")) {
                        // For a body such as
                        // {"status":"1","payload":{"transaction_cost":[{"report":R}]}}, the value
                        // R from entry 0 is what gets passed to openExternal.
                        JSONArray transactionCost = jsonObject.getJSONObject("payload").getJSONArray("transaction_cost");

                        // Only the first entry's report is opened. Any further entries in the
                        // array are not used; an empty array shows a toast, as the margin list does.
                        if (transactionCost.length() > 0) {
                            Constants.openExternal(context, transactionCost.getJSONObject(0).getString("report"));
                        } else
                            Toast.makeText(context, "No Data available.", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException je) {
                    // Malformed or incomplete JSON is only logged; the user sees no toast in this
                    // case.
                    je.printStackTrace();
                    Log.e(TAG, "onSuccess: " + je.getLocalizedMessage());
                }
            }

            // The four error callbacks behave alike: they stop the spinner and show the error
            // message that AsyncCall placed in the response.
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

        // The URL is read from Urls when the call is made, and execute starts the request with the
        // callbacks above.
        getTransactionCostCall.execute(Urls.getTransactionCostUrl());
    }

    /**
     * Follows the same flow as getTransactionCost but reads the fo_margin_list array. Only the
     * first entry's report is opened.
     */
    private void getFAndO() {
        if (getFAndOCall != null && !getFAndOCall.isCancelled())
            getFAndOCall.cancel(true);

        getFAndOCall = new AsyncCall(context, Constants.appData.getAuthKey(), false, "", "GET", "", new AsyncCall.AsyncCallHelper() {
            @Override
            public void onSuccess(AsyncCall.Response response) {
                swp.setRefreshing(false);

                try {
                    JSONObject jsonObject = new JSONObject(response.getResponseBody());
                    if (jsonObject.getString("status").equals("1")) {
                        JSONArray foMarginList = jsonObject.getJSONObject("payload").getJSONArray("fo_margin_list");

                        // An empty array gets the same "No Data available." toast as the
                        // transaction cost list.
                        if (foMarginList.length() > 0) {
                            Constants.openExternal(context, foMarginList.getJSONObject(0).getString("report"));
                        } else
                            Toast.makeText(context, "No Data available.", Toast.LENGTH_SHORT).show();

                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                    Log.e(TAG, "onSuccess: " + je.getLocalizedMessage());
                }
            }

            // Error handling matches the other fetches: the spinner is turned off and the
            // response's message is shown as a toast.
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

        getFAndOCall.execute(Urls.getFoMarginListUrl());
    }

    /**
     * Query / Feedback needs no request, so PostQueries opens straight away.
     */
    private void openPostQueries() {
        communicator.openFragment(new PostQueries(), "Query / Feedback");
    }

    /**
     * Unlike the two list fetches, the disclaimer payload holds a single string field, so there is
     * no empty-array case. A missing disclaimer key throws JSONException and is only logged.
     */
    private void getResearchDisclaimer() {
        if (getResearchDisclaimerCall != null && !getResearchDisclaimerCall.isCancelled())
            getResearchDisclaimerCall.cancel(true);

        getResearchDisclaimerCall = new AsyncCall(context, Constants.appData.getAuthKey(), false, "", "GET", "", new AsyncCall.AsyncCallHelper() {
            @Override
            public void onSuccess(AsyncCall.Response response) {
                swp.setRefreshing(false);

                try {
                    JSONObject jsonObject = new JSONObject(response.getResponseBody());
                    if (jsonObject.getString("status").equals("1")) {
                        JSONObject payload = jsonObject.getJSONObject("payload");
                        Constants.openExternal(context, payload.getString("disclaimer"));
                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                    Log.e(TAG, "onSuccess: " + je.getLocalizedMessage());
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

        getResearchDisclaimerCall.execute(Urls.getDisclaimerUrl());
    }

    /**
     * Uses the same request pattern for a terms and conditions link, read from
     * payload.terms_conditions. It follows the cancel-before-replace rule and is also cancelled in
     * onDestroyView.
     */
    private void getTermsAndConditions() {
        if (getTermsAndConditionCall != null && !getTermsAndConditionCall.isCancelled())
            getTermsAndConditionCall.cancel(true);

        getTermsAndConditionCall = new AsyncCall(context, Constants.appData.getAuthKey(), false, "", "GET", "", new AsyncCall.AsyncCallHelper() {
            @Override
            public void onSuccess(AsyncCall.Response response) {
                swp.setRefreshing(false);

                try {
                    JSONObject jsonObject = new JSONObject(response.getResponseBody());
                    if (jsonObject.getString("status").equals("1")) {
                        JSONObject payload = jsonObject.getJSONObject("payload");
                        Constants.openExternal(context, payload.getString("terms_conditions"));
                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                    Log.e(TAG, "onSuccess: " + je.getLocalizedMessage());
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

        getTermsAndConditionCall.execute(Urls.getTermsConditionsUrl());
    }

    /**
     * Fetches a contact link from payload.contact_us and opens it externally, with the same
     * cancel-before-replace rule as the other fetches.
     */
    private void getContactUs() {
        if (getContactUsCall != null && !getContactUsCall.isCancelled())
            getContactUsCall.cancel(true);

        getContactUsCall = new AsyncCall(context, Constants.appData.getAuthKey(), false, "", "GET", "", new AsyncCall.AsyncCallHelper() {
            @Override
            public void onSuccess(AsyncCall.Response response) {
                swp.setRefreshing(false);

                try {
                    JSONObject jsonObject = new JSONObject(response.getResponseBody());
                    if (jsonObject.getString("status").equals("1")) {
                        JSONObject payload = jsonObject.getJSONObject("payload");
                        Constants.openExternal(context, payload.getString("contact_us"));
                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                    // The log message carries an extra JE: prefix, but the handling is the same as
                    // in the other fetches: the error is logged and nothing is shown.
                    Log.e(TAG, "onSuccess: JE: " + je.getLocalizedMessage());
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

        // Once execute has run, the call stays in getContactUsCall until the next fetch of this
        // kind or onDestroyView cancels it.
        getContactUsCall.execute(Urls.getContactUsUrl());
    }
}
