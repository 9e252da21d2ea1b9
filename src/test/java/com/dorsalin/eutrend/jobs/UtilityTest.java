/*
 * Robolectric tests of the Utility tile, dashboard row 10, whose list rows open documents, the two
 * circular lists, the query and feedback form, the disclaimer and the contact page. openRow starts
 * the app and keeps the activity. tapRow and header read views from that activity, so they need
 * openRow to run first. Server content is set before the row is tapped, and the asserts wait
 * because each answer arrives asynchronously.
 */
package com.dorsalin.eutrend.jobs;

import static com.dorsalin.eutrend.jobs.Screens.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorsalin.eutrend.AppHost;
import com.dorsalin.eutrend.R;
import com.dorsalin.eutrend.StubServer;
import com.dorsalin.eutrend.activities.RootActivity;
import com.dorsalin.eutrend.fragments.Circulars;
import com.dorsalin.eutrend.fragments.ContactUs;
import com.dorsalin.eutrend.fragments.PostQueries;
import com.dorsalin.eutrend.fragments.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {
    private final StubServer server = StubServer.get();
    /**
     * This is set only by openRow and stays null before it runs.
     */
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

    /** Starts the app, opens the Utility tile and taps its row at the position. */
    private void openRow(int position) {
        activity = AppHost.start().get();
        AppHost.tap(AppHost.row(activity.findViewById(R.id.rvDashboard), 10));
        tapRow(position);
    }

    private void tapRow(int position) {
        AppHost.tap(AppHost.row(activity.findViewById(R.id.rvUtility), position));
    }

    private String header() {
        return ((TextView) activity.findViewById(R.id.tvHeader)).getText().toString();
    }

    @Test
    public void transactionCostAndFoMarginOpenTheirDocumentsAndTheMenuStays() {
        server.content("getTransactionCost", json("{'transaction_cost':[{'id':'1','report':'" + server.fileUrl("cost.pdf") + "'}]}"));
        server.content("getFoMarginList", json("{'fo_margin_list':[{'id':'1','report':'" + server.fileUrl("margin.xlsx") + "'}]}"));
        openRow(2);

        // The transaction cost PDF is opened at its own URL.
        assertEquals(server.fileUrl("cost.pdf"), Screens.nextIntent("the transaction cost").getDataString());
        tapRow(3);
        // The spreadsheet is opened through the Google Docs viewer, with its URL appended.
        assertEquals("https://docs.google.com/gview?embedded=true&url=" + server.fileUrl("margin.xlsx"),
                Screens.nextIntent("the F&O margins").getDataString());
        // After the documents open, the Utility list is still shown with its 7 rows, so tapRow can
        // keep using it.
        assertEquals(7, ((RecyclerView) activity.findViewById(R.id.rvUtility)).getAdapter().getItemCount());

        // An empty margin list leads to a toast instead of a started activity.
        server.content("getFoMarginList", json("{'fo_margin_list':[]}"));
        tapRow(3);
        AppHost.idleUntil("the toast", () -> "No Data available.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theTwoCircularListsShowTheirCircularsOrNoDataAndOpenThem() {
        server.content("getNSE", json("{'NSE':[{'id':'88','summary':'<p>Quantity freeze limits</p>','pdf':'" + server.fileUrl("freeze.pdf")
                + "','updated_at':'2024-03-14 19:10:00'}]}"));
        // An empty Eureka list leads to the llNoData view, checked at the end.
        server.content("getEureka", json("{'eureka':[]}"));
        openRow(0);

        assertTrue(AppHost.screen(activity) instanceof Circulars);
        // The en dash in the header text must match exactly.
        assertEquals("Important Circulars – NSE / BSE", header());
        RecyclerView rows = activity.findViewById(R.id.rvCirculars);
        AppHost.idleUntil("the circulars", () -> rows.getAdapter().getItemCount() == 1);
        assertEquals(List.of("Quantity freeze limits", "14/03/2024", "07:10:00 PM"), Screens.texts(rows));
        AppHost.tap(AppHost.row(rows, 0));
        assertEquals(server.fileUrl("freeze.pdf"), Screens.nextIntent("the circular").getDataString());

        // The drawer button brings the Utility list back, which tapRow needs in order to find
        // rvUtility.
        AppHost.tap(activity.findViewById(R.id.btDrawer));
        tapRow(1);
        assertEquals("Important Circulars From Eureka", header());
        AppHost.idleUntil("the empty state", () -> activity.findViewById(R.id.llNoData).isShown());
    }

    @Test
    public void queryFeedbackSendsAMarketQueryOrAnOtherQuery() {
        openRow(4);

        assertTrue(AppHost.screen(activity) instanceof PostQueries);
        AppHost.tap(activity.findViewById(R.id.btSubmit));
        // Submitting with empty fields gives this toast at once, with no wait.
        assertEquals("Please fill all the fields", ShadowToast.getTextOfLatestToast());
        submit(0, "OI tables", "How do I read the OI tables?");
        // A sent query returns the app to the Utility screen.
        AppHost.idleUntil("the answer", () -> AppHost.screen(activity) instanceof Utility);
        assertEquals("Your query was successfully submitted", ShadowToast.getTextOfLatestToast());
        // The server keeps each received body under received/<method>.json, and the summary field
        // holds the query text.
        assertTrue(server.read("received/submitQuery.json").contains("\"summary\":\"How do I read the OI tables?\""));

        tapRow(4);
        // Kind 1 in the spinner sends the form to submitFeedback, while kind 0 sent it to
        // submitQuery.
        submit(1, "App", "Please add a dark theme.");
        AppHost.idleUntil("the answer", () -> AppHost.screen(activity) instanceof Utility);
        assertTrue(server.read("received/submitFeedback.json").contains("\"summary\":\"Please add a dark theme.\""));
    }

    private void submit(int kind, String subject, String query) {
        ((Spinner) activity.findViewById(R.id.spinner)).setSelection(kind);
        ((EditText) activity.findViewById(R.id.etSubject)).setText(subject);
        ((EditText) activity.findViewById(R.id.etQuery)).setText(query);
        AppHost.tap(activity.findViewById(R.id.btSubmit));
    }

    @Test
    public void researchDisclaimerOpensTheDisclaimerDocument() {
        // The disclaimer comes as a single URL string, not as a list.
        server.content("getDisclaimer", json("{'disclaimer':'" + server.fileUrl("disclaimer.pdf") + "'}"));
        openRow(5);

        assertEquals(server.fileUrl("disclaimer.pdf"), Screens.nextIntent("the disclaimer").getDataString());
    }

    @Test
    public void contactUsShowsTheOffices() {
        openRow(6);

        assertTrue(AppHost.screen(activity) instanceof ContactUs);
        assertEquals("Contact Us", header());
        WebView page = activity.findViewById(R.id.wvContactUs);
        // The contact page is loaded with loadDataWithBaseURL, so the check reads the data of the
        // last such load.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Corporate Office"));
    }
}
