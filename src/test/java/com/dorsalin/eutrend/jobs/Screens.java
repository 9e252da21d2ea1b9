/*
 * Static helpers that drive screens through AppHost taps and then read the views that result. Tab
 * and tile helpers tap, then read the ViewPager's current page. page() walks the fragment tree
 * depth-first for a page's view. Waits go either through AppHost.idleUntil, or through
 * idleUntilLater, which also moves the main looper's clock forward. pull() makes a real drag
 * gesture and then calls the refresh listener itself through reflection.
 */
package com.dorsalin.eutrend.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.dorsalin.eutrend.AppHost;
import com.dorsalin.eutrend.R;
import com.dorsalin.eutrend.StubServer;
import com.dorsalin.eutrend.activities.RootActivity;
import com.google.android.material.tabs.TabLayout;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/**
 * What the job tests of the tabbed and linked screens share: open a tile at a tab, pick a tab, find a page and its
 * rows, read its texts, pull to refresh,
 * wait as time passes, the next started activity, and test data (single-quoted JSON, article pages, a wide image).
 */
final class Screens {
    private Screens() {
    }

    /** Taps the tab at the index in the TabLayout under the view, as a user picks a tab, and gives the tab's page. */
    static View tab(View root, int index) {
        TabLayout tabs = root.findViewById(R.id.tabLayout);
        // getTabAt gives null for an index out of range, so a wrong index fails here with a
        // NullPointerException.
        AppHost.tap(tabs.getTabAt(index).view);
        ViewPager pager = root.findViewById(R.id.vp);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    /** Taps the Dashboard tile, then the tab, and gives the tab's page. */
    static View open(RootActivity activity, int tile, int tab) {
        AppHost.tap(AppHost.row(activity.findViewById(R.id.rvDashboard), tile));
        // The tab is looked up under fragLayout, the container that holds the tile's screen.
        return tab(activity.findViewById(R.id.fragLayout), tab);
    }

    /** Waits until the page's list holds the number of rows. */
    static RecyclerView rows(View page, int id, int count) {
        RecyclerView list = page.findViewById(id);
        // The wait is for exactly count rows, not at least that many.
        AppHost.idleUntil(count + " rows", () -> list.getAdapter().getItemCount() == count);
        return list;
    }

    /** The view of the page of this type under the host, searched through the child fragments. */
    static View page(Fragment host, Class<? extends Fragment> type) {
        // The search is depth-first in fragment-manager order. The first fragment of the type that
        // has a view wins, and a match without a view is passed over but its children are still
        // searched.
        for (Fragment child : host.getChildFragmentManager().getFragments()) {
            if (type.isInstance(child) && child.getView() != null) {
                return child.getView();
            }
            View found = page(child, type);
            if (found != null) {
                return found;
            }
        }
        // Null when nothing matches, so a caller's findViewById on the result throws.
        return null;
    }

    /** JSON written with single quotes, which read more easily in Java strings. */
    static String json(String singleQuoted) {
        // Every single quote becomes a double quote, so {'a':'b'} becomes {"a":"b"}. A value can
        // therefore hold no apostrophe of its own.
        return singleQuoted.replace('\'', '"');
    }

    /** The texts a user sees under the view, trimmed (HTML paragraphs end in blank lines). */
    static List<String> texts(View view) {
        // For example "Q3: PAT up 7.3%\n\n" becomes "Q3: PAT up 7.3%".
        return AppHost.visibleTexts(view).stream().map(String::trim).collect(Collectors.toList());
    }

    /** Serves files/<name> as an article page whose og: tags give the title, description and image a preview shows; its address. */
    static String article(StubServer server, String name, String title, String description, String image) {
        // The title, description and image go into the attributes as they are, so they must not
        // hold a double quote.
        server.write("files/" + name, "<html><head><title>Page</title><meta property=\"og:title\" content=\"" + title + "\">"
                + "<meta property=\"og:description\" content=\"" + description + "\">"
                + "<meta property=\"og:image\" content=\"" + image + "\"></head><body></body></html>");
        return server.fileUrl(name);
    }

    /** A 2 x 1 pixel BMP, a wide image: all its bytes are ASCII, so server.write can store it as text. */
    static final String BMP_2x1 = ascii('B', 'M', 62, 0, 0, 0, 0, 0, 0, 0, 54, 0, 0, 0,
            40, 0, 0, 0, 2, 0, 0, 0, 1, 0, 0, 0, 1, 0, 24, 0, 0, 0, 0, 0, 8, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0x10, 0x20, 0x30, 0x40, 0x50, 0x60, 0, 0);

    private static String ascii(int... bytes) {
        StringBuilder text = new StringBuilder();
        for (int b : bytes) {
            // Each int becomes one char as it stands, so the values must stay at or below 127 for
            // the text to be ASCII.
            text.append((char) b);
        }
        return text.toString();
    }

    /**
     * Idles the main thread until the condition holds, letting the clock run: Picasso delivers its images in batches
     * 200 ms apart, and some taps act after a delay. Each round collects garbage too, as a device may, since Picasso
     * holds its targets only weakly.
     */
    static void idleUntilLater(String what, BooleanSupplier condition) {
        AppHost.idleUntil(what, () -> {
            // The garbage collection runs before the clock moves, so a target that only Picasso
            // refers to is lost as it would be on a device.
            System.gc();
            // Each round moves the clock 100 ms, so two rounds cover one 200 ms batch interval.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /**
     * Pulls the list under the SwipeRefreshLayout down past the refresh distance and lets it go. The layout calls its
     * listener when its spinner's animation ends, which needs drawn frames that Robolectric does not draw, so once the
     * pull has set the spinner going, this calls the listener as the ended animation would.
     */
    static void pull(SwipeRefreshLayout swp) {
        long t = SystemClock.uptimeMillis();
        float x = swp.getWidth() / 2f;
        // The drag starts 10 px from the top at mid-width. Each move goes 20 px further down, with
        // event times matching the pixel count, up to 600 px. The release comes at 700 ms.
        swp.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 20; y <= 600; y += 20) {
            swp.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        swp.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, 600, 0));
        // If the drag did not reach the refresh distance the spinner is not running, and the test
        // fails here before the listener is called.
        if (!swp.isRefreshing()) {
            throw new AssertionError("The pull did not start a refresh");
        }
        try {
            // The listener is read from the private field mListener by name. If the field is not
            // there, the lookup throws and the test fails with an IllegalStateException.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(swp)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Runs what the listener posted, such as the page's reload.
        AppHost.idle();
    }

    /** The next activity the app starts, waiting (as time passes) for the answer or the delay that starts it. */
    static Intent nextIntent(String what) {
        // A one-element array lets the lambda keep the intent it found.
        Intent[] started = new Intent[1];
        // getNextStartedActivity takes the intent off Robolectric's list, so each call gives the
        // next started activity. The loop stops on the first non-null one.
        idleUntilLater(what, () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }
}
