/*
 * Parses the app configuration JSON into a single AppData. parseConfig visits four optional
 * top-level objects (resource_bundles, configuration, external_integrations and app_info) and
 * passes each sub-object to a private parser, which builds a model object and stores it on the
 * shared AppData through a setter. A section that is absent leaves its setter uncalled, and
 * several methods fall back to AppConstants maps when the JSON omits a map. The UI lists are
 * sorted with OrderComparator once parsed, and menus nest by recursion through parseMainMenu.
 */
package net.telmeria.rockettv.api.parser;

import android.text.TextUtils;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.telmeria.logging.LoggerConfig;
import net.telmeria.rockettv.api.AppConstants;
import net.telmeria.rockettv.model.OrderComparator;
import net.telmeria.rockettv.model.StringTable;
import net.telmeria.rockettv.model2.AccessLevel;
import net.telmeria.rockettv.model2.ApiSource;
import net.telmeria.rockettv.model2.AppData;
import net.telmeria.rockettv.model2.AppSettings;
import net.telmeria.rockettv.model2.Banner;
import net.telmeria.rockettv.model2.ContentItem;
import net.telmeria.rockettv.model2.Genre;
import net.telmeria.rockettv.model2.Layout;
import net.telmeria.rockettv.model2.Link;
import net.telmeria.rockettv.model2.LookupTable;
import net.telmeria.rockettv.model2.Menu2;
import net.telmeria.rockettv.model2.Paging;
import net.telmeria.rockettv.model2.Program;
import net.telmeria.rockettv.model2.Resolver;
import net.telmeria.rockettv.model2.Section;
import net.telmeria.rockettv.model2.ServerConfig;
import net.telmeria.rockettv.model2.Show;
import net.telmeria.rockettv.update.AppVersion;
import net.telmeria.rockettv.update.UpdateInfo;
import net.telmeria.rockettv.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigParser {

    /**
     * Throws when json is not a JSON object. Every top-level key is optional, and the order of the
     * blocks below does not matter because each one writes to a different AppData setter.
     */
    public static AppData parseConfig(final String json) throws Exception {
        final AppData metadata = new AppData();
        final JSONObject root = JSONObjectInstrumentation.init(json);

        final JSONObject labels = root.optJSONObject("resource_bundles");
        if (labels != null) {
            final JSONArray language = labels.optJSONArray("language");
            if (BaseParser.hasItems(language)) {
                parseLanguages(language, metadata);
            }
            final JSONObject images = labels.optJSONObject("images");
            if (images != null) {
                metadata.setLabels(parseStringMap(images));
            }
        }

        final JSONObject config = root.optJSONObject("configuration");
        if (config != null) {
            // This is the one required read: getJSONArray throws JSONException when a
            // configuration object has no api array, whereas http_cache_age and ui may be absent.
            final JSONArray api = config.getJSONArray("api");
            final JSONObject cacheMap = config.optJSONObject("http_cache_age");
            if (BaseParser.hasItems(api)) {
                parseApiSettings(api, cacheMap, metadata);
            }

            final JSONObject ui = config.optJSONObject("ui");
            if (ui != null) {
                parseUiSettings(ui, metadata);
            }
        }

        final JSONObject integrations = root.optJSONObject("external_integrations");
        if (integrations != null) {
            final JSONObject verimatrix = integrations.optJSONObject("verimatrix");
            if (verimatrix != null) {
                parseVerimatrix(verimatrix, metadata);
            }

            final JSONObject youbora = integrations.optJSONObject("youbora");
            // This is called even when the youbora object is null, so a Resolver built from
            // defaults is always set once external_integrations exists.
            parseYouboraSettings(youbora, metadata);

            final JSONObject pubnub = integrations.optJSONObject("pubnub");
            if (pubnub != null) {
                parsePubnub(pubnub, metadata);
            }
        }

        final JSONObject info = root.optJSONObject("app_info");
        if (info != null) {
            final JSONObject update = info.optJSONObject("latest_version");
            if (update != null) {
                parseAppVersion(update, metadata);
            }

            // Once app_info exists, parseCoreSettings always sets an AppSettings and fills any
            // missing key with the default written beside it.
            parseCoreSettings(info, metadata);

            parseRemoteLogger(info, metadata);
        }
        return metadata;
    }

    private static void parseCoreSettings(final JSONObject root, final AppData metadata) throws Exception {
        final AppSettings settings = new AppSettings();

        settings.setImageUrlTemplate(root.optString("imagizer_url", "http://cdn.example/imagizer/%dx%d@70/%s"));
        settings.setDocumentViewerUrl(root.optString("pdf_viewer_url", "https://drive.google.com/viewerng/viewer?embedded=true&url=%s"));
        settings.setTrialEmail(root.optString("support_email", "trials@support.example"));
        // Each key feeds the setter on its own line, and the setter's name need not match the key;
        // for example, refresh_token_frequency_min feeds setBatchSize. optInt falls back to the
        // default when a value is missing or not numeric. The threshold below divides by 100f, so
        // the default 90 becomes 0.9f instead of truncating to 0 as integer division would.
        settings.setPageSize(root.optInt("movies_page_size", 20));
        settings.setTimeoutSeconds(root.optInt("data_loader_frequency_min", 30));
        settings.setBatchSize(root.optInt("refresh_token_frequency_min", 25));
        settings.setMaxItems(root.optInt("bookmarks_loader_frequency_min", 5));
        settings.setCacheMinutes(root.optInt("bookmarks_add_frequency_sec", 30));
        // Percent value is stored as a fraction
        settings.setThreshold(root.optInt("bookmarks_remove_percent", 90) / 100f);
        settings.setColumns(root.optInt("home_carousel_items_count", 6));
        settings.setMaxRetries(root.optInt("tvGuide_day_range_before", 3));
        settings.setTrialDays(root.optInt("tvGuide_day_range_after", 7));
        settings.setPreviewCount(root.optInt("recent_search_size", 5));
        settings.setRefreshInterval(root.optInt("next_episode_after_sec", 5));

        // setFeatures receives the force-logout map and setExperiments the can-play map. Each
        // falls back to an AppConstants map when its key is absent.
        settings.setFeatures(parseStatusForceLogout(root));
        settings.setExperiments(parseStatusCanPlay(root));

        metadata.setSettings(settings);
    }

    /**
     * Maps each key under user_status_can_play to its optBoolean value. Without that key it
     * returns the AppConstants toggles map, and getJSONObject throws if the key holds a
     * non-object.
     */
    public static HashMap<String, Boolean> parseStatusCanPlay(final JSONObject root) throws Exception {
        if(root.has("user_status_can_play")) {
            return parseBooleanMap(root.getJSONObject("user_status_can_play"));
        }
        return AppConstants.getInstance().getToggles();
    }

    /**
     * Works the same way as parseStatusCanPlay, but reads user_status_force_logout and falls back
     * to the AppConstants flags map.
     */
    public static HashMap<String, Boolean> parseStatusForceLogout(final JSONObject root) throws Exception {
        if(root.has("user_status_force_logout")) {
            return parseBooleanMap(root.getJSONObject("user_status_force_logout"));
        }
        return AppConstants.getInstance().getFlags();
    }

    /**
     * Without remote_logger no LoggerConfig is set. When it is present, missing flags default to
     * false, missing numbers to 0 and server_url to an empty string.
     */
    private static void parseRemoteLogger(final JSONObject root, final AppData metadata) {
        final JSONObject remoteLogger = root.optJSONObject("remote_logger");
        if (remoteLogger != null) {
            final LoggerConfig config = new LoggerConfig();
            config.setSending(remoteLogger.optBoolean("enable_api_logs"));
            config.setFlushing(remoteLogger.optBoolean("enable_console_logs"));
            config.setBatchSize(remoteLogger.optInt("max_batch_size"));
            config.setRetryDelay(remoteLogger.optInt("max_flush_interval_sec"));
            config.setEndpoint(remoteLogger.optString("server_url"));

            metadata.setAccount(config);
        }
    }

    /**
     * A missing field gives an empty version name or url and false flags. AppVersion receives the
     * raw version_name string, so an absent key hands it an empty string.
     */
    private static void parseAppVersion(final JSONObject update, final AppData metadata) {
        final UpdateInfo versionInfo = new UpdateInfo();
        versionInfo.setVersion(new AppVersion(update.optString("version_name")));
        versionInfo.setUrl(update.optString("download_url"));
        versionInfo.setForced(update.optBoolean("force_update"));
        versionInfo.setDismissable(update.optBoolean("notify_user"));
        versionInfo.setMessage(update.optString("update_message_resource_key"));

        metadata.setUpdateInfo(versionInfo);
    }

    /**
     * Null array slots are skipped, but a non-null element that is not an object makes
     * getJSONObject throw. Cache ages are copied key by key into the same LookupTable, with optInt
     * turning a non-numeric value into 0.
     */
    private static void parseApiSettings(final JSONArray api, final JSONObject cacheMap, final AppData metadata)
            throws JSONException {
        LookupTable lookup = new LookupTable();
        for (int i = 0; i < api.length(); i++) {
            if (!api.isNull(i)) {
                lookup.addConfig(parseApiConfig(api.getJSONObject(i)));
            }
        }

        if (cacheMap != null) {
            final Iterator<String> values = cacheMap.keys();
            while (values.hasNext()) {
                String key = values.next();
                int value = cacheMap.optInt(key);
                lookup.putValue(key, value);
            }
        }

        metadata.setLookup(lookup);
    }

    /**
     * The id string selects the ApiType through fromValue. api_resources is copied as a string
     * map, and when it is absent parseStringMap returns null, so setPaths receives null.
     */
    private static ServerConfig parseApiConfig(final JSONObject jsonObject) {
        ServerConfig config = new ServerConfig();
        String type = jsonObject.optString("id");
        config.setApiType(ServerConfig.ApiType.fromValue(type));
        config.setBaseUrl(jsonObject.optString("base_url"));
        config.setEnabled(jsonObject.optBoolean("is_api_key"));
        config.setName(jsonObject.optString("api_key"));

        JSONObject params = jsonObject.optJSONObject("api_resources");
        config.setPaths(parseStringMap(params));
        return config;
    }

    /**
     * Copies three fields onto a Paging object: hostname and company_name as strings, and port as
     * an int that is 0 when absent.
     */
    private static void parseVerimatrix(JSONObject verimetrix, AppData metadata) {
        final Paging paging = new Paging();
        paging.setNextToken(verimetrix.optString("hostname"));
        paging.setPrevToken(verimetrix.optString("company_name"));
        paging.setPageNumber(verimetrix.optInt("port"));
        metadata.setPaging(paging);
    }

    /**
     * Both branches give the default variant the same values when keys are missing: enabled is
     * true and the fixed account name is used.
     */
    private static void parseYouboraSettings(JSONObject youbora, AppData metadata) {
        final Resolver resolver = new Resolver();
        final Resolver.Variant defaultVariant = new Resolver.Variant();
        if(youbora != null){
            defaultVariant.setEnabled(youbora.optBoolean("enabled", true));
            defaultVariant.setName(youbora.optString("account_code","YOUR_ACCOUNT_CODE"));
        }else{
            defaultVariant.setEnabled(true);
            defaultVariant.setName("YOUR_ACCOUNT_CODE");
        }

        // On production builds the account name is reset to the fixed value regardless of what the
        // JSON held, overriding both branches above.
        if(AppUtils.isProductionBuild()){
            defaultVariant.setName("YOUR_ACCOUNT_CODE");
        }

        resolver.setDefaultVariant(defaultVariant);
        // Each message map falls back to an AppConstants map when its object is absent or youbora
        // is null, so the resolver gets a map from one source or the other.
        resolver.setOverrides(parseYouboraErrorMessages(youbora));
        resolver.setFallbacks(parseSquadeoErrorCodes(youbora));
        parseUserEnvironmentOverride(resolver, youbora);
        metadata.setResolver(resolver);
    }

    /**
     * Each key under user_environment_context_override that holds an object becomes a named
     * variant; keys holding anything else are skipped. Unlike the default variant, enabled
     * defaults to false here and account_code to an empty string.
     */
    private static void parseUserEnvironmentOverride(Resolver resolver, JSONObject youbora) {
        final JSONObject overrides = youbora != null ? youbora.optJSONObject("user_environment_context_override") : null;
        if (overrides != null) {
            final Iterator<String> keys = overrides.keys();
            while (keys.hasNext()) {
                final String key = keys.next();
                JSONObject variantJson = overrides.optJSONObject(key);
                if (variantJson != null) {
                    final Resolver.Variant variant = new Resolver.Variant();
                    variant.setEnabled(variantJson.optBoolean("enabled"));
                    variant.setName(variantJson.optString("account_code"));
                    resolver.putVariant(key, variant);
                }
            }
        }
    }

    /**
     * Returns the squadeo_error_codes map, or the AppConstants strings map when that object or its
     * parent is missing.
     */
    public static HashMap<String, String> parseSquadeoErrorCodes(final JSONObject youbora)  {
        final JSONObject codes = youbora != null ? youbora.optJSONObject("squadeo_error_codes") : null;
        return codes != null ? parseStringMap(codes) : AppConstants.getInstance().getStrings();
    }

    /**
     * Returns the youbora_error_messages map, or the AppConstants labels map when that object or
     * its parent is missing.
     */
    public static HashMap<String, String> parseYouboraErrorMessages(final JSONObject youbora)  {
        final JSONObject youboraErrorMessages = youbora != null ? youbora.optJSONObject("youbora_error_messages") : null;
        return youboraErrorMessages != null ? parseStringMap(youboraErrorMessages) : AppConstants.getInstance().getLabels();
    }

    /**
     * Returns null rather than an empty map for a null parent, so callers must allow for null.
     * Values are read with optString, which turns numbers and booleans into their string form.
     */
    public static HashMap<String, String> parseStringMap(final JSONObject parent)  {
        HashMap<String, String> map = null;
        if (parent != null) {
            map = new HashMap<>();
            final Iterator<String> keys = parent.keys();
            while (keys.hasNext()) {
                final String key = keys.next();
                map.put(key, parent.optString(key));
            }
        }
        return map;
    }

    /**
     * As with parseStringMap, a null parent gives null. optBoolean gives true for the boolean true
     * or the string "true" in any case, and false for anything else, including numbers.
     */
    public static HashMap<String, Boolean> parseBooleanMap(final JSONObject parent)  {
        HashMap<String, Boolean> map = null;
        if (parent != null) {
            map = new HashMap<>();
            final Iterator<String> keys = parent.keys();
            while (keys.hasNext()) {
                final String key = keys.next();
                map.put(key, parent.optBoolean(key));
            }
        }
        return map;
    }

    /**
     * Keeps the array's order and length, with element i becoming tabs[i]. getJSONObject throws on
     * a null or non-object element instead of skipping it.
     */
    private static void parseLanguages(JSONArray translations, AppData metadata) throws Exception {
        StringTable[] tabs = new StringTable[translations.length()];
        for (int i = 0; i < translations.length(); i++) {
            final JSONObject tab = translations.getJSONObject(i);
            final String tag = tab.optString("language_code");

            final StringTable table = new StringTable(tag);
            final JSONObject entries = tab.optJSONObject("translation_map");
            if (entries != null) {
                table.setEntries(parseStringMap(entries));
            }
            tabs[i] = table;
        }
        metadata.setTabs(tabs);
    }

    /**
     * Once ui exists, a Layout is always set. The home_panel and main_menu lists stay unset when
     * missing or empty, and the whole ui object is passed on as the lookup table for main-menu
     * context configs.
     */
    private static void parseUiSettings(JSONObject menu, AppData metadata) {
        final Layout layout = new Layout();

        final JSONArray programs = menu.optJSONArray("home_panel");
        if (BaseParser.hasItems(programs)) {
            layout.setPrograms(parseSections(programs));
        }

        final JSONArray shows = menu.optJSONArray("main_menu");
        if (BaseParser.hasItems(shows)) {
            layout.setShows(parseMainMenu(shows, menu));
        }

        metadata.setLayout(layout);
    }

    /**
     * Null elements are skipped. The list is presized to the array length and then sorted with
     * OrderComparator after all programs are built.
     */
    private static List<Program> parseSections(JSONArray sections) {
        final List<Program> listing = new ArrayList<>(sections.length());

        for (int i = 0; i < sections.length(); i++) {
            JSONObject section = sections.optJSONObject(i);
            if (section != null) {
                final Program program = new Program();
                program.setTitle(section.optString("section_type"));
                program.setSubtitle(section.optString("title_resource_key"));
                program.setSummary(section.optString("see_all_resource_key"));
                program.setThumbnailUrl(section.optString("promotion_id"));
                program.setLive(section.optBoolean("is_enabled"));
                // The visibility text is converted to an AccessLevel through fromValue, and
                // display_order is stored through setDuration.
                program.setAccess(AccessLevel.fromValue(section.optString("visibility")));
                program.setDuration(section.optInt("display_order"));
                // parseDataSource returns null when data_source is absent, so a program's source
                // may be null.
                program.setSource(parseDataSource(section.optJSONObject("data_source")));

                // The see-all link is set only when see_all_target is an object. The two link
                // strings go to setLabel and setUrl in the pairing shown.
                JSONObject link = section.optJSONObject("see_all_target");
                if (link != null) {
                    final Link target = new Link();
                    target.setLabel(link.optString("nav_menu_path"));
                    target.setUrl(link.optString("initial_context_menu_id"));

                    program.setLink(target);
                }
                listing.add(program);
            }
        }
        Collections.sort(listing, new OrderComparator<Program>());
        return listing;
    }

    /**
     * Public and recursive: every menu level is parsed the same way against the same top-level
     * layout object. For example, an item whose config_provider_id is "movies" looks up
     * layout.optJSONObject("movies"). Each level is sorted on its own, after its items and their
     * children have been built.
     */
    public static List<Show> parseMainMenu(JSONArray menu, JSONObject layout) {
        final Comparator<Show>  comparator = new OrderComparator<>();
        final List<Show> listing = new ArrayList<>(menu.length());

        for (int i = 0; i < menu.length(); i++) {
            JSONObject menuItem = menu.optJSONObject(i);
            if (menuItem != null) {
                final Show show = new Show();
                // title_resource_key goes to setImageUrl and image_resource_key goes to setTitle.
                // Keep that pairing when changing either line.
                show.setImageUrl(menuItem.optString("title_resource_key"));
                show.setTitle(menuItem.optString("image_resource_key"));
                show.setSubscribed(menuItem.optBoolean("is_active"));
                show.setAccess(AccessLevel.fromValue(menuItem.optString("visibility")));
                show.setCount(menuItem.optInt("display_order"));
                show.setCode(menuItem.optString("path"));


                final String key = menuItem.optString("config_provider_id");
                if (!TextUtils.isEmpty(key)) {
                    // parseContextMenuConfig returns null when the id is not in layout, so
                    // no section is set then.
                    final Section section = parseContextMenuConfig(layout.optJSONObject(key));
                    if (section != null) {
                        // The section takes the menu item's path as its title, so this must run
                        // after setCode above.
                        section.setTitle(show.getCode());
                        show.setSection(section);
                    }
                }

                // Nested menus are parsed recursively
                JSONArray related = menuItem.optJSONArray("menu");
                if (BaseParser.hasItems(related)) {
                    show.setRelated(parseMainMenu(related, layout));
                }

                listing.add(show);
            }
        }

        Collections.sort(listing, comparator);
        return listing;
    }

    /**
     * Returns null only when section is null. An object that has neither array still yields an
     * empty Section.
     */
    private static Section parseContextMenuConfig(JSONObject section) {
        Section contextConfig = null;

        if (section != null) {
            contextConfig = new Section();
            final JSONArray menu = section.optJSONArray("context_menu");
            if (BaseParser.hasItems(menu)) {
                contextConfig.setItems(parseContextMenuItems(menu));
            }
            final JSONArray sorting = section.optJSONArray("sorting");
            if (BaseParser.hasItems(sorting)) {
                contextConfig.setBanners(parseSortingOptions(sorting));
            }
        }
        return contextConfig;
    }

    /**
     * Each element's id becomes the title, title_resource_key the description and order the rank.
     * The list is sorted with OrderComparator before being returned.
     */
    private static ArrayList<ContentItem> parseContextMenuItems(JSONArray tabs) {
        final ArrayList<ContentItem> items = new ArrayList<>(tabs.length());
        for (int i = 0; i < tabs.length(); i++) {
            final ContentItem contextItem = new ContentItem();

            JSONObject tab = tabs.optJSONObject(i);
            contextItem.setTitle(tab.optString("id"));
            contextItem.setDescription(tab.optString("title_resource_key"));
            contextItem.setImageUrl(tab.optString("image_resource_key"));
            contextItem.setFeatured(tab.optBoolean("is_default"));
            contextItem.setLocked(tab.optBoolean("is_big_tile"));
            contextItem.setRank(tab.optInt("order"));
            contextItem.setSource(parseDataSource(tab.optJSONObject("data_source")));
            items.add(contextItem);
        }
        Collections.sort(items, new OrderComparator<ContentItem>());
        return items;
    }

    /**
     * Returns null for a missing source. url_params becomes the headers map, which is itself null
     * when absent.
     */
    private static ApiSource parseDataSource(JSONObject source) {
        ApiSource dataSource = null;
        if (source != null) {
            dataSource = new ApiSource();
            dataSource.setType(ServerConfig.ApiType.fromValue(source.optString("endpoint_id")));
            dataSource.setName(source.optString("request_key"));
            dataSource.setHeaders(parseStringMap(source.optJSONObject("url_params")));
        }
        return dataSource;
    }

    /**
     * Each sorting entry becomes a Banner whose id is stored as the image url and whose order is
     * its position. sorting_url_params becomes the extras map, null when absent, and the options
     * are sorted with OrderComparator.
     */
    private static ArrayList<Banner> parseSortingOptions(JSONArray sorting) {
        final ArrayList<Banner> options = new ArrayList<>(sorting.length());

        for (int j = 0; j < sorting.length(); j++) {
            final Banner option = new Banner();

            JSONObject entry = sorting.optJSONObject(j);
            option.setImageUrl(entry.optString("id"));
            option.setTitle(entry.optString("title_resource_key"));
            option.setSubtitle(entry.optString("image_resource_key"));
            option.setVisible(entry.optBoolean("is_default"));
            option.setPosition(entry.optInt("order"));
            option.setExtras(parseStringMap(entry.optJSONObject("sorting_url_params")));
            options.add(option);
        }
        Collections.sort(options, new OrderComparator<Banner>());
        return options;
    }

    /**
     * Builds a Menu2 from the flags and keys, then adds one Genre per channel in array order. A
     * null channel element makes parseChannel return null and is skipped.
     */
    private static void parsePubnub(final JSONObject pubnub, final AppData metadata) {
        final Menu2 notifications = new Menu2();

        notifications.setVisible(pubnub.optBoolean("is_active"));
        notifications.setEnabled(pubnub.optBoolean("is_ssl"));
        notifications.setTitle(pubnub.optString("publish_key"));
        notifications.setUrl(pubnub.optString("subscribe_key"));

        JSONArray channels = pubnub.optJSONArray("channels");
        if (BaseParser.hasItems(channels)) {
            for (int i = 0; i < channels.length(); i++) {
                Genre channel = parseChannel(channels.optJSONObject(i));
                if (channel != null) {
                    notifications.addGenre(channel);
                }
            }
        }

        metadata.setMenu(notifications);
    }

    /**
     * Returns null for a null object, so the caller can skip that element. Otherwise channel_id
     * goes to the name, channel_name to the slug and is_active to selected.
     */
    private static Genre parseChannel(JSONObject jsonObject) {
        Genre genre = null;
        if (jsonObject != null) {
            genre = new Genre();
            genre.setName(jsonObject.optString("channel_id"));
            genre.setSlug(jsonObject.optString("channel_name"));
            genre.setSelected(jsonObject.optBoolean("is_active"));
        }
        return genre;
    }
}
