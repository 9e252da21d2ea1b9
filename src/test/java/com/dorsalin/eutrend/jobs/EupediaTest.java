/*
 * Tests for the Eupedia article list. A stored getEupedia reply is expected to show as rows whose
 * View Full Report button opens the article's pdf URL. An empty server is expected to show the
 * no-data view until a pull-to-refresh loads a reply stored after that view appeared.
 */
package com.dorsalin.eutrend.jobs;

import static com.dorsalin.eutrend.jobs.Screens.json;
import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dorsalin.eutrend.AppHost;
import com.dorsalin.eutrend.R;
import com.dorsalin.eutrend.StubServer;
import com.dorsalin.eutrend.activities.RootActivity;
import com.dorsalin.eutrend.fragments.Eupedia;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EupediaTest {
    private final StubServer server = StubServer.get();
    /**
     * Set by open; the tests read views through it once the tile is showing.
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

    /** Starts the app and opens the Eupedia tile. */
    private void open() {
        activity = AppHost.start().get();
        AppHost.tap(AppHost.row(activity.findViewById(R.id.rvDashboard), 9));
    }

    @Test
    public void listsTheArticlesAndOpensTheirDocuments() {
        // The summary's <b> tag is expected to be dropped from the shown text. Noon, "12:00:00",
        // shows as "12:00:00 PM".
        server.content("getEupedia", json("{'Eupedia':[{'id':'17','summary':'Understanding <b>Open Interest</b>','pdf':'" + server.fileUrl("oi.pdf")
                + "','updated_at':'2024-02-20 12:00:00'}]}"));
        open();

        assertEquals(Eupedia.class, AppHost.screen(activity).getClass());
        RecyclerView rows = activity.findViewById(R.id.rvEupedia);
        // Loading finishes after the tap, so the test waits for the adapter to hold the one
        // article before reading any texts.
        AppHost.idleUntil("the articles", () -> rows.getAdapter().getItemCount() == 1);
        assertEquals(List.of("Understanding Open Interest", "20/02/2024", "12:00:00 PM", "View Full Report"), Screens.texts(rows));
        AppHost.tap(AppHost.row(rows, 0).findViewById(R.id.btViewFullReport));
        assertEquals(server.fileUrl("oi.pdf"), Screens.nextIntent("the article's document").getDataString());
    }

    @Test
    public void anEmptyServerShowsNoDataAndAPullLoadsWhatTheServerHoldsSince() {
        open();
        View empty = activity.findViewById(R.id.llNoData);
        AppHost.idleUntil("the empty state", empty::isShown);

        // The reply is stored only after the empty state is shown, so only the pull can have
        // loaded it. Its pdf is 'NA', and the test checks only the summary.
        server.content("getEupedia", json("{'Eupedia':[{'id':'1','summary':'Option Greeks','pdf':'NA','updated_at':'2024-02-20 12:00:00'}]}"));
        Screens.pull(activity.findViewById(R.id.swp));
        AppHost.idleUntil("the refreshed list", () -> Screens.texts(activity.findViewById(R.id.rvEupedia)).contains("Option Greeks"));
    }
}
