/*
 * Builds a NetworkRequest for each ApiEndpoint. Two config endpoints get a fixed method and URL.
 * The rest look up a server config by the endpoint's API type, may get an apikey parameter, and
 * then get per-endpoint settings from configureRequest. The data request helpers take an ApiSource
 * instead, merge its headers into the parameters, and set the URL from the source name last.
 * User-bound endpoints add a token parameter and fill a URL placeholder through SessionManager, so
 * they need a user profile; every endpoint except the two config ones needs ConfigManager to hold
 * a URL config.
 */
package net.telmeria.rockettv.session;

import net.telmeria.http.model.NetworkRequest;
import net.telmeria.rockettv.model.ApiEndpoint;
import net.telmeria.rockettv.model2.ApiSource;
import net.telmeria.rockettv.model2.ServerConfig;

public class RequestFactory {

    public static NetworkRequest buildRequest(ApiEndpoint endpoint) {
        NetworkRequest request = new NetworkRequest(endpoint);

        // These two endpoints never touch ConfigManager, so they can be built before any server
        // configuration exists.
        if (endpoint == ApiEndpoint.LOAD_TENANTS_LIST) {
            request.setMethod(NetworkRequest.HttpMethod.GET);
            request.setUrl("https://ott-config.example/config-api/v1/tenants?apikey=TENANTS_API_KEY");
        } else if (endpoint == ApiEndpoint.LOAD_APP_CONFIG) {
            request.setMethod(NetworkRequest.HttpMethod.POST);
            request.setUrl("https://ott-config.example/config-api/v2/tenants/configs/{guid}/secure?apikey=APP_CONFIG_API_KEY");
        } else {
            ServerConfig serverConfig = ConfigManager.getInstance().getUrlConfig().getServerConfig(endpoint.getApiType());
            request.setUrl(serverConfig.resolveUrl(endpoint.getPath()));
            // The apikey parameter carries the server config's name and is added only when that
            // config is enabled.
            if (serverConfig.getEnabled()) {
                request.putParameter("apikey", serverConfig.getName());
            }
            // This runs last, so the method, the parameters and the URL rewrites it applies take
            // precedence over what was set above.
            configureRequest(endpoint, request);
        }
        return request;
    }

    /**
     * Each of these three delegates to buildDataRequest with a fixed endpoint, so the URL comes
     * from the ApiSource name rather than from the endpoint path.
     */
    public static NetworkRequest moviesRequest(ApiSource apiSource) {
        return buildDataRequest(apiSource, ApiEndpoint.MOVIES_ALL);
    }

    public static NetworkRequest tvSeriesRequest(ApiSource apiSource) {
        return buildDataRequest(apiSource, ApiEndpoint.TV_SERIES);
    }

    public static NetworkRequest rewindRequest(ApiSource apiSource) {
        return buildDataRequest(apiSource, ApiEndpoint.REWIND);
    }

    /**
     * Called for every user-bound endpoint in configureRequest; the token value is the profile's
     * email, so SessionManager must already hold a user profile.
     */
    public static void addToken(NetworkRequest request) {
        request.putParameter("token", SessionManager.getInstance().getUserProfile().getEmail());
    }

