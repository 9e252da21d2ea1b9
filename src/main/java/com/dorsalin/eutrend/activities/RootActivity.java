/*
 * Hosts every fragment screen in one container, under a shared action bar, a side drawer and
 * bottom icons. Fragments steer the host through the Communicator methods: header text, action bar
 * style, drawer lock, back stack and dialogs. The start fragment depends on login state, and every
 * fragment opened goes onto the back stack. When only one back stack entry is left, leaving the
 * app takes two back presses within two seconds. A new intent is broadcast locally to a market
 * screen that is already showing, or it opens that screen, depending on Constants.CURRENTFRAG. The
 * drawer's disclaimer entry fetches an address over the network and opens it outside the app.
 */
package com.dorsalin.eutrend.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorsalin.eutrend.R;
import com.dorsalin.eutrend.application.AppClass;
import com.dorsalin.eutrend.apputils.Constants;
import com.dorsalin.eutrend.apputils.Urls;
import com.dorsalin.eutrend.fragments.AboutUs;
import com.dorsalin.eutrend.fragments.ContactUs;
import com.dorsalin.eutrend.fragments.Dashboard;
import com.dorsalin.eutrend.fragments.HaveAccount;
import com.dorsalin.eutrend.fragments.MarketCalls;
import com.dorsalin.eutrend.fragments.MarketView;
import com.dorsalin.eutrend.fragments.Notifications;
import com.dorsalin.eutrend.fragments.PostQueries;
import com.dorsalin.eutrend.fragments.ServicesOffered;
import com.dorsalin.eutrend.interfaces.Communicator;
import com.dorsalin.eutrend.webServiceHelper.AsyncCall;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class RootActivity extends AppCompatActivity implements Communicator, View.OnClickListener, BottomNavigationView.OnNavigationItemSelectedListener {
    private static final String TAG = "RootActivity";
    private ImageView btDrawer;
    private FrameLayout btNotification;
    private TextView tvHeader, tvDesc, tvHeaderSecondary, tvQuote, tvQuotedBy, tvAboutUs, tvServicesOffered, tvContactUs, tvFeedback, tvDisclaimer, tvLogout, tvDrawerUserName, tvDrawerPhoneNo;
    private DrawerLayout drawerLayout;
    private CardView cvActionBar, bottomNav;
    private FrameLayout fragContainer;
    private LinearLayout llQuote, btNav1, btNav2, btNav3, drawer;
    private View div;
    private RoundedImageView roundedImageView;
    /**
     * Profile picture address that is loaded into the rounded header image each time action bar
     * type 0 is set.
     */
    private final String userImage = "https://media.istockphoto.com/photos/laughing-woman-in-park-picture-id658617510?k=6&m=658617510&s=612x612&w=0&h=Ycl_BBwWQop7Wj1wWG3nyQqB5glPxRuqmb02WpKp0ao=";
    private BottomNavigationView bottomNavigationView;
    private ImageView ivClose, ivIcon1, ivIcon2, ivIcon3;
    /**
     * Holds the latest disclaimer request, so that a new tap or onDestroy can cancel one that is
     * still running.
     */
    private AsyncCall getResearchDisclaimerCall;
    /**
     * True for two seconds after the first back press on the last back stack entry. A second press
     * inside that window closes the app.
     */
    private boolean exit = false;

    @Override
    public void onResume() {
        super.onResume();
        AppClass.setApplicationVisibility(true);
    }

    @Override
    public void onPause() {
        // The flag is dropped before the superclass pause runs, the reverse of onResume, which
        // raises it after the superclass resume.
        AppClass.setApplicationVisibility(false);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // A disclaimer answer arriving after this would open a link from a destroyed activity.
        if (getResearchDisclaimerCall != null && !getResearchDisclaimerCall.isCancelled()) {
            getResearchDisclaimerCall.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_root);

        // Logs only whether an FCM token exists, never the token value.
        Log.e(TAG, "onCreate: Fcm: " + (Constants.appData.getFcmToken() != null ? "present" : "missing"));

        // One index picks both the quote and its author, so the two string arrays must be in the
        // same order. They must also hold at least nine entries, since the index runs from 0 to 8.
        int random = generateRandomNumber();
        String[] quotes = getResources().getStringArray(R.array.quotes);
        String[] quotedBy = getResources().getStringArray(R.array.quoted_by);

        // Views must be bound before the quote text is set below, because both steps use the
        // fields filled here.
        initViews();
        initClicks();

        tvQuote.setText(quotes[random]);
        tvQuotedBy.setText(quotedBy[random]);

        // The start fragment goes onto the back stack too, so the stack holds one entry once it is
        // shown. A recreated activity gets its back stack back from savedInstanceState, so the start
        // fragment is added only on a fresh start.
        if (savedInstanceState == null) {
            if (Constants.appData.isLoggedIn()) {
                openFragment(new Dashboard(), "DASHBOARD");
            } else {
                openFragment(new HaveAccount(), "HAVE ACCOUNT");
            }
        }
    }

    /**
     * Returns an index from 0 to 8 inclusive, using a new Random on each call.
     */
    private int generateRandomNumber() {
        Random rand = new Random();
        return rand.nextInt(9);
    }

    private void initViews() {
        drawerLayout = findViewById(R.id.drawerLayout);
        drawer = findViewById(R.id.drawer);
        fragContainer = findViewById(R.id.fragLayout);
        btDrawer = findViewById(R.id.btDrawer);
        btNotification = findViewById(R.id.btNotification);
        tvHeader = findViewById(R.id.tvHeader);
        tvDesc = findViewById(R.id.tvDesc);
        cvActionBar = findViewById(R.id.cvActionBar);
        tvHeaderSecondary = findViewById(R.id.tvHeaderSecondary);
        tvQuote = findViewById(R.id.tvQuote);
        tvQuotedBy = findViewById(R.id.tvQuotedBy);
        div = findViewById(R.id.div);
        roundedImageView = findViewById(R.id.roundedImage);
        llQuote = findViewById(R.id.llQuote);
        bottomNav = findViewById(R.id.bottomNav);
        btNav1 = findViewById(R.id.nav_home);
        btNav2 = findViewById(R.id.nav_profile);
        btNav3 = findViewById(R.id.nav_favourites);
        ivIcon1 = findViewById(R.id.icon1);
        ivIcon2 = findViewById(R.id.icon2);
        ivIcon3 = findViewById(R.id.icon3);
        tvDrawerUserName = findViewById(R.id.userName);
        tvDrawerPhoneNo = findViewById(R.id.phone);
        tvAboutUs = findViewById(R.id.aboutUs);
        tvServicesOffered = findViewById(R.id.servicesOffered);
        tvContactUs = findViewById(R.id.contactUs);
        tvFeedback = findViewById(R.id.feedback);
        tvDisclaimer = findViewById(R.id.disclaimer);
        ivClose = findViewById(R.id.close);
        tvLogout = findViewById(R.id.logout);
    }

    private void initClicks() {
        btDrawer.setOnClickListener(this);
        btNotification.setOnClickListener(this);
        btNav1.setOnClickListener(this);
        btNav2.setOnClickListener(this);
        btNav3.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        tvAboutUs.setOnClickListener(this);
        tvServicesOffered.setOnClickListener(this);
        tvContactUs.setOnClickListener(this);
        tvFeedback.setOnClickListener(this);
        tvDisclaimer.setOnClickListener(this);
        tvLogout.setOnClickListener(this);
    }

    @Override
    public void openFragment(Fragment fragment, String tag) {
        // Replace swaps out whatever fragment is in the container and records the swap under the
        // same tag, so each call adds one back stack entry. For example, Dashboard then
        // Notifications gives a count of two, and back returns to Dashboard. The commit is
        // scheduled, not run at once.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragLayout, fragment, tag).addToBackStack(tag).commit();
    }

    @Override
    public void setActionBarType(int type) {
        // Type 0 is the main look: profile picture, quote block and menu icon. Type 1 hides the
        // quote and shows a back arrow. The tag written here is what onClick reads to decide
        // between going back and toggling the drawer. Any other value leaves the bar unchanged.
        switch (type) {
            case 0:
                Picasso.get().load(userImage).placeholder(R.drawable.image_not_found_sq).into(roundedImageView);
                tvHeaderSecondary.setVisibility(View.GONE);
                llQuote.setVisibility(View.VISIBLE);
                div.setVisibility(View.VISIBLE);
                btDrawer.setImageResource(R.drawable.ic_menu);
                btDrawer.setTag("menu");
                break;

            case 1:
                tvHeaderSecondary.setVisibility(View.GONE);
                llQuote.setVisibility(View.GONE);
                div.setVisibility(View.GONE);
                btDrawer.setImageResource(R.drawable.ic_arrow_back_white_48dp);
                btDrawer.setTag("back");
                break;
        }
    }

    @Override
    public void goBack() {
        // Runs the same double-press exit check as the system back button.
        onBackPressed();
    }

    @Override
    public void setHeaderText(String headerText) {
        tvHeader.setText(headerText);
    }

    @Override
    public void setDrawerEnabled(boolean enabled) {
        // Locked closed stops the drawer from opening by swipe; unlocked allows swipes again.
        if (!enabled) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    @Override
    public void showActionBar(boolean flag) {
        if (flag) {
            cvActionBar.setVisibility(View.VISIBLE);
        } else {
            cvActionBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void clearBackStack() {
        FragmentManager manager = getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            // Popping to the first entry, inclusive, empties the whole stack. The pop is queued,
            // so a fragment opened right after it, as logout does, lands on an empty stack and
            // leaves a count of one.
            manager.popBackStack(manager.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    @Override
    public void showHeaderDesc(boolean flag) {
        if (flag) {
            tvDesc.setVisibility(View.VISIBLE);
        } else {
            tvDesc.setVisibility(View.GONE);
        }
    }

    @Override
    public void showBottomNav(boolean flag) {

    }

    @Override
    public void setDrawerName(String name) {
        tvDrawerUserName.setText(name);
    }

    @Override
    public void setDrawerPhone(String phone) {
        tvDrawerPhoneNo.setText(phone);
    }

    @Override
    public Intent getCurrentIntent() {
        // Returns the intent last stored by onNewIntent through setIntent, or the launch intent if
        // no new one has come.
        return getIntent();
    }

    @Override
    public void showDematDialog() {
        View view = LayoutInflater.from(RootActivity.this).inflate(R.layout.dialog_alert, null);
        Dialog dialog = new Dialog(RootActivity.this);
        dialog.setContentView(view);
        // Taps outside do not close the dialog; the OK button dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // The window exists once show has run, and its background is then replaced with the
        // transparent drawable.
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_transparent);

        TextView tvContent = view.findViewById(R.id.content);
        TextView btOk = view.findViewById(R.id.btOk);
        TextView tvTitle = view.findViewById(R.id.title);

        tvTitle.setText(getString(R.string.eureka));
        tvContent.setText(getString(R.string.pro_dialog));
        btOk.setText(getString(R.string.ok));

        btOk.setOnClickListener(v -> dialog.dismiss());
    }

    @Override
    public void setNotificationBadge(int count) {

    }

    @Override
    public void onBackPressed() {
        // A count of one means only the start fragment, or the one opened after a logout, is left.
        // The first press shows a toast and arms exit, and a second press within 2000 ms calls
        // finishAffinity, which closes this task's activities. With more entries, the default back
        // pops the top fragment.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            if (!exit) {
                Toast.makeText(RootActivity.this, getString(R.string.exit_alert), Toast.LENGTH_SHORT).show();
                exit = true;

                // The Handler is created on the main thread, so the reset runs there. After it
                // runs, a later press starts the two-press check again.
                new Handler().postDelayed(() -> exit = false, 2000);
            } else {
                finishAffinity();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btDrawer:
                // The tag comes from setActionBarType: "back" acts as a back press, and anything
                // else opens or closes the drawer.
                if (btDrawer.getTag().toString().equalsIgnoreCase("back")) {
                    onBackPressed();
                } else {
                    if (drawerLayout.isDrawerOpen(drawer)) {
                        drawerLayout.closeDrawer(drawer);
                    } else {
                        drawerLayout.openDrawer(drawer);
                    }
                }
                break;

            case R.id.btNotification:
                openFragment(new Notifications(), "Notifications");
                break;

            case R.id.close:
                drawerLayout.closeDrawers();
                break;

            case R.id.aboutUs:
                drawerLayout.closeDrawers();
                openFragment(new AboutUs(), "About Us");
                break;

            case R.id.servicesOffered:
                drawerLayout.closeDrawers();
                openFragment(new ServicesOffered(), "Services Offered");
                break;

            case R.id.contactUs:
                drawerLayout.closeDrawers();
                openFragment(new ContactUs(), "Contact Us");
                break;

            case R.id.feedback:
                drawerLayout.closeDrawers();
                openFragment(new PostQueries(), "Query / Feedback");
                break;

            case R.id.disclaimer:
                drawerLayout.closeDrawers();
                // The drawer closes at once, but the disclaimer opens only after the network
                // answer arrives.
                getResearchDisclaimer();
                break;

            case R.id.logout:
                drawerLayout.closeDrawers();
                // Stored session data is cleared before the stack is emptied and the login choice
                // screen is opened, so HaveAccount starts from a logged-out state.
                Constants.appData.clearAppData();
                clearBackStack();
                openFragment(new HaveAccount(), "HAVE ACCOUNT");
                // Resetting the current fragment name stops onNewIntent from broadcasting to a
                // market screen that is no longer shown.
                Constants.CURRENTFRAG = "";
                break;

            case R.id.nav_home:
                // getColor with a theme argument exists only from API 23, so on older devices
                // these taps change nothing. Each case gives one drawer entry the accent color and
                // the other two white, and fills only the matching bottom icon.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    tvAboutUs.setTextColor(getResources().getColor(R.color.colorAccent, null));
                    tvServicesOffered.setTextColor(getResources().getColor(R.color.white, null));
                    tvFeedback.setTextColor(getResources().getColor(R.color.white, null));

                    ivIcon1.setImageResource(R.drawable.ic_home_fill);
                    ivIcon2.setImageResource(R.drawable.ic_user);
                    ivIcon3.setImageResource(R.drawable.ic_favorite);
                }
                break;

            case R.id.nav_profile:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    tvAboutUs.setTextColor(getResources().getColor(R.color.white, null));
                    tvServicesOffered.setTextColor(getResources().getColor(R.color.colorAccent, null));
                    tvFeedback.setTextColor(getResources().getColor(R.color.white, null));

                    ivIcon1.setImageResource(R.drawable.ic_home);
                    ivIcon2.setImageResource(R.drawable.ic_user_fill);
                    ivIcon3.setImageResource(R.drawable.ic_favorite);
                }
                break;

            case R.id.nav_favourites:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    tvAboutUs.setTextColor(getResources().getColor(R.color.white, null));
                    tvServicesOffered.setTextColor(getResources().getColor(R.color.white, null));
                    tvFeedback.setTextColor(getResources().getColor(R.color.colorAccent, null));

                    ivIcon1.setImageResource(R.drawable.ic_home);
                    ivIcon2.setImageResource(R.drawable.ic_user);
                    ivIcon3.setImageResource(R.drawable.ic_favorite_fill);
                }
                break;
        }
    }

    private void getResearchDisclaimer() {
        // Only one disclaimer request runs at a time: a tap while one is pending cancels it before
        // starting another.
        if (getResearchDisclaimerCall != null && !getResearchDisclaimerCall.isCancelled()) {
            getResearchDisclaimerCall.cancel(true);
        }

        getResearchDisclaimerCall = new AsyncCall(RootActivity.this, Constants.appData.getAuthKey(), false, "", "GET", "", new AsyncCall.AsyncCallHelper() {
            @Override
            public void onSuccess(AsyncCall.Response response) {
                try {
                    // A body such as {"status":"1","payload":{"disclaimer":...}} opens the
                    // disclaimer address outside the app. Any other status is ignored without a
                    // message, and missing keys or bad JSON are only logged.
                    JSONObject jsonObject = new JSONObject(response.getResponseBody());
                    String status = jsonObject.getString("status");

                    if (status.equals("1")) {
                        JSONObject payload = jsonObject.getJSONObject("payload");
                        String url = payload.getString("disclaimer");
                        Constants.openExternal(RootActivity.this, url);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(TAG, "onSuccess: " + e.getLocalizedMessage());
                }
            }

            @Override
            public void onValidationError(AsyncCall.Response response) {
                // Each failure kind shows the response's error message in a short toast, and none
                // of them retries.
                Toast.makeText(RootActivity.this, response.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onException(AsyncCall.Response response) {
                Toast.makeText(RootActivity.this, response.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(AsyncCall.Response response) {
                Toast.makeText(RootActivity.this, response.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNetworkError(AsyncCall.Response response) {
                Toast.makeText(RootActivity.this, response.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        // The request goes to the disclaimer URL, and the callbacks above run when it completes.
        getResearchDisclaimerCall.execute(Urls.getDisclaimerUrl());
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Only shows a toast for home and profile. Returning true marks the chosen item as
        // selected.
        switch (menuItem.getItemId()) {
            case R.id.nav_home:
                Toast.makeText(RootActivity.this, "Home", Toast.LENGTH_SHORT).show();
                break;

            case R.id.nav_profile:
                Toast.makeText(RootActivity.this, "Profile", Toast.LENGTH_SHORT).show();
                break;
        }

        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The bundle is emptied before the superclass saves, so only state the superclass writes
        // itself, such as fragment state, is kept.
        outState.clear();
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        // The persistable variant clears both bundles in the same way before the superclass saves.
        outPersistentState.clear();
        outState.clear();
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent makes getCurrentIntent return it instead of the launch intent.
        setIntent(intent);
        // When a market screen is already shown, the intent goes to it as a local broadcast whose
        // action names that screen, and no new fragment is opened.
        if (Constants.CURRENTFRAG.equals("Market View")) {
            // The action is set on the stored intent itself, which is what is broadcast.
            intent.setAction("Market View");
            LocalBroadcastManager.getInstance(RootActivity.this).sendBroadcast(intent);
            Log.e(TAG, "onNewIntent: 0");
        } else if (Constants.CURRENTFRAG.equals("Market Call")) {
            intent.setAction("Market Call");
            LocalBroadcastManager.getInstance(RootActivity.this).sendBroadcast(intent);
            Log.e(TAG, "onNewIntent: 1");
        } else {
            if (intent != null) {
                // With a demat account, the Fragment extra picks the screen: 0, or no extra, opens
                // MarketView; 1 opens MarketCalls; any other value opens nothing.
                if (Constants.appData.getHasDematAccount()) {
                    if (intent.getIntExtra("Fragment", 0) == 0) {
                        openFragment(new MarketView(), "Market View");
                        Log.e(TAG, "onNewIntent: 3");
                    } else if (intent.getIntExtra("Fragment", 0) == 1) {
                        openFragment(new MarketCalls(), "Market Call");
                        Log.e(TAG, "onNewIntent: 4");
                    }
                } else {
                    // A logged-in user without a demat account sees the dialog, and the market
                    // extras are removed from the stored intent, so later readers of
                    // getCurrentIntent no longer find them. A logged-out user gets nothing.
                    if (Constants.appData.isLoggedIn()) {
                        showDematDialog();

                        intent.removeExtra("Data");
                        intent.removeExtra("Fragment");
                        intent.removeExtra("TabIndex");
                    }
                }
            }
        }
    }
}
