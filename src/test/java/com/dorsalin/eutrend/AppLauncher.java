/*
 * Works as the app's entry point as a single Robolectric test. It starts RootActivity through
 * AppHost, waits until a fragment fills fragLayout, prints that fragment's class and every visible
 * text, and then renders the decor view into a bitmap that is written out as a PNG.
 */
package com.dorsalin.eutrend;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dorsalin.eutrend.activities.RootActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start: runs the app in its host here, Robolectric. Sets up the providers, starts RootActivity as the
 * launcher, waits for the first screen, prints its visible texts and saves a screenshot of the window to
 * target/start.png. Run it with: mvn -B test -Dtest=AppLauncher -Deutrend.baseUrl=http://127.0.0.1:8080/api/
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class AppLauncher {
    @Test
    public void start() throws Exception {
        // Shows which API base the run will use; when the property is unset, the fallback text is
        // printed instead of a URL.
        System.out.println("API: " + System.getProperty("eutrend.baseUrl", "the default in Urls"));
        RootActivity activity = AppHost.start().get();
        // The first screen may arrive only after posted or background work, so idleUntil allows
        // about 10 seconds for it.
        AppHost.idleUntil("the first screen", () -> activity.getSupportFragmentManager().findFragmentById(R.id.fragLayout) != null);

        View window = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getSupportFragmentManager().findFragmentById(R.id.fragLayout).getClass().getSimpleName());
        for (String text : AppHost.visibleTexts(window)) {
            System.out.println("  " + text);
        }
        // The bitmap takes the decor view's laid-out size, fixed by the w411dp-h891dp qualifiers;
        // NATIVE graphics mode makes draw() render real pixels.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so a target folder must exist there or
        // FileOutputStream throws.
        try (OutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }
}
