/*
 * Hosts the four market-call pages in a tabbed ViewPager, and sets the host's header and
 * navigation through Communicator each time its view is built. A tab can be chosen in two ways.
 * When the view is created, the host's current intent selects it if it carries Data, Fragment and
 * TabIndex extras. Later, local "Market Call" broadcasts carrying TabIndex select it. In both
 * cases the extras are removed after use.
 */
package com.dorsalin.eutrend.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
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

public class MarketCalls extends Fragment {

    private static final String TAG = "MarketCalls";

    private TabLayout tabLayout;
    private ViewPager vp;

    private Context context;
    private Communicator com;

    private ViewPagerAdapter adapter;

    /**
     * Broadcasts are ignored until onViewCreated has made the adapter. A missing TabIndex reads as
     * 0, the first tab. With four pages, TabIndex 3 selects Call Rationale and 4 is ignored.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null)
                if (adapter != null) {
                    if (adapter.getCount() > intent.getIntExtra("TabIndex", 0)) {
                        vp.setCurrentItem(intent.getIntExtra("TabIndex", 0));
                        intent.removeExtra("TabIndex");
                        intent.removeExtra("Fragment");
                        intent.removeExtra("Data");
                    }
                }
        }
    };

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        // The host must implement Communicator, since onCreateView calls it before any view
        // exists.
        com = (Communicator) context;
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter("Market Call"));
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
        // Runs each time the view is created, so the host's bar, drawer, header and bottom
        // navigation are set again whenever this view is rebuilt.
        com.setActionBarType(1);
        com.setDrawerEnabled(false);
        com.setHeaderText("Market Call");
        com.showHeaderDesc(false);
        com.showBottomNav(true);

        Constants.CURRENTFRAG = "Market Call";

        return inflater.inflate(R.layout.fragment_market_calls, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);
        initListeners();

        // With this behaviour only the page on screen reaches resumed while the others stop at
        // started. So only the shown page's onResume reports visibility to AppClass.
        adapter = new ViewPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        vp.setAdapter(adapter);
        tabLayout.setupWithViewPager(vp);

        // The order fixes the positions TabIndex refers to: 0 is Technical, 1 Tech-Funda, 2
        // Fundamental and 3 Rationale.
        adapter.addFragments(new MarketCallTechnical(), "Technical Call");
        adapter.addFragments(new MarketCallTechFunda(), "Tech-Funda Call");
        adapter.addFragments(new MarketCallFundamental(), "Fundamental Call");
        adapter.addFragments(new MarketCallRational(), "Call Rationale");

        // The tabs were bound before the pages were added, and this notify brings the four titles
        // into the TabLayout.
        adapter.notifyDataSetChanged();

        // All three extras must be present, though only TabIndex is read. Removing them afterwards
        // stops a later view creation from jumping to that tab again.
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
