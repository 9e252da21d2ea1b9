package com.dorsalin.eutrend.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dorsalin.eutrend.AppHost;
import com.dorsalin.eutrend.R;
import com.dorsalin.eutrend.activities.RootActivity;
import com.google.android.material.tabs.TabLayout;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** For the job tests: opens a Dashboard tile and taps its tabs as a user would, and waits for what a page shows. */
final class Tabs {
    private Tabs() {
    }

    /** Taps the Dashboard tile, then the tab, and gives the tab's page. */
    static View open(RootActivity activity, int tile, int tab) {
        AppHost.tap(AppHost.row(activity.findViewById(R.id.rvDashboard), tile));
        return tab(activity, tab);
    }

    /** Taps a tab of the screen shown and gives its page. */
    static View tab(RootActivity activity, int tab) {
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        AppHost.tap(tabs.getTabAt(tab).view);
        ViewPager pager = activity.findViewById(R.id.vp);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    /**
     * Like AppHost.idleUntil, but the clock runs on as on a device, for what is posted with a delay (Picasso
     * delivers its images in batches 200 ms apart).
     */
    static void await(String what, BooleanSupplier condition) {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("Timed out waiting for " + what);
        }
    }

    /** Waits until the page's list holds the number of rows. */
    static RecyclerView rows(View page, int id, int count) {
        RecyclerView list = page.findViewById(id);
        AppHost.idleUntil(count + " rows", () -> list.getAdapter().getItemCount() == count);
        return list;
    }
}
