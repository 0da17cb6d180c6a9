package net.telmeria.rockettv.view.player.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.drataza.LVSurfaceView;
import com.drataza.lvmediaplayer.LVMediaPlayer;
import com.npaw.youbora.youboralib.managers.ViewManager;

import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.collector.CollectorServer;

/** The player's analytics: the plugin's view start and the player's error reach the collector. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class YouboraMonitorTest {

    private CollectorServer collector;

    @Before
    public void startCollector() throws Exception {
        collector = CollectorServer.start(0);
        System.setProperty(ViewManager.SERVICE_PROPERTY, collector.url());
    }

    @After
    public void stopCollector() {
        collector.stop();
    }

    /**
     * Polls up to 200 times with 50 ms between checks, about 10 s in all, idling the main looper
     * each round. It returns whatever has arrived, even if that is fewer than count.
     */
    private List<CollectorServer.Event> awaitEvents(int count) throws InterruptedException {
        for (int i = 0; i < 200 && collector.events().size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return collector.events();
    }

    /**
     * Minimal plugin options: the accountCode value is what the collector reports back as "system"
     * in the start event.
     */
    private static HashMap<String, Object> options() {
        HashMap<String, Object> options = new HashMap<>();
        options.put("accountCode", "rockettest");
        options.put("httpSecure", true);
        return options;
    }

    @Test
    public void startAndThePlayersErrorReachTheCollector() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        LVMediaPlayer player = new LVMediaPlayer(context);
        player.setVideoView(new LVSurfaceView(context));
        player.setDataSource("https://stream.example/live/index.m3u8");
        YouboraMonitor monitor = new YouboraMonitor(options());
        // Monitoring starts before prepareAsync so that the monitor already observes the player
        // when preparation reports its error.
        monitor.startMonitoring(player);
        player.prepareAsync();

        List<CollectorServer.Event> events = awaitEvents(2);
        assertEquals("[start, error]", events.stream().map(e -> e.name).collect(Collectors.toList()).toString());
        assertEquals("rockettest", events.get(0).params.get("system"));
        assertEquals("https://stream.example/live/index.m3u8", events.get(0).params.get("resource"));
        // The test expects preparation of this stream to fail with
        // MEDIA_ERROR_MISSING_LICENSE_TIMEOUT, so the message must end with ", " plus that
        // constant in hex. The message itself is also the assertion's failure text.
        String missingLicence = Integer.toHexString(LVMediaPlayer.MEDIA_ERROR_MISSING_LICENSE_TIMEOUT);
        assertTrue(events.get(1).params.get("msg"), events.get(1).params.get("msg").endsWith(", " + missingLicence));
        // An equal "code" ties the error to the same view that the start event opened.
        assertEquals(events.get(0).params.get("code"), events.get(1).params.get("code"));
        // Monitoring stops before the player is released, so the monitor is detached first.
        monitor.stopMonitoring();
        player.release();
    }
}
