/*
 * Launches the app the way a user would, under Robolectric with native graphics on a 360x640 dp
 * screen. It finds the launcher activity through the package manager and drives it to the resumed
 * state. It then lets the main looper run for about two seconds, prints each visible non-empty
 * text in view-tree order, and renders the whole window into a PNG. The backend replacement is
 * started once, before the test method runs.
 */
package com.mirito.wtkt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import server.WtktServer;

/**
 * The start command (README): starts the backend replacement, creates the application from the
 * manifest, launches the launcher activity, prints the texts on the screen and saves
 * target/main-screen.png. Not part of the test run; started with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {

    /** Before the application is made, so the server's certificate is trusted from the first request. */
    @BeforeClass
    public static void startServer() throws Exception {
        WtktServer.start(WtktServer.DEFAULT_PORT);
    }

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The launch intent comes from the package's launcher entry in the merged manifest, so the
        // activity class is never named here; if the package had no launcher activity, the intent
        // would be null.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup() takes the activity through create, start, post-create and resume, and leaves it
        // visible.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Twenty rounds of a 100 ms real sleep followed by idling the main looper (about 2 s in
        // all) give background requests time to answer and let their main-thread callbacks fill
        // the screen before it is captured.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View screen = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getName());
        printTexts(screen);
        // The bitmap takes the decor view's laid-out size, so it follows the configured
        // w360dp-h640dp qualifiers at the current density.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screen saved to " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A view that is not shown, including one with a hidden ancestor, is skipped together with
        // its whole subtree, so only texts the user could see are printed.
        if (!view.isShown()) {
            return;
        }
        // Empty TextViews are left out so that blank labels and empty inputs do not add blank
        // lines to the output.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
