/*
 * Runs the app from a plain main method by hosting a single Robolectric test. main starts three
 * in-process servers on free ports, publishes their URLs as system properties, runs Launch through
 * JUnitCore and turns its result into the exit code. Launch follows the app's chain of activities
 * on the main looper until no new activity has started for three seconds, then reports the last
 * one it built. Its visible texts come from a depth-first walk of the decor view, and that view is
 * drawn into a bitmap saved as a PNG.
 */
package net.telmeria.rockettv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.backend.BackendServer;
import stubs.collector.CollectorServer;
import stubs.pubnub.MessagingServer;

/**
 * The start command: does the host's part and nothing more. It starts the backend and messaging
 * stand-ins and the analytics collector, and points the app at them (rockettv.backend,
 * rockettv.pubnub, rockettv.youbora). Android (here Robolectric) creates the manifest's
 * application, then the launcher activity; the main looper runs until the screen settles, following
 * each activity the app starts. It prints the activity that shows and its texts, and writes
 * target/screen.png.
 */
public final class StartApp {

    /**
     * Port 0 lets each server take a free port. Its real URL is read back through url() and set as
     * a property before the test runs, because the app learns each address from these properties.
     */
    public static void main(String[] args) throws Exception {
        // The stand-ins run in-process; the app reaches them through these settings.
        BackendServer backend = BackendServer.start(0);
        System.setProperty("rockettv.backend", backend.url());
        MessagingServer messaging = MessagingServer.start(0);
        System.setProperty("rockettv.pubnub", messaging.url());
        CollectorServer collector = CollectorServer.start(0);
        System.setProperty("rockettv.youbora", collector.url());
        System.out.println("Backend stand-in: " + backend.url() + ", messaging stand-in: " + messaging.url());
        // JUnitCore runs Launch in this same JVM, so the system properties set above are visible
        // to the app inside the Robolectric environment.
        Result result = new JUnitCore().run(Launch.class);
        for (Failure failure : result.getFailures()) {
            Throwable cause = failure.getException();
            // Walks down to the innermost cause, so the printed line names the underlying
            // exception rather than a wrapper around it.
            while (cause.getCause() != null) {
                cause = cause.getCause();
            }
            System.out.println("The launch stopped: " + cause);
        }
        // Exit status 0 means the launch passed and 1 that it failed. The servers are never
        // stopped here and are left for the exit to end.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * NATIVE graphics mode makes Robolectric render real pixels, which the drawing into the bitmap
     * at the end of launch depends on.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Launch {
        @Test
        public void launch() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            System.out.println("Application: " + app.getClass().getName());
            // Asks the package manager for the manifest's launcher entry, which gives the first
            // activity to build.
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity shown = null;
            long quietSince = System.currentTimeMillis();
            // Keeps going while an activity is pending or while less than 3000 ms have passed
            // since the last one started. For example, if the first activity starts at 0 ms and
            // starts another at 1200 ms, the loop runs until about 4200 ms, once nothing new has
            // appeared for three seconds.
            while (intent != null || System.currentTimeMillis() - quietSince < 3000) {
                if (intent != null) {
                    Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                            .asSubclass(Activity.class);
                    System.out.println("Starting " + type.getName());
                    // setup() takes the activity through create, start, resume and its first
                    // layout. Each new activity replaces shown, so the last one started is the one
                    // reported, and quietSince restarts the three-second window.
                    shown = Robolectric.buildActivity(type, intent).setup().get();
                    quietSince = System.currentTimeMillis();
                }
                // Idling runs whatever is queued on the main looper. The sleep gives background
                // work time to post its results, and the second idle runs those results before the
                // next started activity is checked.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
                // Takes the next activity the app asked to start, or null when there is none.
                // Taking it consumes it, so each activity is built only once.
                intent = shadowOf(app).getNextStartedActivity();
            }
            System.out.println("Showing: " + shown.getClass().getName());
            View root = shown.getWindow().getDecorView();
            List<String> texts = new ArrayList<>();
            collectTexts(root, texts);
            System.out.println("Texts: " + texts);
            // The decor view's size comes from the layout that setup() performed, and a bitmap of
            // that size receives the drawing.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen: " + png.getPath());
        }

        /**
         * Depth-first walk in child order. A view that is not VISIBLE is skipped together with its
         * whole subtree, and a TextView with empty text adds nothing.
         */
        private static void collectTexts(View view, List<String> texts) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    collectTexts(((ViewGroup) view).getChildAt(i), texts);
                }
            }
        }
    }
}
