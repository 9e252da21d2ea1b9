/*
 * Hosts a tabbed pager with four news pages: Data Calendar, Eco News, Cabinet News and General
 * News, in that order. Before inflating, it sets up the host through Communicator. It turns the
 * drawer off, sets action bar type 1, hides the header description, sets the header text and shows
 * the bottom navigation. It also records its name in Constants.CURRENTFRAG. onViewCreated builds
 * the pager adapter on the child fragment manager and links the tab strip to the pager.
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

public class MacroNews extends Fragment {

    private ViewPagerAdapter vpAdapter;
    private TabLayout tabLayout;
    private ViewPager vp;
    private Communicator communicator;
    private Context context;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        // The host activity must implement Communicator, since onCreateView calls it; any other
        // host fails here with a ClassCastException.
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
        communicator.setDrawerEnabled(false);
        communicator.setActionBarType(1);
        communicator.showHeaderDesc(false);
        communicator.setHeaderText("Macro News");
        communicator.showBottomNav(true);
        Constants.CURRENTFRAG="Macro News";

        return inflater.inflate(R.layout.fragment_macro_news, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        initListeners();

        // The child fragment manager ties the pages to this fragment's lifecycle. With
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the selected page is resumed and the others
        // stay started, so each page's onResume and onPause follow tab changes.
        vpAdapter = new ViewPagerAdapter(getChildFragmentManager(),FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        vpAdapter.addFragments(new DataCalendar(),"Data Calendar");
        vpAdapter.addFragments(new EcoNews(),"Eco News");
        vpAdapter.addFragments(new CabinetNews(),"Cabinet News");
        vpAdapter.addFragments(new GeneralNews(),"General News");
        vp.setAdapter(vpAdapter);
        // Runs after setAdapter because the tabs are created from the adapter's pages; tab
        // selection and page selection then follow each other.
        tabLayout.setupWithViewPager(vp);
    }

    private void initViews(@NonNull View view) {
        tabLayout = view.findViewById(R.id.tabLayout);
        vp = view.findViewById(R.id.vp);
    }

    private void initListeners() {

    }
}
