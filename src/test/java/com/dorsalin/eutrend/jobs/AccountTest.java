/*
 * Drives the account screens of RootActivity under Robolectric against the shared StubServer,
 * which is reset before each test so that users, clients and OTPs never carry over between tests.
 * Each test is built from the helpers. signUpAs or dematLogIn submits a form, enterOtp waits for
 * the OTP screen and submits a code read back from the server, and awaitDashboard checks the final
 * state held in Constants.appData. A field error is detected by the red text colour of its
 * EditText, and a server reply by the latest toast. The rotation tests recreate the activity
 * mid-request, so every helper reads the activity field and never a captured local.
 */
package com.dorsalin.eutrend.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.dorsalin.eutrend.AppHost;
import com.dorsalin.eutrend.R;
import com.dorsalin.eutrend.StubServer;
import com.dorsalin.eutrend.activities.RootActivity;
import com.dorsalin.eutrend.apputils.Constants;
import com.dorsalin.eutrend.firebase.MyFCMMessagingService;
import com.dorsalin.eutrend.fragments.AlreadyRegistered;
import com.dorsalin.eutrend.fragments.Dashboard;
import com.dorsalin.eutrend.fragments.NewUser;
import com.dorsalin.eutrend.fragments.OTPVerification;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Sign-up and demat client login, from HaveAccount through the OTP to Dashboard. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * One StubServer instance serves every test, and its state outlives a test unless it is reset,
     * which is why start resets it.
     */
    private final StubServer server = StubServer.get();
    private ActivityController<RootActivity> controller;
    private RootActivity activity;

    @Before
    public void start() {
        // The reset must come before AppHost.start, so the app's first requests already see an
        // empty server.
        server.reset();
        controller = AppHost.start();
        // Kept in a field because turnWhileRequesting replaces it after recreate, and all view
        // lookups go through it.
        activity = controller.get();
    }

    @After
    public void stop() {
        AppHost.stop();
    }

    /**
     * Casts the view to EditText, so the id must name an EditText in the layout now showing.
     */
    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Opens the new-user form with btNo and submits it, but does not wait for the answer. Callers
     * follow with enterOtp, which waits for the OTP screen, or with their own idleUntil.
     */
    private void signUpAs(String phone) {
        AppHost.tap(activity.findViewById(R.id.btNo));
        type(R.id.etName, "Ravi Kumar");
        type(R.id.etPhoneNumber, phone);
        type(R.id.etEmail, "ravi@example.com");
        AppHost.tap(activity.findViewById(R.id.btSubmit));
    }

    private void dematLogIn(String clientId, String userId, String email) {
        // Taps btYes only when the login form is not already showing. This lets the helper be used
        // both from the first screen and for a retry on the form, as the unknown-client and
        // rotation tests do.
        if (!(AppHost.screen(activity) instanceof AlreadyRegistered)) {
            AppHost.tap(activity.findViewById(R.id.btYes));
        }
        type(R.id.clientId, clientId);
        type(R.id.userId, userId);
        type(R.id.emailId, email);
        AppHost.tap(activity.findViewById(R.id.btRegister));
    }

    private void enterOtp(String otp) {
        // The OTP screen appears only after the server answers, so this waits for it first; the
        // whole code is typed into et5 at once.
        AppHost.idleUntil("the OTP screen", () -> AppHost.screen(activity) instanceof OTPVerification);
        type(R.id.et5, otp);
        AppHost.tap(activity.findViewById(R.id.btSubmit));
    }

    private void awaitDashboard() {
        AppHost.idleUntil("Dashboard", () -> AppHost.screen(activity) instanceof Dashboard);
        // A back stack of exactly one entry shows that Dashboard replaced the login screens rather
        // than being stacked on top of them.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(Constants.appData.isLoggedIn());
    }

    /** Presses the button without idling, then turns the device while its request runs, and lets the answer come. */
    private void turnWhileRequesting(int button) {
        // Uses performClick instead of AppHost.tap so that the request is still in flight when
        // recreate runs.
        activity.findViewById(button).performClick();
        controller.recreate();
        // The old activity is destroyed by recreate, so without re-reading it the later
        // findViewById calls would search dead views.
        activity = controller.get();
        AppHost.settle();
    }

    private boolean showsError(int id) {
        // Compares against the resolved red colour, so a field counts as in error only while its
        // text is drawn red.
        return ((EditText) activity.findViewById(id)).getCurrentTextColor() == ContextCompat.getColor(activity, R.color.red);
    }

    @Test
    public void aNewPersonSignsUpWithTheOtpAndIsRegisteredWithoutDematAccess() {
        signUpAs("9000000001");
        // The code comes from the server's record for that phone number, not from anything the app
        // shows.
        enterOtp(server.lastOtp("9000000001"));

        awaitDashboard();
        assertFalse(Constants.appData.getHasDematAccount());
        assertEquals("Ravi Kumar", Constants.appData.getUserName());
        // Strips the Bearer prefix the app stores, so that the raw token can be matched in
        // users.json. The first argument is only the failure message.
        String token = Constants.appData.getAuthKey().substring("Bearer ".length());
        assertTrue(server.read("users.json"), server.read("users.json").contains("\"token\":\"" + token + "\""));
    }

    @Test
    public void aSignedUpUserIsShownThePushesForTheDbIdTheServerGave() {
        // With db_id 412 already taken, the new user should get 413, which is the id the push
        // below is addressed to.
        server.addUser(412, "Asha Rao", "9876543210", "asha@example.com", "EX10457");
        signUpAs("9000000001");
        enterOtp(server.lastOtp("9000000001"));
        awaitDashboard();
        assertTrue(server.read("users.json").contains("\"db_id\":413,"));

        // Exactly one notification shows that the app matched the push against the db_id the
        // server gave at sign-up.
        Robolectric.setupService(MyFCMMessagingService.class).onMessageReceived(PushTest.push("413", "Daily Market View"));
        assertEquals(1, shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void aWrongOtpIsRefusedAndAfterResendOnlyTheNewOtpWorks() {
        signUpAs("9000000001");
        String first = server.lastOtp("9000000001");
        // Picks whichever of two codes differs from the real one, so the entered code is always
        // wrong.
        enterOtp(first.equals("11111") ? "22222" : "11111");

        assertEquals("Invalid Otp", ShadowToast.getTextOfLatestToast());
        assertTrue(showsError(R.id.et5));
        assertTrue(AppHost.screen(activity) instanceof OTPVerification);

        AppHost.tap(activity.findViewById(R.id.btResend));
        // Waiting for the toast confirms that the resend request finished before the stored OTP is
        // compared.
        AppHost.idleUntil("the resend", () -> "OTP successfully sent to your phone no and email".equals(ShadowToast.getTextOfLatestToast()));
        // The answer can come before the server's printed OTP line is read.
        AppHost.idleUntil("the new OTP", () -> !first.equals(server.lastOtp("9000000001")));
        String second = server.lastOtp("9000000001");
        // The old code must now fail, which leaves the OTP screen in place.
        enterOtp(first);
        assertTrue(AppHost.screen(activity) instanceof OTPVerification);
        enterOtp(second);
        awaitDashboard();
    }

    @Test
    public void invalidSignUpFieldsAreRefusedOnTheDeviceAndAServerClashMarksTheField() {
        // A five-digit phone number is checked with no idling, so the refusal has to happen on the
        // device.
        signUpAs("12345");
        assertEquals("One or more fields contains invalid data", ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.screen(activity) instanceof NewUser);

        // A stored user with the same email makes the server reject the sign-up, and only the
        // email field may turn red.
        server.addUser(5, "Asha Rao", "9876543210", "ravi@example.com", "");
        type(R.id.etPhoneNumber, "9000000001");
        AppHost.tap(activity.findViewById(R.id.btSubmit));
        AppHost.idleUntil("the server's answer", () -> "Email already registered".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(showsError(R.id.etEmail));
        assertFalse(showsError(R.id.etPhoneNumber));
        assertTrue(AppHost.screen(activity) instanceof NewUser);
    }

    @Test
    public void aDematClientAlreadyInTheAppLogsInWithDematAccess() {
        server.addClient("EX10457", "U1024", "Asha Rao", "9876543210", "asha@example.com");
        server.addUser(57, "Asha Rao", "9876543210", "asha@example.com", "EX10457");
        dematLogIn("EX10457", "U1024", "asha@example.com");
        enterOtp(server.lastOtp("9876543210"));

        awaitDashboard();
        assertTrue(Constants.appData.getHasDematAccount());
        assertEquals("57", Constants.appData.getDbId());
        assertEquals("EX10457", Constants.appData.getClientId());
    }

    @Test
    public void aDematClientNewToTheAppIsRegisteredWithDematAccess() {
        server.addClient("EX20931", "U2093", "Vikram Mehta", "9123456780", "vikram@example.com");
        dematLogIn("EX20931", "U2093", "vikram@example.com");
        enterOtp(server.lastOtp("9123456780"));

        awaitDashboard();
        assertTrue(Constants.appData.getHasDematAccount());
        assertEquals("Vikram Mehta", Constants.appData.getUserName());
        assertTrue(server.read("users.json").contains("\"client_id\":\"EX20931\""));
    }

    @Test
    public void anUnknownClientGetsTheServersMessageAndTheFieldItNames() {
        AppHost.tap(activity.findViewById(R.id.btYes));
        AppHost.tap(activity.findViewById(R.id.btRegister));
        // Empty demat fields are refused on the device, with a toast worded differently from the
        // sign-up one.
        assertEquals("One or more field contains invalid data", ShadowToast.getTextOfLatestToast());

        dematLogIn("EX99999", "U1", "nobody@example.com");
        AppHost.idleUntil("the server's answer", () -> "Client ID not found".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(showsError(R.id.clientId));
        assertFalse(showsError(R.id.emailId));
        assertTrue(AppHost.screen(activity) instanceof AlreadyRegistered);
    }

    @Test
    public void turningTheDeviceWhileASignUpRequestRunsDropsItsAnswerAndTheRestoredScreenWorks() {
        // The email clash is arranged so that a delivered answer would raise a toast; assertNull
        // below shows the answer was dropped.
        server.addUser(5, "Asha Rao", "9876543210", "ravi@example.com", "");
        AppHost.tap(activity.findViewById(R.id.btNo));
        type(R.id.etName, "Ravi Kumar");
        type(R.id.etPhoneNumber, "9000000001");
        type(R.id.etEmail, "ravi@example.com");
        turnWhileRequesting(R.id.btSubmit);
        assertTrue(AppHost.screen(activity) instanceof NewUser);
        assertNull(ShadowToast.getTextOfLatestToast());

        // A new email avoids the clash, so the retry shows that the restored form still submits.
        type(R.id.etEmail, "ravi.k@example.com");
        AppHost.tap(activity.findViewById(R.id.btSubmit));
        AppHost.idleUntil("the OTP screen", () -> AppHost.screen(activity) instanceof OTPVerification);
    }

    @Test
    public void turningTheDeviceWhileADematLoginRequestRunsDropsItsAnswerAndTheRestoredScreenWorks() {
        AppHost.tap(activity.findViewById(R.id.btYes));
        type(R.id.clientId, "EX99999");
        type(R.id.userId, "U1");
        type(R.id.emailId, "nobody@example.com");
        // An unknown client would normally produce "Client ID not found", so getting no toast
        // after the rotation means the answer was discarded.
        turnWhileRequesting(R.id.btRegister);
        assertTrue(AppHost.screen(activity) instanceof AlreadyRegistered);
        assertNull(ShadowToast.getTextOfLatestToast());

        // The restored screen is already AlreadyRegistered, so dematLogIn skips btYes here.
        dematLogIn("EX99999", "U1", "nobody@example.com");
        AppHost.idleUntil("the server's answer", () -> "Client ID not found".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(showsError(R.id.clientId));
    }
}
