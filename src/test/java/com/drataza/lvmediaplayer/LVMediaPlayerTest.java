/*
 * Exercises the player SDK under Robolectric the ways the app calls it: the static benchmark and
 * identifier calls, an asynchronous prepare whose failure arrives at the error listener, and a
 * blocking prepare on a worker thread that must throw. The results come from other threads or
 * through the main looper. Because of that, the two prepare tests poll, idling the paused main
 * looper every 20 ms for up to 10 s.
 */
package com.drataza.lvmediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import com.drataza.LVSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The player SDK through the calls the app makes, over the native core stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LVMediaPlayerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void warmUpBenchmarkAndDeviceIdRun() {
        // The benchmark is run with both flags false, and must then be reported as current for the
        // same context.
        assertTrue(LVMediaPlayer.runPlatformBenchmark(context, false, false));
        assertTrue(LVMediaPlayer.isPlatformBenchmarkUpToDate(context));
        String id = LVMediaPlayer.getUniqueIdentifier(context);
        // Only the identifier's length is checked, not its characters.
        assertEquals(32, id.length());
    }

    @Test
    public void preparedPlayerReportsTheMissingLicence() throws Exception {
        LVMediaPlayer player = new LVMediaPlayer(context);
        int[] error = new int[2];
        // The cast fixes which listener interface the lambda implements.
        player.setOnErrorListener((LVMediaPlayer.OnErrorListener) (mp, what, extra) -> {
            error[0] = what;
            error[1] = extra;
            return true;
        });
        player.setVideoView(new LVSurfaceView(context));
        player.setDataSource("https://stream.example/live/index.m3u8");
        player.prepareAsync();
        // Polls until an extra code arrives or 10 s pass. The loop watches error[1], so an error
        // whose extra is 0 would only end it at the timeout, and the assertions below then report
        // what was seen.
        for (long end = System.currentTimeMillis() + 10000; error[1] == 0 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The error comes back with MEDIA_INFO_GENERIC as its what and the licence timeout as its
        // extra.
        assertEquals(LVMediaPlayer.MEDIA_INFO_GENERIC, error[0]);
        assertEquals(LVMediaPlayer.MEDIA_ERROR_MISSING_LICENSE_TIMEOUT, error[1]);
        player.release();
    }

    @Test
    public void synchronousPrepareOffTheMainThreadThrowsOnTheMissingLicence() throws Exception {
        // createTempFile leaves an empty file, so the player is given a source of zero length.
        File media = File.createTempFile("media", ".ts");
        Throwable[] thrown = new Throwable[1];
        // prepare blocks, so it runs on its own thread while the test thread keeps the main looper
        // running.
        Thread caller = new Thread(() -> {
            LVMediaPlayer player = null;
            try (FileInputStream in = new FileInputStream(media)) {
                player = new LVMediaPlayer(context);
                // The descriptor stays open until the try block ends, which is after prepare has
                // returned or thrown.
                player.setDataSource(in.getFD());
                player.prepare();
            } catch (Throwable t) {
                thrown[0] = t;
            } finally {
                // The player is released on the worker thread whether prepare threw or not.
                if (player != null) player.release();
            }
        });
        caller.start();
        // Idles the main looper while the worker is alive, so tasks posted there during prepare
        // can run; gives up after 10 s.
        for (long end = System.currentTimeMillis() + 10000; caller.isAlive() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The failure message shows what was thrown, or null if nothing was; a worker that is
        // still running also leaves it null.
        assertTrue(String.valueOf(thrown[0]), thrown[0] instanceof IOException);
    }
}
