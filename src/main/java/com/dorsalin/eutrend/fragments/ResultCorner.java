/*
 * Hosts the three result screens as swipeable tabs. onCreateView sets the host's action bar,
 * drawer, header and bottom navigation through Communicator, which relies on onAttach having
 * stored it first. onViewCreated adds the calendar, declared and review fragments to a pager
 * adapter on the child fragment manager and links the TabLayout to the ViewPager.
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

public class ResultCorner extends Fragment
{
    private Communicator communicator;
    private Context context;
    private ViewPager vp;
    private TabLayout tabLayout;
    private ViewPagerAdapter adapter;

    @Override
    public void onAttach(@NonNull Context context)
    {
        super.onAttach(context);
        this.context = context;
        // The cast throws ClassCastException if the host does not implement Communicator, and
        // onCreateView calls it directly.
        this.communicator = (Communicator) context;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        AppClass.setApplicationVisibility(true);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        AppClass.setApplicationVisibility(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        communicator.setActionBarType(1);
        communicator.setDrawerEnabled(false);
        communicator.setHeaderText("Result Corner");
        communicator.showHeaderDesc(false);
        communicator.showBottomNav(true);
        // Records this screen's title in a static field on Constants that other code can read.
        Constants.CURRENTFRAG = "Result Corner";
        return inflater.inflate(R.layout.fragment_result_corner, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        initListeners();

        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible tab reaches RESUMED, so
        // each tab's onResume and onPause visibility calls fire only for the tab that is shown.
        adapter = new ViewPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        // Tabs appear in the order they are added, and the child fragment manager ties their
        // lifetime to this fragment.
        adapter.addFragments(new ResultCalender(), "Result Calender");
        adapter.addFragments(new ResultDeclared(), "Result Declared");
        adapter.addFragments(new ResultReview(), "Result Review");
        vp.setAdapter(adapter);
        // Creates a tab for each pager page and keeps the selected tab in step with swipes.
        tabLayout.setupWithViewPager(vp);
    }

    private void initViews(View view)
    {
        vp = view.findViewById(R.id.vp);
        tabLayout = view.findViewById(R.id.tabLayout);
    }

    private void initListeners()
    {

    }
}
