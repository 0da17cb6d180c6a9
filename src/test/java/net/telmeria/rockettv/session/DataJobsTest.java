/*
 * Calls the app's repositories and managers directly against an in-process backend server, with no
 * activities involved. The first @Before starts the server, publishes its URL, starts the app's
 * components and logs in. Later tests reuse that static server and session, so they share state
 * and one test's changes remain for the next. call and replies give each request a listener that
 * records successful answers, then run the main looper in 10 ms steps until the expected number
 * arrive. Tests then read results from the singletons the requests filled, such as ChannelCache,
 * WatchlistManager and BookmarkCache.
 */
package net.telmeria.rockettv.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.function.Consumer;

import net.telmeria.http.model.ApiError;
import net.telmeria.rockettv.RocketTVApplication;
import net.telmeria.rockettv.api.ContentChecks;
import net.telmeria.rockettv.api.ResponseListener;
import net.telmeria.rockettv.media.MediaItem;
import net.telmeria.rockettv.model.ApiEndpoint;
import net.telmeria.rockettv.model.ContentItem;
import net.telmeria.rockettv.model.PlaybackResponse;
import net.telmeria.rockettv.model.StreamSource;
import net.telmeria.rockettv.model2.Promo;
import net.telmeria.rockettv.util.loader.ChannelsScheduleRequest;
import net.telmeria.rockettv.util.loader.FavoritesRequest;
import net.telmeria.rockettv.util.loader.LoadChannelsRequest;
import net.telmeria.rockettv.util.loader.MiniEpgRequest;
import net.telmeria.rockettv.util.loader.RequestQueue;
import net.telmeria.rockettv.util.loader.SubscriptionsRequest;
import net.telmeria.rockettv.util.loader.UserChannelsRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.BackendServer;

/**
 * The data layer's jobs through the app's own repositories, against the backend stand-in: the app
 * starts its components once, picks the first tenant, loads its config and logs in as 1001.
 */
@RunWith(RobolectricTestRunner.class)
public class DataJobsTest {

    /**
     * Static so that it survives between test instances; null means the one-time setup below has
     * not run yet.
     */
    private static BackendServer backend;

    @Before
    public void startAndLogIn() throws Exception {
        if (backend == null) {
            backend = BackendServer.start(0);
            System.setProperty("rockettv.backend", backend.url());
            RocketTVApplication.initComponents();
            // Tenants are loaded before the first one is picked, and the config is loaded before
            // login. Each step waits for its reply, and a non-null error slot fails the setup.
            call(l -> ConfigManager.getInstance().loadTenants(l));
            Promo tenant = ConfigManager.getInstance().getTenantsList().get(0);
            assertNull(call(l -> ConfigManager.getInstance().loadAppConfig(tenant, l))[1]);
            assertNull(call(l -> SessionManager.getInstance().login("1001", "1234", l))[1]);
        }
    }

    /** Sends one request and waits for its listener; returns {data, error}. */
    private static Object[] call(Consumer<ResponseListener> request) {
        // Returns the single recorded row; replies defines its layout.
        return replies(1, request).get(0);
    }

