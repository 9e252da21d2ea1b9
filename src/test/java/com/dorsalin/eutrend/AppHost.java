/*
 * Drives the app inside Robolectric tests. start() tears down any activity left from an earlier
 * test, routes AsyncTask work through a counting serial executor, registers the content providers
 * and brings RootActivity up; stop() waits for the counted calls and then destroys the activity.
 * The counter callsInFlight, shared by the executor wrapper and settle(), is how callers know
 * background answers are in. The helpers for login state, the shown fragment, list rows, taps and
 * visible texts idle the main looper so that posted work runs before assertions.
 */
package com.dorsalin.eutrend;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorsalin.eutrend.activities.RootActivity;
import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * What the host does for the app here: at process start the content providers the manifest declares (Robolectric
 * creates none), then RootActivity as the launcher starts it. Shared by the start (AppLauncher) and the tests.
 */
public final class AppHost {
    /**
     * Incremented when a task is handed to the executor and decremented on the background thread
     * after it has run; zero means no AsyncTask body is pending or running, though its
     * onPostExecute may still be queued on the main thread.
     */
    private static final AtomicInteger callsInFlight = new AtomicInteger();
    /**
     * The activity started last; start() and stop() destroy it if it is still alive.
     */
    private static ActivityController<RootActivity> running;

    private AppHost() {
    }

    public static ActivityController<RootActivity> start() {
        // A new process has none of an earlier test's activity, receivers (LocalBroadcastManager is process-wide
        // and Robolectric keeps it) or FirebaseApp.
        if (running != null && !running.get().isDestroyed()) {
            running.pause().stop().destroy();
        }
        // The app's web calls (AsyncTasks) still run one at a time, as execute() runs them, and are counted, so that
        // settle() knows when every answer is in. Robolectric drops the override after each test.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            callsInFlight.incrementAndGet();
            // Every task runs on AsyncTask.SERIAL_EXECUTOR, so two calls never overlap; the
            // finally block keeps the count right even when a task throws.
            AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                try {
                    task.run();
                } finally {
                    callsInFlight.decrementAndGet();
                }
            });
        });
        // Cleared so that the Firebase provider set up below initialises the default app anew in
        // each test.
        FirebaseApp.clearInstancesForTest();
        // Each authority is the application id followed by the library's provider suffix, matching
        // how the merged manifest registers these providers.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.dorsalin.eutrend.com.squareup.picasso");
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.dorsalin.eutrend.firebaseinitprovider");
        // setup() takes the activity through create, start and resume and makes it visible; idle()
        // then runs what those steps posted.
        running = Robolectric.buildActivity(RootActivity.class).setup();
        idle();
        return running;
    }

    /**
     * Ends a test as the user leaving the app would: the answers still in flight come back first, within the test
     * that asked (an AsyncTask's answer otherwise reaches the main thread during the next test's setup), then the
     * activity goes, with its fragments' teardown.
     */
    public static void stop() {
        settle();
        if (running != null && !running.get().isDestroyed()) {
            running.pause().stop().destroy();
        }
        idle();
    }

    /** Idles the main thread until every web call in flight (an AsyncTask) has answered and its callback has run. */
    public static void settle() {
        // Loops because a callback run by idle() can start another call; the loop ends only when
        // the count is still zero after the main thread has drained.
        do {
            idleUntil("the answers in flight", () -> callsInFlight.get() == 0);
            idle();
        } while (callsInFlight.get() > 0);
    }

    /**
     * Leaves AppData as a login through OTPVerification does, for Asha Rao (db_id 57), whom the stub server knows
     * with the token returned; a demat client with client id EX10457, or a user without demat access.
     */
    public static String logIn(boolean demat) {
        // commit() writes synchronously, so an activity started afterwards reads the logged-in
        // state. With demat false, IS_REGISTERED is false and CLIENT_ID is empty. The server
        // records db_id 57 as user_id U1057.
        String token = StubServer.get().addUser(57, "Asha Rao", "9876543210", "asha@example.com", demat ? "EX10457" : "");
        RuntimeEnvironment.getApplication().getSharedPreferences("Eureka", 0).edit()
                .putBoolean("IS_LOGGED_IN", true).putBoolean("IS_REGISTERED", demat).putString("AUTH_KEY", "Bearer " + token)
                .putString("USER_NAME", "Asha Rao").putString("USER_PHONE", "9876543210").putString("USER_EMAIL", "asha@example.com")
                .putString("DB_ID", "57").putString("CLIENT_ID", demat ? "EX10457" : "").commit();
        return token;
    }

    /** The screen shown in RootActivity's fragment container. */
    public static Fragment screen(RootActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragLayout);
    }

    /** The row at the position, scrolled into view and laid out. */
    public static View row(RecyclerView list, int position) {
        // The explicit measure and layout, with EXACTLY specs at the list's current size, binds
        // holders for the scrolled-to position before the lookup.
        list.scrollToPosition(position);
        idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // A null holder means the position is out of range or still unbound; the error reports the
        // adapter's item count to tell which.
        if (holder == null) {
            throw new AssertionError("No row at " + position + " of " + list.getAdapter().getItemCount());
        }
        return holder.itemView;
    }

    /** Taps the view and runs what the tap starts on the main thread. */
    public static void tap(View view) {
        // performClick returns false when no click listener is set, and that is turned into a test
        // failure rather than a silent no-op.
        if (!view.performClick()) {
            throw new AssertionError("Nothing listens to a tap on " + view);
        }
        idle();
    }

    /** Runs what is due on the main thread. */
    public static void idle() {
        // Runs only tasks already due on the paused main looper; work posted from background
        // threads after it returns waits for the next call.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main thread until the condition holds (answers come from real background threads), or fails. */
    public static void idleUntil(String what, BooleanSupplier condition) {
        // At most 400 rounds with 25 ms sleeps, so about 10 seconds plus the time spent idling,
        // before failing.
        for (int i = 0; i < 400; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError("Timed out waiting for " + what);
    }

    /** The texts a user sees under the view, in layout order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // isShown is false when the view or any ancestor is not visible, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are left out; buttons and edit fields are TextViews, so their texts are
        // included.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
