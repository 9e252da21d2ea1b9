package com.dorsalin.eutrend.adapters;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages appear in the order addFragments was called; page 0 is the first pair added.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {
    private final List<Pair<Fragment, String>> fragmentList = new ArrayList<>();
    private long firstItemId = 0;

    public ViewPagerAdapter(@NonNull FragmentManager fm, int behavior) {
        super(fm, behavior);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position).first;
    }

    /**
     * Only empties the list and does not notify the pager, so call notifyDataSetChanged after new
     * pages are added. The new pages get item ids after the old ones, so the FragmentManager does
     * not hand back the old fragments for them.
     */
    public void clearFrags() {
        firstItemId += fragmentList.size();
        fragmentList.clear();
    }

    @Override
    public long getItemId(int position) {
        return firstItemId + position;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Every page is looked up again on notifyDataSetChanged, so pages cleared away are removed.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return fragmentList.get(position).second;
    }

    public void addFragments(Fragment fragment, String title) {
        fragmentList.add(new Pair<>(fragment, title));
    }
}
