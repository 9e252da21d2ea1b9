/*
 * Hosts three tabbed child screens, for derivatives, technical and fundamental data, in a
 * ViewPager under a TabLayout. onCreateView first sets the host's action bar, header, drawer and
 * bottom navigation through Communicator and records the screen name in Constants.CURRENTFRAG.
 * Then onViewCreated binds the pager and tabs and adds the three fragments with their titles.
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

public class EODData extends Fragment {

    private Context context;
    private Communicator communicator;
    private TabLayout tabLayout;
    private ViewPager vp;
    private ViewPagerAdapter adapter;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        // Throws ClassCastException if the host activity does not implement Communicator, and
        // communicator is used in onCreateView.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // These host calls run before the layout is inflated and on each view recreation, so the
        // header and navigation are set again on returning to this screen.
        communicator.setActionBarType(1);
        communicator.setDrawerEnabled(false);
        communicator.setHeaderText("EOD Data");
        communicator.showHeaderDesc(false);
        communicator.showBottomNav(true);
        Constants.CURRENTFRAG = "EOD Data";
        return inflater.inflate(R.layout.fragment_eoddata, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view,
                              @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        initListeners();
        // Child fragments are owned by this fragment's own manager. With
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the selected tab reaches onResume, and the
        // others stop at started.
        adapter = new ViewPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        vp.setAdapter(adapter);
        // The tabs are linked before the fragments are added. The notifyDataSetChanged below lets
        // the TabLayout rebuild its tabs with the three titles.
        tabLayout.setupWithViewPager(vp);
        adapter.addFragments(new DerivativesData(), "Derivatives Data");
        adapter.addFragments(new TechnicalData(), "Technical Data");
        adapter.addFragments(new FundamentalData(), "Fundamental Data");
        adapter.notifyDataSetChanged();
    }

    private void initViews(View view) {
        tabLayout = view.findViewById(R.id.tabLayout);
        vp = view.findViewById(R.id.vp);
    }

    private void initListeners() {

    }
}
