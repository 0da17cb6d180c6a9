/*
 * Lists every remote call the app can tag, each constant pairing a path key with the
 * ServerConfig.ApiType that names which server family serves it. As a RequestTag the constant
 * itself labels a request, which matters because several constants share one path: the three
 * favourite-channel entries, the watchlist load and refresh pair, the bookmark load, add and
 * delete trio, and both series entries. Callers read getPath and getApiType to build the request;
 * nothing here forms a URL.
 */
package net.telmeria.rockettv.model;

import net.telmeria.http.model.RequestTag;
import net.telmeria.rockettv.model2.ServerConfig;

public enum ApiEndpoint implements RequestTag {

    /**
     * Configuration
     */
    LOAD_TENANTS_LIST("tenants",ServerConfig.ApiType.POPCORN_API),
    LOAD_APP_CONFIG("configs",ServerConfig.ApiType.POPCORN_API),

    /**
     * Authentication
     */
    AUTH("users_auth",ServerConfig.ApiType.POPCORN_API),
    FORGOT_PIN("users_pin_forget",ServerConfig.ApiType.POPCORN_API),

    // Device
    ADD_DEVICE("users_devices",ServerConfig.ApiType.POPCORN_API),

    /**
     * Products
     */
    USER_ENTITLEMENT("users_products",ServerConfig.ApiType.POPCORN_API),
    USER_ENTITLEMENT_TVODS("users_tvods",ServerConfig.ApiType.POPCORN_API),
    PROMOTIONS("data_promotions",ServerConfig.ApiType.POPCORN_API),
    /**
     * Channels
     */
    CHANNELS("data_channels",ServerConfig.ApiType.POPCORN_API),
    USER_CHANNELS("users_channels",ServerConfig.ApiType.POPCORN_API),
    USER_ALL_CHANNELS("users_all_channels",ServerConfig.ApiType.POPCORN_API),
    FAV_CHANNELS("users_favourite_channels",ServerConfig.ApiType.POPCORN_API),
    FAV_ADD_CHANNELS("users_favourite_channels",ServerConfig.ApiType.POPCORN_API),
    FAV_REMOVE_CHANNELS("users_favourite_channels",ServerConfig.ApiType.POPCORN_API),
    USER_MINI_EPG_CHANNELS("users_miniepg",ServerConfig.ApiType.POPCORN_API),
    CATALOG_MINI_EPG_CHANNELS("users_all_miniepg",ServerConfig.ApiType.POPCORN_API),
    /**
     * The only entry routed to CONTENT_API; every other one uses POPCORN_API or MPX_FEED, apart
     * from the entry with no type.
     */
    CHANNELS_SCHEDULE_CONTENT("channel_schedule",ServerConfig.ApiType.CONTENT_API),

    // Content
    TUNING_URL_DETECT(null,null),
    REWIND("data_rewind",ServerConfig.ApiType.POPCORN_API),
    PROGRAM_BY_ID("data_feeds",ServerConfig.ApiType.POPCORN_API),

    // Watchlist
    WATCHLIST_LOAD_ALL("users_watchlist",ServerConfig.ApiType.POPCORN_API),
    WATCHLIST_REFRESH_IDS("users_watchlist",ServerConfig.ApiType.POPCORN_API),
    /**
     * Add and remove share one path per kind, while VOD and linear items use separate paths.
     */
    WATCHLIST_ADD_VOD("users_watchlist_vod",ServerConfig.ApiType.POPCORN_API),
    WATCHLIST_ADD_LINEAR("users_watchlist_linear",ServerConfig.ApiType.POPCORN_API),
    WATCHLIST_REMOVE_VOD("users_watchlist_vod",ServerConfig.ApiType.POPCORN_API),
    WATCHLIST_REMOVE_LINEAR("users_watchlist_linear",ServerConfig.ApiType.POPCORN_API),
    // Movies
    MOVIES_ALL("movies_all",ServerConfig.ApiType.MPX_FEED),
    PERSON("person",ServerConfig.ApiType.MPX_FEED),
    RELATED_MOVIES("movies_related",ServerConfig.ApiType.POPCORN_API),
    // Products
    PRODUCTS("products",ServerConfig.ApiType.MPX_FEED),
    // Series
    TV_SERIES("tv_series",ServerConfig.ApiType.MPX_FEED),
    TV_SERIES_BY_ID("tv_series",ServerConfig.ApiType.MPX_FEED),
    TV_SERIES_RELATED("series_related",ServerConfig.ApiType.POPCORN_API),
    // TV Seasons
    TV_SEASON("tv_season",ServerConfig.ApiType.MPX_FEED),
    // TV Episodes
    TV_EPISODES("tv_episodes",ServerConfig.ApiType.MPX_FEED),
    // Search
    SEARCH_ALL("search_all",ServerConfig.ApiType.MPX_FEED),
    SEARCH_REWIND("search_rewind",ServerConfig.ApiType.MPX_FEED),
    SEARCH_PERSON("search_person",ServerConfig.ApiType.MPX_FEED),
    /**
     * Interaction
     */
    // Bookmarks
    BOOKMARKS_LOAD("users_bookmark",ServerConfig.ApiType.POPCORN_API),
    BOOKMARKS_ADD("users_bookmark",ServerConfig.ApiType.POPCORN_API),
    BOOKMARKS_DELETE("users_bookmark",ServerConfig.ApiType.POPCORN_API),

    /**
     * Subscriptions
     */
    SUBSCRIPTIONS_USER("users_subscriptions",ServerConfig.ApiType.POPCORN_API),
    SUBSCRIPTIONS_ALL("data_subscriptions",ServerConfig.ApiType.POPCORN_API);

    /**
     * Set once by the constructor; a short key string such as "tenants", not a full address, and
     * null for one constant.
     */
    private String path;
    /**
     * Picks the server family; null only for TUNING_URL_DETECT.
     */
    private ServerConfig.ApiType apiType;

    public ServerConfig.ApiType getApiType() {
        return apiType;
    }

    public String getPath() {
        return path;
    }

    /**
     * Arguments come straight from each constant's declaration, and neither field has a setter.
     */
    ApiEndpoint(String path, ServerConfig.ApiType apiType) {
        this.path = path;
        this.apiType = apiType;
    }

}
