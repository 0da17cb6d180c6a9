/*
 * Checks that a stream error report, built from the tenant config and the logged-in session,
 * reaches a collector server as a start event followed by an error event with the expected
 * parameters. Each test starts its own backend and collector on free ports, points the app at them
 * through system properties before initialising its components, and stops both servers afterwards.
 * call turns an asynchronous app request into a blocking one by waiting for a listener to fill a
 * one-slot array, and await does the polling by idling the main looper.
 */
package net.telmeria.rockettv.view.player.analytics;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.npaw.youbora.youboralib.managers.ViewManager;

import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import net.telmeria.http.model.ApiError;
import net.telmeria.rockettv.RocketTVApplication;
import net.telmeria.rockettv.api.ResponseListener;
import net.telmeria.rockettv.model.ApiEndpoint;
import net.telmeria.rockettv.model.Rating;
import net.telmeria.rockettv.model2.Promo;
import net.telmeria.rockettv.session.ConfigManager;
import net.telmeria.rockettv.session.SessionManager;
import net.telmeria.rockettv.view.player.AbstractPlayerFragment.PlaybackType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.BackendServer;
import stubs.collector.CollectorServer;

/**
 * A stream error as the player fragment reports it (monitorStream, before it has a player): the
 * options come from the tenant's config and the logged-in user, and the view reaches the collector.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerErrorReporterTest {

    private BackendServer backend;
    private CollectorServer collector;

    @After
    public void stopServers() {
        backend.stop();
        collector.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 400 rounds of 25 ms, about 10 s. On timeout it returns without failing, so a wait
        // that ran out shows up as a failed assertion later on.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    private static Object call(Consumer<ResponseListener> request) throws InterruptedException {
        // A one-slot array, because the anonymous listener cannot assign a local variable.
        Object[] reply = new Object[1];
        request.accept(new ResponseListener() {
            @Override
            public void onSuccess(ApiEndpoint endPoint, Object data, ApiError apiError) {
                // Stores the ApiError when one is given and the endpoint otherwise, so the callers
                // can tell success from an error by the class of the result.
                reply[0] = apiError != null ? apiError : endPoint;
            }

            @Override
            public void onFailure(ApiEndpoint endPoint) {
            }
        });
        await(() -> reply[0] != null);
        return reply[0];
    }

    @Test
    public void aStreamErrorReachesTheCollectorUnderTheUsersAccount() throws Exception {
        backend = BackendServer.start(0);
        collector = CollectorServer.start(0);
        System.setProperty("rockettv.backend", backend.url());
        System.setProperty(ViewManager.SERVICE_PROPERTY, collector.url());
        // Called only after both properties are set.
        RocketTVApplication.initComponents();
        // The tenant list has to be loaded before getTenantsList is read on the next line.
        call(l -> ConfigManager.getInstance().loadTenants(l));
        Promo tenant = ConfigManager.getInstance().getTenantsList().get(0);
        // An ApiEndpoint result means the config loaded without an ApiError; the login below is
        // checked the same way.
        assertEquals(ApiEndpoint.class, call(l -> ConfigManager.getInstance().loadAppConfig(tenant, l)).getClass());
        assertEquals(ApiEndpoint.class, call(l -> SessionManager.getInstance().login("1001", "1234", l)).getClass());

        PlaybackInfo info = new PlaybackInfo();
        info.setPlaybackType(PlaybackType.LIVE);
        info.setParentalRating(Rating.RATING_PG);
        info.setChannelName("One");
        // The options are built from the playback info together with the config and session loaded
        // above.
        PlayerErrorReporter reporter = new PlayerErrorReporter(YouboraParams.buildOptions(info));
        // Monitoring starts with a null player, as the fragment reports an error before its player
        // exists.
        reporter.startMonitoring(null);
        reporter.reportError("BR_TUNING", "No stream");
        reporter.stopMonitoring();

        // The collector receives its events asynchronously, so the test waits for at least two.
        await(() -> collector.events().size() >= 2);
        List<CollectorServer.Event> events = collector.events();
        assertEquals("[start, error]", events.stream().map(e -> e.name).collect(Collectors.toList()).toString());
        Map<String, String> error = events.get(1).params;
        // The system and user values come from the tenant's config and from account 1001, and
        // param2 is the name of the playback type.
        assertEquals("rockettv-home", error.get("system"));
        assertEquals("1001", error.get("user"));
        assertEquals("LIVE", error.get("param2"));
        assertEquals("home", error.get("param7"));
        assertEquals("BR_TUNING", error.get("errorCode"));
        assertEquals("No stream", error.get("msg"));

        // A view started without a player ends with its stop, though no error ended it.
        reporter.startMonitoring(null);
        reporter.stopMonitoring();
        // The second view adds two more events, making four in total.
        await(() -> collector.events().size() >= 4);
        assertEquals("[start, error, start, stop]", collector.events().stream().map(e -> e.name).collect(Collectors.toList()).toString());
    }
}
