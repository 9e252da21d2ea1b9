/*
 * Tests for the macro news screen and its pages: the global and domestic data calendars, eco news,
 * cabinet news and general news. Each test stores replies, opens the tile through open(), switches
 * tabs with Screens.tab, and waits on the page found with Screens.page. News rows with a link are
 * expected to show a preview of the page that Screens.article serves from the stub server. Those
 * previews are fetched by RichPreview on other threads, which is why one test checks that a late
 * preview never lands on a row view that was since reused for another row.
 */
package com.dorsalin.eutrend.jobs;

import static com.dorsalin.eutrend.jobs.Screens.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorsalin.eutrend.AppHost;
import com.dorsalin.eutrend.R;
import com.dorsalin.eutrend.StubServer;
import com.dorsalin.eutrend.activities.RootActivity;
import com.dorsalin.eutrend.fragments.CabinetNews;
import com.dorsalin.eutrend.fragments.DataCalendar;
import com.dorsalin.eutrend.fragments.DomesticDataCalendar;
import com.dorsalin.eutrend.fragments.EcoNews;
import com.dorsalin.eutrend.fragments.GeneralNews;
import com.dorsalin.eutrend.fragments.GlobalDataCalendar;
import com.dorsalin.eutrend.fragments.MacroNews;

import io.github.ponnamkarthik.richlinkpreview.RichPreview;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MacroNewsTest {
    private final StubServer server = StubServer.get();

    @Before
    public void logIn() {
        server.reset();
        AppHost.logIn(false);
    }

    @After
    public void stop() {
        AppHost.stop();
    }

    /** Starts the app and opens the Macro News tile. */
    private static MacroNews open() {
        RootActivity activity = AppHost.start().get();
        AppHost.tap(AppHost.row(activity.findViewById(R.id.rvDashboard), 5));
        // The cast throws ClassCastException if the tapped tile led to any screen other than
        // MacroNews, which fails the test early.
        return (MacroNews) AppHost.screen(activity);
    }

    /** A news payload under the key with one item (and what else follows). */
    private static String news(String key, String url, String summary, String more) {
        // Every item gets the same updated_at, which shows as "12/03/2024" and "05:40:00 PM". The
        // more argument is pasted after the array, so it must be empty or begin with a comma.
        return json("{'" + key + "':[{'id':'1','url':'" + url + "','summary':'" + summary + "','updated_at':'2024-03-12 17:40:00'}]" + more + "}");
    }

    @Test
    public void dataCalendarsListTheirCategoryWithTheNextMeetOnTheButton() {
        // Each entry's category decides which page lists it. The meet dates use day-month-year
        // order with dashes.
        server.content("getDataCalendar", json("{'data_calendar':["
                + "{'id':'40','category':'Global','image':'" + server.fileUrl("global.png") + "','title':'Global week','summary':'<p>CPI, PPI</p>','updated_at':'2024-03-10 10:00:00'},"
                + "{'id':'41','category':'Domestic','image':'','title':'India week','summary':'<p>WPI</p>','updated_at':'2024-03-10 11:00:00'}],"
                + "'fed_meet':[{'from':'19-03-2024','to':'20-03-2024'}],'rbi_meet':[{'from':'03-04-2024','to':'05-04-2024'}]}"));
        MacroNews macro = open();

        View global = Screens.page(macro, GlobalDataCalendar.class);
        RecyclerView rows = global.findViewById(R.id.rvGlobalData);
        AppHost.idleUntil("the global calendar", () -> rows.getAdapter().getItemCount() == 1);
        // The <p> tags are dropped from the summary. The meet dates are rewritten, e.g.
        // "19-03-2024" becomes "19 Mar 2024", and joined with " - " after "NEXT FED MEET".
        assertEquals(List.of("Global week", "CPI, PPI", "10/03/2024", "10:00:00 AM", "NEXT FED MEET 19 Mar 2024 - 20 Mar 2024"), Screens.texts(global));
        AppHost.tap(global.findViewById(R.id.fab));
        assertEquals("Next FED Meet", ShadowToast.getTextOfLatestToast());
        AppHost.tap(AppHost.row(rows, 0));
        // Tapping a calendar row opens its image URL.
        assertEquals(server.fileUrl("global.png"), Screens.nextIntent("the entry's link").getDataString());

        // Selecting index 1 inside the DataCalendar page brings up the domestic calendar.
        Screens.tab(Screens.page(macro, DataCalendar.class), 1);
        View domestic = Screens.page(macro, DomesticDataCalendar.class);
        AppHost.idleUntil("the domestic calendar", () -> Screens.texts(domestic).contains("India week"));
        assertEquals(List.of("India week", "WPI", "10/03/2024", "11:00:00 AM", "NEXT RBI MEET 03 Apr 2024 - 05 Apr 2024"), Screens.texts(domestic));
        AppHost.tap(domestic.findViewById(R.id.fab));
        assertEquals("Next RBI Meet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dataCalendarRepliesWhoseMeetFailsShowTheirRowsAndSaySo() {
        // The fed meet lacks 'to', and the rbi meet's 'to' is "TBA", which is not a date. Both
        // meets should therefore fail to read.
        server.content("getDataCalendar", json("{'data_calendar':["
                + "{'id':'40','category':'Global','image':'','title':'Global week','summary':'CPI','updated_at':'2024-03-10 10:00:00'},"
                + "{'id':'41','category':'Domestic','image':'','title':'India week','summary':'WPI','updated_at':'2024-03-10 11:00:00'}],"
                + "'fed_meet':[{'from':'19-03-2024'}],'rbi_meet':[{'from':'03-04-2024','to':'TBA'}]}"));
        MacroNews macro = open();
        AppHost.settle();

        // One toast is expected per failing meet, two in all. The rows of both calendars are still
        // expected to show.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());
        View global = Screens.page(macro, GlobalDataCalendar.class), domestic = Screens.page(macro, DomesticDataCalendar.class);
        assertEquals(List.of("Global week", "CPI", "10/03/2024", "10:00:00 AM"), Screens.texts(AppHost.row(global.findViewById(R.id.rvGlobalData), 0)));
        assertEquals(List.of("India week", "WPI", "10/03/2024", "11:00:00 AM"), Screens.texts(AppHost.row(domestic.findViewById(R.id.rvDomestic), 0)));
    }

    @Test
    public void ecoAndCabinetNewsShowTheirArticlesPreviewsAndOpenThem() {
        String eco = Screens.article(server, "eco.html", "Inflation eases to 5.1%", "February CPI.", "");
        String cabinet = Screens.article(server, "cabinet.html", "Cabinet clears a scheme", "Rs 10,000 Cr.", "");
        // The more argument adds india_macro_data, which the eco page's button opens.
        server.content("getEcoNews", news("eco_news", eco, "<p>Inflation eases</p>", ",'india_macro_data':'" + server.fileUrl("macro.pdf") + "'"));
        server.content("getCabinetNews", news("cabinet_news", cabinet, "Cabinet approves", ""));
        MacroNews macro = open();

        Screens.tab(macro.requireView(), 1);
        View ecoPage = Screens.page(macro, EcoNews.class);
        AppHost.idleUntil("the eco news preview", () -> Screens.texts(ecoPage).contains("Inflation eases to 5.1%"));
        // The summary "<p>Inflation eases</p>" is not among the texts. The row is expected to show
        // the preview's title and description and the article URL instead.
        assertEquals(List.of("Inflation eases to 5.1%", "February CPI.", eco, "12/03/2024", "05:40:00 PM", "India Macro Data"), Screens.texts(ecoPage));
        AppHost.tap(AppHost.row(ecoPage.findViewById(R.id.rvEcoNews), 0));
        assertEquals(eco, Screens.nextIntent("the article").getDataString());
        AppHost.tap(ecoPage.findViewById(R.id.fab));
        Intent macroData = Screens.nextIntent("the India macro data");
        assertEquals(server.fileUrl("macro.pdf"), macroData.getDataString());
        assertEquals("application/pdf", macroData.getType());

        Screens.tab(macro.requireView(), 2);
        View cabinetPage = Screens.page(macro, CabinetNews.class);
        AppHost.idleUntil("the cabinet news preview", () -> Screens.texts(cabinetPage).contains("Cabinet clears a scheme"));
        assertEquals(List.of("Cabinet clears a scheme", "Rs 10,000 Cr.", cabinet, "12/03/2024", "05:40:00 PM"), Screens.texts(cabinetPage));
        AppHost.tap(AppHost.row(cabinetPage.findViewById(R.id.rvCabinetNews), 0));
        assertEquals(cabinet, Screens.nextIntent("the article").getDataString());
    }

    @Test
    public void generalNewsPreviewsLinkedRowsAndLeavesRowsWithoutALinkPlain() {
        // The wide 2x1 bitmap named here is written on the next line, before the app starts, so
        // the preview's image can load.
        String page = Screens.article(server, "ipo.html", "SME IPO norms tightened", "The bar goes up.", server.fileUrl("wide.bmp"));
        server.write("files/wide.bmp", Screens.BMP_2x1);
        server.content("getGeneralNews", json("{'general_news':["
                + "{'id':'1204','url':'" + page + "','summary':'Regulator tightens norms','updated_at':'2024-03-15 13:25:00'},"
                + "{'id':'1203','url':'NA','summary':'Markets closed on 25 March','updated_at':'2024-03-14 09:00:00'}]}"));
        MacroNews macro = open();

        Screens.tab(macro.requireView(), 3);
        RecyclerView rows = Screens.page(macro, GeneralNews.class).findViewById(R.id.rvGeneralNews);
        AppHost.idleUntil("the general news", () -> rows.getAdapter().getItemCount() == 2);
        View linked = AppHost.row(rows, 0);
        // The preview arrives off the main thread, so the test waits until its image view is
        // shown.
        Screens.idleUntilLater("the preview with its image", () -> linked.findViewById(R.id.imageLandscape).isShown());
        assertEquals(List.of("SME IPO norms tightened", "The bar goes up.", page, "15/03/2024", "01:25:00 PM"), Screens.texts(linked));
        AppHost.tap(linked);
        assertEquals(page, Screens.nextIntent("the article").getDataString());
        View plain = AppHost.row(rows, 1);
        assertEquals(List.of("Markets closed on 25 March", "14/03/2024", "09:00:00 AM"), Screens.texts(plain));
        // A row whose url is 'NA' is expected to get no click listener at all, not one that fails
        // when tapped.
        assertFalse(plain.hasOnClickListeners());
    }

    @Test
    public void aGeneralNewsRowWithoutATimeShowsItsDateAndALinkNoAppOpensSaysSo() {
        // The url has no scheme and updated_at has no time, so the row is expected to show only
        // the summary and the date.
        server.content("getGeneralNews", json("{'general_news':[{'id':'1205','url':'www.example.com/sme-ipo','summary':'SME IPO norms','updated_at':'2024-03-15'}]}"));
        MacroNews macro = open();

        Screens.tab(macro.requireView(), 3);
        RecyclerView rows = Screens.page(macro, GeneralNews.class).findViewById(R.id.rvGeneralNews);
        AppHost.idleUntil("the general news", () -> rows.getAdapter().getItemCount() == 1);
        View row = AppHost.row(rows, 0);
        assertEquals(List.of("SME IPO norms", "15/03/2024"), Screens.texts(row));
        // The link has no scheme, so no app on the device opens it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        AppHost.tap(row);
        assertEquals("No link available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRecycledGeneralNewsRowShowsOnlyItsOwnRowWhateverPreviewComesLate() {
        String page = Screens.article(server, "repo.html", "Repo rate unchanged", "The MPC holds.", "");
        // Thirty items make the list long enough to scroll. Only item 1 has a link; items 2 to 30
        // are 'NA' notes.
        StringBuilder items = new StringBuilder("{'id':'1','url':'" + page + "','summary':'Policy day','updated_at':'2024-03-15 13:25:00'}");
        for (int i = 2; i <= 30; i++) {
            items.append(",{'id':'").append(i).append("','url':'NA','summary':'Note ").append(i).append("','updated_at':'2024-03-14 09:00:00'}");
        }
        server.content("getGeneralNews", json("{'general_news':[" + items + "]}"));
        MacroNews macro = open();
        Screens.tab(macro.requireView(), 3);
        RecyclerView rows = Screens.page(macro, GeneralNews.class).findViewById(R.id.rvGeneralNews);
        AppHost.idleUntil("the general news", () -> rows.getAdapter().getItemCount() == 30);

        // The preview is in before the user scrolls on: the row's view is then reused for a row without a link.
        View first = AppHost.row(rows, 0);
        // Waits until the preview's description is in the first row before the test scrolls on.
        AppHost.idleUntil("the preview", () -> Screens.texts(first).contains("The MPC holds."));
        scrollOn(rows, first);
        assertOwnRows(rows);
        // The user goes back to the top and scrolls on again before the new preview is in: it comes late.
        while (rows.canScrollVertically(-1)) {
            rows.scrollBy(0, -rows.getHeight() / 2);
        }
        // Position 0 may now be held by a different view than first, so the holder is looked up
        // again.
        scrollOn(rows, rows.findViewHolderForAdapterPosition(0).itemView);
        // The new preview is fetched only after its view was already reused, so its answer arrives
        // late. It must leave the reused row's note as it was.
        previewsIn();
        assertOwnRows(rows);
    }

    /**
     * Scrolls the list on as a finger does, half a screen at a time, until the row's view is reused for a row further
     * on, with nothing run on the main thread meanwhile.
     */
    private static void scrollOn(RecyclerView rows, View row) {
        // A view that is detached, or still bound to position 0, or not bound at all (NO_POSITION,
        // -1) keeps the loop going.
        while (row.getParent() != rows || rows.getChildAdapterPosition(row) <= 0) {
            // Fails instead of looping for ever if the list reaches its end before the view is
            // reused.
            assertTrue("the list can scroll on", rows.canScrollVertically(1));
            rows.scrollBy(0, rows.getHeight() / 2);
        }
    }

    /** Idles until no link preview is still being fetched, then runs the answers they posted. */
    private static void previewsIn() {
        // Looks through every live thread's stack for a RichPreview frame. The wait ends only when
        // no fetch is still running.
        AppHost.idleUntil("the previews", () -> Thread.getAllStackTraces().keySet().stream().noneMatch(thread ->
                Arrays.stream(thread.getStackTrace()).anyMatch(frame -> frame.getClassName().startsWith(RichPreview.class.getName()))));
        // Runs, on the main thread, whatever the finished fetches posted, so any late preview has
        // landed before the rows are checked.
        AppHost.idle();
    }

    /** Each row on screen shows its own note (rows 2 to 30 have no link). */
    private static void assertOwnRows(RecyclerView rows) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // Expects "Note n" with n equal to the position plus 1, e.g. position 4 shows "Note
            // 5". Position 0 would expect a nonexistent "Note 1", so this check also requires row
            // 0 to be off screen.
            assertEquals(List.of("Note " + (rows.getChildAdapterPosition(row) + 1), "14/03/2024", "09:00:00 AM"), Screens.texts(row));
        }
    }

    @Test
    public void anEmptyServerShowsNoDataAndAPullLoadsWhatTheServerHoldsSince() {
        MacroNews macro = open();
        Screens.tab(macro.requireView(), 3);
        List<Class<? extends Fragment>> pages = List.of(GlobalDataCalendar.class, DomesticDataCalendar.class, EcoNews.class, CabinetNews.class, GeneralNews.class);
        for (Class<? extends Fragment> page : pages) {
            View view = Screens.page(macro, page);
            AppHost.idleUntil("the empty state of " + page.getSimpleName(), () -> view.findViewById(R.id.llNoData).isShown());
        }

        // The meet arrays are empty here, and the test only checks that the titles appear.
        server.content("getDataCalendar", json("{'data_calendar':[{'id':'1','category':'Global','image':'','title':'Global','summary':'','updated_at':'2024-03-10 10:00:00'},"
                + "{'id':'2','category':'Domestic','image':'','title':'Domestic','summary':'','updated_at':'2024-03-10 10:00:00'}],'fed_meet':[],'rbi_meet':[]}"));
        server.content("getEcoNews", news("eco_news", "NA", "Eco", ",'india_macro_data':'NA'"));
        server.content("getCabinetNews", news("cabinet_news", "NA", "Cabinet", ""));
        server.content("getGeneralNews", news("general_news", "NA", "General", ""));
        List<String> titles = List.of("Global", "Domestic", "Eco", "Cabinet", "General");
        // pages and titles pair by index. Each page's own swipe-refresh view is pulled, and the
        // test waits for that page's title.
        for (int i = 0; i < pages.size(); i++) {
            View view = Screens.page(macro, pages.get(i));
            String title = titles.get(i);
            Screens.pull(view.findViewById(R.id.swp));
            AppHost.idleUntil(title, () -> Screens.texts(view).contains(title));
        }
    }
}
