/*
 * Tracks the user's watch list in two forms: a list of item ids used for membership checks and a
 * list of detailed items cached under CACHED_WATCHLIST_KEY. Add, remove and refresh requests
 * change only the ids, while a full load replaces the detailed list and rebuilds the ids from it.
 * The dirty flag records that the ids have moved away from the detailed list since the last full
 * load. init creates the id list, so it must run before any other method.
 */
package net.telmeria.rockettv.session;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.telmeria.http.model.BinaryRequest;
import net.telmeria.http.model.NetworkRequest;
import net.telmeria.rockettv.api.ResponseListener;
import net.telmeria.rockettv.api.parser.ResponseParser;
import net.telmeria.rockettv.model.ApiEndpoint;
import net.telmeria.rockettv.model.ContentItem;

/**
 * Save a reference VOD/live channels in the currently logged in user account.
 */
public class WatchlistManager extends BaseRequest {

    private static WatchlistManager instance = null;

    /**
     * The Ids of all the items saved in the user's watch list
     */
    private List<String> watchlistIds;
    /**
     * Detailed {@link ContentItem} for all watch list items
     */
    private ArrayList<ContentItem> watchlist;
    /**
     * Set by add, remove and clearWatchlist, and cleared only by a WATCHLIST_LOAD_ALL result;
     * refreshing the ids leaves it as it was.
     */
    private boolean dirty;

    public static WatchlistManager getInstance() {
        if (instance == null) {
            instance = new WatchlistManager();
        }

        return instance;
    }

    private WatchlistManager() {
    }

    public void loadWatchlist(ResponseListener listener) {
        NetworkRequest request = RequestFactory.buildRequest(ApiEndpoint.WATCHLIST_LOAD_ALL);
        request.putParameter("detailed", "true");
        sendRequest(request, listener);
    }

    public boolean isDirty() {
        return dirty;
    }

    public ArrayList<ContentItem> getWatchlist() {
        return watchlist;
    }

    public void refreshWatchlistIds(ResponseListener listener) {
        NetworkRequest request = RequestFactory.buildRequest(ApiEndpoint.WATCHLIST_REFRESH_IDS);
        // detailed=false returns ids only, so the detailed list and dirty stay untouched.
        request.putParameter("detailed", "false");
        sendRequest(request, listener);
    }

    public void addToWatchlist(ContentItem.DeliveryType deliveryType, String urlId, ResponseListener listener) {
        ApiEndpoint api = null;
        try {
            // A null deliveryType throws here and, like a failed cast or serialization, ends in
            // notifyParseError with api still null.
            switch (deliveryType) {
                case VOD:
                    api = ApiEndpoint.WATCHLIST_ADD_VOD;
                    break;

                case LINEAR:
                    api = ApiEndpoint.WATCHLIST_ADD_LINEAR;
                    break;
            }

            NetworkRequest request = RequestFactory.buildRequest(api);
            ((BinaryRequest) request).setBody(ResponseParser.buildIdRequest(urlId).getBytes());
            sendRequest(request, listener);
        } catch (Exception e1) {
            e1.printStackTrace();
            notifyParseError(e1, api, listener);
        }
    }

    public void removeFromWatchlist(ContentItem.DeliveryType deliveryType, String urlId, ResponseListener listener) {
        NetworkRequest request = null;

        // There is no try block, so a null deliveryType throws to the caller; when no request is
        // built, nothing is sent and the listener is never called.
        switch (deliveryType) {
            case VOD:
                request = RequestFactory.buildRequest(ApiEndpoint.WATCHLIST_REMOVE_VOD);
                break;

            case LINEAR:
                request = RequestFactory.buildRequest(ApiEndpoint.WATCHLIST_REMOVE_LINEAR);
                break;
        }

        if (request != null) {
            request.putParameter("id", urlId);
            // The id is also the payload, which applyResult's remove branch reads back as tag to
            // drop from watchlistIds.
            request.setPayload((Object) urlId);
            sendRequest(request, listener);
        }
    }

    public boolean isInWatchlist(String id) {
        // Null or empty ids never match; otherwise this is a linear search of the id list.
        return TextUtils.isEmpty(id) ? false : watchlistIds.contains(id);
    }

    public void clearWatchlist() {
        // Both lists are emptied and the empty detailed list is persisted; dirty stays true until
        // the next full load.
        watchlistIds.clear();
        dirty = true;
        watchlist.clear();
        cacheStore.put("CACHED_WATCHLIST_KEY", watchlist);
    }

    @Override
    protected Object parseResponse(ApiEndpoint api, String responseData) throws Throwable {
        Object result = null;

        switch (api) {
            case WATCHLIST_ADD_VOD:
            case WATCHLIST_ADD_LINEAR:
            case WATCHLIST_REFRESH_IDS:
                result = ResponseParser.parseIdList(responseData);
                break;

            case WATCHLIST_LOAD_ALL:
                result = ResponseParser.parseWatchlist(responseData);
                break;
        }

        return result;
    }

    @Override
    protected void applyResult(ApiEndpoint api, Object result, Object tag) {
        switch (api) {
            case WATCHLIST_ADD_VOD:
            case WATCHLIST_ADD_LINEAR:
                // The ids in the reply are appended as they are, so an id already present ends up
                // in the list twice.
                watchlistIds.addAll((Collection<? extends String>) result);
                dirty = true;
                break;

            case WATCHLIST_REMOVE_VOD:
            case WATCHLIST_REMOVE_LINEAR:
                String id = (String) tag;
                // remove drops only the first matching entry.
                watchlistIds.remove(id);
                dirty = true;
                break;

            case WATCHLIST_LOAD_ALL:
                // The parsed list replaces the cached one and the ids are rebuilt from it, so the
                // two match again.
                watchlist = (ArrayList<ContentItem>) result;
                cacheStore.put("CACHED_WATCHLIST_KEY", watchlist);

                watchlistIds.clear();
                watchlistIds.addAll(extractIds(watchlist));
                dirty = false;
                break;

            case WATCHLIST_REFRESH_IDS:
                watchlistIds.clear();
                watchlistIds.addAll((Collection<? extends String>) result);
                break;
        }
    }

    @Override
    public void init() {
        watchlistIds = new ArrayList<String>();

        watchlist = (ArrayList<ContentItem>) cacheStore.get("CACHED_WATCHLIST_KEY");
        if (watchlist == null) {
            watchlist = new ArrayList<ContentItem>();
            cacheStore.put("CACHED_WATCHLIST_KEY", watchlist);
        } else {
            // Ids are rebuilt from the cached detailed list, so membership checks work before any
            // network call.
            watchlistIds.addAll(extractIds(watchlist));
        }
    }

    /**
     * Each item's URL serves as its id, so ids passed to add, remove and isInWatchlist must match
     * getUrl values; a null list gives an empty result.
     */
    private List<String> extractIds(List<ContentItem> items) {
        List<String> ids = new ArrayList<String>();
        if (items != null) {
            for (ContentItem item : items) {
                ids.add(item.getUrl());
            }
        }
        return ids;
    }
}
