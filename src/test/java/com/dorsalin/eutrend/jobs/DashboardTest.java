/*
 * Checks the logged-in Dashboard: the header and drawer texts drawn from the stored user, the
 * fifteen tiles in rvDashboard, and where each tile leads. Each test logs in as demat or non-demat
 * before AppHost.start, because tiles 0 and 1 behave differently for the two. Dialogs are read
 * from ShadowDialog's latest dialog. Started activities are taken from the activity's shadow,
 * which removes each intent as it is read, so every check consumes the intent its own tap
 * produced.
 */
package com.dorsalin.eutrend.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorsalin.eutrend.AppHost;
import com.dorsalin.eutrend.R;
import com.dorsalin.eutrend.StubServer;
import com.dorsalin.eutrend.activities.RootActivity;
import com.dorsalin.eutrend.fragments.BODData;
import com.dorsalin.eutrend.fragments.CorporateNews;
import com.dorsalin.eutrend.fragments.EODData;
import com.dorsalin.eutrend.fragments.Eupedia;
import com.dorsalin.eutrend.fragments.FII_DIIData;
import com.dorsalin.eutrend.fragments.MacroNews;
import com.dorsalin.eutrend.fragments.MarketCalls;
import com.dorsalin.eutrend.fragments.MarketView;
import com.dorsalin.eutrend.fragments.NewIssue;
import com.dorsalin.eutrend.fragments.ResultCorner;
import com.dorsalin.eutrend.fragments.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.List;

/** Dashboard: greeting, drawer, the 15 tiles, share and the other apps. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    private final StubServer server = StubServer.get();
    private RootActivity activity;

    /**
     * Login state differs between tests, so only the server is reset here and each test logs in on
     * its own.
     */
    @Before
    public void reset() {
        server.reset();
    }

    @After
    public void stop() {
        AppHost.stop();
    }

    private void tapTile(int position) {
        AppHost.tap(AppHost.row(activity.findViewById(R.id.rvDashboard), position));
    }

    /**
     * Fails first if the latest dialog is not showing, so a dismissed dialog cannot pass the text
     * check.
     */
    private String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void greetsTheUserAndEachTileOpensItsScreenOrTheDematDialog() {
        AppHost.logIn(false);
        activity = AppHost.start().get();

        // The header uses only the first word of the stored name, while the drawer shows the whole
        // name.
        assertEquals("Welcome Asha", ((TextView) activity.findViewById(R.id.tvHeader)).getText().toString());
        assertEquals("Asha Rao", ((TextView) activity.findViewById(R.id.userName)).getText().toString());
        assertEquals("9876543210", ((TextView) activity.findViewById(R.id.phone)).getText().toString());
        RecyclerView tiles = activity.findViewById(R.id.rvDashboard);
        assertEquals(15, tiles.getAdapter().getItemCount());
        assertEquals("My MF", ((TextView) AppHost.row(tiles, 14).findViewById(R.id.tvName)).getText().toString());

        // Tiles 2 to 10 map in order onto these screens, so tile i + 2 must open screens[i].
        List<Class<? extends Fragment>> screens = List.of(BODData.class, EODData.class, FII_DIIData.class, MacroNews.class,
                CorporateNews.class, ResultCorner.class, NewIssue.class, Eupedia.class, Utility.class);
        for (int i = 0; i < screens.size(); i++) {
            tapTile(i + 2);
            assertSame(screens.get(i), AppHost.screen(activity).getClass());
            // Back plus idle returns to Dashboard before the next tile is tapped.
            activity.onBackPressed();
            AppHost.idle();
        }

        // For a non-demat user, tiles 0 and 1 show the pro dialog instead of a screen. The first
        // dialog is closed with btOk before tile 1 is tapped.
        tapTile(0);
        assertEquals(activity.getString(R.string.pro_dialog), dialogText(R.id.content));
        AppHost.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btOk));
        tapTile(1);
        assertEquals(activity.getString(R.string.pro_dialog), dialogText(R.id.content));
    }

    @Test
    public void aDematClientOpensMarketViewAndMarketCall() {
        // A demat login makes the same two tiles open MarketView and MarketCalls.
        AppHost.logIn(true);
        activity = AppHost.start().get();

        tapTile(0);
        assertTrue(AppHost.screen(activity) instanceof MarketView);
        activity.onBackPressed();
        AppHost.idle();
        tapTile(1);
        assertTrue(AppHost.screen(activity) instanceof MarketCalls);
    }

    @Test
    public void sharesTheAppAndOffersTheOtherAppsFromTheStoreOrToOpen() {
        AppHost.logIn(false);
        // Registers one companion app as installed, with a launcher activity, so that tile 13 can
        // find it. The app behind tile 12 stays uninstalled.
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.dorsalin.myeureka";
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = installed.packageName;
        installed.applicationInfo.enabled = true;
        packages.installPackage(installed);
        ComponentName main = new ComponentName("com.dorsalin.myeureka", "com.dorsalin.myeureka.Main");
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);
        activity = AppHost.start().get();

        tapTile(11);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text must end with this app's own store id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.dorsalin.eutrend"));

        tapTile(12);
        assertEquals("App not installed!", dialogText(R.id.tvHeading));
        // For the missing app, the dialog's positive button opens that package's store page.
        AppHost.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btPositive));
        assertEquals("https://play.google.com/store/apps/details?id=com.dorsalin.eutrade",
                shadowOf(activity).getNextStartedActivity().getDataString());

        tapTile(13);
        assertEquals("Alert!", dialogText(R.id.tvHeading));
        // For the installed app, the positive button starts an intent aimed at that package.
        AppHost.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btPositive));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals("com.dorsalin.myeureka", opened.getComponent().getPackageName());
    }
}
