/*
 * Exercises MyFCMMessagingService and RootActivity together. onNewToken stores a token, and
 * onMessageReceived writes a record to StubServer. It posts a notification whose content intent
 * targets RootActivity when the message is for the logged-in user, or when nobody is logged in.
 * Tests feed that saved intent to the running activity through ActivityController.newIntent and
 * check which screen and ViewPager tab open. The title picks the target: "Weekly Market View"
 * gives Fragment 0 and TabIndex 2, and "Technical Call" gives Fragment 1 and TabIndex 0.
 */
package com.dorsalin.eutrend.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dorsalin.eutrend.AppHost;
import com.dorsalin.eutrend.R;
import com.dorsalin.eutrend.StubServer;
import com.dorsalin.eutrend.activities.RootActivity;
import com.dorsalin.eutrend.apputils.Constants;
import com.dorsalin.eutrend.firebase.MyFCMMessagingService;
import com.dorsalin.eutrend.fragments.Dashboard;
import com.dorsalin.eutrend.fragments.HaveAccount;
import com.dorsalin.eutrend.fragments.MarketCalls;
import com.dorsalin.eutrend.fragments.MarketView;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Push messages as FCM drives them: the token, the record and notification, and the tap into the running app. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final StubServer server = StubServer.get();
    /**
     * Looked up from the Robolectric application; its shadow records every notification the
     * service posts, by id.
     */
    private final NotificationManager notifications = (NotificationManager)
            RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Set only by tests that start the app; the push-only tests leave it null.
     */
    private ActivityController<RootActivity> controller;

    @Before
    public void reset() {
        server.reset();
    }

    @After
    public void stop() {
        AppHost.stop();
    }

    /** Closes the app, so its market screens leave the process-wide LocalBroadcastManager before the next test. */
    @Test
    public void aNewTokenIsSentOnDashboardResumeAndKeptThroughLogout() throws JSONException {
        // logIn returns the auth value it stored; the user record on the server must carry it as
        // token.
        String auth = AppHost.logIn(true);
        // The token arrives before the app starts and is sent once the dashboard resumes, which
        // start() brings about.
        Robolectric.setupService(MyFCMMessagingService.class).onNewToken("token-A1");
        controller = AppHost.start();

        AppHost.idleUntil("the token on the server", () -> server.read("users.json").contains("token-A1"));
        // Element 0 of users.json holds the user checked here.
        JSONObject user = new JSONArray(server.read("users.json")).getJSONObject(0);
        assertEquals(auth, user.getString("token"));
        assertEquals("android", user.getString("device_type"));
        assertEquals("token-A1", user.getString("device_token"));

        AppHost.tap(controller.get().findViewById(R.id.btDrawer));
        AppHost.tap(controller.get().findViewById(R.id.logout));
        // Logout through the drawer lands on HaveAccount and clears the login flag, yet the FCM
        // token is kept.
        assertTrue(AppHost.screen(controller.get()) instanceof HaveAccount);
        assertFalse(Constants.appData.isLoggedIn());
        assertEquals("token-A1", Constants.appData.getFcmToken());
    }

    @Test
    public void aPushForTheUserIsRecordedAndShownWithItsTarget() throws JSONException {
        AppHost.logIn(true);
        MyFCMMessagingService service = Robolectric.setupService(MyFCMMessagingService.class);
        service.onNewToken("token-B2");
        // db_id 57 matches the logged-in user, so this push is shown.
        RemoteMessage message = push("57", "Weekly Market View for 15 Mar");
        service.onMessageReceived(message);

        // Name, email, phone and client_id are not in the message; they come from the profile
        // AppHost.logIn(true) stored, and device_token is the one just given to onNewToken.
        JSONObject record = record();
        assertEquals("57", record.getString("user_id"));
        assertEquals("Asha Rao", record.getString("name"));
        assertEquals("asha@example.com", record.getString("email"));
        assertEquals("9876543210", record.getString("phone"));
        assertEquals("EX10457", record.getString("client_id"));
        assertEquals("token-B2", record.getString("device_token"));
        // payload is the data map's toString, so it holds key=value pairs such as title=Weekly
        // Market View for 15 Mar.
        assertEquals(message.getData().toString(), record.getString("payload"));
        assertTrue(record.getString("payload").contains("title=Weekly Market View for 15 Mar"));
        // time holds a clock time only: three two-digit fields separated by colons, with no date.
        assertTrue(record.getString("time").matches("\\d\\d:\\d\\d:\\d\\d"));

        assertEquals(1, shadowOf(notifications).size());
        // The first posted notification has id 1 and uses channel 10001, which the service must
        // also have created.
        Notification notification = shadowOf(notifications).getNotification(1);
        assertEquals("10001", notification.getChannelId());
        assertNotNull(notifications.getNotificationChannel("10001"));
        assertEquals("Weekly Market View for 15 Mar", shadowOf(notification).getContentTitle().toString());
        assertEquals(R.mipmap.ic_launcher_round, notification.getSmallIcon().getResId());
        assertNotNull(notification.getLargeIcon());
        // getSavedIntent returns the intent the PendingIntent wraps; the title rides along as
        // Data, and a weekly market view maps to Fragment 0, TabIndex 2.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(RootActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("Weekly Market View for 15 Mar", tap.getStringExtra("Data"));
        assertEquals(0, tap.getIntExtra("Fragment", -1));
        assertEquals(2, tap.getIntExtra("TabIndex", -1));
    }

    @Test
    public void aPushForAnotherUserIsRecordedButNotShown() throws JSONException {
        AppHost.logIn(true);
        // db_id 58 is not the logged-in user, 57.
        Robolectric.setupService(MyFCMMessagingService.class).onMessageReceived(push("58", "Daily Market View"));

        JSONObject record = record();
        // The record's user_id is the logged-in user's, not the message's db_id, which appears
        // only inside the payload.
        assertEquals("57", record.getString("user_id"));
        assertTrue(record.getString("payload").contains("db_id=58"));
        // Recorded but not shown: no notification is posted.
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void loggedOutAPushIsShownAndItsTapOpensNothing() throws JSONException {
        // Started without logging in, so the record has empty user and client ids.
        controller = AppHost.start();
        MyFCMMessagingService service = Robolectric.setupService(MyFCMMessagingService.class);
        service.onNewToken("token-C3");
        service.onMessageReceived(push("58", "Technical Call: EXAMPLEIND"));

        JSONObject record = record();
        assertEquals("", record.getString("user_id"));
        assertEquals("", record.getString("client_id"));
        assertEquals("token-C3", record.getString("device_token"));
        // "Technical Call" in the title maps to Fragment 1, TabIndex 0.
        Intent tap = tapIntent(1);
        assertEquals(1, tap.getIntExtra("Fragment", -1));
        assertEquals(0, tap.getIntExtra("TabIndex", -1));

        // Delivers the tap to the running activity through onNewIntent; logged out, the activity
        // stays on HaveAccount, shows no dialog and keeps the extras on its intent.
        controller.newIntent(tap);
        AppHost.idle();
        assertTrue(AppHost.screen(controller.get()) instanceof HaveAccount);
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(controller.get().getIntent().hasExtra("Data"));
    }

    @Test
    public void aTapOpensTheScreenAndTabTheTitleNames() {
        AppHost.logIn(true);
        controller = AppHost.start();
        MyFCMMessagingService service = Robolectric.setupService(MyFCMMessagingService.class);

        // This push posts notification 1; the push after going back gets id 2, which is why the
        // second tap reads tapIntent(2).
        service.onMessageReceived(push("57", "Tech Funda Call: SAMPLEPOWER"));
        controller.newIntent(tapIntent(1));
        AppHost.idle();
        assertTrue(AppHost.screen(controller.get()) instanceof MarketCalls);
        assertEquals(1, currentTab(controller.get()));

        // Going back returns to Dashboard, so the next tap starts from the same place as the
        // first.
        controller.get().onBackPressed();
        AppHost.idle();
        assertTrue(AppHost.screen(controller.get()) instanceof Dashboard);
        service.onMessageReceived(push("57", "Weekly Market View"));
        controller.newIntent(tapIntent(2));
        AppHost.idle();
        assertTrue(AppHost.screen(controller.get()) instanceof MarketView);
        assertEquals(2, currentTab(controller.get()));
    }

    @Test
    public void aTapSwitchesTheTabOfTheMarketScreenShowing() {
        AppHost.logIn(true);
        controller = AppHost.start();
        RootActivity activity = controller.get();
        MyFCMMessagingService service = Robolectric.setupService(MyFCMMessagingService.class);

        // Dashboard row 0 opens MarketView and row 1 opens MarketCalls; a tap must switch the tab
        // of the screen already showing instead of opening a new one.
        AppHost.tap(AppHost.row(activity.findViewById(R.id.rvDashboard), 0));
        MarketView marketView = (MarketView) AppHost.screen(activity);
        service.onMessageReceived(push("57", "Realtime Market View"));
        controller.newIntent(tapIntent(1));
        AppHost.idle();
        // assertSame proves the same fragment instance is kept; only the ViewPager moves, to tab 1
        // for Realtime.
        assertSame(marketView, AppHost.screen(activity));
        assertEquals(1, currentTab(activity));

        activity.onBackPressed();
        AppHost.idle();
        AppHost.tap(AppHost.row(activity.findViewById(R.id.rvDashboard), 1));
        MarketCalls marketCalls = (MarketCalls) AppHost.screen(activity);
        service.onMessageReceived(push("57", "Call Rationale: EXAMPLEIND"));
        controller.newIntent(tapIntent(2));
        AppHost.idle();
        assertSame(marketCalls, AppHost.screen(activity));
        // "Call Rationale" maps to tab 3 of MarketCalls.
        assertEquals(3, currentTab(activity));
    }

    @Test
    public void aTapShowsTheDematDialogToAUserWithoutDematAccess() {
        // With logIn(false) the tap does not reach the market screens; pro_dialog is shown on the
        // dashboard instead.
        AppHost.logIn(false);
        controller = AppHost.start();
        Robolectric.setupService(MyFCMMessagingService.class).onMessageReceived(push("57", "Daily Market View"));

        controller.newIntent(tapIntent(1));
        AppHost.idle();
        assertTrue(AppHost.screen(controller.get()) instanceof Dashboard);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(controller.get().getString(R.string.pro_dialog),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString());
        Intent kept = controller.get().getIntent();
        // All three routing extras are removed from the activity's intent here, whereas the
        // logged-out tap keeps Data.
        assertFalse(kept.hasExtra("Data") || kept.hasExtra("Fragment") || kept.hasExtra("TabIndex"));
    }

    /** A data-only message, as the broker's server sends it. */
    static RemoteMessage push(String dbId, String title) {
        // Only data fields, db_id and title, with no notification block; the shown title is taken
        // from the title key.
        return new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("db_id", dbId).addData("title", title).build();
    }

    /** The content intent of the posted notification with this id. */
    private Intent tapIntent(int id) {
        Notification notification = shadowOf(notifications).getNotification(id);
        // Fails with the id named when nothing was posted under it, instead of with a
        // NullPointerException on contentIntent.
        assertNotNull("no notification " + id, notification);
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    private JSONObject record() throws JSONException {
        // Waits until the service's record reaches the server, then returns element 0, the first
        // record written.
        AppHost.idleUntil("the push record", () -> server.read("received/notificationRecord.json") != null);
        return new JSONArray(server.read("received/notificationRecord.json")).getJSONObject(0);
    }

    private static int currentTab(RootActivity activity) {
        // The ViewPager R.id.vp inside the activity shows the tab of whichever market screen is
        // open.
        return ((ViewPager) activity.findViewById(R.id.vp)).getCurrentItem();
    }
}
