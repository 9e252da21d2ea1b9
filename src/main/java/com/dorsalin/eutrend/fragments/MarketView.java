/*
 * Hosts the three market-view pages in a tabbed ViewPager, and sets the host's header and
 * navigation through Communicator whenever its view is built. A tab is picked once from the host's
 * current intent when it carries Data, Fragment and TabIndex extras. After that, local "Market
 * View" broadcasts carrying TabIndex pick it, and the extras are removed after use.
 */
package com.dorsalin.eutrend.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.dorsalin.eutrend.R;
import com.dorsalin.eutrend.adapters.ViewPagerAdapter;
import com.dorsalin.eutrend.application.AppClass;
import com.dorsalin.eutrend.apputils.Constants;
import com.dorsalin.eutrend.interfaces.Communicator;
import com.google.android.material.tabs.TabLayout;

public class MarketView extends Fragment {

    private static final String TAG = "MarketView";

    private TabLayout tabLayout;
    private ViewPager vp;

    private Context context;
    private Communicator com;

    private ViewPagerAdapter adapter;

    /**
     * The logs mark how far a broadcast gets: 0 on arrival, 1 with an intent, 2 once the adapter
     * exists and 3 after the switch. With three pages, TabIndex 2 selects Weekly View and 3 is
     * ignored. A missing TabIndex selects the first tab.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Log.e(TAG, "onReceive: 0");
            if (intent != null) {
                Log.e(TAG, "onReceive: 1");
                if (adapter != null) {
                    Log.e(TAG, "onReceive: 2");
                    if (adapter.getCount() > intent.getIntExtra("TabIndex", 0)) {
                        vp.setCurrentItem(intent.getIntExtra("TabIndex", 0));
                        intent.removeExtra("TabIndex");
                        intent.removeExtra("Fragment");
                        intent.removeExtra("Data");
                        Log.e(TAG, "onReceive: 3");
                    }
                }
            }
        }
    };

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        com = (Communicator) context;
        // MarketViewDaily uses the same action, so one "Market View" broadcast both picks a tab
        // here and reloads the daily page while it is attached.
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
        com.setActionBarType(1);
        com.setDrawerEnabled(false);
        com.setHeaderText("Market View");
        com.showHeaderDesc(false);
        com.showBottomNav(true);

        // Set alongside the header on each view creation, to the same string used as the broadcast
        // action.
        Constants.CURRENTFRAG = "Market View";

        return inflater.inflate(R.layout.fragment_market_view, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);
        initListeners();

        // Only the page on screen reaches resumed, so only its onResume reports visibility to
        // AppClass.
        adapter = new ViewPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        vp.setAdapter(adapter);
        tabLayout.setupWithViewPager(vp);

        // The order fixes the TabIndex positions: 0 is Daily, 1 Realtime and 2 Weekly.
        adapter.addFragments(new MarketViewDaily(), "Daily View");
        adapter.addFragments(new MarketViewRealTime(), "Realtime View");
        adapter.addFragments(new MarketViewWeekly(), "Weekly View");

        // The tabs were bound before the pages were added, and this notify brings their titles in.
        adapter.notifyDataSetChanged();

        // Used once: the extras are removed so a later view creation does not select the tab
        // again.
        if (com.getCurrentIntent() != null)
            if (com.getCurrentIntent().hasExtra("Data") &&
                    com.getCurrentIntent().hasExtra("Fragment") &&
                    com.getCurrentIntent().hasExtra("TabIndex")) {

                vp.setCurrentItem(com.getCurrentIntent().getIntExtra("TabIndex", 0));

                com.getCurrentIntent().removeExtra("Data");
                com.getCurrentIntent().removeExtra("Fragment");
                com.getCurrentIntent().removeExtra("TabIndex");
            }
    }

    private void initViews(View view) {
        tabLayout = view.findViewById(R.id.tabLayout);
        vp = view.findViewById(R.id.vp);
    }

    private void initListeners() {

    }
}
