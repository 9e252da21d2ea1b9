/*
 * Drives the three tabs of the market view screen under Robolectric against StubServer. Each test
 * registers the JSON body for an endpoint (getDailyMarketView, getRealtimeView or getWeeklyView),
 * starts RootActivity through AppHost, opens a tab with Screens, then reads what the views show
 * and which intents taps start. The server and the logged-in session are shared state, so the
 * @Before reset and login and the @After stop bracket every test. Content must be registered
 * before AppHost.start() for the first load to see it. Assertions cover the date and time split of
 * updated_at, HTML stripping, the chart viewer, document links and empty states.
 */
package com.dorsalin.eutrend.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorsalin.eutrend.AppHost;
import com.dorsalin.eutrend.R;
import com.dorsalin.eutrend.StubServer;
import com.dorsalin.eutrend.activities.ImageViewFull;
import com.dorsalin.eutrend.activities.RootActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MarketViewTest {
    /**
     * StubServer.get() is called per test instance; the reset in logIn clears what an earlier test
     * registered.
     */
    private final StubServer server = StubServer.get();

    @Before
    public void logIn() {
        server.reset();
        // Logged in with true; PushTest shows that with false a notification tap stops at the
        // demat dialog instead of reaching the market screens.
        AppHost.logIn(true);
        // Writes the chart file before each test; the daily and weekly bodies point their image at
        // server.fileUrl("chart.png").
        server.write("files/chart.png", "chart");
    }

    @After
    public void stop() {
        AppHost.stop();
    }

    @Test
    public void dailyShowsTheViewAndOpensItsChartFullScreenAndItsDocuments() {
        // The summary carries HTML markup and updated_at a full date-time; below, "<b>Markets</b>
        // likely to open flat" must show as plain text and "2024-03-15 08:45:00" as "15/03/2024"
        // and "08:45:00 AM". The documents are a .pdf and an .xlsx so both link paths are
        // exercised.
        server.content("getDailyMarketView", "{\"daily_market_view\":[{\"id\":\"12\",\"summary\":\"<b>Markets</b> likely to open flat\","
                + "\"updated_at\":\"2024-03-15 08:45:00\",\"eudaily\":\"" + server.fileUrl("eudaily.pdf") + "\",\"eulevel\":\""
                + server.fileUrl("eulevel.xlsx") + "\",\"image\":\"" + server.fileUrl("chart.png") + "\"}]}");
        RootActivity activity = AppHost.start().get();

        // Screens.open(activity, 0, 0) lands on the daily page; the realtime and weekly tests pass
        // 1 and 2 as the last argument for their tabs.
        View page = Screens.open(activity, 0, 0);
        ImageView chart = page.findViewById(R.id.image);
        System.gc(); // as a device may do at any time while the chart loads
        Screens.idleUntilLater("the chart", () -> chart.getDrawable() != null);
        // containsAll rather than equality, because the page also carries labels and buttons whose
        // text this test does not pin down.
        assertTrue(AppHost.visibleTexts(page).containsAll(List.of("15/03/2024", "08:45:00 AM", "Markets likely to open flat")));

        AppHost.tap(chart);
        // getNextStartedActivity removes the intent it returns, so each later call sees only
        // activities started after the previous check.
        Intent full = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageViewFull.class.getName(), full.getComponent().getClassName());
        assertEquals(server.fileUrl("chart.png"), full.getStringExtra("image"));
        // Robolectric records the started intent without launching it, so the viewer is built by
        // hand from that same intent to check that its close button finishes it.
        ImageViewFull viewer = Robolectric.buildActivity(ImageViewFull.class, full).setup().get();
        AppHost.tap(viewer.findViewById(R.id.btClose));
        assertTrue(viewer.isFinishing());

        AppHost.tap(page.findViewById(R.id.btEuDaily));
        Intent pdf = shadowOf(activity).getNextStartedActivity();
        // A .pdf link is handed to an external viewer as ACTION_VIEW with the application/pdf
        // type.
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals(server.fileUrl("eudaily.pdf"), pdf.getDataString());
        assertEquals("application/pdf", pdf.getType());
        AppHost.tap(page.findViewById(R.id.btEuLevel));
        // The .xlsx link instead goes through the Google Docs viewer URL, with the file URL
        // appended as it is, unencoded.
        assertEquals("https://docs.google.com/gview?embedded=true&url=" + server.fileUrl("eulevel.xlsx"),
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void dailyWithoutAChartShowsTheNotFoundImage() {
        // All three links are empty strings here, so the image view has no URL to load.
        server.content("getDailyMarketView", "{\"daily_market_view\":[{\"id\":\"12\",\"summary\":\"Flat open\","
                + "\"updated_at\":\"2024-03-15 08:45:00\",\"eudaily\":\"\",\"eulevel\":\"\",\"image\":\"\"}]}");
        RootActivity activity = AppHost.start().get();

        ImageView chart = Screens.open(activity, 0, 0).findViewById(R.id.image);
        AppHost.idleUntil("the chart", () -> chart.getDrawable() != null);
        // getCreatedFromResId names the resource the drawable was built from, proving it is the
        // image_not_found_rect placeholder and not some other drawable.
        assertEquals(R.drawable.image_not_found_rect, shadowOf(chart.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void realtimeListsTheViews() {
        // One entry has an &ndash; entity and one is wrapped in <p>; both must render as plain
        // text, and the newer entry stays first.
        server.content("getRealtimeView", "{\"real_time_view\":["
                + "{\"id\":\"31\",\"summary\":\"11:20 &ndash; Index bounces off 22050\",\"updated_at\":\"2024-03-15 11:20:00\"},"
                + "{\"id\":\"30\",\"summary\":\"<p>Banks lead</p>\",\"updated_at\":\"2024-03-15 10:05:00\"}]}");
        RootActivity activity = AppHost.start().get();

        View page = Screens.open(activity, 0, 1);
        RecyclerView list = Screens.rows(page, R.id.rvRealTime, 2);
        // Row order is summary, date, time: "2024-03-15 11:20:00" becomes "15/03/2024" and
        // "11:20:00 AM", and &ndash; becomes the en dash character.
        assertEquals(List.of("11:20 – Index bounces off 22050", "15/03/2024", "11:20:00 AM"), AppHost.visibleTexts(AppHost.row(list, 0)));
        // Only the second row's time view is checked: "10:05:00" keeps its leading zero and gets
        // AM.
        assertEquals("10:05:00 AM", ((TextView) AppHost.row(list, 1).findViewById(R.id.tvTime)).getText().toString());
    }

    @Test
    public void realtimeListsViewsWithoutATime() {
        // Edge cases for updated_at: a date with no time part, and JSON null.
        server.content("getRealtimeView", "{\"real_time_view\":[{\"id\":\"33\",\"summary\":\"Closing note\",\"updated_at\":\"2024-03-15\"},"
                + "{\"id\":\"32\",\"summary\":\"Midday note\",\"updated_at\":null}]}");
        RootActivity activity = AppHost.start().get();

        RecyclerView list = Screens.rows(Screens.open(activity, 0, 1), R.id.rvRealTime, 2);
        // "2024-03-15" yields its date and no time text at all, so the row has exactly two visible
        // texts.
        assertEquals(List.of("Closing note", "15/03/2024"), AppHost.visibleTexts(AppHost.row(list, 0)));
        // A null updated_at leaves out both date and time, so only the summary remains.
        assertEquals(List.of("Midday note"), AppHost.visibleTexts(AppHost.row(list, 1)));
    }

    @Test
    public void weeklyShowsTheViewAndOpensItsImageFullScreen() {
        // The weekly summary combines <p> markup and an &ndash; entity; its image reuses the chart
        // written in logIn.
        server.content("getWeeklyView", "{\"weekly_view\":[{\"id\":\"5\",\"summary\":\"<p>Week ahead: range 21800&ndash;22600</p>\","
                + "\"updated_at\":\"2024-03-11 07:30:00\",\"image\":\"" + server.fileUrl("chart.png") + "\"}]}");
        RootActivity activity = AppHost.start().get();

        View page = Screens.open(activity, 0, 2);
        TextView summary = page.findViewById(R.id.tvText);
        // The summary view is empty until the weekly response is bound, so its length is the
        // signal that loading finished.
        AppHost.idleUntil("the summary", () -> summary.length() > 0);
        // trim drops whitespace the paragraph markup can leave around the text; the entity must
        // come through as an en dash.
        assertEquals("Week ahead: range 21800–22600", summary.getText().toString().trim());
        // "2024-03-11 07:30:00" is expected as "11/03/2024" and "07:30:00 AM".
        assertTrue(AppHost.visibleTexts(page).containsAll(List.of("11/03/2024", "07:30:00 AM")));

        // The weekly image opens the same ImageViewFull screen with the same "image" extra as the
        // daily chart.
        AppHost.tap(page.findViewById(R.id.image));
        Intent full = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageViewFull.class.getName(), full.getComponent().getClassName());
        assertEquals(server.fileUrl("chart.png"), full.getStringExtra("image"));
    }

    @Test
    public void dailyWithoutDocumentsToastsAndAnEmptyWeekShowsNoData() {
        // Daily has a chart but empty document links, and weekly returns an empty array, so one
        // test covers both the missing-link toast and the empty state.
        server.content("getDailyMarketView", "{\"daily_market_view\":[{\"id\":\"12\",\"summary\":\"Flat open\","
                + "\"updated_at\":\"2024-03-15 08:45:00\",\"eudaily\":\"\",\"eulevel\":\"\",\"image\":\"" + server.fileUrl("chart.png") + "\"}]}");
        server.content("getWeeklyView", "{\"weekly_view\":[]}");
        RootActivity activity = AppHost.start().get();

        View daily = Screens.open(activity, 0, 0);
        // The daily summary uses R.id.text, while the weekly page uses R.id.tvText.
        TextView summary = daily.findViewById(R.id.text);
        // Waits for data, so the tap below acts on the loaded entry with its empty link and not on
        // a page still waiting for its response.
        AppHost.idleUntil("the summary", () -> summary.length() > 0);
        AppHost.tap(daily.findViewById(R.id.btEuDaily));
        // The market view's wording capitalises Link and Available, unlike the "No link available"
        // toast of the New Issue screens.
        assertEquals("No Link Available", ShadowToast.getTextOfLatestToast());
        // No intent at all is started for an empty link.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Switches to tab 2 inside the same screen rather than starting the app again.
        View weekly = Screens.tab(activity.findViewById(R.id.fragLayout), 2);
        View empty = weekly.findViewById(R.id.llNoData);
        // With an empty weekly_view, llNoData becomes visible and llContainer is set GONE rather
        // than shown empty.
        AppHost.idleUntil("the empty state", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, weekly.findViewById(R.id.llContainer).getVisibility());
    }
}
