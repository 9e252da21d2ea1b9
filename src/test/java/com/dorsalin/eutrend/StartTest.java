/*
 * Robolectric tests of what RootActivity shows on start: HaveAccount when nobody is logged in,
 * Dashboard with its greeting and tiles when the preferences say someone is, and a single
 * back-stack entry after recreation. Each test begins with an emptied server data folder and ends
 * with AppHost.stop(), which waits for calls in flight so their answers do not reach the next
 * test.
 */
package com.dorsalin.eutrend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorsalin.eutrend.activities.RootActivity;
import com.dorsalin.eutrend.fragments.Dashboard;
import com.dorsalin.eutrend.fragments.HaveAccount;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void server() {
        // On first use, get() also starts the server process and sets the base-URL property.
        StubServer.get().reset();
    }

    @After
    public void stop() {
        AppHost.stop();
    }

    @Test
    public void nobodyLoggedInSeesHaveAccount() {
        RootActivity activity = AppHost.start().get();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragLayout) instanceof HaveAccount);
        // Finding "Yes" among the visible texts checks that the screen was laid out and shown, not
        // just attached.
        assertTrue(AppHost.visibleTexts(activity.getWindow().getDecorView()).contains("Yes"));
    }

    @Test
    public void aLoggedInUserSeesDashboardWithItsTilesAndGreeting() {
        // Written with commit() before start(), so the activity sees the logged-in state from its
        // first screen.
        RuntimeEnvironment.getApplication().getSharedPreferences("Eureka", 0).edit()
                .putBoolean("IS_LOGGED_IN", true).putString("USER_NAME", "Asha Rao").commit();

        RootActivity activity = AppHost.start().get();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragLayout) instanceof Dashboard);
        // Expects only the first word of the stored USER_NAME in the greeting.
        assertEquals("Welcome Asha", ((TextView) activity.findViewById(R.id.tvHeader)).getText().toString());
        RecyclerView tiles = activity.findViewById(R.id.rvDashboard);
        // The adapter is expected to hold 15 tiles, while the text check covers only the tiles
        // laid out on screen.
        assertEquals(15, tiles.getAdapter().getItemCount());
        assertTrue(AppHost.visibleTexts(tiles).contains("BOD Data"));
    }

    @Test
    public void aRecreatedActivityShowsTheStartScreenOnceAndBackStillAsksBeforeLeaving() {
        ActivityController<RootActivity> controller = AppHost.start();
        // recreate() destroys and rebuilds the activity as a configuration change does; the count
        // check below catches a start screen that was added a second time.
        controller.recreate();
        AppHost.idle();
        RootActivity activity = controller.get();

        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragLayout) instanceof HaveAccount);
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.exit_alert), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
