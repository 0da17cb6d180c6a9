/*
 * Checks, one reply type per test, how ResponseParser and ContentParser map the backend's JSON
 * onto the content models. The schedule test builds its times around the current clock so that the
 * live and future states can be asserted. The error test shows that a partial error body yields
 * null rather than an ApiError.
 */
package net.telmeria.rockettv.api.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import net.telmeria.http.model.ApiError;
import net.telmeria.rockettv.media.MediaItem;
import net.telmeria.rockettv.model.Account;
import net.telmeria.rockettv.model.Broadcast;
import net.telmeria.rockettv.model.Rating;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The content replies: login, schedules, movies and the error body. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResponseParserTest {

    @Test
    public void loginReplyGivesTheAccountWithItsSessionToken() throws Exception {
        // getToken yields the userName field and getEmail the token field. The userStatus string
        // suspend maps to the SUSPEND constant.
        Account account = ResponseParser.parseUserSession("{\"userName\":\"u1\",\"token\":\"t-123\",\"duration\":3600000,"
                + "\"userStatus\":\"suspend\",\"guid\":\"g1\"}");
        assertEquals("u1", account.getToken());
        assertEquals("t-123", account.getEmail());
        assertEquals(Account.AccountStatus.SUSPEND, account.getStatus());
    }

    @Test
    public void scheduleGivesEachChannelsBroadcasts() throws Exception {
        long now = System.currentTimeMillis();
        // One channel with two listings flattens into two broadcasts, and each takes the channel
        // id as its title.
        List<Broadcast> listings = ResponseParser.parseListings("[{\"channelId\":\"ch1\",\"listings\":["
                + "{\"listingId\":\"l1\",\"paId\":\"pa1\",\"title\":\"News\",\"ratings\":[{\"rating\":\"PG\"}],"
                + "\"startTime\":" + (now - 60000) + ",\"endTime\":" + (now + 60000) + ","
                + "\"images\":[{\"width\":16,\"height\":9,\"imageUrl\":\"http://127.0.0.1/n.png\"}]},"
                + "{\"listingId\":\"l2\",\"paId\":\"pa2\",\"startTime\":" + (now + 60000) + ",\"endTime\":" + (now + 120000) + "}]}]");

        assertEquals(2, listings.size());
        Broadcast current = listings.get(0);
        assertEquals("ch1", current.getTitle());
        assertEquals("News", current.getName().getEnglishText());
        assertEquals(Rating.RATING_PG, current.getRating());
        // The first listing started 60 seconds ago and ends in 60 seconds, so it is LIVE. The
        // second starts 60 seconds from now, so it is FUTURE.
        assertEquals(Broadcast.Status.LIVE, current.getStatus());
        // The single image entry is enough for hasPoster.
        assertTrue(current.hasPoster());
        assertEquals(Broadcast.Status.FUTURE, listings.get(1).getStatus());
    }

    @Test
    public void moviesFeedGivesItemsWithTheirVideo() throws Exception {
        // The second entry has listings but no media, so only the entry with a media block becomes
        // an item.
        List<MediaItem> movies = ContentParser.parseMixedEntries("{\"entries\":[{\"id\":\"m1\",\"guid\":\"g1\",\"title\":\"Film\","
                + "\"year\":2020,\"media\":[{\"id\":\"md1\",\"guid\":\"mg1\",\"content\":[{\"id\":\"v1\",\"duration\":90,"
                + "\"assetTypes\":[\"Video\"],\"releases\":[{\"url\":\"http://127.0.0.1/m1.m3u8\"}]}]}]},"
                + "{\"id\":\"r1\",\"listings\":[{\"id\":\"a\"}]}]}");

        assertEquals(1, movies.size());
        assertEquals("m1", movies.get(0).getTitle());
        // The video's release URL and duration are read through the large image entry. The
        // duration of 90 becomes 90000, a factor of a thousand.
        assertEquals("http://127.0.0.1/m1.m3u8", movies.get(0).getImages().getLargeImage().getImageUrl());
        assertEquals(90000, movies.get(0).getImages().getLargeImage().getDuration());
    }

    @Test
    public void errorBodyGivesTheCodeOnlyWhenComplete() throws Exception {
        // requestId comes back through getDetail.
        ApiError error = ResponseParser.parseError("{\"error\":{\"code\":\"9006\",\"requestId\":\"r1\",\"message\":\"expired\"}}");
        assertEquals("9006", error.getCode());
        assertEquals("r1", error.getDetail());
        // Without all three fields the caller falls back to the HTTP status.
        assertNull(ResponseParser.parseError("{\"error\":{\"code\":\"9006\"}}"));
    }
}
