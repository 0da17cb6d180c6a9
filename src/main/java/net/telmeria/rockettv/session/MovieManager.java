/*
 * Requests movies, person credits, related titles and paged movie lists, and keeps an in-memory
 * map of the items from MOVIES_ALL responses for getCachedMovie. Each load method builds a
 * request, adds a filter or "range" parameter and hands it to sendRequest. parseResponse picks the
 * parser by endpoint, and applyResult touches the map only for MOVIES_ALL. Nothing in the map is
 * persisted.
 */
package net.telmeria.rockettv.session;

import java.util.HashMap;
import java.util.List;

import net.telmeria.http.model.NetworkRequest;
import net.telmeria.rockettv.api.ResponseListener;
import net.telmeria.rockettv.api.parser.ContentParser;
import net.telmeria.rockettv.api.parser.ResponseParser;
import net.telmeria.rockettv.model.ApiEndpoint;
import net.telmeria.rockettv.model.Shelf;
import net.telmeria.rockettv.model2.ApiSource;
import net.telmeria.rockettv.model2.Banner;
import net.telmeria.rockettv.model2.ContentItem;
import net.telmeria.rockettv.media.MediaItem;
import net.telmeria.rockettv.media.SeriesItem;
import net.telmeria.rockettv.util.AppUtils;

public class MovieManager extends BaseRequest {

    private static MovieManager instance;
    /**
     * Created in the constructor after super(), so init does not see it. Keys are item titles.
     */
    private HashMap<String, MediaItem> movieCache;

    public static MovieManager getInstance() {
        if (instance == null) {
            instance = new MovieManager();
        }
        return instance;
    }

    private MovieManager() {
        super();
        movieCache = new HashMap<>();
    }

    /**
     * A null id sends nothing and the listener is never called. Only the text after the last "/"
     * is sent, so ".../media/123" becomes "123", and an id without "/" is kept whole because
     * lastIndexOf gives -1.
     */
    public void loadMovie(String movieId, ResponseListener listener) {
        if (movieId != null) {
            NetworkRequest request = RequestFactory.buildRequest(ApiEndpoint.MOVIES_ALL);
            movieId = movieId.substring(movieId.lastIndexOf("/") + 1);
            request.putParameter("byId", movieId);
            sendRequest(request, listener);
        }
    }

    public void loadPersonCredits(String movieId, ResponseListener listener) {
        NetworkRequest request = RequestFactory.buildRequest(ApiEndpoint.PERSON);
        request.putParameter("byCredits", "byProgramId=" + movieId);
        sendRequest(request, listener);
    }

    /**
     * A SeriesItem selects the TV-series endpoint, and the item's subtitle fills the "{movieGUID}"
     * placeholder.
     */
    public void loadRelatedMovies(MediaItem movie, ResponseListener listener) {
        ApiEndpoint url = movie instanceof SeriesItem ? ApiEndpoint.TV_SERIES_RELATED : ApiEndpoint.RELATED_MOVIES;
        NetworkRequest request = RequestFactory.buildRequest(url);
        request.setUrl(request.getUrl().replace("{movieGUID}", movie.getSubtitle()));
        sendRequest(request, listener);
    }

    public void loadMoviesByPerson(Shelf shelf, ResponseListener listener) {
        NetworkRequest request = RequestFactory.buildRequest(ApiEndpoint.MOVIES_ALL);
        // The same last-segment rule as loadMovie, applied to the shelf title.
        String id = shelf.getTitle().substring(shelf.getTitle().lastIndexOf("/") + 1);
        request.putParameter("byPersonId", id);
        sendRequest(request, listener);
    }

    public void detectTuningUrl(String uriEncoded, ResponseListener listener) {
        //let's detect the actual url to load
        NetworkRequest request = new NetworkRequest(ApiEndpoint.TUNING_URL_DETECT);
        request.setUrl(uriEncoded);
        AppUtils.addRequestParams(request);
        sendRequest(request, listener);
    }

    public void loadMovieList(ApiSource source, ResponseListener listener) {
        NetworkRequest request = RequestFactory.moviesRequest(source);
        // Asks for one more item than the column count. With 4 columns the range is "1-5".
        request.putParameter("range", "1-" + (ConfigManager.getInstance().getColumns() + 1));
        sendRequest(request, listener);
    }

    public void loadPagedMovies(ContentItem contentItem, Banner banner, int pageNo, boolean noCache, ResponseListener listener) {
        NetworkRequest request = RequestFactory.moviesRequest(contentItem.getSource());
        int pageSize = ConfigManager.getInstance().getPageSize();
        // pageNo starts at zero and ranges are one-based and inclusive. With pageSize 20 and
        // pageNo 2, from is 41 and the range is "41-60".
        int from = pageNo * pageSize + 1;
        request.putParameter("range", from + "-" + (from + pageSize - 1));
        if (banner != null) {
            // Banner extras are merged after "range", so an extra with that name would replace it.
            request.getParameters().putAll(banner.getExtras());
        }
        // A pull-to-refresh asks the server again rather than the response cache.
        if (noCache) {
            request.disableCache();
        }
        sendRequest(request, listener);
    }

    protected Object parseResponse(ApiEndpoint endPoint, String payload) throws Throwable{
        switch (endPoint) {
            case MOVIES_ALL:
                return ContentParser.parseMixedEntries(payload);
            case RELATED_MOVIES:
            case TV_SERIES_RELATED:
                return ResponseParser.parseProgramList(payload);
            case PERSON:
                return ResponseParser.parseCarouselItems(payload);
            case TUNING_URL_DETECT:
                return ResponseParser.parseResponse(payload);
            default:
                return null;
        }
    }

    protected void applyResult(ApiEndpoint endPoint, Object parsedData, Object callbackData) {
        switch (endPoint) {
            case MOVIES_ALL:
                for (MediaItem item : (List<MediaItem>) parsedData) {
                    MediaItem cached = movieCache.get(item.getTitle());
                    // An entry is replaced only when none exists or the cached item is not
                    // playable, so a playable item is never overwritten.
                    if (cached == null || !cached.isPlayable()) {
                        movieCache.put(item.getTitle(), item);
                    }
                }
                break;
        }
    }

    @Override
    public void init() {
        //nothing to do here
    }

    /**
     * Looks up by title, the key applyResult stores under.
     */
    public MediaItem getCachedMovie(String id) {
        return movieCache.get(id);
    }
}
