/*
 * Tests for the market call screens: technical calls, tech-funda and fundamental calls with
 * reports, and call rationale with an image, all run with the user logged in via
 * AppHost.logIn(true). Replies are stored before the app starts, and the page is opened with
 * Screens.open or Screens.tab. Report buttons open their link only after a delay, so reportOpened
 * advances the main looper's clock before reading the recorded Intent. The tests also cover a row
 * the app cannot read, a report that is missing, and a tap that is followed by a reload.
 */
package com.dorsalin.eutrend.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MarketCallTest {
    private final StubServer server = StubServer.get();

    @Before
    public void logIn() {
        server.reset();
        AppHost.logIn(true);
    }

    @After
    public void stop() {
        AppHost.stop();
    }

    @Test
    public void technicalListsTheCalls() {
        // The HTML tag in the summary is expected to be dropped, and both hours are turned into
        // 12-hour times.
        server.content("getTechnicalCall", "{\"technical_call\":["
                + "{\"id\":\"101\",\"summary\":\"<b>BUY</b> 22100 CE above 145, SL 120, TGT 190\",\"updated_at\":\"2024-03-15 09:42:10\"},"
                + "{\"id\":\"100\",\"summary\":\"SELL 21900 PE below 80\",\"updated_at\":\"2024-03-14 14:05:00\"}]}");
        RootActivity activity = AppHost.start().get();

        RecyclerView list = Screens.rows(Screens.open(activity, 1, 0), R.id.rvTechnical, 2);
        assertEquals(List.of("BUY 22100 CE above 145, SL 120, TGT 190", "15/03/2024", "09:42:10 AM"), AppHost.visibleTexts(AppHost.row(list, 0)));
        // 14:05:00 shows as "02:05:00 PM".
        assertEquals(List.of("SELL 21900 PE below 80", "14/03/2024", "02:05:00 PM"), AppHost.visibleTexts(AppHost.row(list, 1)));
    }

    @Test
    public void technicalShowsTheRowsBeforeAnUnreadableOneAndSaysSomethingWentWrong() {
        // The second call has no summary, which makes it unreadable.
        server.content("getTechnicalCall", "{\"technical_call\":[{\"id\":\"101\",\"summary\":\"BUY 22100 CE\",\"updated_at\":\"2024-03-15 09:42:10\"},"
                + "{\"id\":\"100\",\"updated_at\":\"2024-03-14 14:05:00\"}]}");
        RootActivity activity = AppHost.start().get();

        View page = Screens.open(activity, 1, 0);
        // Settles all pending work so the failure toast has been shown before it is read.
        AppHost.settle();
        assertEquals(activity.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
        RecyclerView list = page.findViewById(R.id.rvTechnical);
        // Only the call before the unreadable one is expected, so there is a single child row.
        assertEquals(1, list.getChildCount());
        assertEquals(List.of("BUY 22100 CE", "15/03/2024", "09:42:10 AM"), AppHost.visibleTexts(AppHost.row(list, 0)));
    }

    @Test
    public void techFundaAndFundamentalOpenTheirReports() {
        // The report file name contains a space.
        server.content("getTechfundaCall", "{\"tech_funda\":[{\"id\":\"44\",\"summary\":\"Example Industries: breakout above 980\","
                + "\"report\":\"" + server.fileUrl("techfunda/example ind.pdf") + "\",\"updated_at\":\"2024-03-15 10:30:00\"}]}");
        server.content("getFundamentalCall", "{\"fundamental_call\":[{\"id\":\"9\",\"summary\":\"Sample Bank &ndash; BUY\","
                + "\"report\":\"" + server.fileUrl("sample_bank.pdf") + "\",\"updated_at\":\"2024-03-12 18:00:00\"}]}");
        RootActivity activity = AppHost.start().get();

        View row = AppHost.row(Screens.rows(Screens.open(activity, 1, 1), R.id.rvTechFunda, 1), 0);
        // The row's texts include the button label "Get Report".
        assertEquals(List.of("Example Industries: breakout above 980", "15/03/2024", "10:30:00 AM", "Get Report"), AppHost.visibleTexts(row));
        AppHost.tap(row.findViewById(R.id.btGetReport));
        Intent report = reportOpened(activity);
        // The space is expected as %20 in the opened URL.
        assertEquals(server.fileUrl("techfunda/example%20ind.pdf"), report.getDataString());
        assertEquals("application/pdf", report.getType());

        row = AppHost.row(Screens.rows(Screens.tab(activity.findViewById(R.id.fragLayout), 2), R.id.rvFundamental, 1), 0);
        // The &ndash; entity is expected to show as an en dash, and the button here reads "View
        // Full Report".
        assertEquals(List.of("Sample Bank – BUY", "12/03/2024", "06:00:00 PM", "View Full Report"), AppHost.visibleTexts(row));
        AppHost.tap(row.findViewById(R.id.btViewFullReport));
        assertEquals(server.fileUrl("sample_bank.pdf"), reportOpened(activity).getDataString());
    }

    @Test
    public void aReportTappedJustBeforeAReloadOpensTheTappedRow() {
        server.content("getTechfundaCall", "{\"tech_funda\":[{\"id\":\"44\",\"summary\":\"Breakout\",\"report\":\""
                + server.fileUrl("breakout.pdf") + "\",\"updated_at\":\"2024-03-15 10:30:00\"}]}");
        RootActivity activity = AppHost.start().get();

        View page = Screens.open(activity, 1, 1);
        // The tap is made before the reload, while the 240 ms delay is still pending.
        AppHost.tap(AppHost.row(Screens.rows(page, R.id.rvTechFunda, 1), 0).findViewById(R.id.btGetReport));
        server.content("getTechfundaCall", "{\"tech_funda\":[{\"id\":\"45\",\"summary\":\"Pullback\",\"report\":\""
                + server.fileUrl("pullback.pdf") + "\",\"updated_at\":\"2024-03-15 11:00:00\"}]}");
        // Replaces the list with a different call before the delayed open runs.
        Screens.pull(page.findViewById(R.id.swp));
        AppHost.settle();
        // The Intent is expected to carry the tapped row's URL, not the URL at that position after
        // the reload.
        assertEquals(server.fileUrl("breakout.pdf"), reportOpened(activity).getDataString());
    }

    @Test
    public void callsWithoutAReportToastInsteadOfOpening() {
        // Both report fields are null.
        server.content("getTechfundaCall", "{\"tech_funda\":[{\"id\":\"44\",\"summary\":\"Breakout\",\"report\":null,\"updated_at\":\"2024-03-15 10:30:00\"}]}");
        server.content("getFundamentalCall", "{\"fundamental_call\":[{\"id\":\"9\",\"summary\":\"BUY\",\"report\":null,\"updated_at\":\"2024-03-12 18:00:00\"}]}");
        RootActivity activity = AppHost.start().get();

        AppHost.tap(AppHost.row(Screens.rows(Screens.open(activity, 1, 1), R.id.rvTechFunda, 1), 0).findViewById(R.id.btGetReport));
        assertNull(reportOpened(activity));
        assertEquals("No link available", ShadowToast.getTextOfLatestToast());
        // Clears the first toast so the next assertion can only pass on the toast from the second
        // tap.
        ShadowToast.reset();
        AppHost.tap(AppHost.row(Screens.rows(Screens.tab(activity.findViewById(R.id.fragLayout), 2), R.id.rvFundamental, 1), 0).findViewById(R.id.btViewFullReport));
        assertNull(reportOpened(activity));
        assertEquals("No link available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rationaleOpensItsImageFullScreen() {
        // Writes an image file at the URL the reply points to.
        server.write("files/rationale.png", "chart");
        server.content("getCallRationale", "{\"call_rational\":[{\"id\":\"3\",\"summary\":\"Why we bought <i>22100 CE</i>: bullish flag\","
                + "\"image\":\"" + server.fileUrl("rationale.png") + "\",\"updated_at\":\"2024-03-15 09:50:00\"}]}");
        RootActivity activity = AppHost.start().get();

        View row = AppHost.row(Screens.rows(Screens.open(activity, 1, 3), R.id.rvCallRational, 1), 0);
        assertEquals(List.of("Why we bought 22100 CE: bullish flag", "15/03/2024", "09:50:00 AM"), AppHost.visibleTexts(row));
        AppHost.tap(row.findViewById(R.id.ivImage));
        Intent full = shadowOf(activity).getNextStartedActivity();
        // The tap is expected to start ImageViewFull explicitly and pass the image URL in the
        // "image" extra.
        assertEquals(ImageViewFull.class.getName(), full.getComponent().getClassName());
        assertEquals(server.fileUrl("rationale.png"), full.getStringExtra("image"));
    }

    /** The report buttons open their link 240 ms after the tap. */
    private static Intent reportOpened(RootActivity activity) {
        // idleFor moves the main looper's clock forward 240 ms and runs every task that falls due.
        // getNextStartedActivity then pops the Intent if one was started, or returns null if none
        // was.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(240));
        return shadowOf(activity).getNextStartedActivity();
    }
}
