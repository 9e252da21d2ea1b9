/*
 * Each test starts logged in as a non-demat user on Dashboard, reaches pages through the drawer
 * with fromDrawer and returns with back. The feedback test reads what StubServer received under
 * received/, the disclaimer test reads the intent the app starts, and the logout test checks what
 * Constants.appData keeps. Order matters in the logout test: the first back only shows the exit
 * toast, and only the second finishes the activity.
 */
package com.dorsalin.eutrend.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorsalin.eutrend.AppHost;
import com.dorsalin.eutrend.R;
import com.dorsalin.eutrend.StubServer;
import com.dorsalin.eutrend.activities.RootActivity;
import com.dorsalin.eutrend.apputils.Constants;
import com.dorsalin.eutrend.fragments.AboutUs;
import com.dorsalin.eutrend.fragments.ContactUs;
import com.dorsalin.eutrend.fragments.Dashboard;
import com.dorsalin.eutrend.fragments.HaveAccount;
import com.dorsalin.eutrend.fragments.PostQueries;
import com.dorsalin.eutrend.fragments.ServicesOffered;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The drawer's pages, Query / Feedback, the research disclaimer, logout, and leaving the app. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    private final StubServer server = StubServer.get();
    private RootActivity activity;

    @Before
    public void start() {
        server.reset();
        AppHost.logIn(false);
        activity = AppHost.start().get();
    }

    @After
    public void stop() {
        AppHost.stop();
    }

    /**
     * The drawer must be opened before its item can be tapped, and the item is looked up in the
     * whole activity.
     */
    private void fromDrawer(int item) {
        AppHost.tap(activity.findViewById(R.id.btDrawer));
        AppHost.tap(activity.findViewById(item));
    }

    private void back() {
        activity.onBackPressed();
        AppHost.idle();
    }

    @Test
    public void aboutUsServicesOfferedAndContactUsShowTheirPages() {
        int[] items = {R.id.aboutUs, R.id.servicesOffered, R.id.contactUs};
        int[] pages = {R.id.wvAboutUs, R.id.wvServicesOffered, R.id.wvContactUs};
        Class<?>[] screens = {AboutUs.class, ServicesOffered.class, ContactUs.class};
        String[] titles = {"About Us", "Services Offered", "Contact Us"};
        for (int i = 0; i < items.length; i++) {
            fromDrawer(items[i]);
            assertEquals(screens[i], AppHost.screen(activity).getClass());
            assertEquals(titles[i], ((TextView) activity.findViewById(R.id.tvHeader)).getText().toString());
            // Either WebView load method is accepted, so the check holds however the page supplies
            // its HTML.
            assertTrue(shadowOf((WebView) activity.findViewById(pages[i])).getLastLoadDataWithBaseURL() != null
                    || shadowOf((WebView) activity.findViewById(pages[i])).getLastLoadData() != null);
            back();
        }
    }

    @Test
    public void aQueryOrFeedbackIsSentToItsEndpointAndStored() {
        fromDrawer(R.id.feedback);
        assertTrue(AppHost.screen(activity) instanceof PostQueries);
        AppHost.tap(activity.findViewById(R.id.btSubmit));
        // Empty subject and query fields are refused with no idling, so this check happens on the
        // device.
        assertEquals("Please fill all the fields", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.etSubject)).setText("OI tables");
        ((EditText) activity.findViewById(R.id.etQuery)).setText("How do I read them?");
        AppHost.tap(activity.findViewById(R.id.btSubmit));
        // Waiting for the return to Dashboard ensures the request finished before the stored body
        // is read.
        AppHost.idleUntil("back on Dashboard", () -> AppHost.screen(activity) instanceof Dashboard);
        assertEquals("Your query was successfully submitted", ShadowToast.getTextOfLatestToast());
        assertTrue(server.read("received/submitQuery.json").contains("\"summary\":\"How do I read them?\""));

        fromDrawer(R.id.feedback);
        ((Spinner) activity.findViewById(R.id.spinner)).setSelection(1);
        AppHost.idle();
        ((EditText) activity.findViewById(R.id.etSubject)).setText("App");
        ((EditText) activity.findViewById(R.id.etQuery)).setText("Nice charts");
        AppHost.tap(activity.findViewById(R.id.btSubmit));
        AppHost.idleUntil("back on Dashboard", () -> AppHost.screen(activity) instanceof Dashboard);
        assertTrue(server.read("received/submitFeedback.json").contains("\"summary\":\"Nice charts\""));
    }

    @Test
    public void theResearchDisclaimerOpensTheLinkTheServerGives() {
        // The disclaimer link comes from the server, so the app has to fetch getDisclaimer before
        // it can open anything.
        server.content("getDisclaimer", "{\"disclaimer\":\"" + server.fileUrl("legal/disclaimer.pdf") + "\"}");
        fromDrawer(R.id.disclaimer);

        // peekNextStartedActivity leaves the intent in place, so the getNextStartedActivity call
        // that follows still returns it.
        AppHost.idleUntil("the disclaimer", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(server.fileUrl("legal/disclaimer.pdf"), opened.getDataString());
        // The link is opened as a view with an explicit PDF MIME type.
        assertEquals("application/pdf", opened.getType());
    }

    @Test
    public void logoutClearsTheSessionButKeepsThePushTokenAndBackTwiceLeaves() {
        // Set before logout so the test can show that the push token survives while the auth key
        // is cleared.
        Constants.appData.setFcmToken("device-token-1");
        fromDrawer(R.id.logout);

        assertTrue(AppHost.screen(activity) instanceof HaveAccount);
        assertFalse(Constants.appData.isLoggedIn());
        assertNull(Constants.appData.getAuthKey());
        assertEquals("device-token-1", Constants.appData.getFcmToken());

        back();
        // The first back on HaveAccount only shows the exit toast and leaves the activity running.
        assertEquals(activity.getString(R.string.exit_alert), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        back();
        assertTrue(activity.isFinishing());
    }
}
