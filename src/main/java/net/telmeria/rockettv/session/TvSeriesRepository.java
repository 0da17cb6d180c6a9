/*
 * Loads TV series, seasons and episodes, and keeps three in-memory maps as a cache: series by
 * title, season lists by series id, and episode lists by season id. The season and episode loaders
 * answer straight from these maps when a non-empty list is present. Otherwise they send a request
 * whose payload is the id. applyResult files season and episode lists under the String it receives
 * as extra. clearCache drops season and episode lists, so the next load goes to the server.
 */
package net.telmeria.rockettv.session;

import android.text.TextUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import net.telmeria.http.model.NetworkRequest;
import net.telmeria.rockettv.api.ResponseListener;
import net.telmeria.rockettv.api.parser.ContentParser;
import net.telmeria.rockettv.media.Badge;
import net.telmeria.rockettv.media.EpisodeItem;
import net.telmeria.rockettv.media.SeriesItem;
import net.telmeria.rockettv.model.ApiEndpoint;
import net.telmeria.rockettv.model2.ApiSource;
import net.telmeria.rockettv.model2.Banner;
import net.telmeria.rockettv.model2.ContentItem;
import net.telmeria.rockettv.util.AppUtils;

public class TvSeriesRepository extends BaseRequest {

    private static TvSeriesRepository instance = null;

    /**
     * Both TV_SERIES cases in applyResult key this map by each series' title.
     */
    private HashMap<String, SeriesItem> seriesById = new HashMap<>();
    private HashMap<String, List<Badge>> seasonsBySeriesId = new HashMap<>();
    private HashMap<String, List<EpisodeItem>> episodesByTvSeasonId = new HashMap<>();

    public static TvSeriesRepository isSessionExpired() {
        if (instance == null) {
            instance = new TvSeriesRepository();
        }
        return instance;
    }

    private TvSeriesRepository() {
    }

    public void loadSeriesById(String id, ResponseListener listener) {
        // On a hit, the listener is called directly with a null third argument and no request is
        // sent; the lookup compares id against title keys, so a hit needs the two to be equal.
        if (seriesById.containsKey(id)) {
            listener.onSuccess(ApiEndpoint.TV_SERIES_BY_ID, seriesById.get(id), null);
        } else {
            NetworkRequest request = RequestFactory.buildRequest(ApiEndpoint.TV_SERIES_BY_ID);
            request.putParameter("byId", id);
            sendRequest(request, listener);
        }
    }

    public void loadSeasons(String seriesId, ResponseListener listener) {
        List<Badge> list = seasonsBySeriesId.get(seriesId);
        // An empty cached list counts as a miss, so a series that has no seasons is requested
        // again each time.
        if (!AppUtils.isCollectionEmpty(list)) {
            // 1. Get from cache
            listener.onSuccess(ApiEndpoint.TV_SEASON, list, null);
        } else {
            // 2. Load from server
            NetworkRequest request = RequestFactory.buildRequest(ApiEndpoint.TV_SEASON);
            request.putParameter("bySeriesId", seriesId);
            // Seasons are requested in tvSeasonNumber order, and parseResponse then reverses that
            // order.
            request.putParameter("sort", "tvSeasonNumber");
            request.setPayload(seriesId);
            sendRequest(request, listener);
        }
    }

    /**
     * Unlike loadEpisodesBySeason, this neither checks the cache nor sets a payload.
     */
    public void loadEpisodesById(String id, ResponseListener listener) {
        NetworkRequest request = RequestFactory.buildRequest(ApiEndpoint.TV_EPISODES);
        request.putParameter("byId", id);
        sendRequest(request, listener);
    }

    public void loadEpisodesBySeason(String seasonId, ResponseListener listener) {
        List<EpisodeItem> list = episodesByTvSeasonId.get(seasonId);
        if (!AppUtils.isCollectionEmpty(list)) {
            // 1. Get from cache
            listener.onSuccess(ApiEndpoint.TV_EPISODES, list, null);
        } else {
            // 2. Load from server
            NetworkRequest request = RequestFactory.buildRequest(ApiEndpoint.TV_EPISODES);
            request.putParameter("byTvSeasonId", seasonId);
            request.putParameter("sort", "tvSeasonEpisodeNumber");
            request.setPayload(seasonId);
            sendRequest(request, listener);
        }
    }