    /**
     * Each row is {data, error, endpoint} from onSuccess. onFailure records nothing, so a failed
     * request shows as a short count once 1000 polls of 10 ms run out, and the size assertion
     * fails. More replies than expected arriving during the polling also fail it.
     */
    private static List<Object[]> replies(int count, Consumer<ResponseListener> request) {
        List<Object[]> replies = new ArrayList<>();
        request.accept(new ResponseListener() {
            @Override
            public void onSuccess(ApiEndpoint endPoint, Object data, ApiError apiError) {
                replies.add(new Object[] {data, apiError, endPoint});
            }

            @Override
            public void onFailure(ApiEndpoint endPoint) {
            }
        });
        for (int i = 0; i < 1000 && replies.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        }
        assertEquals(count, replies.size());
        return replies;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Turns an interruption into a test failure, so the helpers need not declare it.
            throw new AssertionError(e);
        }
    }

    @Test
    public void logInRegistersTheDeviceAndAWrongPinIsASessionError() {
        SessionManager session = SessionManager.getInstance();
        assertTrue(session.isLoggedIn());
        // Registering the device must succeed without an error and leave the session holding a
        // device.
        assertNull(call(session::addDevice)[1]);
        assertNotNull(session.getDevice());

        // The same account with a wrong pin must answer with one of the codes that BaseRequest
        // lists as session errors.
        ApiError error = (ApiError) call(l -> session.login("1001", "0000", l))[1];
        assertTrue(Arrays.asList(BaseRequest.SESSION_ERROR_CODES).contains(error.getCode()));
    }

    @Test
    public void backgroundSyncLoadsChannelsAndTodaysScheduleAndAChannelTunes() {
        List<String> done = new ArrayList<>();
        IntentFilter filter = new IntentFilter();
        // There is one action for each of the six sync requests. The receiver records every
        // completion broadcast, and six entries are expected.
        for (String action : new String[] {"INTENT_FILTER_LOAD_CHANNELS", "INTENT_ACTION_LOAD_USER_CHANNELS_COMPLETED",
                "INTENT_ACTION_FAV_COMPLETED", "INTENT_ACTION_MINI_EPG_COMPLETED",
                "INTENT_ACTION_SUBSCRIPTIONS_COMPLETED", "INTENT_ACTION_CHANNELS_SCHEDULE_COMPLETED"}) {
            filter.addAction(action);
        }
        Context context = RuntimeEnvironment.getApplication();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                done.add(intent.getAction());
            }
        }, filter);
        // The queue runs its requests once start() is called. The loop below runs the main looper
        // until six completions are in or about ten seconds pass.
        RequestQueue queue = new RequestQueue(context);
        queue.enqueue(new LoadChannelsRequest());
        queue.enqueue(new UserChannelsRequest());
        queue.enqueue(new FavoritesRequest());
        queue.enqueue(new MiniEpgRequest());
        queue.enqueue(new SubscriptionsRequest());
        queue.enqueue(new ChannelsScheduleRequest(Calendar.getInstance()));
        queue.start();
        for (int i = 0; i < 1000 && done.size() < 6; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        }
        assertEquals(6, done.size());
        ChannelCache channels = ChannelCache.getInstance();
        assertTrue(channels.getUserChannelIds().contains("ch1"));
        // Today's schedule request must have given ch1 a current program.
        assertNotNull(channels.getCurrentProgram("ch1"));

        // Slot 0 holds the data, here the tuning reply for ch1.
        PlaybackResponse tuning = (PlaybackResponse) call(l -> channels.detectTuning("ch1", l))[0];
        assertTrue(tuning.isSuccess());
    }

    @Test
    public void aMovieLoadsByItsId() {
        List<?> movies = (List<?>) call(l -> MovieManager.getInstance().loadMovie("m1", l))[0];
        assertEquals("m1", ((MediaItem) movies.get(0)).getTitle());
        // Loading also caches the movie under its id.
        assertNotNull(MovieManager.getInstance().getCachedMovie("m1"));
    }

    @Test
    public void searchAnswersOnceForEachOfItsThreeRequests() {
        // One search call answers three times, once for each request it sends, and every answer
        // must carry no error.
        for (Object[] reply : replies(3, l -> SearchRepository.isSessionExpired().search("Long", l))) {
            assertNull(reply[1]);
        }
    }

    @Test
    public void watchlistAddAndRemove() {
        WatchlistManager watchlist = WatchlistManager.getInstance();
        assertNull(call(l -> watchlist.addToWatchlist(ContentItem.DeliveryType.VOD, "m2", l))[1]);
        assertTrue(watchlist.isInWatchlist("m2"));
        assertNull(call(watchlist::loadWatchlist)[1]);
        // The first entry of the loaded list carries the content id in its url.
        assertEquals("m2", watchlist.getWatchlist().get(0).getUrl());
        assertNull(call(l -> watchlist.removeFromWatchlist(ContentItem.DeliveryType.VOD, "m2", l))[1]);
        assertFalse(watchlist.isInWatchlist("m2"));
    }

    @Test
    public void bookmarksAreSavedAndRemovedOnTheServer() {
        BookmarkCache bookmarks = BookmarkCache.getInstance();
        StreamSource bookmark = new StreamSource();
        bookmark.setUrl("guid-m1");
        bookmark.setBitrate(60);
        bookmark.setType("m1");
        bookmarks.saveBookmark(bookmark);
        // The 60 set through setBitrate must come back unchanged after the round trip through the
        // server.
        assertEquals(60, loadBookmark(bookmarks, true).getBitrate());
        bookmarks.removeBookmark(bookmark);
        assertNull(loadBookmark(bookmarks, false));
    }

    /** Loads the server's bookmarks until guid-m1 is there (or gone): the save and delete go out unanswered. */
    private static StreamSource loadBookmark(BookmarkCache bookmarks, boolean present) {
        // Makes up to 20 loads, each waiting for its reply. If the state never matches, the last
        // lookup is returned as it is, and the caller's assertion fails.
        for (int i = 0; i < 20; i++) {
            call(bookmarks::loadBookmarks);
            if ((bookmarks.getBookmark("guid-m1") != null) == present) {
                break;
            }
        }
        return bookmarks.getBookmark("guid-m1");
    }

    @Test
    public void aMovieIsEntitledOnlyOnceGranted() throws Exception {
        MediaItem movie = (MediaItem) ((List<?>) call(l -> MovieManager.getInstance().loadMovie("m3", l))[0]).get(0);
        assertFalse(entitled(movie));
        // Granting the product to user 1001 on the server turns the same check for the same movie
        // from inactive to active.
        backend.grant("1001", "prod-m3");
        assertTrue(entitled(movie));
    }

    private static boolean entitled(MediaItem movie) {
        Boolean[] result = new Boolean[1];
        // Only the first callback argument, whether access is active, is kept. The slot stays null
        // until the callback runs, and the wait ends as soon as it is set.
        ContentChecks.checkAndLoad(movie, (active, key) -> result[0] = active);
        for (int i = 0; i < 1000 && result[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        }
        return result[0];
    }

    @Test
    public void anExpiredTokenIsRefreshedAndTheRequestRetried() {
        // The call must still succeed and the stored value must end up different, which shows the
        // token was replaced and the request repeated.
        SessionManager.getInstance().getUserProfile().setEmail("expired-token");
        assertNull(call(WatchlistManager.getInstance()::refreshWatchlistIds)[1]);
        assertFalse("expired-token".equals(SessionManager.getInstance().getUserProfile().getEmail()));
    }

    @Test
    public void networkFailureAndUnreadableReplies() throws Exception {
        // This server answers every path with status 200 and the three-byte body <x>, which no
        // reply parser can read.
        HttpServer garbage = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        garbage.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 3);
            exchange.getResponseBody().write("<x>".getBytes());
            exchange.close();
        });
        garbage.start();
        int closedPort;
        // Opening and at once closing a socket on port 0 yields a port number with nothing
        // listening, so a connection there is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            closedPort = closed.getLocalPort();
        }
        try {
            // The test relies on loadTenants reading rockettv.backend on each call. A refused
            // connection gives NETWORK_ERROR_CODE, and an unreadable body gives
            // PARSING_ERROR_CODE.
            System.setProperty("rockettv.backend", "http://127.0.0.1:" + closedPort);
            assertEquals("NETWORK_ERROR_CODE", ((ApiError) call(ConfigManager.getInstance()::loadTenants)[1]).getCode());
            System.setProperty("rockettv.backend", "http://127.0.0.1:" + garbage.getAddress().getPort());
            assertEquals("PARSING_ERROR_CODE", ((ApiError) call(ConfigManager.getInstance()::loadTenants)[1]).getCode());
        } finally {
            garbage.stop(0);
            // Restores the shared server's URL even when an assertion fails, because later tests
            // in this class depend on it.
            System.setProperty("rockettv.backend", backend.url());
        }
    }
}
