package com.dorsalin.eutrend;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorsalin.eutrend.activities.RootActivity;
import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the host does for the app here: at process start the content providers the manifest declares (Robolectric
 * creates none), then RootActivity as the launcher starts it. Shared by the start (AppLauncher) and the tests.
 */
public final class AppHost {
    private AppHost() {
    }

    public static ActivityController<RootActivity> start() {
        // A new process has no FirebaseApp yet; Robolectric keeps the one of an earlier test.
        FirebaseApp.clearInstancesForTest();
        Robolectric.setupContentProvider(PicassoProvider.class, "com.dorsalin.eutrend.com.squareup.picasso");
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.dorsalin.eutrend.firebaseinitprovider");
        ActivityController<RootActivity> controller = Robolectric.buildActivity(RootActivity.class).setup();
        idle();
        return controller;
    }

    /** Runs what is due on the main thread. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main thread until the condition holds (answers come from real background threads), or fails. */
    public static void idleUntil(String what, BooleanSupplier condition) {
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
        if (!view.isShown()) {
            return;
        }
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
