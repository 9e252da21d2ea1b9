/*
 * Hosts a tabbed page whose three child pages are IPO, Mutual Fund and Fixed Income, shown in a
 * ViewPager joined to a TabLayout. Before its view is inflated, it sets up the host's action bar,
 * drawer, header and bottom navigation through Communicator, and records "New Issue" in
 * Constants.CURRENTFRAG.
 */
package com.dorsalin.eutrend.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dorsalin.eutrend.R;
import com.dorsalin.eutrend.adapters.ViewPagerAdapter;
import com.dorsalin.eutrend.application.AppClass;
import com.dorsalin.eutrend.apputils.Constants;
import com.dorsalin.eutrend.interfaces.Communicator;
import com.google.android.material.tabs.TabLayout;

public class NewIssue extends Fragment {

    private Context context;
    private Communicator communicator;
    private TabLayout tabLayout;
    private ViewPager vp;
    private ViewPagerAdapter adapter;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        // Throws ClassCastException when the host does not implement Communicator; onCreateView
        // depends on this reference.
        communicator = (Communicator) context;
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

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Runs on every view creation, so returning to this page restores the host's header and
        // navigation each time.
        communicator.setActionBarType(1);
        communicator.setDrawerEnabled(false);
        communicator.setHeaderText("New Issue");
        communicator.showHeaderDesc(false);
        communicator.showBottomNav(true);
        Constants.CURRENTFRAG = "New Issue";
        return inflater.inflate(R.layout.fragment_new_issue, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        initListeners();
        // The child fragment manager ties the pages to this fragment.
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only the page on screen, so only that
        // page's onResume sets AppClass visibility, while the others stay started.
        adapter = new ViewPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        // The order of these calls sets the tab order; the second argument is the title that goes
        // with each page.
        adapter.addFragments(new IPO(), "IPO");
        adapter.addFragments(new MutualFund(), "Mutual Fund");
        adapter.addFragments(new FixedIncome(), "Fixed Income");
        vp.setAdapter(adapter);
        // Tabs are built from the adapter's pages, so the adapter must already be set on vp.
        tabLayout.setupWithViewPager(vp);
    }

    private void initViews(View view) {
        vp = view.findViewById(R.id.vp);
        tabLayout = view.findViewById(R.id.tabLayout);
    }

    private void initListeners() {

    }
}
