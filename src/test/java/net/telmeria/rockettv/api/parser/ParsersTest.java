/*
 * Feeds fixed JSON strings to the config and response parsers and checks the models they build.
 * The config string holds translations, two API entries with base URLs and resource paths, a main
 * menu whose entry names a context-menu provider, analytics account overrides and app info.
 * AppConstants is loaded from the application's assets before parsing because some settings come
 * from there rather than from the config.
 */
package net.telmeria.rockettv.api.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import net.telmeria.rockettv.api.AppConstants;
import net.telmeria.rockettv.model.PlaybackResponse;
import net.telmeria.rockettv.model2.AppData;
import net.telmeria.rockettv.model2.ServerConfig;
import net.telmeria.rockettv.model2.Show;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The parsers that turn the backend's replies into the app's models. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ParsersTest {

    /**
     * The menu entries and context items appear out of order, so the assertions below show the
     * parser ordering them by display_order and order.
     */
    private static final String CONFIG = "{\"resource_bundles\":{\"language\":[{\"language_code\":\"en\","
            + "\"translation_map\":{\"menu_home\":\"Home\"}}]},"
            + "\"configuration\":{\"api\":[{\"id\":\"POPCORN_API\",\"base_url\":\"http://127.0.0.1:9/api/\","
            + "\"is_api_key\":true,\"api_key\":\"k1\",\"api_resources\":{\"users_auth\":\"users/auth\"}},"
            + "{\"id\":\"MPX_FEED\",\"base_url\":\"http://127.0.0.1:9/mpx/\",\"api_resources\":{\"movies_all\":\"movies\"}}],"
            + "\"ui\":{\"main_menu\":[{\"title_resource_key\":\"menu_watchlist\",\"display_order\":2,\"path\":\"ip://watchlist\","
            + "\"config_provider_id\":\"wl\"},{\"title_resource_key\":\"menu_home\",\"display_order\":1,\"path\":\"ip://home\"}],"
            + "\"wl\":{\"context_menu\":[{\"id\":\"REWIND\",\"order\":2},{\"id\":\"ALL\",\"order\":1,\"is_default\":true}]}}},"
            + "\"external_integrations\":{\"youbora\":{\"account_code\":\"acc\",\"user_environment_context_override\":"
            + "{\"kids\":{\"enabled\":false,\"account_code\":\"acc_kids\"}}}},"
            + "\"app_info\":{\"bookmarks_remove_percent\":80,\"remote_logger\":{\"max_batch_size\":20,\"server_url\":\"http://127.0.0.1:9/log\"}}}";

    @Test
    public void tenantConfigBecomesAppData() throws Exception {
        AppConstants.getInstance().load(RuntimeEnvironment.getApplication());
        AppData data = ConfigParser.parseConfig(CONFIG);

        // Tab 0 comes from the en resource bundle, whose translation map gives Home.
        assertEquals("Home", data.getTabs()[0].lookup("menu_home"));
        assertEquals("http://127.0.0.1:9/api/users/auth", data.getLookup().resolvePath("users_auth"));
        assertEquals("http://127.0.0.1:9/mpx/movies", data.getLookup().getServerConfig(ServerConfig.ApiType.MPX_FEED).resolveUrl("movies_all"));
        // An unknown resource key resolves to an empty string, not null.
        assertEquals("", data.getLookup().resolvePath("no_such_resource"));

        List<Show> menu = data.getLayout().getMenuItems();
        // Home has display_order 1 and so comes first, though it is listed second. The watchlist
        // entry's section takes its items from the wl provider, with ALL (order 1) ahead of
        // REWIND.
        assertEquals("ip://home", menu.get(0).getCode());
        assertEquals("ALL", menu.get(1).getSection().getItems().get(0).getTitle());

        // kids has its own account code in the override and gets it even though enabled is false
        // there. Any other name falls back to the main account_code.
        assertEquals("acc_kids", data.getResolver().resolveVariant("kids").getName());
        assertEquals("acc", data.getResolver().resolveVariant("adults").getName());
        // A bookmarks_remove_percent of 80 becomes the fraction 0.8.
        assertEquals(0.8f, data.getSettings().getThreshold(), 0.001f);
        assertEquals("http://127.0.0.1:9/log", data.getAccount().getEndpoint());
        // Without the status maps in the config, the app_const.json asset gives them, one per account status.
        assertEquals(Boolean.TRUE, data.getSettings().getFeatures().get("suspend"));
        assertEquals(Boolean.TRUE, data.getSettings().getExperiments().get("warn"));
        assertEquals(4, data.getSettings().getExperiments().size());

        // A menu entry naming a provider that the ui lacks gets no section; the rest still parses.
        AppData partial = ConfigParser.parseConfig(CONFIG.replace("\"config_provider_id\":\"wl\"", "\"config_provider_id\":\"gone\""));
        assertNull(partial.getLayout().getMenuItems().get(1).getSection());
    }

    @Test
    public void tuningReplyGivesTheStreamOrTheErrorCode() throws Exception {
        // A successful tuning reply carries the stream URL, and a refused one carries only the
        // exception code, kept exactly as given.
        PlaybackResponse ok = ResponseParser.parseResponse("{\"success\":true,\"url\":\"http://127.0.0.1/live.m3u8\"}");
        assertTrue(ok.isSuccess());
        assertEquals("http://127.0.0.1/live.m3u8", ok.getUrl());

        PlaybackResponse refused = ResponseParser.parseResponse("{\"success\":false,\"exception\":\"BR_1001\"}");
        assertFalse(refused.isSuccess());
        assertEquals("BR_1001", refused.getException());
    }

    @Test(expected = JSONException.class)
    public void tuningReplyThatIsNotJsonFailsTheParse() throws Exception {
        // An HTML error page is not JSON, and the parser lets the JSONException reach the caller.
        ResponseParser.parseResponse("<html>502</html>");
    }
}
