/*
 * Shows the signed-in home screen as a three-column grid of fifteen tiles and routes each tap to a
 * screen, a share sheet, or another app. The host activity must implement Communicator; onAttach
 * keeps it, and every later step uses it to set up the header, drawer and navigation or to swap
 * fragments. onViewCreated builds the tiles and, if the launching intent asks for it, replays a
 * tap once. Each onResume re-sends the stored push token to the server, cancelling any earlier
 * request that has not been cancelled yet.
 */
package com.dorsalin.eutrend.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorsalin.eutrend.R;
import com.dorsalin.eutrend.adapters.RvDashboardAdapter;
import com.dorsalin.eutrend.application.AppClass;
import com.dorsalin.eutrend.apputils.Constants;
import com.dorsalin.eutrend.apputils.Urls;
import com.dorsalin.eutrend.interfaces.Communicator;
import com.dorsalin.eutrend.models.DashboardModel;
import com.dorsalin.eutrend.webServiceHelper.AsyncCall;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives tile taps from RvDashboardAdapter through onItemClicked, which is also called directly
 * when the launching intent asks for a screen.
 */
public class Dashboard extends Fragment implements RvDashboardAdapter.OnItemClickHelper {
    private static final String TAG = "Dashboard";

    //Widgets
    private TextView tvQuote, tvQuotedBy;
    private RecyclerView rvDashboard;

    //Vars
    private final List<DashboardModel> list = new ArrayList<>();
    private RvDashboardAdapter adapter;
    /**
     * Reused as the loop variable while the tiles are built, so after onViewCreated it holds the
     * last tile added.
     */
    private DashboardModel model = new DashboardModel();

    private String token;

    //Objects
    private Context context;
    /**
     * Host activity seen through its Communicator interface; it is null until onAttach runs, and
     * every navigation and header call goes through it.
     */
    private Communicator communicator;

    //AsyncCall
    private AsyncCall postUpdateFcmTokenCall;

    public Dashboard() {
        // Required empty public constructor
    }

    /**
     * The cast throws ClassCastException if the host activity does not implement Communicator, so
     * this fragment can only live in such an activity.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        communicator = (Communicator) context;
    }

    /**
     * Runs on every return to the screen, so the token update is sent again each time, not only on
     * first creation.
     */
    @Override
    public void onResume() {
        super.onResume();
        postUpdateFcmToken();
        AppClass.setApplicationVisibility(true);
    }

