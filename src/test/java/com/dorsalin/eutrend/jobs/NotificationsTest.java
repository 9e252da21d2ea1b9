/*
 * Tests the notifications list that the bell button in RootActivity opens, fed by the
 * getNotification endpoint on StubServer. The @Before registers three entries, for user ids 57, 0
 * and 58, before any test starts the app; a test may register another body afterwards, which
 * replaces it. Each test logs in, starts the app, taps btNotification and waits on the adapter
 * count or a toast before reading texts.
 */
package com.dorsalin.eutrend.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.dorsalin.eutrend.AppHost;
import com.dorsalin.eutrend.R;
import com.dorsalin.eutrend.StubServer;
import com.dorsalin.eutrend.activities.RootActivity;
import com.dorsalin.eutrend.apputils.Constants;
import com.dorsalin.eutrend.fragments.Notifications;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The bell: the user's notifications; a token the server no longer knows is refused. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private final StubServer server = StubServer.get();

    @Before
    public void reset() {
        server.reset();
        // In the first entry updated_at is 08:46:10 and schedule_date is 08:45:00; the list shows
        // 08:45:00 AM, so the time shown comes from schedule_date.
        server.content("getNotification", "{\"notification\":["
                + "{\"id\":\"1\",\"user_id\":\"57\",\"message\":\"Your daily view is live\",\"updated_at\":\"2024-03-15 08:46:10\",\"schedule_date\":\"2024-03-15 08:45:00\"},"
                + "{\"id\":\"2\",\"user_id\":\"0\",\"message\":\"Markets closed on Monday\",\"updated_at\":\"2024-03-14 09:00:00\",\"schedule_date\":\"2024-03-14 09:00:00\"},"
                + "{\"id\":\"3\",\"user_id\":\"58\",\"message\":\"For someone else\",\"updated_at\":\"2024-03-14 09:00:00\",\"schedule_date\":\"2024-03-14 09:00:00\"}]}");
    }

    @After
    public void stop() {
        AppHost.stop();
    }

    @Test
    public void theBellListsTheUsersNotifications() {
        AppHost.logIn(false);
        RootActivity activity = AppHost.start().get();

        AppHost.tap(activity.findViewById(R.id.btNotification));
        assertTrue(AppHost.screen(activity) instanceof Notifications);
        RecyclerView list = activity.findViewById(R.id.rvNotifications);
        // Two of the three entries end up in the list; with both checked messages present, the
        // entry for user 58 is the one left out.
        AppHost.idleUntil("the notifications", () -> list.getAdapter().getItemCount() == 2);
        List<String> texts = AppHost.visibleTexts(list);
        // texts.toString() as the message prints everything visible when the check fails.
        // "2024-03-15 08:45:00" shows as "15/03/2024" and "08:45:00 AM".
        assertTrue(texts.toString(), texts.containsAll(List.of("Your daily view is live", "15/03/2024", "08:45:00 AM", "Markets closed on Monday")));
    }

    @Test
    public void anExpiredTokenIsRefusedWithTheServersMessage() {
        AppHost.logIn(false);
        // Overwrites the key logIn stored, after login and before start, so the very first request
        // already carries a token the server refuses.
        Constants.appData.setAuthKey("Bearer expired");
        RootActivity activity = AppHost.start().get();

        AppHost.tap(activity.findViewById(R.id.btNotification));
        // Waits for any toast, then checks that its text is the server's refusal message.
        AppHost.idleUntil("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Unauthorized: please log in again", ShadowToast.getTextOfLatestToast());
        // A refused request leaves the adapter with zero items.
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.rvNotifications)).getAdapter().getItemCount());
    }

    @Test
    public void aNotificationWhoseTimestampsHaveNoTimeIsListedWithItsDate() {
        // Replaces the @Before body with a single entry whose updated_at is null and whose
        // schedule_date has no time part.
        server.content("getNotification", "{\"notification\":["
                + "{\"id\":\"4\",\"user_id\":\"57\",\"message\":\"Results season begins\",\"updated_at\":null,\"schedule_date\":\"2024-03-18\"}]}");
        AppHost.logIn(false);
        RootActivity activity = AppHost.start().get();

        AppHost.tap(activity.findViewById(R.id.btNotification));
        RecyclerView list = activity.findViewById(R.id.rvNotifications);
        // A count of 1 confirms that this content call replaced the earlier three entries.
        AppHost.idleUntil("the notification", () -> list.getAdapter().getItemCount() == 1);
        List<String> texts = AppHost.visibleTexts(list);
        // "2024-03-18" yields only the date "18/03/2024"; no time text is expected.
        assertTrue(texts.toString(), texts.containsAll(List.of("Results season begins", "18/03/2024")));
    }
}