    public void loadTvSeriesAll(ApiSource apiSource, ResponseListener listener) {
        NetworkRequest request = RequestFactory.tvSeriesRequest(apiSource);
        request.putParameter("range", "1" + "-" + ConfigManager.getInstance().getColumns());
        sendRequest(request, listener);
    }

    public void loadRewindPage(ContentItem setting, Banner banner, int page, boolean noCache, ResponseListener responseListener) {
        NetworkRequest request = RequestFactory.tvSeriesRequest(setting.getSource());

        int count = ConfigManager.getInstance().getPageSize();
        // Pages are zero-based and ranges are one-based and inclusive; with a page size of 20,
        // page 0 asks for 1-20 and page 2 for 41-60.
        int start = page * count + 1;
        request.putParameter("range", start + "-" + (start + count - 1));
        if (banner != null) {
            // Banner extras are added after range, so an extras entry named range would replace
            // it.
            request.getParameters().putAll(banner.getExtras());
        }
        if (noCache) {
            request.disableCache();
        }
        sendRequest(request, responseListener);
    }

    /**
     * With no seasonId, every cached episode list of the series' cached seasons is dropped, keyed
     * by each season badge's label; with a seasonId, only that one list goes. The series' season
     * list is removed in both cases.
     */
    public void clearCache(String seriesId, String seasonId) {
        List<Badge> seasons;

        if (TextUtils.isEmpty(seasonId)) {
            seasons = seasonsBySeriesId.get(seriesId);
            if (seasons != null) {
                for (Badge badge : seasons) {
                    episodesByTvSeasonId.remove(badge.getLabel());
                }
            }
        } else {
            episodesByTvSeasonId.remove(seasonId);
        }
        seasonsBySeriesId.remove(seriesId);
    }

    @Override
    protected Object parseResponse(ApiEndpoint endpoint, String responseText) throws Throwable {
        switch (endpoint) {
            case TV_SERIES:
                return ContentParser.parseSeries(responseText);

            case TV_SERIES_BY_ID:
                List<SeriesItem> list = ContentParser.parseSeries(responseText);
                if (!AppUtils.isCollectionEmpty(list)) {
                    return list.get(0);
                }
                // A null or empty list falls through to return null.
                break;

            case TV_SEASON:
                List<Badge> seasonsList = ContentParser.parseSeasons(responseText);
                // The list is reversed in place, so with the requested tvSeasonNumber sort it runs
                // from the highest season number to the lowest.
                Collections.reverse(seasonsList);
                return seasonsList;

            case TV_EPISODES:
                return ContentParser.parseEpisodes(responseText);
        }

        return null;
    }

    @Override
    protected void applyResult(ApiEndpoint endpoint, Object result, Object extra) {
        switch (endpoint) {
            case TV_SERIES:
                // Every series in a reply is cached by title and replaces any earlier entry with
                // the same title.
                List<SeriesItem> tvSeries = (List<SeriesItem>) result;
                for (SeriesItem item : tvSeries) {
                    seriesById.put(item.getTitle(), item);
                }
                break;

            case TV_SERIES_BY_ID:
                SeriesItem series = (SeriesItem) result;
                seriesById.put(series.getTitle(), series);
                break;

            case TV_SEASON:
                String seriesId = (String) extra;
                List<Badge> badges = (List<Badge>) result;
                seasonsBySeriesId.put(seriesId, badges);
                break;

            case TV_EPISODES:
                String seasonId = (String) extra;
                // Episode lists are cached only when extra holds a non-empty season id; other
                // episode results are not stored.
                if (!TextUtils.isEmpty(seasonId)) {
                    List<EpisodeItem> episodes = (List<EpisodeItem>) result;
                    episodesByTvSeasonId.put(seasonId, episodes);
                }
                break;
        }
    }

    @Override
    public void init() {

    }
}
