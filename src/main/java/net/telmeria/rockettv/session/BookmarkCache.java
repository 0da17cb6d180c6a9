/*
 * Keeps a local map of bookmarks keyed by stream URL and keeps it in step with the server. Saving
 * and removing change the map at once and then send a request without a listener. Loading sends a
 * request whose response goes through parseResponse and then applyResult, which replaces the whole
 * map. The lookups only read the map, so they show whatever the last load, save or remove left
 * there.
 */
package net.telmeria.rockettv.session;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import net.telmeria.http.model.BinaryRequest;
import net.telmeria.http.model.NetworkRequest;
import net.telmeria.rockettv.api.ResponseListener;
import net.telmeria.rockettv.api.parser.ResponseParser;
import net.telmeria.rockettv.model.ApiEndpoint;
import net.telmeria.rockettv.model.StreamSource;

/**
 * Manages user bookmarks.
 */
public class BookmarkCache extends BaseRequest {

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static BookmarkCache instance;

    public static BookmarkCache getInstance() {
        if (instance == null) {
            instance = new BookmarkCache();
        }
        return instance;
    }

    private HashMap<String, StreamSource> bookmarks;

    private BookmarkCache() {
        bookmarks = new HashMap<>();
    }

    @Override
    public void init() {}

    //
    // API calls
    //

    public void saveBookmark(StreamSource bookmark) {
        try {
            // The entry is stored before the request is built, so it stays in the map even if
            // building or sending the request throws below.
            bookmarks.put(bookmark.getUrl(), bookmark);
            NetworkRequest request = RequestFactory.buildRequest(ApiEndpoint.BOOKMARKS_ADD);
            ((BinaryRequest) request).setBody(ResponseParser.serializeBookmark(bookmark).getBytes());
            sendRequest(request, null);
        } catch (Exception ex) {
            // A failure to build or serialize the request is only printed, and no listener is
            // told.
            ex.printStackTrace();
        }
    }

    public void removeBookmark(StreamSource bookmark) {
        bookmarks.remove(bookmark.getUrl());
        NetworkRequest request = RequestFactory.buildRequest(ApiEndpoint.BOOKMARKS_DELETE);
        // The server-side id is the stream URL, the same key the local map uses.
        request.putParameter("id", bookmark.getUrl());
        sendRequest(request, null);
    }

    /**
     * The result reaches the map only through applyResult, which replaces every entry.
     */
    public void loadBookmarks(ResponseListener listener) {
        NetworkRequest request = RequestFactory.buildRequest(ApiEndpoint.BOOKMARKS_LOAD);
        sendRequest(request, listener);
    }

    //
    // Data retrieval methods
    //

    public StreamSource findBookmarkByName(String assetId) {
        // Compares getType() with the argument, ignoring case, and returns the first match in
        // HashMap order, which has no fixed sequence.
        for (StreamSource source : bookmarks.values()) {
            if (source.getType().equalsIgnoreCase(assetId)) {
                return source;
            }
        }
        return null;
    }

    public StreamSource getBookmark(String streamUrl) {
        // A null or empty URL returns null without touching the map.
        if (TextUtils.isEmpty(streamUrl)) {
            return null;
        }
        return bookmarks.get(streamUrl);
    }

    public void clear() {
        bookmarks.clear();
    }

    //
    // Response processing
    //

    @Override protected Object parseResponse(ApiEndpoint request, String body) throws Throwable {
        Object result = null;
        // Only BOOKMARKS_LOAD has a body to parse; the add and delete endpoints yield null.
        switch (request) {
            case BOOKMARKS_LOAD:
                result = ResponseParser.parseBookmarks(body);
                break;
        }
        return result;
    }

    @Override protected void applyResult(ApiEndpoint request, Object result, Object extra) {
        switch (request) {
            case BOOKMARKS_LOAD:
                // Clearing first means bookmarks missing from the server response are dropped, not
                // merged.
                bookmarks.clear();
                bookmarks.putAll((Map<String, StreamSource>) result);
                break;
        }
    }
}
