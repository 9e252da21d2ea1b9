/*
 * Covers the Corporate News tile, dashboard row 6, and its two pages: the news list in
 * CorporateNewsInner and the action list with its side menu in CorporateAction. Each test stubs
 * getNews or getAction before open starts the app. It then finds a page's view through
 * Screens.page, waits until the rows hold the expected text, and compares them through
 * Screens.texts. Links are checked against the data of the next started intent.
 */
package com.dorsalin.eutrend.jobs;

import static com.dorsalin.eutrend.jobs.Screens.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorsalin.eutrend.AppHost;
import com.dorsalin.eutrend.R;
import com.dorsalin.eutrend.StubServer;
import com.dorsalin.eutrend.activities.RootActivity;
import com.dorsalin.eutrend.fragments.CorporateAction;
import com.dorsalin.eutrend.fragments.CorporateActionNote;
import com.dorsalin.eutrend.fragments.CorporateNews;
import com.dorsalin.eutrend.fragments.CorporateNewsInner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CorporateNewsTest {
    private final StubServer server = StubServer.get();
    private RootActivity activity;

    @Before
    public void logIn() {
        server.reset();
        AppHost.logIn(false);
    }

    @After
    public void stop() {
        AppHost.stop();
    }

    /** Starts the app and opens the Corporate News tile. */
    private CorporateNews open() {
        // Stored in a field so that tests can check the top screen after the side menu opens the
        // note.
        activity = AppHost.start().get();
        AppHost.tap(AppHost.row(activity.findViewById(R.id.rvDashboard), 6));
        return (CorporateNews) AppHost.screen(activity);
    }

    @Test
    public void newsPreviewsLinkedItemsAndOpensThem() {
        // The first news item links to this served page. The expected rows show the page's title
        // and line, plus its url, in place of the item's HTML summary.
        String page = Screens.article(server, "q4.html", "Q4 profit up 2%", "Rs 1,200 Cr.", "");
        server.content("getNews", json("{'news':[{'id':'5021','summary':'<p>Example Industries Q4</p>','url':'" + page + "','updated_at':'2024-04-22 19:45:00'},"
                + "{'id':'5020','summary':'Sample Bank to raise funds','url':null,'updated_at':'2024-04-22 16:10:00'}]}"));
        CorporateNews news = open();

        RecyclerView rows = Screens.page(news, CorporateNewsInner.class).findViewById(R.id.rvCorporateNews);
        AppHost.idleUntil("the preview", () -> Screens.texts(rows).contains("Q4 profit up 2%"));
        // The expected order within each row is the preview lines, the url, the date, then a
        // 12-hour time; for example, 2024-04-22 19:45:00 becomes 22/04/2024 and 07:45:00 PM.
        assertEquals(List.of("Q4 profit up 2%", "Rs 1,200 Cr.", page, "22/04/2024", "07:45:00 PM", "Sample Bank to raise funds", "22/04/2024", "04:10:00 PM"),
                Screens.texts(rows));
        AppHost.tap(AppHost.row(rows, 0));
        assertEquals(page, Screens.nextIntent("the article").getDataString());
        // The item with a null url must have no click listener at all.
        assertFalse(AppHost.row(rows, 1).hasOnClickListeners());
    }

    @Test
    public void actionListsActionsAndItsSideMenuOpensTheDocumentsAndTheNote() {
        // The six files are listed in the same order as the six drawer buttons below, so files[i]
        // pairs with buttons[i].
        String[] files = {"offers.pdf", "mergers.pdf", "buybacks.pdf", "dividends.xlsx", "bonus.pdf", "rights.pdf"};
        StringBuilder menu = new StringBuilder();
        for (String file : files) {
            // Every menu entry has an empty title, so each link can only reach its button by its
            // position.
            menu.append("{'title':'','file':'").append(server.fileUrl(file)).append("'},");
        }
        // After the six links come OFS with file NA, which must give "No link available", and
        // Note, whose file text is shown as the note.
        server.content("getAction", json("{'action':[{'summary':'<b>Example Industries</b> – dividend Rs 20','file':'" + server.fileUrl("dividend.pdf")
                + "','updated_at':'2024-04-18 20:15:00'}],'menu':[" + menu + "{'title':'OFS','file':'NA'},{'title':'Note','file':'Record dates are indicative.'}]}"));
        CorporateNews news = open();

        Screens.tab(news.requireView(), 1);
        View action = Screens.page(news, CorporateAction.class);
        RecyclerView rows = action.findViewById(R.id.rvCorporateAction);
        AppHost.idleUntil("the actions", () -> rows.getAdapter().getItemCount() == 1);
        // Tags in the summary are expected to be stripped, so the bold name appears as plain text.
        assertEquals(List.of("Example Industries – dividend Rs 20", "18/04/2024", "08:15:00 PM"), Screens.texts(rows));
        AppHost.tap(AppHost.row(rows, 0));
        assertEquals(server.fileUrl("dividend.pdf"), Screens.nextIntent("the action's document").getDataString());

        int[] buttons = {R.id.btOpenOffer, R.id.btMerger, R.id.btBuyBack, R.id.btDividend, R.id.btBonus, R.id.btRights};
        for (int i = 0; i < buttons.length; i++) {
            // The drawer is reopened before each button is tapped.
            AppHost.tap(action.findViewById(R.id.btDrawer));
            AppHost.tap(action.findViewById(buttons[i]));
            // Only the .xlsx file gets the online viewer prefix; pdf links open unchanged.
            String expected = (files[i].endsWith(".xlsx") ? "https://docs.google.com/gview?embedded=true&url=" : "") + server.fileUrl(files[i]);
            assertEquals(expected, Screens.nextIntent(files[i]).getDataString());
        }
        AppHost.tap(action.findViewById(R.id.btDrawer));
        AppHost.tap(action.findViewById(R.id.btOfs));
        assertEquals("No link available", ShadowToast.getTextOfLatestToast());
        AppHost.tap(action.findViewById(R.id.btDrawer));
        AppHost.tap(action.findViewById(R.id.btText));
        assertTrue(AppHost.screen(activity) instanceof CorporateActionNote);
        assertEquals("Record dates are indicative.", ((TextView) activity.findViewById(R.id.tv)).getText().toString());
    }

    @Test
    public void aSideMenuShorterThanItsButtonsLeavesTheRestWithoutALink() {
        // The menu has only two entries, yet OFS and Note lie beyond them and must still respond
        // without failing.
        server.content("getAction", json("{'action':[{'summary':'Bonus 1:1','file':'NA','updated_at':'2024-04-18 20:15:00'}],'menu':["
                + "{'title':'','file':'" + server.fileUrl("offers.pdf") + "'},{'title':'','file':'" + server.fileUrl("mergers.pdf") + "'}]}"));
        CorporateNews news = open();

        Screens.tab(news.requireView(), 1);
        View action = Screens.page(news, CorporateAction.class);
        AppHost.idleUntil("the actions", () -> Screens.texts(action).contains("Bonus 1:1"));
        AppHost.tap(action.findViewById(R.id.btDrawer));
        AppHost.tap(action.findViewById(R.id.btOfs));
        assertEquals("No link available", ShadowToast.getTextOfLatestToast());
        AppHost.tap(action.findViewById(R.id.btDrawer));
        AppHost.tap(action.findViewById(R.id.btText));
        assertTrue(AppHost.screen(activity) instanceof CorporateActionNote);
        // The note shows an empty text rather than failing when the menu has no entry for it.
        assertEquals("", ((TextView) activity.findViewById(R.id.tv)).getText().toString());
    }

    @Test
    public void anEmptyNewsListShowsNoDataAndAPullLoadsWhatTheServerHoldsSince() {
        server.content("getNews", json("{'news':[]}"));
        CorporateNews news = open();
        View inner = Screens.page(news, CorporateNewsInner.class);
        SwipeRefreshLayout actionSwp = Screens.page(news, CorporateAction.class).findViewById(R.id.swp);
        // Also waits for the action page to stop refreshing, so that its first answer cannot land
        // after the content is changed below.
        AppHost.idleUntil("the first answers", () -> inner.findViewById(R.id.llNoData).isShown() && !actionSwp.isRefreshing());

        server.content("getNews", json("{'news':[{'id':'1','summary':'Board meeting','url':null,'updated_at':'2024-04-22 16:10:00'}]}"));
        server.content("getAction", json("{'action':[{'summary':'Bonus 1:1','file':'NA','updated_at':'2024-04-18 20:15:00'}],'menu':[]}"));
        // A pull must request the data again and show what the server holds now.
        Screens.pull(inner.findViewById(R.id.swp));
        AppHost.idleUntil("the refreshed news", () -> Screens.texts(inner).contains("Board meeting"));
        // The action page is pulled only after switching to its tab.
        Screens.tab(news.requireView(), 1);
        Screens.pull(actionSwp);
        AppHost.idleUntil("the refreshed actions", () -> Screens.texts(actionSwp).contains("Bonus 1:1"));
    }
}
