/*
 * Shows a two-tab calendar screen that swaps between a global and a domestic calendar page.
 * onViewCreated fills a ViewPagerAdapter with the two child fragments, sets it on the pager and
 * links the TabLayout to that pager. onResume and onPause set the app-wide visibility flag.
 */
package com.dorsalin.eutrend.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dorsalin.eutrend.R;
import com.dorsalin.eutrend.adapters.ViewPagerAdapter;
import com.dorsalin.eutrend.application.AppClass;
import com.dorsalin.eutrend.interfaces.Communicator;
import com.google.android.material.tabs.TabLayout;

public class DataCalendar extends Fragment {
    //Widgets
    private TabLayout tabLayout;
    /**
     * Pager whose pages are managed by the child fragment manager of this fragment.
     */
    private ViewPager vp;

    //vars
    private ViewPagerAdapter vpAdapter;

    //objects
    private Communicator communicator;
    private Context context;

    public DataCalendar() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        // The host activity must implement Communicator, or this cast throws ClassCastException.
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_data_calendar, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        initListeners();

        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible page reach the resumed
        // state, so lifecycle work in a page's onResume runs just while that tab is shown.
        vpAdapter = new ViewPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        vpAdapter.addFragments(new GlobalDataCalendar(), "Global");
        vpAdapter.addFragments(new DomesticDataCalendar(), "Domestic");
        vp.setAdapter(vpAdapter);
        // Runs after setAdapter so the tabs are created from the two pages just added, Global
        // first and then Domestic.
        tabLayout.setupWithViewPager(vp);
    }

    private void initViews(View view) {
        tabLayout = view.findViewById(R.id.tabLayout);
        vp = view.findViewById(R.id.vp);
    }

    private void initListeners() {

    }
}
