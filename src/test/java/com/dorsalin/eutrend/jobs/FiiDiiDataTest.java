/*
 * Tests for the FII/DII list. A stored getFIIData reply is expected to show only its rows that
 * carry a value, with the amount drawn in the row's own colour and the unit shown only when
 * present. An empty server is expected to hide the list and show the no-data view instead.
 */
package com.dorsalin.eutrend.jobs;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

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

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FiiDiiDataTest {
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

    @Test
    public void listsTheRowsWithAValueAndSkipsTheOthers() {
        // Three rows cover three cases: a full row, a row whose value is null, and a row whose
        // unit is null and whose colour is empty.
        server.content("getFIIData", "{\"date\":\"2024-03-15 19:00:00\",\"fii_data\":["
                + "{\"id\":\"1\",\"fii_data\":\"FII Cash Segment Sell\",\"value\":\"-1356.29\",\"unit\":\"Cr\",\"color\":\"#E53935\"},"
                + "{\"id\":\"2\",\"fii_data\":\"DII Cash Segment Buy\",\"value\":null,\"unit\":\"Cr\",\"color\":\"#43A047\"},"
                + "{\"id\":\"3\",\"fii_data\":\"FII Index Future Long Short Ratio\",\"value\":\"0.38\",\"unit\":null,\"color\":\"\"}]}");
        RootActivity activity = AppHost.start().get();

        AppHost.tap(AppHost.row(activity.findViewById(R.id.rvDashboard), 4));
        RecyclerView list = activity.findViewById(R.id.rvFiiDii);
        // Two of the three rows are expected, because the row with a null value is dropped.
        AppHost.idleUntil("the rows", () -> list.getAdapter().getItemCount() == 2);

        // The first two visible texts on the screen are the date and time taken from "date":
        // 19:00:00 shows as "07:00:00 PM".
        assertEquals(List.of("15/03/2024", "07:00:00 PM"), AppHost.visibleTexts(AppHost.screen(activity).getView()).subList(0, 2));
        View sell = AppHost.row(list, 0);
        assertEquals(List.of("FII Cash Segment Sell", "-1356.29", "Cr"), AppHost.visibleTexts(sell));
        // The row's "#E53935" colour string is expected to be parsed and applied to the amount's
        // text colour.
        assertEquals(Color.parseColor("#E53935"), ((TextView) sell.findViewById(R.id.tvAmount)).getCurrentTextColor());
        // A null unit adds no text, so this row shows two texts instead of three.
        assertEquals(List.of("FII Index Future Long Short Ratio", "0.38"), AppHost.visibleTexts(AppHost.row(list, 1)));
    }

    @Test
    public void showsTheEmptyStateWhenTheServerHoldsNothing() {
        RootActivity activity = AppHost.start().get();

        AppHost.tap(AppHost.row(activity.findViewById(R.id.rvDashboard), 4));
        View empty = activity.findViewById(R.id.llNoData);
        AppHost.idleUntil("the empty state", () -> empty.getVisibility() == View.VISIBLE);
        // The list is expected to be GONE, not just empty, while the no-data view is showing.
        assertEquals(View.GONE, activity.findViewById(R.id.rvFiiDii).getVisibility());
    }
}