    /**
     * Paired with onResume so the app-wide visibility flag is false while this screen is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        AppClass.setApplicationVisibility(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Greets the user by first name only: for a user name of "Ana Maria Lopez", splitting on
        // whitespace gives "Ana" and the header reads "Welcome Ana"; a name without a space is
        // used whole.
        communicator.setHeaderText("Welcome " + ((Constants.appData.getUserName().contains(" ")) ? Constants.appData.getUserName().split("\\s")[0] : Constants.appData.getUserName()));
        communicator.setActionBarType(0);
        communicator.setDrawerEnabled(true);
        communicator.showActionBar(true);
        communicator.showHeaderDesc(true);
        communicator.showBottomNav(true);
        communicator.setDrawerName(Constants.appData.getUserName());
        communicator.setDrawerPhone(Constants.appData.getUserPhoneNo());

        // Records this screen as the current one in the shared Constants state.
        Constants.CURRENTFRAG = "DASHBOARD";
        return inflater.inflate(R.layout.fragment_dashboard, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);
        initListeners();

        // Clearing first stops a rebuilt view from appending a second set of fifteen tiles to the
        // list the fragment keeps.
        list.clear();
        // Reads titles 0 to 14 from Constants.dashboardTitles, so that array must have at least
        // fifteen entries; tile order must match the cases in onItemClicked.
        for (int i = 0; i < 15; i++) {
            model = new DashboardModel();
            model.setName(Constants.dashboardTitles[i]);
            // The first two tiles need a login, so they are active only when the user is logged
            // in; all other tiles are always active.
            if (i == 0 || i == 1) {
                model.setNeedsLogin(true);
                model.setActive(Constants.appData.isLoggedIn());
            } else {
                model.setNeedsLogin(false);
                model.setActive(true);
            }
            list.add(model);
        }

        adapter = new RvDashboardAdapter(list, this);

        // Three columns for fifteen tiles gives five rows.
        rvDashboard.setLayoutManager(new GridLayoutManager(context, 3));
        rvDashboard.setAdapter(adapter);

        // A launch intent carrying all three extras ("Data", "Fragment", "TabIndex") triggers the
        // tap at the "Fragment" index, defaulting to tile 0.
        if (communicator.getCurrentIntent() != null) {
            if (communicator.getCurrentIntent().hasExtra("Data") && communicator.getCurrentIntent().hasExtra("Fragment") && communicator.getCurrentIntent().hasExtra("TabIndex")) {
                onItemClicked(communicator.getCurrentIntent().getIntExtra("Fragment", 0));
                // The extras are removed after use so a later view rebuild on the same intent does
                // not open that screen again.
                communicator.getCurrentIntent().removeExtra("Data");
                communicator.getCurrentIntent().removeExtra("Fragment");
                communicator.getCurrentIntent().removeExtra("TabIndex");
            }
        }
    }

    private void initViews(View view) {
        tvQuote = view.findViewById(R.id.tvQuote);
        tvQuotedBy = view.findViewById(R.id.tvQuotedBy);

        rvDashboard = view.findViewById(R.id.rvDashboard);
    }

    private void initListeners() {
        // Asks Firebase for the device token asynchronously; the result arrives after this method
        // returns and is kept only when the task succeeds.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                token = task.getResult();
                Log.e(TAG, "initListeners: " + token);
            }
        });
    }

    @Override
    public void onItemClicked(int position) {
        // Ignores RecyclerView.NO_POSITION (-1) and anything below it; a position above 14 matches
        // no case and does nothing.
        if (position > RecyclerView.NO_POSITION) {
            switch (position) {
                case 0:
                    // Tiles 0 and 1 also require a demat account; without one the host shows its
                    // demat dialog instead of opening the screen.
                    if (Constants.appData.getHasDematAccount()) {
                        communicator.openFragment(new MarketView(), "Market View");
                    } else {
                        communicator.showDematDialog();
                    }
                    break;
                case 1:
                    if (Constants.appData.getHasDematAccount()) {
                        communicator.openFragment(new MarketCalls(), "Market Call");
                    } else {
                        communicator.showDematDialog();
                    }
                    break;
                case 2:
                    communicator.openFragment(new BODData(), "BOD Data");
                    break;
                case 3:
                    communicator.openFragment(new EODData(), "EOD Data");
                    break;
                case 4:
                    communicator.openFragment(new FII_DIIData(), "FII/DII Data");
                    break;
                case 5:
                    communicator.openFragment(new MacroNews(), "Macro News");
                    break;
                case 6:
                    communicator.openFragment(new CorporateNews(), "Corporate News");
                    break;
                case 7:
                    communicator.openFragment(new ResultCorner(), "Result Corner");
                    break;
                case 8:
                    communicator.openFragment(new NewIssue(), "New Issue");
                    break;
                case 9:
                    communicator.openFragment(new Eupedia(), "Eupedia");
                    break;
                case 10:
                    communicator.openFragment(new Utility(), "Utility");
                    break;
                case 11:
                    // Opens the system share chooser with a plain-text message that carries the
                    // app's store link.
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, "Hey check out my app at: https://play.google.com/store/apps/details?id=com.dorsalin.eutrend");
                    intent.setType("text/plain");
                    startActivity(intent);
                    break;
                case 12:
                    // Tiles 12 to 14 use the same pattern: if the package is installed, ask before
                    // launching it; otherwise, offer its store page.
                    if (Constants.isPackageInstalled("com.dorsalin.eutrade", context.getPackageManager())) {
                        openExternalApp("EuTrade", "com.dorsalin.eutrade");
                    } else {
                        openPlayStore("EuTrade", "com.dorsalin.eutrade");
                    }
                    break;
                case 13:
                    if (Constants.isPackageInstalled("com.dorsalin.myeureka", context.getPackageManager())) {
                        openExternalApp("MyEureka", "com.dorsalin.myeureka");
                    } else {
                        openPlayStore("MyEureka", "com.dorsalin.myeureka");
                    }
                    break;
                case 14:
                    if (Constants.isPackageInstalled("iw.com.eurekastock", context.getPackageManager())) {
                        openExternalApp("MyMF", "iw.com.eurekastock");
                    } else {
                        openPlayStore("MyMF", "iw.com.eurekastock");
                    }
                    break;
            }
        }
    }

    private void postUpdateFcmToken() {
        // Cancels the previous request so that quick resume cycles keep only one update in flight.
        if (postUpdateFcmTokenCall != null && !postUpdateFcmTokenCall.isCancelled()) {
            postUpdateFcmTokenCall.cancel(true);
        }
        try {
            // The request body has two fields, device_type fixed to "android" and device_token
            // read from the stored app data rather than from the token field.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("device_type", "android");
            jsonObject.put("device_token", Constants.appData.getFcmToken());
            // Sends the body as a POST authorised with the stored auth key; the response callbacks
            // are left empty, so the result is not acted on.
            postUpdateFcmTokenCall = new AsyncCall(context, Constants.appData.getAuthKey(), false, "", "POST", jsonObject.toString(), new AsyncCall.AsyncCallHelper() {
                @Override
                public void onNetworkError(AsyncCall.Response response) {

                }

                @Override
                public void onSuccess(AsyncCall.Response response) {

                }

                @Override
                public void onFailure(AsyncCall.Response response) {

                }

                @Override
                public void onValidationError(AsyncCall.Response response) {

                }

                @Override
                public void onException(AsyncCall.Response response) {

                }
            });
            // The target URL is passed at execute time, not in the constructor.
            postUpdateFcmTokenCall.execute(Urls.postUpdateFcmTokenUrl());
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "postUpdateFcmTokenCall: " + e.getLocalizedMessage());
        }
    }

    private void openExternalApp(String appName, String packageName) {
        // Builds a non-cancellable-by-outside-touch confirmation dialog from dialog_open_external;
        // the window background is set only after show(), once a window exists.
        final View v = LayoutInflater.from(context).inflate(R.layout.dialog_open_external, null);

        final Dialog dialog = new Dialog(context);
        dialog.setContentView(v);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_transparent);

        TextView tvHeading, tvContent, btPositive, btNegative;
        tvHeading = v.findViewById(R.id.tvHeading);
        tvContent = v.findViewById(R.id.tvContent);
        btPositive = v.findViewById(R.id.btPositive);
        btNegative = v.findViewById(R.id.btNegative);

        tvHeading.setText("Alert!");
        tvContent.setText("We are about to open the app \"" + appName + "\", an initiative from us, installed on your device. Please click \"Continue\" to proceed or click \"Cancel\" to close this dialog.");
        btPositive.setText(getString(R.string.continue_));
        btNegative.setText(getString(R.string.cancel));

        btNegative.setOnClickListener(clickedView -> dialog.dismiss());
        btPositive.setOnClickListener(clickedView -> {
            dialog.dismiss();
            // getLaunchIntentForPackage returns null when the package has no launchable activity;
            // in that case the dialog closes and nothing opens.
            Intent it = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (it != null) {
                startActivity(it);
            }
        });
    }

    /**
     * Same dialog layout as openExternalApp, but the positive button opens the package's store
     * page through an ACTION_VIEW intent.
     */
    private void openPlayStore(String appName, String packageName) {
        final View v = LayoutInflater.from(context).inflate(R.layout.dialog_open_external, null);

        final Dialog dialog = new Dialog(context);
        dialog.setContentView(v);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_transparent);

        TextView tvHeading, tvContent, btPositive, btNegative;
        tvHeading = v.findViewById(R.id.tvHeading);
        tvContent = v.findViewById(R.id.tvContent);
        btPositive = v.findViewById(R.id.btPositive);
        btNegative = v.findViewById(R.id.btNegative);

        tvHeading.setText("App not installed!");
        tvContent.setText("This app \"" + appName + "\" an initiative from us, is not installed on your device. To install the app click on \"Go to PlayStore\" or click \"Cancel\" to close this dialog.");
        btPositive.setText(getString(R.string.go_to_store));
        btNegative.setText(getString(R.string.cancel));

        btNegative.setOnClickListener(clickedView -> dialog.dismiss());
        btPositive.setOnClickListener(clickedView -> {
            dialog.dismiss();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            startActivity(intent);
        });
    }
}
