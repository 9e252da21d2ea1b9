/*
 * Covers the New Issue screen and its three pages, IPO, MutualFund and FixedIncome, each fed by
 * its own endpoint on StubServer. open() starts RootActivity and taps dashboard row 8, and each
 * page is then reached with Screens.tab on the fragment's view and Screens.page by class. Most
 * tests register their JSON before open(), so the first load already sees it. The last test starts
 * empty and registers content afterwards, so only a pull to refresh can bring it in. Checks cover
 * field layout, 12-hour times, HTML stripping, document intents and the "No link available" toast.
 */
package com.dorsalin.eutrend.jobs;

import static com.dorsalin.eutrend.jobs.Screens.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dorsalin.eutrend.AppHost;
import com.dorsalin.eutrend.R;
import com.dorsalin.eutrend.StubServer;
import com.dorsalin.eutrend.activities.RootActivity;
import com.dorsalin.eutrend.fragments.FixedIncome;
import com.dorsalin.eutrend.fragments.IPO;
import com.dorsalin.eutrend.fragments.MutualFund;
import com.dorsalin.eutrend.fragments.NewIssue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewIssueTest {
    private final StubServer server = StubServer.get();

    @Before
    public void logIn() {
        server.reset();
        // Logged in with false; the New Issue pages are reachable in that state, as every test
        // below shows.
        AppHost.logIn(false);
    }

    @After
    public void stop() {
        AppHost.stop();
    }

    /** Starts the app and opens the New Issue tile. */
    private static NewIssue open() {
        RootActivity activity = AppHost.start().get();
        // Row 8 of the dashboard list is the New Issue tile, so reordering the dashboard breaks
        // every test here.
        AppHost.tap(AppHost.row(activity.findViewById(R.id.rvDashboard), 8));
        // AppHost.screen returns the fragment now showing; the cast holds because the tap above
        // opens New Issue.
        return (NewIssue) AppHost.screen(activity);
    }

    /** An IPO entry; the figures are the same for each. */
    private static String ipo(String company, String pdf, String type, String subscription) {
        // Every entry gets id '1', so a two-entry list has duplicate ids, yet the first test still
        // expects two rows. The single-quoted body is wrapped in json() by the callers, like the
        // other bodies in this file.
        return "{'id':'1','company':'" + company + "','offer_price':'Rs 280 - 295','issue_size':'Rs 600 Cr','open_date':'12-Mar-2024','close_date':'14-Mar-2024',"
                + "'pdf':'" + pdf + "','subscription_type':'" + type + "','subscription':'" + subscription + "','updated_at':'2024-03-14 18:00:00'}";
    }

    @Test
    public void ipoListsTheIssuesWithTheirSubscriptionLinkAndReport() {
        // The first entry has a report, a subscription PDF and type Subscribe; the second has no
        // report, type Neutral and subscription NA.
        server.content("getIPO", json("{'ipo':[" + ipo("Sample Power Ltd", server.fileUrl("ipo.pdf"), "Subscribe", server.fileUrl("subscription.pdf")) + ","
                + ipo("Example Foods Ltd", "", "Neutral", "NA") + "]}"));
        NewIssue newIssue = open();

        RecyclerView rows = Screens.page(newIssue, IPO.class).findViewById(R.id.rvIpo);
        // Counting adapter items waits for the response to be bound before any row is read.
        AppHost.idleUntil("the issues", () -> rows.getAdapter().getItemCount() == 2);
        View first = AppHost.row(rows, 0);
        // The subscription type is shown upper-cased, and updated_at "2024-03-14 18:00:00" becomes
        // "14/03/2024" and "06:00:00 PM", on a 12-hour clock.
        assertEquals(List.of("Sample Power Ltd", "SUBSCRIBE", "Offer Price", "Rs 280 - 295", "Issue Size", "Rs 600 Cr", "Open Date", "12-Mar-2024",
                "Close Date", "14-Mar-2024", "Subscription Update", "14/03/2024", "06:00:00 PM", "View Full Report"), Screens.texts(first));
        // tvLink opens the subscription URL and btViewFullReport opens the pdf field; each tap is
        // checked against the next started intent.
        AppHost.tap(first.findViewById(R.id.tvLink));
        assertEquals(server.fileUrl("subscription.pdf"), Screens.nextIntent("the subscription update").getDataString());
        AppHost.tap(first.findViewById(R.id.btViewFullReport));
        assertEquals(server.fileUrl("ipo.pdf"), Screens.nextIntent("the report").getDataString());

        View second = AppHost.row(rows, 1);
        // Only the first two texts are pinned: the name and the upper-cased type NEUTRAL.
        assertEquals(List.of("Example Foods Ltd", "NEUTRAL"), Screens.texts(second).subList(0, 2));
        // A subscription of NA hides the whole Subscription Update block, label included.
        assertFalse(Screens.texts(second).contains("Subscription Update"));
        AppHost.tap(second.findViewById(R.id.btViewFullReport));
        // An empty pdf gives a toast instead of an intent.
        assertEquals("No link available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mutualFundListsTheNewsAndOpensItsDocuments() {
        // The second item has an empty report yet still renders its View Document button, which
        // the end of the test taps.
        server.content("getMutualFund", json("{'mutual_fund':[{'id':'7','summary':'<p>NFO opens 18 Mar</p>','updated_at':'2024-03-14 16:00:00','report':'" + server.fileUrl("nfo.pdf") + "'},"
                + "{'id':'6','summary':'SIP top-up is live','updated_at':'2024-03-10 12:00:00','report':''}]}"));
        NewIssue newIssue = open();

        // Tab 1 of New Issue is the mutual fund page.
        Screens.tab(newIssue.requireView(), 1);
        RecyclerView rows = Screens.page(newIssue, MutualFund.class).findViewById(R.id.rvMutualFund);
        AppHost.idleUntil("the mutual fund news", () -> rows.getAdapter().getItemCount() == 2);
        // Screens.texts on the list flattens both rows in order. "16:00:00" shows as "04:00:00 PM"
        // and "12:00:00" as "12:00:00 PM", so noon stays 12 and is marked PM.
        assertEquals(List.of("NFO opens 18 Mar", "14/03/2024", "04:00:00 PM", "View Document", "SIP top-up is live", "10/03/2024", "12:00:00 PM", "View Document"),
                Screens.texts(rows));
        AppHost.tap(AppHost.row(rows, 0).findViewById(R.id.btViewDocument));
        assertEquals(server.fileUrl("nfo.pdf"), Screens.nextIntent("the document").getDataString());
        AppHost.tap(AppHost.row(rows, 1).findViewById(R.id.btViewDocument));
        assertEquals("No link available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fixedIncomeListsTheOffersAndOpensTheirDocumentsAndTheFdRates() {
        // fixed_income holds the offers, and fd_rates is a separate array whose report feeds the
        // FD Rates button.
        server.content("getFixedIncome", json("{'fixed_income':[{'id':'8','summary':'<p>NCD – 9.10% p.a.</p>','report':'" + server.fileUrl("ncd.pdf")
                + "','updated_at':'2024-03-11 10:30:00'}],'fd_rates':[{'report':'" + server.fileUrl("fd_rates.pdf") + "'}]}"));
        NewIssue newIssue = open();

        Screens.tab(newIssue.requireView(), 2);
        View fixedIncome = Screens.page(newIssue, FixedIncome.class);
        RecyclerView rows = fixedIncome.findViewById(R.id.rvFixedIncome);
        AppHost.idleUntil("the offers", () -> rows.getAdapter().getItemCount() == 1);
        // The page's own FD Rates button text precedes the row texts.
        assertEquals(List.of("FD Rates", "NCD – 9.10% p.a.", "11/03/2024", "10:30:00 AM", "View Document"), Screens.texts(fixedIncome));
        AppHost.tap(AppHost.row(rows, 0).findViewById(R.id.btViewDocument));
        assertEquals(server.fileUrl("ncd.pdf"), Screens.nextIntent("the document").getDataString());
        AppHost.tap(fixedIncome.findViewById(R.id.btFDRates));
        assertEquals(server.fileUrl("fd_rates.pdf"), Screens.nextIntent("the FD rates").getDataString());
    }

    @Test
    public void fixedIncomeWithoutFdRatesStillListsTheOffers() {
        // fd_rates is empty here, and the offer has an empty report.
        server.content("getFixedIncome", json("{'fixed_income':[{'id':'8','summary':'NCD','report':'','updated_at':'2024-03-11 10:30:00'}],'fd_rates':[]}"));
        NewIssue newIssue = open();

        Screens.tab(newIssue.requireView(), 2);
        View fixedIncome = Screens.page(newIssue, FixedIncome.class);
        // No adapter count is awaited here; AppHost.settle() is relied on to finish the pending
        // load before texts are read.
        AppHost.settle();
        // An empty fd_rates array must not stop the offers from showing, and the FD Rates button
        // text remains.
        assertEquals(List.of("FD Rates", "NCD", "11/03/2024", "10:30:00 AM", "View Document"), Screens.texts(fixedIncome));
    }

    @Test
    public void anEmptyServerShowsNoDataAndAPullLoadsWhatTheServerHoldsSince() {
        // Nothing is registered for any endpoint yet, so every page loads into its empty state.
        NewIssue newIssue = open();
        // Moves to the fixed income tab before gathering the pages; from here each page is
        // refreshed by its own pull, without its tab being selected again.
        Screens.tab(newIssue.requireView(), 2);
        List<View> pages = List.of(Screens.page(newIssue, IPO.class), Screens.page(newIssue, MutualFund.class), Screens.page(newIssue, FixedIncome.class));
        // isShown also checks every ancestor's visibility, so a hidden container around llNoData
        // would fail this.
        AppHost.idleUntil("the empty states", () -> pages.stream().allMatch(page -> page.findViewById(R.id.llNoData).isShown()));

        // Content is registered only after the empty load, so it can appear only through a
        // refresh. The IPO entry has an empty type, and the fd_rates report is NA.
        server.content("getIPO", json("{'ipo':[" + ipo("Sample Power Ltd", "", "", "NA") + "]}"));
        server.content("getMutualFund", json("{'mutual_fund':[{'id':'1','summary':'SIP top-up','updated_at':'2024-03-10 12:00:00','report':''}]}"));
        server.content("getFixedIncome", json("{'fixed_income':[{'id':'1','summary':'NCD','report':'','updated_at':'2024-03-11 10:30:00'}],'fd_rates':[{'report':'NA'}]}"));
        // Index-aligned with pages: IPO, MutualFund, FixedIncome.
        List<String> texts = List.of("Sample Power Ltd", "SIP top-up", "NCD");
        for (int i = 0; i < pages.size(); i++) {
            View page = pages.get(i);
            String text = texts.get(i);
            // Triggers the swipe-to-refresh layout swp on that page, which must request its
            // endpoint again.
            Screens.pull(page.findViewById(R.id.swp));
            // Waits page by page, with that page's expected text as the label, so a refresh that
            // fails is reported against its own page.
            AppHost.idleUntil(text, () -> Screens.texts(page).contains(text));
        }
    }
}