    private static void configureRequest(ApiEndpoint endpoint, NetworkRequest request) {
        // Every endpoint routed here ends up with a URL from resolvePath of its own path; data
        // requests set the URL built from the ApiSource name again afterwards.
        request.setUrl(ConfigManager.getInstance().getUrlConfig().resolvePath(endpoint.getPath()));
        // This check sits before the switch, so every MPX_FEED endpoint gets form=cjson whatever
        // its case below does.
        if (endpoint.getApiType() == ServerConfig.ApiType.MPX_FEED) {
            request.putParameter("form", "cjson");
        }

        // Endpoints that have no case here keep the method NetworkRequest starts with and get no
        // token or placeholder replacement.
        switch (endpoint) {
            case AUTH:
                request.setMethod(NetworkRequest.HttpMethod.GET);
                break;

            case FORGOT_PIN:
                request.setMethod(NetworkRequest.HttpMethod.GET);
                break;

            case PROMOTIONS:
                request.setMethod(NetworkRequest.HttpMethod.GET);
                break;

            case CHANNELS:
                request.setMethod(NetworkRequest.HttpMethod.GET);
                break;

            // These user endpoints fill the {userName} placeholder; the favourites, watchlist and
            // bookmark cases below fill {profileName} instead.
            case USER_CHANNELS:
            case USER_ALL_CHANNELS:
            case USER_MINI_EPG_CHANNELS:
                request.setMethod(NetworkRequest.HttpMethod.GET);
                addToken(request);
                replaceUserName(request);
                break;

            case CATALOG_MINI_EPG_CHANNELS:
                request.setMethod(NetworkRequest.HttpMethod.GET);
                break;

            case FAV_CHANNELS:
                request.setMethod(NetworkRequest.HttpMethod.GET);
                addToken(request);
                replaceProfileName(request);
                break;

            case FAV_ADD_CHANNELS:
                request.setMethod(NetworkRequest.HttpMethod.POST);
                addToken(request);
                replaceProfileName(request);
                break;

            case FAV_REMOVE_CHANNELS:
                request.setMethod(NetworkRequest.HttpMethod.DELETE);
                addToken(request);
                replaceProfileName(request);
                break;

            case ADD_DEVICE:
                request.setMethod(NetworkRequest.HttpMethod.POST);
                addToken(request);
                replaceUserName(request);
                break;

            case USER_ENTITLEMENT:
            case USER_ENTITLEMENT_TVODS:
                request.setMethod(NetworkRequest.HttpMethod.POST);
                addToken(request);
                replaceUserName(request);
                break;

            case WATCHLIST_LOAD_ALL:
                request.setMethod(NetworkRequest.HttpMethod.GET);
                addToken(request);
                replaceProfileName(request);
                break;

            case WATCHLIST_REFRESH_IDS:
                request.setMethod(NetworkRequest.HttpMethod.GET);
                addToken(request);
                replaceProfileName(request);
                break;

            case WATCHLIST_ADD_VOD:
                request.setMethod(NetworkRequest.HttpMethod.POST);
                addToken(request);
                replaceProfileName(request);
                break;

            case WATCHLIST_ADD_LINEAR:
                request.setMethod(NetworkRequest.HttpMethod.POST);
                addToken(request);
                replaceProfileName(request);
                break;

            case WATCHLIST_REMOVE_VOD:
                request.setMethod(NetworkRequest.HttpMethod.DELETE);
                addToken(request);
                replaceProfileName(request);
                break;

            case WATCHLIST_REMOVE_LINEAR:
                request.setMethod(NetworkRequest.HttpMethod.DELETE);
                addToken(request);
                replaceProfileName(request);
                break;

            case SUBSCRIPTIONS_USER:
                request.setMethod(NetworkRequest.HttpMethod.GET);
                addToken(request);
                replaceUserName(request);
                break;

            case BOOKMARKS_ADD:
                request.setMethod(NetworkRequest.HttpMethod.POST);
                addToken(request);
                replaceProfileName(request);
                break;

            case BOOKMARKS_LOAD:
                request.setMethod(NetworkRequest.HttpMethod.GET);
                addToken(request);
                replaceProfileName(request);
                break;

            case BOOKMARKS_DELETE:
                request.setMethod(NetworkRequest.HttpMethod.DELETE);
                addToken(request);
                replaceProfileName(request);
                break;

            case MOVIES_ALL:
                // Every occurrence of pa_all in the URL is rewritten before this case continues
                // into the shared GET case; for example, a path ending in feed/pa_all becomes
                // feed/cjson.
                request.setUrl(request.getUrl().replace("pa_all", "cjson"));
                // Fall through

            case TUNING_URL_DETECT:
            case CHANNELS_SCHEDULE_CONTENT:
            case PERSON:
            case PRODUCTS:
            case RELATED_MOVIES:
            case REWIND:
            case PROGRAM_BY_ID:
            case SUBSCRIPTIONS_ALL:
            case TV_SERIES:
            case TV_SEASON:
            case TV_EPISODES:
                request.setMethod(NetworkRequest.HttpMethod.GET);
                break;
        }
    }

    private static void replaceProfileName(NetworkRequest request) {
        // Every {profileName} placeholder becomes the literal default, so all profile-scoped calls
        // use the same profile path.
        request.setUrl(request.getUrl().replace("{profileName}", "default"));
    }

    private static void replaceUserName(NetworkRequest request) {
        // The {userName} placeholder is filled with the profile's token value, not its email,
        // which addToken uses.
        request.setUrl(request.getUrl().replace("{userName}", SessionManager.getInstance().getUserProfile().getToken()));
    }

    /**
     * The order of steps matters. apikey and the source headers go in first, configureRequest then
     * adds the method and per-endpoint parameters, and the final setUrl replaces any URL
     * configureRequest set.
     */
    private static NetworkRequest buildDataRequest(ApiSource apiSource, ApiEndpoint endpoint) {
        NetworkRequest request = new NetworkRequest(endpoint);
        ServerConfig serverConfig = ConfigManager.getInstance().getUrlConfig().getServerConfig(apiSource.getType());
        if (serverConfig.getEnabled()) {
            request.putParameter("apikey", serverConfig.getName());
        }
        // The ApiSource headers are merged into the parameter map, so a header that shares a key
        // with apikey overwrites it.
        if (apiSource.getHeaders() != null) {
            request.getParameters().putAll(apiSource.getHeaders());
        }
        configureRequest(endpoint, request);
        String sourceUrl = serverConfig.resolveUrl(apiSource.getName());
        // MOVIES_ALL repeats the pa_all to cjson rewrite because this setUrl discards the URL that
        // configureRequest already rewrote.
        request.setUrl(endpoint == ApiEndpoint.MOVIES_ALL ? sourceUrl.replace("pa_all", "cjson") : sourceUrl);
        return request;
    }

}
