/*
 * Shows the latest weekly market view: one summary text, its date and time, and a picture that
 * opens full screen when tapped. getMarketViewWeekly runs when the view is created, on each swipe
 * and on each local "Market View" broadcast heard between onAttach and onDetach. It reads only the
 * first element of the reply's weekly_view array. It shows either the content block or a no-data
 * block, depending on whether that array is empty. The picture's address is kept in imageUrl,
 * which the load writes and onClick reads.
 */
package com.dorsalin.eutrend.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorsalin.eutrend.R;
import com.dorsalin.eutrend.activities.ImageViewFull;
import com.dorsalin.eutrend.application.AppClass;
import com.dorsalin.eutrend.apputils.Constants;
import com.dorsalin.eutrend.apputils.Urls;
import com.dorsalin.eutrend.interfaces.Communicator;
import com.dorsalin.eutrend.webServiceHelper.AsyncCall;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketViewWeekly extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener
{

    private static final String TAG = "MarketViewWeekly";
    private Context context;
    private Communicator communicator;
    private TextView tvDesc, tvDate,tvTime;
    private ImageView iv;
    private AsyncCall getMarketViewWeeklyCall;
    private SwipeRefreshLayout swp;
    private LinearLayout llContainer,llNoData;

    /**
     * Empty until a reply with an item arrives, and while it stays empty a tap on the picture
     * opens nothing. Each successful load overwrites it with that item's image field.
     */
    private String imageUrl = "";
    @Override
    public void onAttach(@NonNull Context context)
    {
        super.onAttach(context);
        this.context = context;
        communicator = (Communicator) context;
        // Listens for the same "Market View" action as MarketViewRealTime, so one broadcast
        // reloads both pages when both are attached.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver,new IntentFilter("Market View"));
    }

    @Override
    public void onDetach()
    {
        // Removes the receiver added in onAttach, so broadcasts stop reaching this fragment once
        // it is detached.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        super.onDetach();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Marks the app visible while this page is resumed; onPause clears the flag.
        AppClass.setApplicationVisibility(true);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        AppClass.setApplicationVisibility(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_market_view_weekly, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        initListeners();
        // Must follow initViews, because the load reads swp to show the spinner.
        getMarketViewWeekly();
    }

    @Override
    public void onDestroyView()
    {
        // Its answer would land on dead views; onViewCreated loads again when the view returns.
        if (getMarketViewWeeklyCall != null && !getMarketViewWeeklyCall.isCancelled())
            getMarketViewWeeklyCall.cancel(true);
        super.onDestroyView();
    }

    private void getMarketViewWeekly()
    {
        // Cancels any earlier request, so a slow older reply cannot overwrite the views after a
        // newer load started.
        if (getMarketViewWeeklyCall != null && !getMarketViewWeeklyCall.isCancelled())
            getMarketViewWeeklyCall.cancel(true);

        // A swipe has already turned the spinner on; a first load or a broadcast turns it on here.
        if (!swp.isRefreshing()) swp.setRefreshing(true);
        getMarketViewWeeklyCall = new AsyncCall(context, Constants.appData.getAuthKey(), false, "", "GET", "", new AsyncCall.AsyncCallHelper()
        {
            @Override
            public void onSuccess(AsyncCall.Response response)
            {
                swp.setRefreshing(false);
                try
                {
                    JSONObject object = new JSONObject(response.getResponseBody());
                    // A status other than "1" leaves all views and imageUrl as they were.
                    if (object.getString("status").equals("1"))
                    {
                        JSONArray jsonArray = object.getJSONObject("payload").getJSONArray("weekly_view");
                        // An empty array hides the content and shows the no-data block; a
                        // non-empty one does the reverse, and only element 0 is displayed.
                        if(jsonArray.length()>0)
                        {
                            llNoData.setVisibility(View.GONE);
                            llContainer.setVisibility(View.VISIBLE);
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            // org.json's getString returns "null" for a JSON null, so that value,
                            // like a literal "null" string, shows as empty text rather than the
                            // word. Any other summary has its HTML reduced to plain text.
                            String summary = jsonObject.getString("summary").equals("null")?"":
                                    String.valueOf(Html.fromHtml(jsonObject.getString("summary")));
                            // Date and time are set only when updated_at splits into at least two
                            // parts on whitespace, for example "D T" into "D" and "T". With fewer
                            // parts, tvDate and tvTime keep whatever they showed before.
                            if(jsonObject.getString("updated_at").split("\\s").length >= 2)
                            {
                                String date = Constants.getDate(jsonObject.getString("updated_at").split("\\s")[0]);
                                String time = Constants.getTime(jsonObject.getString("updated_at").split("\\s")[1]);
                                // Posted so that each setText runs on the UI thread; date and time
                                // are final locals captured by the lambdas.
                                tvDate.post(() -> tvDate.setText(date));
                                tvTime.post(() -> tvTime.setText(time));
                            }
                            tvDesc.post(() -> tvDesc.setText(summary));
                            // Read after the summary has been posted, so a missing image key
                            // throws here with the new summary already on its way and imageUrl
                            // still holding its previous value.
                            imageUrl = jsonObject.getString("image");
                            iv.post(() ->
                            {
                                // The same drawable serves as the placeholder while loading and as
                                // the error image. Picasso throws for an empty path, so that one
                                // goes as null, for which it shows the placeholder.
                                Picasso.get().load(imageUrl.equals("") ? null : imageUrl).error(R.drawable.image_not_found_rect).placeholder(R.drawable.image_not_found_rect).into(iv);
                                // Reattaches this fragment as the picture's click handler after
                                // each load; initListeners set it once already.
                                iv.setOnClickListener(MarketViewWeekly.this);
                            });
                        }
                        else
                        {
                            llContainer.setVisibility(View.GONE);
                            llNoData.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException e)
                {
                    // A malformed reply is only logged: the spinner is already off and, unlike the
                    // error callbacks, no toast is shown.
                    e.printStackTrace();
                    Log.e(TAG, "onSuccess: JE "+e.getLocalizedMessage() );
                }

            }

            // Every error outcome stops the spinner and toasts the response's message, leaving the
            // shown item untouched.
            @Override
            public void onValidationError(AsyncCall.Response response)
            {
                swp.setRefreshing(false);
                Toast.makeText(context, response.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onException(AsyncCall.Response response)
            {
                swp.setRefreshing(false);
                Toast.makeText(context, response.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(AsyncCall.Response response)
            {
                swp.setRefreshing(false);
                Toast.makeText(context, response.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNetworkError(AsyncCall.Response response)
            {
                swp.setRefreshing(false);
                Toast.makeText(context, response.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        getMarketViewWeeklyCall.execute(Urls.getWeeklyMarketViewUrl());
    }

    private void initViews(View view)
    {
        iv = view.findViewById(R.id.image);
        tvDesc = view.findViewById(R.id.tvText);
        tvDate = view.findViewById(R.id.tvDate);
        tvTime = view.findViewById(R.id.tvTime);
        swp = view.findViewById(R.id.swp);
        llContainer = view.findViewById(R.id.llContainer);
        llNoData = view.findViewById(R.id.llNoData);
    }

    private void initListeners()
    {
        // Both taps and swipes come back to this fragment, which implements both listener
        // interfaces.
        iv.setOnClickListener(this);
        swp.setOnRefreshListener(this);
    }

    @Override
    public void onClick(View view)
    {
        // Only the picture has a case; any other id falls to default and does nothing.
        switch (view.getId())
        {
            case R.id.image:
            {
                // ImageViewFull receives the address under the extra key "image".
                if(!imageUrl.equals("")) startActivity(new Intent(getActivity(), ImageViewFull.class).putExtra("image",imageUrl));
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onRefresh()
    {
        getMarketViewWeekly();
    }

    /**
     * Exists from construction, before onAttach registers it; each broadcast, whatever its extras,
     * reloads the weekly view.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            getMarketViewWeekly();
        }
    };
}
