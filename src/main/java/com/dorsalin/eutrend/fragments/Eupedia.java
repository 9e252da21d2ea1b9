/*
 * Shows a pull-to-refresh list of entries fetched from the server, and opens an entry's linked
 * document outside the app when it is tapped. onAttach keeps the context and the host cast to
 * Communicator, which onCreateView uses to set up the header and navigation. onViewCreated binds
 * the views, hands the shared list to a new adapter and starts the first load. getEupedia keeps at
 * most one request running: it cancels the previous one, and its success callback rebuilds the
 * list in place before notifying the adapter. Swiping down calls onRefresh, which runs the same
 * load, and onDestroyView cancels whatever request is still running.
 */
package com.dorsalin.eutrend.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorsalin.eutrend.R;
import com.dorsalin.eutrend.adapters.RvEupediaAdapter;
import com.dorsalin.eutrend.application.AppClass;
import com.dorsalin.eutrend.apputils.Constants;
import com.dorsalin.eutrend.apputils.Urls;
import com.dorsalin.eutrend.interfaces.Communicator;
import com.dorsalin.eutrend.models.EupediaModel;
import com.dorsalin.eutrend.webServiceHelper.AsyncCall;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Eupedia extends Fragment implements SwipeRefreshLayout.OnRefreshListener, RvEupediaAdapter.OnClickHelper{

    private static final String TAG = "Eupedia";


    private Context context;
    private Communicator communicator;
    /**
     * Holds the latest request. getEupedia cancels it before starting another, and onDestroyView
     * cancels it when the view goes.
     */
    private AsyncCall getEupediaCall;

    /**
     * The adapter holds this same list object, so it is final and is only cleared and refilled in
     * place; each rebuild must be followed by notifyDataSetChanged for the rows to redraw.
     */
    private final List<EupediaModel> list = new ArrayList<>();
    private RvEupediaAdapter adapter;

    //Views
    private SwipeRefreshLayout swp;
    private RecyclerView rvEupedia;
    private LinearLayout llNoData;



    public Eupedia() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The host activity must implement Communicator or this cast throws ClassCastException;
        // onAttach runs before onCreateView, so communicator is set by the time the header is
        // configured.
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
        // Sets up the host's chrome for this screen: action bar type 1, drawer off, header text,
        // header description hidden and bottom navigation shown. CURRENTFRAG records the screen
        // name in shared static state.
        communicator.setActionBarType(1);
        communicator.setDrawerEnabled(false);
        communicator.setHeaderText("Eupedia");
        communicator.showHeaderDesc(false);
        communicator.showBottomNav(true);
        Constants.CURRENTFRAG = "Eupedia";
        return inflater.inflate(R.layout.fragment_eupedia, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);
        initListeners();

        // The fragment can outlive its view, so rows left from an earlier view are dropped before
        // the new adapter is made; the load below fills them again.
        list.clear();
        adapter = new RvEupediaAdapter(list,this);
        rvEupedia.setLayoutManager(new LinearLayoutManager(context));
        rvEupedia.setAdapter(adapter);

        getEupedia();
    }

    @Override
    public void onDestroyView() {
        // An answer after the screen has gone would fill dead views or toast on another screen.
        if(getEupediaCall!=null && !getEupediaCall.isCancelled()) getEupediaCall.cancel(true);
        super.onDestroyView();
    }

    private void getEupedia() {
        if(getEupediaCall!=null && !getEupediaCall.isCancelled())
            getEupediaCall.cancel(true);

        // A swipe has already turned the spinner on, but the first load from onViewCreated has
        // not, so it is turned on here.
        if(!swp.isRefreshing())
            swp.setRefreshing(true);

        // A GET with an empty body, sent with the stored auth key; each callback below stops the
        // spinner first.
        getEupediaCall = new AsyncCall(context, Constants.appData.getAuthKey(), false, "", "GET", "", new AsyncCall.AsyncCallHelper() {
            @Override
            public void onSuccess(AsyncCall.Response response) {
                swp.setRefreshing(false);

                try {
                    JSONObject obj = new JSONObject(response.getResponseBody());

                    // Only status "1" replaces the rows. Any other status leaves the list as it
                    // was, so a refresh answered with status "0" keeps the earlier entries on
                    // screen.
                    if(obj.getString("status").equals("1")){
                        JSONArray arr = obj.getJSONObject("payload").getJSONArray("Eupedia");
                        int len = arr.length();

                        list.clear();
                        for(int i =0; i<len; i++){
                            JSONObject object = arr.getJSONObject(i);
                            EupediaModel model = new EupediaModel();
                            model.setId(object.getString("id"));
                            // The summary may carry HTML markup; Html.fromHtml turns it into plain
                            // text, so the title shows no raw tags.
                            model.setTitle(Html.fromHtml(object.getString("summary")).toString());
                            model.setArticleUrl(object.getString("pdf"));
                            // updated_at holds date and time separated by whitespace, as
                            // "<date> <time>". Index 0 goes to getDate and index 1 to getTime; a
                            // value without whitespace has no index 1 and gets an empty time.
                            String[] updatedAt = object.getString("updated_at").split("\\s");
                            model.setDate(Constants.getDate(updatedAt[0]));
                            model.setTime(Constants.getTime(updatedAt.length > 1 ? updatedAt[1] : ""));
                            list.add(model);
                        }
                    }
                    // An empty list shows the llNoData block in place of the RecyclerView; one or
                    // more rows show the list instead.
                    if(list.size()>0){
                        llNoData.setVisibility(View.GONE);
                        rvEupedia.setVisibility(View.VISIBLE);
                    }
                    else{
                        llNoData.setVisibility(View.VISIBLE);
                        rvEupedia.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(TAG, "onSuccess: JE: " +e.getLocalizedMessage());
                    // A row missing a field leaves the list cleared or half-filled: redraw it as it
                    // stands and tell the user.
                    if (list.size() > 0) {
                        llNoData.setVisibility(View.GONE);
                        rvEupedia.setVisibility(View.VISIBLE);
                    } else {
                        llNoData.setVisibility(View.VISIBLE);
                        rvEupedia.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                    Toast.makeText(context, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onValidationError(AsyncCall.Response response) {
                // Each error callback stops the spinner and toasts the response's message. The
                // list and its visibility stay as the last successful load left them.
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
        getEupediaCall.execute(Urls.getEupediaUrl());
    }

    private void initViews(View view) {
        swp = view.findViewById(R.id.swp);
        rvEupedia = view.findViewById(R.id.rvEupedia);
        llNoData = view.findViewById(R.id.llNoData);
    }

    private void initListeners() {
        // A swipe-down gesture calls onRefresh, which reloads through getEupedia.
        swp.setOnRefreshListener(this);


    }

    @Override
    public void onRefresh() {
        getEupedia();
    }

    @Override
    public void onButtonClick(int position) {
        // NO_POSITION is -1, so a click from a row no longer bound to a position is ignored
        // instead of reaching list.get.
        if(position<=RecyclerView.NO_POSITION)
            return;

        // Opens the URL 240 ms after the click, on the looper of the calling thread. The item is
        // read at the click, so a refresh in between cannot change which entry opens.
        final EupediaModel row = list.get(position);
        new Handler().postDelayed(()->Constants.openExternal(context, row.getArticleUrl()),240);
    }
}
