/*
 * Requests rewind schedules and single programs and turns the replies into EpgEntry data with
 * channel images assigned. The class keeps no state of its own: applyResult and init are empty, so
 * no results are cached here between calls.
 */
package net.telmeria.rockettv.session;

import java.util.List;

import net.telmeria.http.model.NetworkRequest;
import net.telmeria.rockettv.api.ResponseListener;
import net.telmeria.rockettv.api.parser.ResponseParser;
import net.telmeria.rockettv.model.ApiEndpoint;
import net.telmeria.rockettv.model.EpgEntry;
import net.telmeria.rockettv.model2.ApiSource;
import net.telmeria.rockettv.model2.ContentItem;
import net.telmeria.rockettv.util.ProgramUtils;

public class RewindRepository extends BaseRequest {

    private static RewindRepository instance = null;

    /**
     * Returns the one shared instance and creates it on the first call.
     */
    public static RewindRepository isSessionExpired() {
        if (instance == null) {
            instance = new RewindRepository();
        }
        return instance;
    }

    private RewindRepository() {
    }

    public void loadRewindRange(ApiSource apiSource, ResponseListener listener) {
        NetworkRequest request = RequestFactory.rewindRequest(apiSource);
        // Asks for items 1 up to the configured column count; for example, 6 columns gives range
        // 1-6.
        request.putParameter("range", "1" + "-" + ConfigManager.getInstance().getColumns());
        sendRequest(request, listener);
    }

    /**
     * Unlike loadRewindRange, this sets no range; noCache turns caching off for this one request
     * only.
     */
    public void loadRewindFiltered(ContentItem item, boolean noCache, ResponseListener responseListener) {
        NetworkRequest request = RequestFactory.rewindRequest(item.getSource());
        if (noCache) {
            request.disableCache();
        }
        sendRequest(request, responseListener);
    }

    public void loadProgramById(String rid, net.telmeria.rockettv.api.ResponseListener listener) {
        // Uses the generic PROGRAM_BY_ID request and adds form=pa_all, the isRewindBuffer flag and
        // the program id as byId.
        NetworkRequest request = RequestFactory.buildRequest(ApiEndpoint.PROGRAM_BY_ID);
        request.putParameter("form", "pa_all");
        request.putParameter("isRewindBuffer", "true");
        request.putParameter("byId", rid);
        sendRequest(request, listener);
    }

    @Override
    protected Object parseResponse(ApiEndpoint endpoint, String responseText) throws Throwable {
        switch (endpoint) {
            case REWIND:
                List<EpgEntry> list = ResponseParser.parseSchedule(responseText);
                // A null parse result is returned as is, with no image assignment.
                if (list != null) {
                    ProgramUtils.assignChannelImages(list);
                }
                return list;

            case PROGRAM_BY_ID:
                List<EpgEntry> entries = ResponseParser.parseSchedule(responseText);
                // Only the first entry is returned, as a single EpgEntry; a null or empty list
                // yields null rather than a list.
                if (entries != null && !entries.isEmpty()) {
                    ProgramUtils.assignChannelImages(entries);
                    return entries.get(0);
                }
                return null;
        }

        return null;
    }

    @Override
    protected void applyResult(ApiEndpoint endpoint, Object result, Object extra) {

    }

    @Override
    public void init() {

    }

}
