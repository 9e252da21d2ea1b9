/*
 * Hosts two tabbed pages, corporate news and corporate actions, in a ViewPager linked to a
 * TabLayout. onCreateView sets the host's header and navigation through Communicator and records
 * the page name before inflating. onViewCreated then builds the pager adapter with the two child
 * fragments and binds the tabs to it. The child pages do not change the header, so what is set
 * here stays while they show.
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

@SuppressWarnings("ALL")
public class CorporateNews extends Fragment {

    private Context context;
    private Communicator communicator;
    private ViewPager vp;
    private TabLayout tabLayout;
    private ViewPagerAdapter vpAdapter;

    @SuppressWarnings("ALL")
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        // The host must implement Communicator, or this cast throws during attach.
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
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        communicator.setActionBarType(1);
        communicator.setDrawerEnabled(false);
        communicator.setHeaderText("Corporate News");
        communicator.showHeaderDesc(false);
        communicator.showBottomNav(true);
        // A static field shared across the app; the last page to set it wins.
        Constants.CURRENTFRAG = "Corporate News";
        return inflater.inflate(R.layout.fragment_corporate_news, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        initListeners();

        // The child fragment manager keeps both pages inside this fragment.
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only the page on screen, so each page's
        // setApplicationVisibility calls follow tab switches.
        vpAdapter = new ViewPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        // The order of adding fixes the tab order: News first, Action second.
        vpAdapter.addFragments(new CorporateNewsInner(), "News");
        vpAdapter.addFragments(new CorporateAction(), "Action");
        vp.setAdapter(vpAdapter);
        // Creates one tab per pager page and keeps the selected tab in step with swipes.
        tabLayout.setupWithViewPager(vp);
    }

    private void initViews(@NonNull View view) {
        vp = view.findViewById(R.id.vp);
        tabLayout = view.findViewById(R.id.tabLayout);
    }

    private void initListeners() {
    }
}
