package net.telmeria.rockettv.view.player.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.npaw.youbora.plugins.PluginGeneric;
import com.npaw.youbora.youboralib.managers.ViewManager;

import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.collector.CollectorServer;

/** A plugin's view events go through FastData and the bundled Communication to the collector. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class YouboraCollectorTest {

    private CollectorServer collector;

    @Before
    public void startCollector() throws Exception {
        collector = CollectorServer.start(0);
        System.setProperty(ViewManager.SERVICE_PROPERTY, collector.url());
    }

    @After
    public void stopCollector() {
        System.clearProperty(ViewManager.SERVICE_PROPERTY);
        collector.stop();
    }

    private List<CollectorServer.Event> await(int count) throws InterruptedException {
        for (int i = 0; i < 100 && collector.events().size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return collector.events();
    }

    @Test
    public void startAndErrorReachTheCollector() throws Exception {
        HashMap<String, Object> options = new HashMap<>();
        options.put("accountCode", "rockettest");
        options.put("httpSecure", true);
        HashMap<String, Object> media = new HashMap<>();
        media.put("resource", "http://cdn.example/live.m3u8");
        media.put("isLive", true);
        options.put("media", media);
        PluginGeneric plugin = new PluginGeneric(options);
        plugin.startMonitoring(new Object());
        plugin.playHandler();
        plugin.errorHandler("No licence", "GENERIC_90000_1f4e");
        plugin.stopMonitoring();

        List<CollectorServer.Event> events = await(2);
        assertEquals("[start, error]", events.stream().map(e -> e.name).collect(Collectors.toList()).toString());
        assertEquals("rockettest", events.get(0).params.get("system"));
        assertEquals("http://cdn.example/live.m3u8", events.get(0).params.get("resource"));
        assertEquals("GENERIC_90000_1f4e", events.get(1).params.get("errorCode"));
        assertTrue(events.get(1).params.get("code").startsWith("U"));
    }
}
