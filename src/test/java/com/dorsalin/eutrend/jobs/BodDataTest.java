/*
 * Opens the BOD tile, dashboard row 2, as a logged-in non-demat user and checks both a filled and
 * an empty getBodData answer. Content is set on the server before AppHost.start, so the first
 * request already sees it.
 */
package com.dorsalin.eutrend.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorsalin.eutrend.AppHost;
import com.dorsalin.eutrend.R;
import com.dorsalin.eutrend.StubServer;
import com.dorsalin.eutrend.activities.RootActivity;
import com.dorsalin.eutrend.fragments.BODData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BodDataTest {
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
    public void listsTheIndicesAndTheSecuritiesInBan() {
        // The date-time string is expected split and reformatted: 2024-03-15 08:45:00 becomes
        // 15/03/2024 and 08:45:00 AM, and the percentage 0.29 is shown as (0.29%).
        server.content("getBodData", "{\"date\":\"2024-03-15 08:45:00\","
                + "\"bod_data\":[{\"index\":\"Example Index 50\",\"closing_price\":\"22186.50\",\"change\":\"+63.20\",\"percentage_change\":\"0.29\"}],"
                + "\"securities_in_ban_period\":[{\"name\":\"EXAMPLEIND\"},{\"name\":\"SAMPLEPOWER\"}]}");
        RootActivity activity = AppHost.start().get();

        AppHost.tap(AppHost.row(activity.findViewById(R.id.rvDashboard), 2));
        assertTrue(AppHost.screen(activity) instanceof BODData);
        RecyclerView banned = activity.findViewById(R.id.rvBanned);
        // Waiting until the ban list holds two items ensures the answer has been bound before the
        // texts are read.
        AppHost.idleUntil("the ban list", () -> banned.getAdapter().getItemCount() == 2);

        List<String> texts = AppHost.visibleTexts(activity.findViewById(R.id.swp));
        assertTrue(texts.toString(), texts.containsAll(List.of("15/03/2024", "08:45:00 AM", "Example Index 50", "22186.50", "+63.20",
                "(0.29%)", "Securities in Ban for Trade Date 15/03/2024", "EXAMPLEIND", "SAMPLEPOWER")));
    }

    @Test
    public void showsTheEmptyStateWhenTheServerHoldsNothing() {
        // No content is set after the reset, so this exercises the empty answer.
        RootActivity activity = AppHost.start().get();

        AppHost.tap(AppHost.row(activity.findViewById(R.id.rvDashboard), 2));
        View empty = activity.findViewById(R.id.llNoData);
        AppHost.idleUntil("the empty state", () -> empty.getVisibility() == View.VISIBLE);
        // When the empty state shows, the list is hidden (GONE), not just left empty.
        assertEquals(View.GONE, activity.findViewById(R.id.rvBOD).getVisibility());
    }
}
