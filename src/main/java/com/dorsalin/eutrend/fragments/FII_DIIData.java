/*
 * Loads FII/DII figures and the moment they were recorded from the server, and shows them as a
 * pull-to-refresh list under a date and time header. onAttach keeps the context and the host
 * Communicator, and onCreateView sets up the header. onViewCreated binds the views, gives the
 * shared list to a new adapter and starts the first load. getFIIDIIData cancels any request still
 * running before starting another. On status "1" it writes the header date and time and rebuilds
 * the list, skipping rows that carry no value. Swiping down reloads through onRefresh, and
 * onDestroyView cancels the request in flight.
 */
package com.dorsalin.eutrend.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorsalin.eutrend.R;
import com.dorsalin.eutrend.adapters.RvFiiDiiAdapter;
import com.dorsalin.eutrend.application.AppClass;
import com.dorsalin.eutrend.apputils.Constants;
import com.dorsalin.eutrend.apputils.Urls;
import com.dorsalin.eutrend.interfaces.Communicator;
import com.dorsalin.eutrend.models.FII_DIIDataModel;
import com.dorsalin.eutrend.webServiceHelper.AsyncCall;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FII_DIIData extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "FII_DIIData";


    private Context context;
    private Communicator communicator;
    /**
     * Holds the latest request. getFIIDIIData cancels it before starting another, and
     * onDestroyView cancels it along with the view.
     */
    private AsyncCall getFIIDIIDataCall;

    /**
     * The adapter holds this same list, so it is cleared and refilled in place, never replaced;
     * notifyDataSetChanged follows each rebuild.
     */
    private final List<FII_DIIDataModel> list = new ArrayList<>();

    private final String[] title = {
            "DII Cash Segment Buy",
            "FII Cash Segment Sell",
            "FII Index Future Sell",
            "FII Index Option Buy",
            "FII Stock Future Buy",
            "FII Index Future Long Add",
            "FII Index Future Short Add",
            "FII Index Future Long Liquidation",
            "FII Index Future Short Covering",
            "FII Index Future Long Short Ratio",
            "FII Stock Future Long Short Ratio",
            "FII Index Option Call Long Add",
            "FII Index Option Put Long Add",
            "FII Index Option Call Short Add",
            "FII Index Put Short Add",
            "FII Index Option Call Long Liquidation",
            "FII Index Option Put Long Liquidation",
            "FII Index Option Call Short Covered"

    };

    private RvFiiDiiAdapter adapter;

    //Views
    private SwipeRefreshLayout swp;
    private RecyclerView rvFiiDii;
    private LinearLayout llNoData;
    private TextView tvDate, tvTime;


    public FII_DIIData() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The host activity must implement Communicator or this cast throws ClassCastException.
        // onAttach runs before onCreateView, so the header calls there find it set.
        this.communicator = (Communicator) context;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the visibility flag to true while this screen is resumed; onPause sets it back to
        // false.
        AppClass.setApplicationVisibility(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppClass.setApplicationVisibility(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sets up the host's chrome for this screen: header text, action bar type 1, drawer off,
        // header description hidden and bottom navigation shown. CURRENTFRAG records the screen
        // name in shared static state.
        communicator.setHeaderText("FII/DII Data");
        communicator.setActionBarType(1);
        communicator.setDrawerEnabled(false);
        communicator.showHeaderDesc(false);
        communicator.showBottomNav(true);
        Constants.CURRENTFRAG = "FII/DII Data";
        return inflater.inflate(R.layout.fragment_fii_diidata, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);
        initListeners();

        // Rows from an earlier view of the same fragment are dropped before the new adapter is
        // attached; getFIIDIIData fills them again.
        list.clear();
        rvFiiDii.setLayoutManager(new LinearLayoutManager(context));
        adapter = new RvFiiDiiAdapter(list);
        rvFiiDii.setAdapter(adapter);

        getFIIDIIData();
    }

    @Override
    public void onDestroyView() {
        // Its answer would land on dead views; onViewCreated loads again when the view returns.
        if(getFIIDIIDataCall!=null && !getFIIDIIDataCall.isCancelled())
            getFIIDIIDataCall.cancel(true);
        super.onDestroyView();
    }

    private void initViews(View view) {

        rvFiiDii = view.findViewById(R.id.rvFiiDii);
        swp = view.findViewById(R.id.swp);

        // tvDate and tvTime form the header above the list. Only a status "1" answer sets them, so
        // otherwise they keep their earlier text.
        tvDate = view.findViewById(R.id.date);
        tvTime = view.findViewById(R.id.time);

        llNoData = view.findViewById(R.id.llNoData);
    }

    private void initListeners() {
        // A swipe-down gesture calls onRefresh, which reloads through getFIIDIIData.
        swp.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        getFIIDIIData();
    }

    private void getFIIDIIData() {
        if(getFIIDIIDataCall!=null && !getFIIDIIDataCall.isCancelled())
            getFIIDIIDataCall.cancel(true);

        // A swipe has already turned the spinner on, but the first load from onViewCreated has
        // not.
        if(!swp.isRefreshing())
            swp.setRefreshing(true);

        // A GET with an empty body, sent with the stored auth key; each callback below stops the
        // spinner first.
        getFIIDIIDataCall = new AsyncCall(context, Constants.appData.getAuthKey(), false, "", "GET", "", new AsyncCall.AsyncCallHelper() {
            @Override
            public void onSuccess(AsyncCall.Response response) {
                swp.setRefreshing(false);

                try {
                    JSONObject obj = new JSONObject(response.getResponseBody());

                    // Only status "1" touches the header and the rows. Any other status leaves
                    // both as the previous load set them, and only the visibility and adapter
                    // refresh below run.
                    if(obj.getString("status").equals("1")){
                        JSONObject payload = obj.getJSONObject("payload");
                        JSONArray arr = payload.getJSONArray("fii_data");

                        // payload.date is split on whitespace, as "<date> <time>". Without a
                        // time half the time is left empty.
                        String[] date = payload.getString("date").split("\\s");
                        tvDate.setText(Constants.getDate(date[0]));
                        tvTime.setText(Constants.getTime(date.length > 1 ? date[1] : ""));

                        // The rebuilt list can end up shorter than len, because rows without a
                        // value are skipped.
                        int len = arr.length();
                        list.clear();
                        for(int i =0; i<len; i++){
                            JSONObject object = arr.getJSONObject(i);
                            FII_DIIDataModel model = new FII_DIIDataModel();
                            // getString returns a JSON null as the text "null", so such rows are
                            // skipped, and only their value key is read. Example: {value: null} is
                            // dropped, while {value: "120", unit: null, color: ""} becomes amount
                            // "120", unit "" and color "". A kept row missing id, fii_data, unit
                            // or color throws JSONException and ends the loop.
                            if(!object.getString("value").equals("null")){
                                model.setId(object.getString("id"));
                                model.setTitle(object.getString("fii_data"));
                                model.setAmount(object.getString("value"));

                                // A null unit is stored as empty text rather than the word "null".
                                if(!object.getString("unit").equals("null"))
                                    model.setUnit(object.getString("unit"));
                                else
                                    model.setUnit("");

                                // The color text is stored as given; an empty color stays empty.
                                if (!object.getString("color").equals(""))
                                    model.setColor(object.getString("color"));
                                else
                                    model.setColor("");

                                list.add(model);
                            }
                        }
                    }
                    // An empty list shows the llNoData block in place of the RecyclerView; one or
                    // more rows show the list instead.
                    if(list.size()>0){
                        llNoData.setVisibility(View.GONE);
                        rvFiiDii.setVisibility(View.VISIBLE);
                    }
                    else{
                        llNoData.setVisibility(View.VISIBLE);
                        rvFiiDii.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(TAG, "onSuccess: JE: " +e.getLocalizedMessage());
                    // A row that could not be read may leave the list cleared or part filled, so
                    // the view is brought in step with it and the user is told.
                    if(list.size()>0){
                        llNoData.setVisibility(View.GONE);
                        rvFiiDii.setVisibility(View.VISIBLE);
                    }
                    else{
                        llNoData.setVisibility(View.VISIBLE);
                        rvFiiDii.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                    Toast.makeText(context, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onValidationError(AsyncCall.Response response) {
                // Each error callback stops the spinner and toasts the response's message. The
                // rows and the header stay as the last successful load left them.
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
        getFIIDIIDataCall.execute(Urls.getFIIDataUrl());
    }
}
