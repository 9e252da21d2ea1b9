/*
 * Robolectric tests for the derivatives, technical-data and fundamental-data screens reached from
 * the dashboard. Every test follows the same order: it resets the stub server, stores a canned
 * JSON reply under an API name with server.content, and only then starts the logged-in app. It
 * then checks either the texts the screen shows or the Intent that Robolectric records when a tile
 * or row is tapped. PDFs are expected to open directly with the application/pdf type. Other files
 * are expected to open through the Google Docs viewer URL.
 */
package com.dorsalin.eutrend.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dorsalin.eutrend.AppHost;
import com.dorsalin.eutrend.R;
import com.dorsalin.eutrend.StubServer;
import com.dorsalin.eutrend.activities.RootActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EodDataTest {
    private final StubServer server = StubServer.get();

    @Before
    public void logIn() {
        // Runs before logging in, so each test starts from a server that holds only the replies it
        // then stores itself.
        server.reset();
        AppHost.logIn(false);
    }

    @After
    public void stop() {
        AppHost.stop();
    }

    @Test
    public void derivativesShowsTheClosingsAndOptionTablesAndOpensTheBuildUpDocuments() {
        // The four derivatives_file entries are listed in tile order. The first three are PDFs;
        // the last is an .xlsx, so both ways of opening a file are exercised.
        server.content("getDerivativesData", "{\"date\":\"2024-03-15 17:30:00\",\"derivatives_data\":["
                + "{\"id\":\"1\",\"index\":\"Nifty Spot Closing\",\"closing_price\":\"22023.35\",\"change\":\"-123.30\",\"percent_change\":\"-0.5567\"},"
                + "{\"id\":\"3\",\"index\":\"PCR OI - Nifty Current Series Weekly\",\"closing_price\":\"0.86\",\"change\":\"-0.11\",\"percent_change\":\"NA\"}],"
                + "\"weekly_table\":[{\"key\":\"22000 CE\",\"value\":\"1.02Cr +18.4%\"},{\"key\":\"22000 PE\",\"value\":\"88.5L -6.1%\"}],"
                + "\"weekly_highest\":[{\"key\":\"22500 CE\"},{\"key\":\"21500 PE\"}],"
                + "\"monthly_table\":[{\"key\":\"21000 PE\",\"value\":\"1.21Cr +4.7%\"}],"
                + "\"monthly_highest\":[{\"key\":\"23000 CE\"},{\"key\":\"21000 PE\"}],"
                + "\"derivatives_file\":[{\"file\":\"" + server.fileUrl("eod/long_buildup.pdf") + "\"},{\"file\":\"" + server.fileUrl("eod/short_covering.pdf")
                + "\"},{\"file\":\"" + server.fileUrl("eod/short_buildup.pdf") + "\"},{\"file\":\"" + server.fileUrl("eod/long_unwinding.xlsx") + "\"}]}");
        RootActivity activity = AppHost.start().get();

        View page = Screens.open(activity, 3, 0);
        RecyclerView closings = Screens.rows(page, R.id.rvDerivative, 2);
        // The percent change is rounded to two decimals and wrapped in parentheses, e.g. "-0.5567"
        // becomes "(-0.56%)".
        assertEquals(List.of("Nifty Spot Closing", "22023.35", "-123.30", "(-0.56%)"), AppHost.visibleTexts(AppHost.row(closings, 0)));
        // A non-numeric percent change such as "NA" is expected unchanged, with no parentheses or
        // percent sign added.
        assertEquals(List.of("PCR OI - Nifty Current Series Weekly", "0.86", "-0.11", "NA"), AppHost.visibleTexts(AppHost.row(closings, 1)));
        // The date "2024-03-15 17:30:00" is split into a day-first date and a 12-hour time, so
        // 17:30 shows as "05:30:00 PM". Each highest-OI key "22500 CE" is rewritten as
        // "22500(CE)".
        assertTrue(AppHost.visibleTexts(page).containsAll(List.of("15/03/2024", "05:30:00 PM",
                "Weekly highest OI at 22500(CE) and 21500(PE)", "Monthly highest OI at 23000(CE) and 21000(PE)")));
        RecyclerView weekly = Screens.rows(page, R.id.rvWeekly, 2);
        // Row 1 is the second weekly entry. Both its key "22000 PE" and its value "88.5L -6.1%"
        // are split at the space, giving four cells.
        assertEquals(List.of("22000", "PE", "88.5L", "-6.1%"), AppHost.visibleTexts(AppHost.row(weekly, 1)));
        assertEquals(List.of("21000", "PE", "1.21Cr", "+4.7%"), AppHost.visibleTexts(AppHost.row(Screens.rows(page, R.id.rvMonthly, 1), 0)));

        // The two arrays pair by index with the first three derivatives_file entries, so the order
        // of the reply decides which tile opens which file.
        int[] tiles = {R.id.riseWithRise, R.id.riseWithDown, R.id.downWithRise};
        String[] files = {"long_buildup.pdf", "short_covering.pdf", "short_buildup.pdf"};
        for (int i = 0; i < tiles.length; i++) {
            AppHost.tap(page.findViewById(tiles[i]));
            // getNextStartedActivity removes the Intent it returns, so each loop pass reads only
            // the one its own tap started.
            Intent pdf = shadowOf(activity).getNextStartedActivity();
            assertEquals(server.fileUrl("eod/" + files[i]), pdf.getDataString());
            assertEquals("application/pdf", pdf.getType());
        }
        AppHost.tap(page.findViewById(R.id.downWithDown));
        // The xlsx URL is appended unencoded after the viewer prefix, and no MIME type is checked
        // for this route.
        assertEquals("https://docs.google.com/gview?embedded=true&url=" + server.fileUrl("eod/long_unwinding.xlsx"),
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void technicalAndFundamentalDataListTheirFilesAndOpenThem() {
        // The summary carries an HTML tag and an entity, and the file name contains a space, so
        // both decoding and URL encoding are checked.
        server.content("getTechnicalData", "{\"technical_data\":[{\"id\":\"4\",\"summary\":\"<b>Index pivot levels</b> &ndash; 15 Mar\","
                + "\"file_type\":\"pdf\",\"file\":\"" + server.fileUrl("technical/Pivot Levels.pdf") + "\",\"updated_at\":\"2024-03-15 17:10:00\"}]}");
        server.content("getFundamentalData", "{\"fundamental_data\":[{\"id\":\"7\",\"summary\":\"Sector valuations\","
                + "\"file_type\":\"xls\",\"file\":\"" + server.fileUrl("fundamental/valuations.xlsx") + "\",\"updated_at\":\"2024-03-14 18:00:00\"}]}");
        RootActivity activity = AppHost.start().get();

        View row = AppHost.row(Screens.rows(Screens.open(activity, 3, 1), R.id.rvTechnicalData, 1), 0);
        // Unlike the derivatives screen, this date is not reformatted: "2024-03-15 17:10:00" is
        // only split at the space into "2024-03-15" and "17:10:00".
        assertEquals(List.of("Index pivot levels – 15 Mar", "2024-03-15", "17:10:00"), AppHost.visibleTexts(row));
        AppHost.tap(row);
        Intent pdf = shadowOf(activity).getNextStartedActivity();
        // The space in "Pivot Levels.pdf" is expected as %20 in the Intent data.
        assertEquals(server.fileUrl("technical/Pivot%20Levels.pdf"), pdf.getDataString());
        assertEquals("application/pdf", pdf.getType());

        row = AppHost.row(Screens.rows(Screens.tab(activity.findViewById(R.id.fragLayout), 2), R.id.rvFundamental, 1), 0);
        assertEquals(List.of("Sector valuations", "2024-03-14", "18:00:00"), AppHost.visibleTexts(row));
        AppHost.tap(row);
        assertEquals("https://docs.google.com/gview?embedded=true&url=" + server.fileUrl("fundamental/valuations.xlsx"),
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void fundamentalDataListsAFileWithoutATime() {
        // updated_at holds a date with no time part.
        server.content("getFundamentalData", "{\"fundamental_data\":[{\"id\":\"8\",\"summary\":\"Results preview\","
                + "\"file_type\":\"pdf\",\"file\":\"" + server.fileUrl("fundamental/preview.pdf") + "\",\"updated_at\":\"2024-03-14\"}]}");
        RootActivity activity = AppHost.start().get();

        // Reaches the same fundamental list by tapping the dashboard row rather than through
        // Screens.open.
        AppHost.tap(AppHost.row(activity.findViewById(R.id.rvDashboard), 3));
        RecyclerView list = Screens.rows(Screens.tab(activity.findViewById(R.id.fragLayout), 2), R.id.rvFundamental, 1);
        // Only two texts are expected, so a missing time must add no empty time cell to the row.
        assertEquals(List.of("Results preview", "2024-03-14"), AppHost.visibleTexts(AppHost.row(list, 0)));
    }

    @Test
    public void aBuildUpTileWithoutItsFileSaysThereIsNoLink() {
        // derivatives_file has a single entry, so only the first tile has a file. derivatives_data
        // is empty, so the page shows its no-data view.
        server.content("getDerivativesData", "{\"date\":\"2024-03-15 17:30:00\",\"derivatives_data\":[],\"weekly_table\":[],"
                + "\"weekly_highest\":[{\"key\":\"22500 CE\"},{\"key\":\"21500 PE\"}],\"monthly_table\":[],"
                + "\"monthly_highest\":[{\"key\":\"23000 CE\"},{\"key\":\"21000 PE\"}],\"derivatives_file\":[{\"file\":\""
                + server.fileUrl("eod/long_buildup.pdf") + "\"}]}");
        RootActivity activity = AppHost.start().get();

        View page = Screens.open(activity, 3, 0);
        // Waiting for the no-data view makes sure the reply has been handled before the tap.
        // Otherwise the tap could reach a page whose file list is not yet loaded.
        AppHost.idleUntil("the answer", () -> page.findViewById(R.id.llNoData).getVisibility() == View.VISIBLE);
        AppHost.tap(page.findViewById(R.id.downWithDown));
        assertEquals("No link available", ShadowToast.getTextOfLatestToast());
        // The null result shows that the toast replaces opening anything, rather than coming
        // alongside it.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void eachTabShowsItsEmptyStateWhenTheServerHoldsNothing() {
        // No server.content call here, so every tab asks a server that holds nothing.
        RootActivity activity = AppHost.start().get();

        AppHost.tap(AppHost.row(activity.findViewById(R.id.rvDashboard), 3));
        for (int tab = 0; tab < 3; tab++) {
            View empty = Screens.tab(activity.findViewById(R.id.fragLayout), tab).findViewById(R.id.llNoData);
            // Each tab loads on its own, so the wait is repeated per tab rather than done once.
            AppHost.idleUntil("the empty state of tab " + tab, () -> empty.getVisibility() == View.VISIBLE);
        }
    }
}
