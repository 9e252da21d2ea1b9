/*
 * Fetches the daily market view from the server and shows only its first entry: summary text,
 * date, time, a chart image and two outbound links. getDailyMarketView is the one loader. It runs
 * on view creation, on a swipe and on each local "Market View" broadcast, and it cancels the
 * request it still holds before starting another. The reply fills the text views, the link fields
 * and imageUrl. onClick later reads those fields, opening links through Constants.openExternal and
 * the chart through ImageViewFull. An empty array swaps the content for the no-data layout.
 */
package com.dorsalin.eutrend.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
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
import com.squareup.picasso.Target;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketViewDaily extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "MarketViewDaily";

    ImageView iv;
    TextView text, date, time;
    SwipeRefreshLayout swp;

    Context context;
    private Communicator com;

    TextView btEuLevel, btEuDaily;
    /**
     * Each load sets these. An empty link from the server is stored as "NA", which onClick answers
     * with a toast, and an empty imageUrl makes image taps do nothing.
     */
    String euDailyUrl = "", euLevelUrl = "", imageUrl = "";
    /**
     * Picasso holds a Target only weakly, so the chart's Target is kept here until it is called.
     */
    Target chartTarget;

    /**
     * The latest request, kept so the next load or onDestroyView can cancel it.
     */
    private AsyncCall getDailyMarketViewCall;

    LinearLayout llContainer, llNoData;

    /**
     * Any "Market View" broadcast reloads the page. MarketView uses the same action to switch
     * tabs.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getDailyMarketView();
        }
    };

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        // The host must implement Communicator, or attaching throws ClassCastException.
        com = (Communicator) context;
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter("Market View"));
    }

    @Override
    public void onDetach() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        super.onDetach();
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
        return inflater.inflate(R.layout.fragment_market_view_daily, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);
        initListeners();

        // Must come after initViews, because the load reads swp and the content views.
        getDailyMarketView();
    }

    @Override
    public void onDestroyView() {
        // Its answer would land on dead views; onViewCreated loads again when the view returns.
        if (getDailyMarketViewCall != null && !getDailyMarketViewCall.isCancelled())
            getDailyMarketViewCall.cancel(true);
        super.onDestroyView();
    }

    private void initViews(View view) {
        iv = view.findViewById(R.id.image);
        text = view.findViewById(R.id.text);
        date = view.findViewById(R.id.date);
        time = view.findViewById(R.id.time);
        swp = view.findViewById(R.id.swp);

        btEuDaily = view.findViewById(R.id.btEuDaily);
        btEuLevel = view.findViewById(R.id.btEuLevel);

        llContainer = view.findViewById(R.id.llContainer);
        llNoData = view.findViewById(R.id.llNoData);
    }

    private void initListeners() {
        // The image listener set here is removed by a failed chart load and set again by a
        // successful one.
        iv.setOnClickListener(this);
        swp.setOnRefreshListener(this);

        btEuDaily.setOnClickListener(this);
        btEuLevel.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Each case reads fields last written by getDailyMarketView.
        switch (view.getId()) {
            case R.id.btEuDaily:
                if (!euDailyUrl.equals("NA"))
                    Constants.openExternal(context, euDailyUrl);
                else
                    Toast.makeText(context, "No Link Available", Toast.LENGTH_SHORT).show();
                break;
            case R.id.btEuLevel:
                if (!euLevelUrl.equals("NA"))
                    Constants.openExternal(context, euLevelUrl);
                else
                    Toast.makeText(context, "No Link Available", Toast.LENGTH_SHORT).show();
                break;
            case R.id.image:
                // An empty imageUrl means no chart was given, so the tap is ignored. Otherwise the
                // viewer receives the URL itself as the "image" extra.
                if (!imageUrl.equals(""))
                    startActivity(new Intent(getActivity(), ImageViewFull.class).putExtra("image", imageUrl));

                break;
        }
    }

    @Override
    public void onRefresh() {
        getDailyMarketView();
    }

    private void getDailyMarketView() {

        if (getDailyMarketViewCall != null && !getDailyMarketViewCall.isCancelled())
            getDailyMarketViewCall.cancel(true);

        // A swipe has already shown the spinner before onRefresh calls here, so only loads started
        // in code switch it on.
        if (!swp.isRefreshing())
            swp.setRefreshing(true);

        getDailyMarketViewCall = new AsyncCall(context, Constants.appData.getAuthKey(), false, "", "GET", "", new AsyncCall.AsyncCallHelper() {
            @Override
            public void onSuccess(AsyncCall.Response response) {

                // Stopped first, so the spinner ends even when parsing fails.
                swp.setRefreshing(false);
                try {
                    JSONObject root = new JSONObject(response.getResponseBody());
                    // Any status other than "1" leaves every view and field as it was.
                    if (root.getString("status").equals("1")) {

                        JSONObject payload = root.getJSONObject("payload");
                        JSONArray data = payload.getJSONArray("daily_market_view");

                        // Only element 0 is shown, and any further entries in the array are
                        // ignored.
                        if (data.length() > 0) {

                            llContainer.setVisibility(View.VISIBLE);
                            llNoData.setVisibility(View.GONE);

                            JSONObject object = data.getJSONObject(0);

                            // updated_at is split on whitespace. The first token goes to getDate
                            // and the second, when present, to getTime.
                            String des = String.valueOf(Html.fromHtml(object.getString("summary")));
                            String[] updatedAt = object.getString("updated_at").split("\\s");
                            String finalDate = Constants.getDate(updatedAt[0]);
                            // With no whitespace in updated_at there is a single token, and
                            // getTime receives the empty string.
                            String finalTime = Constants.getTime(updatedAt.length > 1 ? updatedAt[1] : "");

                            // The values are computed here, and the setText calls are posted to
                            // each view's queue.
                            text.post(() -> text.setText(des));
                            date.post(() -> date.setText(finalDate));
                            time.post(() -> time.setText(finalTime));

                            // getString throws if eudaily or eulevel is missing. By then the text,
                            // date and time posts are already queued and the content is visible,
                            // while the links and image keep their earlier values.
                            euDailyUrl = object.getString("eudaily").equals("") ? "NA" : object.getString("eudaily");
                            euLevelUrl = object.getString("eulevel").equals("") ? "NA" : object.getString("eulevel");
                            // Kept as given, without the "NA" swap, because both onClick and the
                            // posted loader below test it for the empty string.
                            imageUrl = object.getString("image");

                            iv.post(() -> {
                                // Picasso throws for an empty path, so an entry without an image
                                // shows the not-found drawable, as a failed load does.
                                if (imageUrl.equals("")) {
                                    iv.setImageResource(R.drawable.image_not_found_rect);
                                    return;
                                }
                                // Each load replaces chartTarget, so only the newest Target is
                                // held.
                                Picasso.get().load(imageUrl).into(chartTarget = new Target() {
                                    @Override
                                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                        // A loaded chart restores the tap-to-enlarge listener that
                                        // a failed load may have removed.
                                        iv.setImageBitmap(bitmap);
                                        iv.setOnClickListener(MarketViewDaily.this);
                                        Log.e(TAG, "onBitmapLoaded: ");
                                    }

                                    @Override
                                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                                        // After a failed chart, taps stop opening the viewer until
                                        // a later chart load succeeds or the view is rebuilt.
                                        iv.setOnClickListener(null);
                                        iv.setImageResource(R.drawable.image_not_found_rect);
                                        Log.e(TAG, "onBitmapFailed: ");
                                    }

                                    @Override
                                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                                    }
                                });
                            });

                        } else {
                            llContainer.setVisibility(View.GONE);
                            llNoData.setVisibility(View.VISIBLE);
                        }

                    }
                } catch (JSONException e) {
                    // The error is only logged. The spinner was already stopped, nothing is
                    // toasted, and the views keep whatever the parse reached.
                    e.printStackTrace();
                    Log.e(TAG, "onSuccess: " + e.getLocalizedMessage());
                }
            }

            // This handler and the three below stop the spinner and toast AsyncCall's error text.
            // The content, links and imageUrl stay as the last load left them.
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

        // The handlers above run once the reply or error comes back.
        getDailyMarketViewCall.execute(Urls.getDailyMarketViewUrl());
    }
}
