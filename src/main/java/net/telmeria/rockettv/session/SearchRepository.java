/*
 * Runs a free-text search as three separate requests that share one listener, and parses each
 * reply according to its endpoint. For rewind results, future and live slots are removed first,
 * and then any program left with no slots; for general results, items without an image URL are
 * dropped. Nothing is stored, because applyResult and init are empty.
 */
package net.telmeria.rockettv.session;

import android.text.TextUtils;
import android.util.Log;

import java.util.Iterator;
import java.util.List;

import net.telmeria.rockettv.api.ResponseListener;
import net.telmeria.rockettv.api.parser.ContentParser;
import net.telmeria.rockettv.api.parser.ResponseParser;
import net.telmeria.rockettv.media.MediaItem;
import net.telmeria.rockettv.model.ApiEndpoint;
import net.telmeria.rockettv.model.Broadcast;
import net.telmeria.rockettv.model.EpgEntry;
import net.telmeria.rockettv.model.ScheduleSlot;
import net.telmeria.rockettv.util.AppUtils;
import net.telmeria.rockettv.util.ProgramUtils;
import net.telmeria.http.model.NetworkRequest;

public class SearchRepository extends BaseRequest {

    private static SearchRepository instance = null;

    /**
     * Returns the one shared instance and creates it on the first call.
     */
    public static SearchRepository isSessionExpired() {
        if (instance == null) {
            instance = new SearchRepository();
        }
        return instance;
    }

    private SearchRepository() {
    }

    /**
     * All three requests report to the same listener, which has to tell the replies apart by their
     * endpoint.
     */
    public void search(String q, ResponseListener responseListener) {
        searchAll(q, responseListener);
        searchRewind(q, responseListener);
        searchPersons(q, responseListener);
    }

    @Override
    protected Object parseResponse(ApiEndpoint endpoint, String responseText) throws Throwable {
        List result = null;

        switch (endpoint) {
            case SEARCH_REWIND:
                List<EpgEntry> list = ResponseParser.parseSchedule(responseText);
                if (list != null) {
                    ProgramUtils.assignChannelImages(list);
                }
                // live=false keeps only slots whose status is neither FUTURE nor LIVE.
                filterItems(list, false);
                result = list;
                break;

            case SEARCH_PERSON:
                result = ResponseParser.parseCarouselItems(responseText);
                break;

            case SEARCH_ALL:
                List<MediaItem> items = ContentParser.parseMixedEntries(responseText);
                removeEmptyItems(items);
                result = items;
                break;
        }

        return result;
    }

    private void removeEmptyItems(List<MediaItem> items) {
        Iterator<MediaItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            MediaItem item = iterator.next();
            // An item is dropped when it has no images object or when its image URL is null or
            // empty.
            if (item.getImages() == null || TextUtils.isEmpty(item.getImages().getUrl())) {
                iterator.remove();
            }
        }
    }

    @Override
    protected void applyResult(ApiEndpoint endpoint, Object result, Object extra) {

    }

    @Override
    public void init() {

    }

    private void searchAll(String q, ResponseListener listener) {
        NetworkRequest request = RequestFactory.buildRequest(ApiEndpoint.SEARCH_ALL);
        request.putParameter("q", buildQuery(q));
        sendRequest(request, listener);
    }

    private void searchRewind(String q, ResponseListener listener) {
        NetworkRequest request = RequestFactory.buildRequest(ApiEndpoint.SEARCH_REWIND);
        request.putParameter("q", buildQuery(q));
        request.putParameter("form", "pa_all");
        sendRequest(request, listener);
    }

    private void searchPersons(String q, ResponseListener listener) {
        NetworkRequest request = RequestFactory.buildRequest(ApiEndpoint.SEARCH_PERSON);
        request.putParameter("byTitlePrefix", q);
        sendRequest(request, listener);
    }

    private String buildQuery(String q) {
        // Wraps the term in wildcards, so news becomes title:*news*; searchPersons sends the raw
        // term as a prefix instead.
        return String.format("title:*%s*", q);
    }

    /**
     * Elements that are not EpgEntry are left alone; an EpgEntry is removed once its slots are
     * filtered down to none, or if it had none to begin with.
     */
    private void filterItems(List<? extends Object> items, boolean live) {
        Iterator<? extends Object> iterator = items.iterator();
        while (iterator.hasNext()) {
            Object obj = iterator.next();
            if (obj instanceof EpgEntry) {
                EpgEntry program = (EpgEntry) obj;
                filterLiveItems(program, live);
                if (AppUtils.isCollectionEmpty(program.getSegments())) {
                    iterator.remove();
                }
            }
        }

        Log.d("RocketTV_Log", "Test me " + items.size());
    }

    private void filterLiveItems(EpgEntry entry, boolean live) {
        if (!AppUtils.isCollectionEmpty(entry.getSegments())) {
            Iterator<ScheduleSlot> iterSlots = entry.getSegments().iterator();
            while (iterSlots.hasNext()) {
                ScheduleSlot slot = iterSlots.next();
                // FUTURE slots are removed in both modes; with live=true only LIVE slots remain,
                // and with live=false LIVE slots are removed too. For example, slots LIVE, FUTURE
                // and a third status leave only LIVE when live is true and only the third when it
                // is false.
                if (slot.getStatus() == Broadcast.Status.FUTURE) {
                    iterSlots.remove();
                } else if (slot.getStatus() != Broadcast.Status.LIVE && live) {
                    iterSlots.remove();
                } else if (!live && slot.getStatus() == Broadcast.Status.LIVE) {
                    iterSlots.remove();
                }
            }
        }
    }
}
