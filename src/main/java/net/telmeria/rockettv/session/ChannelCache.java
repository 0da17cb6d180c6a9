/*
 * Holds the channel catalogue and the user's channel ID lists, fills them from API responses, and
 * answers schedule and stream-URL queries. Each load method builds a request and passes it to
 * sendRequest. The response comes back through parseResponse, which turns the body into a map, an
 * ID list or listings, and then through applyResult, which stores it. The catalogue has to arrive
 * before the user list, and the user list before favorites and user mini EPG IDs, because each
 * later list is filtered against the earlier one. The catalogue and the user and mini EPG lists
 * are kept in cacheStore under fixed keys and reloaded by init; schedules live in ProgramDatabase
 * and are read back over 12-hour windows.
 */
package net.telmeria.rockettv.session;

import android.text.TextUtils;
import android.util.SparseArray;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import net.telmeria.http.model.ApiError;
import net.telmeria.http.model.BinaryRequest;
import net.telmeria.http.model.NetworkRequest;
import net.telmeria.rockettv.api.ResponseListener;
import net.telmeria.rockettv.epg.ProgramDatabase;
import net.telmeria.rockettv.api.log.Logger;
import net.telmeria.rockettv.api.parser.ResponseParser;
import net.telmeria.rockettv.model.ApiEndpoint;
import net.telmeria.rockettv.model.Broadcast;
import net.telmeria.rockettv.model.Filter;
import net.telmeria.rockettv.model.ProgramDetails;
import net.telmeria.rockettv.util.AppUtils;

/**
 * Manages channels.
 *
 */
public class ChannelCache extends BaseRequest {

    // 12 hours in milliseconds.
    private static final long HOUR_12 = TimeUnit.HOURS.toMillis(12);

    /**
     * Created on the first getInstance call; the constructor only sets time zones, so init must
     * run before the lists are used.
     */
    private static ChannelCache instance;

    public static ChannelCache getInstance() {
        if (instance == null) {
            instance = new ChannelCache();
        }
        return instance;
    }

    // All the channels HashMap containing the KEY and the Details of the program
    private HashMap<String, ProgramDetails> channelsById;
    // IDs of the channels available to the user.
    private ArrayList<String> userChannelIds;
    /**
     * Not persisted: init resets it to empty, and only USER_ALL_CHANNELS responses fill it.
     */
    private ArrayList<String> allChannelIds;
    // List containing Favorites.
    private List<String> favoriteIds = new ArrayList<>();
    /**
     * Mini EPG IDs for a logged-in user; getMiniEpgChannelIds picks this list or the guest one by
     * login state at call time.
     */
    private ArrayList<String> miniEpgUserIds;
    private ArrayList<String> miniEpgGuestIds;

    private List<Filter> categories;

    /**
     * Holds the channel whose removal is in flight; a second removeFavorite before the response
     * overwrites it.
     */
    private String pendingRemoveChannelId;

    private String lastPlayedChannelId;

    private ChannelCache() {
        // The date-time formatter fields are declared further down, but their initializers run
        // before this body, so they already exist here.
        isoDateTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        compactDateTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override public void init() {
        // Each persisted structure is taken from the store, or created empty and put there. After
        // that the field and the store entry are the same object until a response replaces it.
        channelsById = (HashMap<String, ProgramDetails>) cacheStore.get("ALL_CHANNELS_KEY");
        if (channelsById == null) {
            channelsById = new HashMap<>();
            cacheStore.put("ALL_CHANNELS_KEY", channelsById);
        }
        userChannelIds = (ArrayList<String>) cacheStore.get("USER_CHANNELS_KEY");
        if (userChannelIds == null) {
            userChannelIds = new ArrayList<>();
            cacheStore.put("USER_CHANNELS_KEY", userChannelIds);
        }
        miniEpgUserIds = (ArrayList<String>) cacheStore.get("USER_MINI_EPG_CHANNELS_KEY");
        if (miniEpgUserIds == null) {
            miniEpgUserIds = new ArrayList<>();
            cacheStore.put("USER_MINI_EPG_CHANNELS_KEY", miniEpgUserIds);
        }
        miniEpgGuestIds = (ArrayList<String>) cacheStore.get("GUEST_MINI_EPG_CHANNELS_KEY");
        if (miniEpgGuestIds == null) {
            miniEpgGuestIds = new ArrayList<>();
            cacheStore.put("GUEST_MINI_EPG_CHANNELS_KEY", miniEpgGuestIds);
        }

        // Not reset when missing; getLastPlayedChannelId fills it lazily from the ID lists.
        lastPlayedChannelId = cacheStore.getString("LAST_PLAYED_CHANNEL_KEY");

        // Always starts empty; it is refilled only by a logged-in USER_CHANNELS response, which
        // triggers refreshUserAllChannels.
        allChannelIds = new ArrayList<>();
    }

    //
    // Network requests
    //

    // Retrieve ENTIRE list of channels in catalogue.
    public void loadChannels(ResponseListener listener) {
        NetworkRequest request = RequestFactory.buildRequest(ApiEndpoint.CHANNELS);
        sendRequest(request, listener);
    }

    // Retrieve only the list of channels the user can watch
    public void loadUserChannels(ResponseListener listener) {
        // Logged-in users get their list from the server. Guests get it built locally from the
        // catalogue, so loadChannels should have filled channelsById first.
        if (SessionManager.getInstance().isLoggedIn()) {
            NetworkRequest request = RequestFactory.buildRequest(ApiEndpoint.USER_CHANNELS);
            sendRequest(request, listener);

        } else {
            // NOTE: In guest mode, we'll pick ALL the channels for which the user can play back.
            listener.onFailure(ApiEndpoint.USER_CHANNELS);
            // The guest list goes through the same applyResult path as a server list, so it is
            // de-duplicated, categories are rebuilt, and the last-played channel is checked
            // against it.
            List<String> result = collectAvailableChannelIds();
            applyResult(ApiEndpoint.USER_CHANNELS, result, null);
            listener.onSuccess(ApiEndpoint.USER_CHANNELS, result, null);
        }
    }

    public void refreshUserAllChannels() {
        // Only logged-in users fetch this; guests keep allChannelIds empty.
        if (SessionManager.getInstance().isLoggedIn()) {
            NetworkRequest request = RequestFactory.buildRequest(ApiEndpoint.USER_ALL_CHANNELS);
            sendRequest(request, null);
        }
    }

    private List<String> collectAvailableChannelIds() {
        List<String> result = new ArrayList<>();
        // A channel qualifies when it has at least one enabled audio track. The break adds each
        // channel once, however many tracks are enabled.
        for (ProgramDetails details : channelsById.values()) {

            // Skip Android channels
            if(!AppUtils.isCollectionEmpty(details.getLanguages())){
                // A channel whose languages list contains the literal "Android" is skipped even if
                // it has enabled tracks.
                if(details.getLanguages().contains("Android"))
                    continue;
            }

            for (ProgramDetails.AudioTrack track : details.getAudioTracks()) {
                if (track.isEnabled()) {
                    result.add(details.getId());
                    break;
                }
            }
        }
        return result;
    }

    // Mini EPG channels: the user's list when logged in, the catalog list otherwise.
    public void loadMiniEpgChannels(ResponseListener listener) {
        // The two endpoints feed different lists: the user response is filtered against
        // userChannelIds, the catalogue response against channelsById.
        if (SessionManager.getInstance().isLoggedIn()) {
            NetworkRequest request = RequestFactory.buildRequest(ApiEndpoint.USER_MINI_EPG_CHANNELS);
            sendRequest(request, listener);
        } else {
            NetworkRequest request = RequestFactory.buildRequest(ApiEndpoint.CATALOG_MINI_EPG_CHANNELS);
            sendRequest(request, listener);
        }
    }

    public void addFavorite(String channelId, ResponseListener listener) {
        try {
            NetworkRequest request = RequestFactory.buildRequest(ApiEndpoint.FAV_ADD_CHANNELS);
            ((BinaryRequest) request).setBody(ResponseParser.buildIdsRequest(new String[] {
                    channelId
            }).getBytes());
            sendRequest(request, listener);
        } catch (Exception ex) {
            ex.printStackTrace();
            // A failure to serialize the body is reported to the listener as a parse error, and no
            // request is sent.
            notifyParseError(ex, ApiEndpoint.FAV_ADD_CHANNELS, listener);
        }
    }

    public void removeFavorite(String channelId, ResponseListener listener) {
        NetworkRequest request = RequestFactory.buildRequest(ApiEndpoint.FAV_REMOVE_CHANNELS);
        request.putParameter("id", channelId);
        // The response body is not used for removal, so applyResult takes the ID from this field;
        // restoreState clears it on error.
        pendingRemoveChannelId = channelId;
        sendRequest(request, listener);
    }

    public void loadFavorites(ResponseListener listener) {
        if (SessionManager.getInstance().isLoggedIn()) {
            NetworkRequest request = RequestFactory.buildRequest(ApiEndpoint.FAV_CHANNELS);
            sendRequest(request, listener);

        } else {
            // HACK: Just notify with an empty list (just no favorites).
            listener.onFailure(ApiEndpoint.FAV_CHANNELS);
            List<String> result = new ArrayList<>();
            applyResult(ApiEndpoint.FAV_CHANNELS, result, null);
            listener.onSuccess(ApiEndpoint.FAV_CHANNELS, result, null);
        }
    }


    /**
     * The two date-time formatters are set to UTC in the constructor, matching the "+00:00"
     * appended below; dateFormat uses the device default time zone.
     */
    private SimpleDateFormat isoDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
    private SimpleDateFormat compactDateTimeFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.ENGLISH);
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

    public void loadSchedule(Calendar calendar, ResponseListener listener) {
        // userChannelIds is null only before init, and then nothing is sent and the listener is
        // not called.
        if (userChannelIds != null) {
            // dateFormat uses the device time zone, so the date is the calendar day on the device,
            // not in UTC.
            String date = dateFormat.format(calendar.getTime());
            Logger.logInfo("RocketTV_Log", "Loading channels schedule [" + date + "]");
            NetworkRequest request = RequestFactory.buildRequest(ApiEndpoint.CHANNELS_SCHEDULE_CONTENT);
            // The URL template carries {date} and {gmtOffset} placeholders; the offset is whole
            // hours from getTimezoneOffsetHours.
            String url = request.getUrl().replace("{date}", date).replace("{gmtOffset}", String.valueOf(getTimezoneOffsetHours()));
            request.setUrl(url);
            // applyResult casts the extra of this endpoint to Calendar and saves the parsed
            // programs under it, so the requested day is attached here.
            request.setPayload(calendar);
            sendRequest(request, listener);
        }
    }

    // Checks if the DB has programs for the current time.
    public boolean hasCurrentPrograms() {
        long now = System.currentTimeMillis();
        // Checks against the mini EPG list of the current login state, not the user's full channel
        // list.
        return ProgramDatabase.getInstance().hasPrograms(now, getMiniEpgChannelIds());
    }

    // Programs within 12 hours of now for the first three mini EPG channels.
    public SparseArray<List<Broadcast>> getCurrentPrograms() {
        long halfDay = HOUR_12;
        long now = System.currentTimeMillis();
        // Queries the whole 24-hour window once for all mini EPG channels, then keeps at most the
        // first three below.
        HashMap<String, List<Broadcast>> allPrograms = ProgramDatabase.getInstance().queryPrograms(now - halfDay, now + halfDay, getMiniEpgChannelIds());

        SparseArray<List<Broadcast>> programsById = new SparseArray<>();
        // Stops at three channels or at the end of the list, whichever comes first; with two mini
        // EPG channels only two entries are added.
        for (int i = 0; i < getMiniEpgChannelIds().size() && i < 3; i++) {
            String channelId = getMiniEpgChannelIds().get(i);
            List<Broadcast> broadcasts = allPrograms.get(channelId);
            // Entries are keyed by the channel's getYear() value, not its position, and a channel
            // with no programs maps to null.
            programsById.put(getChannelById(channelId).getYear(), broadcasts);
        }
        return programsById;
    }

    // Programs within 12 hours of now for the user's channels.
    public HashMap<String, List<Broadcast>> getScheduleMap() {
        // Null only before init; an empty list still goes to the database query.
        if (userChannelIds == null) {
            return null;
        }
        long halfDay = HOUR_12;
        long now = System.currentTimeMillis();
        return ProgramDatabase.getInstance().queryPrograms(now - halfDay, now + halfDay, userChannelIds);
    }

    // Filter the list of programs to only show ones 12 hours behind or ahead.
    // Basically get content around the current content.
    public HashMap<String, List<Broadcast>> getProgramsAround(Broadcast broadcast) {
        long halfDay = HOUR_12;
        long startTime = broadcast.getMediaStartTime();
        // The single channel ID is taken from the broadcast's getTitle(), and the window is
        // centred on its start time, not on now.
        List<String> channelIds = new ArrayList<>(1);
        channelIds.add(broadcast.getTitle());
        return ProgramDatabase.getInstance().queryPrograms(startTime - halfDay, startTime + halfDay, channelIds);
    }

    public HashMap<String, List<Broadcast>> getProgramsByDate(Calendar calendar) {
        if (userChannelIds == null) {
            return null;
        }
        return ProgramDatabase.getInstance().getProgramsForDay(calendar, userChannelIds);
    }

    public Broadcast getCurrentProgram(String channelId) {
        return ProgramDatabase.getInstance().getProgramById(channelId);
    }

    public Broadcast getProgramAt(String channelId, long startTime) {
        return ProgramDatabase.getInstance().getProgramAt(channelId, startTime);
    }

    public void detectTuning(String channelId, ResponseListener listener) {
        // Only channels in the catalogue are handled; for an unknown ID nothing is sent and the
        // listener is never called.
        ProgramDetails details = getChannelById(channelId);
        if (details != null) {
            String url = details.getDirector();
            // Built directly rather than through RequestFactory, because the URL comes from the
            // channel data (getDirector()) instead of a fixed endpoint.
            NetworkRequest request = new NetworkRequest(ApiEndpoint.TUNING_URL_DETECT);
            request.setUrl(url);
            AppUtils.addRequestParams(request);
            sendRequest(request, listener);
        }
    }

    public void detectCatchupUrl(String channelId, Broadcast broadcast, ResponseListener listener) {
        ProgramDetails details = getChannelById(channelId);
        if (details != null) {
            // The catchup URL comes from getCast(). The same broadcast window is sent in several
            // formats so the server can read whichever one it expects.
            String url = details.getCast();
            NetworkRequest request = new NetworkRequest(ApiEndpoint.TUNING_URL_DETECT);
            request.setUrl(url);
            // The formatter is set to UTC in the constructor, so the "+00:00" suffix matches the
            // formatted time.
            request.putParameter("startTimeStr", isoDateTimeFormat.format(broadcast.getMediaStartTime()) + "+00:00");
            request.putParameter("endTimeStr", isoDateTimeFormat.format(broadcast.getMediaEndTime()) + "+00:00");
            request.putParameter("startTimeBP", compactDateTimeFormat.format(broadcast.getMediaStartTime()));
            request.putParameter("endTimeBP", compactDateTimeFormat.format(broadcast.getMediaEndTime()));
            // Epoch seconds: a start of 1,500 ms gives "1".
            request.putParameter("startTimeEp", String.valueOf(broadcast.getMediaStartTime()/1000));
            request.putParameter("endTimeEp", String.valueOf(broadcast.getMediaEndTime()/1000));
            // Milliseconds times 10,000, which counts 100-nanosecond units: a start of 1,500 ms
            // gives "15000000".
            request.putParameter("start_time", String.valueOf(broadcast.getMediaStartTime()*10000));
            request.putParameter("end_time", String.valueOf(broadcast.getMediaEndTime()*10000));
            AppUtils.addRequestParams(request);
            sendRequest(request, listener);
        }
    }

    public void detectStartUrl(String channelId, Broadcast startBroadcast, ResponseListener listener) {
        ProgramDetails details = getChannelById(channelId);
        if (details != null) {
            // The start-over URL comes from getCountry(); it sends only the start-time parameters
            // in the same four formats as detectCatchupUrl.
            String url = details.getCountry();
            NetworkRequest request = new NetworkRequest(ApiEndpoint.TUNING_URL_DETECT);
            request.setUrl(url);
            request.putParameter("startTimeStr", isoDateTimeFormat.format(startBroadcast.getMediaStartTime()) + "+00:00");
            request.putParameter("startTimeBP", compactDateTimeFormat.format(startBroadcast.getMediaStartTime()));
            request.putParameter("startTimeEp", String.valueOf(startBroadcast.getMediaStartTime()/1000));
            request.putParameter("start_time", String.valueOf(startBroadcast.getMediaStartTime()*10000));
            AppUtils.addRequestParams(request);
            sendRequest(request, listener);
        }
    }

    //
    // Data retrieval methods
    //

    public ProgramDetails getChannelById(String channelId) {
        // A null or empty ID, or one missing from the catalogue, returns null.
        if (TextUtils.isEmpty(channelId) || !channelsById.containsKey(channelId)) {
            return null;
        }
        return channelsById.get(channelId);
    }

    public ProgramDetails getChannelByName(String channelName) {
        // Search through ALL channels (ignoring subscription).
        for (ProgramDetails details : channelsById.values()) {
            // Matches getGenre() exactly through TextUtils.equals, so a null name matches a
            // channel with a null genre; the first hit in HashMap order wins.
            if (TextUtils.equals(details.getGenre(), channelName)) {
                return details;
            }
        }
        return null;
    }

    public List<ProgramDetails> getUserChannels() {
        // Null only before init.
        if (userChannelIds == null) {
            return null;
        }
        List<ProgramDetails> result = new ArrayList<>();
        // The IDs were filtered against the catalogue when stored, but a later CHANNELS response
        // replaces channelsById, so a lookup here can miss.
        for (String channelId : userChannelIds) {
            result.add(channelsById.get(channelId));
        }
        // Sorted by ProgramDetails.YearComparator, not in the order the server sent.
        Collections.sort(result, new ProgramDetails.YearComparator());
        return result;
    }

    public List<String> getUserChannelIds() {
        // Returns the live field, so changes made by callers and by later responses are shared.
        return userChannelIds;
    }
    public ArrayList<String> getAllChannelIds() {
        return allChannelIds;
    }

    public List<String> getFavoriteIds() {
        return favoriteIds;
    }

    public List<String> getMiniEpgChannelIds() {
        if (SessionManager.getInstance().isLoggedIn()) {
            return miniEpgUserIds;

        } else {
            return miniEpgGuestIds;
        }
    }

    // Filter categories
    public List<Filter> getCategories() {
        // Built once on first use and afterwards only on USER_CHANNELS. clearLists empties the
        // list without nulling it, so after that it stays empty until the next USER_CHANNELS
        // response.
        if (categories == null) {
            buildCategories();
        }
        return categories;
    }

    // Falls back to the first favorite, mini EPG or user channel, else any known channel.
    public String getLastPlayedChannelId() {
        // A stored ID is returned as is; when none is stored, the fallback choice is saved through
        // setLastPlayedChannelId.
        if (TextUtils.isEmpty(lastPlayedChannelId)) {
            String channelId;
            if (!favoriteIds.isEmpty()) {
                channelId = favoriteIds.get(0);
            } else if (!getMiniEpgChannelIds().isEmpty()) {
                channelId = getMiniEpgChannelIds().get(0);
            } else if (!userChannelIds.isEmpty()) {
                channelId = userChannelIds.get(0);
            } else {
                // When favorites, mini EPG and user lists are all empty, channelsById must hold at
                // least one channel; the pick follows HashMap order.
                channelId = channelsById.values().iterator().next().getId();
            }
            setLastPlayedChannelId(channelId);
        }
        return lastPlayedChannelId;
    }

    public void setLastPlayedChannelId(String lastPlayedChannelId) {
        this.lastPlayedChannelId = lastPlayedChannelId;
        // A null ID removes the stored key, so the next getLastPlayedChannelId falls back again.
        if (lastPlayedChannelId == null) {
            cacheStore.removeString("LAST_PLAYED_CHANNEL_KEY");
        } else {
            cacheStore.putString("LAST_PLAYED_CHANNEL_KEY", lastPlayedChannelId);
        }
    }

    // Clear various lists
    public void clearLists() {
        if (userChannelIds != null) {
            userChannelIds.clear();
            // Only the user list is put back into the store here. The mini EPG lists are cleared
            // in place, and allChannelIds is not touched.
            cacheStore.put("USER_CHANNELS_KEY", userChannelIds);
        }
        if (favoriteIds != null) {
            favoriteIds.clear();
        }
        if (miniEpgUserIds != null) {
            miniEpgUserIds.clear();
        }
        if (miniEpgGuestIds != null) {
            miniEpgGuestIds.clear();
        }
        if (categories != null) {
            categories.clear();
        }
    }

    // Build the various categories (e.g. "favorites")
    private void buildCategories() {
        // Rebuilds in place when the list exists, so a list handed out earlier by getCategories
        // sees the new filters.
        if (categories == null) {
            categories = new ArrayList<>();
        } else {
            categories.clear();
        }
        // The first two filters are fixed: index 0 holds the user's channels and index 1 the
        // favorites.
        Filter category = new Filter();
        category.setIndex(0);
        category.setTotal(0);
        category.setLabel("all_channels");
        category.setChoices(userChannelIds);
        categories.add(category);

        category = new Filter();
        category.setIndex(1);
        category.setTotal(1);
        category.setLabel("favorites");
        category.setChoices(favoriteIds);
        categories.add(category);

        // Tag filters are numbered from 2 in the order tags are first met. For example, if channel
        // A has tags "Kids TV" and "News" and channel B has "News", the result is Kids_TV (index
        // 2, [A]) and News (index 3, [A, B]).
        int index = 2;
        for (String id : userChannelIds) {
            ProgramDetails channel = channelsById.get(id);
            for (String labelUnformatted : channel.getTags()) {
                // Spaces become underscores, so "Kids TV" and "Kids_TV" end up in the same filter.
                String label = labelUnformatted.replace(" ", "_");
                boolean found = false;
                for (Filter c : categories) {
                    // A tag equal to "all_channels" or "favorites" adds the channel to that fixed
                    // filter's choices instead of creating a new filter.
                    if (c.getLabel().equals(label)) {
                        c.getChoices().add(channel.getId());
                        found = true;
                    }
                }
                if (!found) {
                    category = new Filter();
                    category.setIndex(index);
                    category.setTotal(index);
                    category.setLabel(label);
                    category.getChoices().add(channel.getId());
                    categories.add(category);
                    index++;
                }
            }
        }
    }

    //
    // Response processing
    //

    @Override protected Object parseResponse(ApiEndpoint request, String body) throws Throwable {
        Object result = null;
        switch (request) {
            case CHANNELS:
                // Parses the full channel catalogue.
                result = ResponseParser.parseChannelMap(body);
                break;
            case USER_CHANNELS:
            case USER_ALL_CHANNELS:
            case FAV_CHANNELS:
            case FAV_ADD_CHANNELS:
            case USER_MINI_EPG_CHANNELS:
            case CATALOG_MINI_EPG_CHANNELS:
                // Parses lists of channel IDs.
                result = ResponseParser.parseIdList(body);
                break;
            case CHANNELS_SCHEDULE_CONTENT:
                // Parses the schedule for a date.
                result = ResponseParser.parseListings(body);
                break;
            case TUNING_URL_DETECT:
                result = ResponseParser.parseResponse(body);
                break;
            default:
                break;
        }
        return result;
    }

    @Override protected void applyResult(ApiEndpoint request, Object result, Object extra) {
        switch (request) {
            case CHANNELS:
                // Full list of all accessible EPG channels.
                channelsById = (HashMap<String, ProgramDetails>) result;
                cacheStore.put("ALL_CHANNELS_KEY", channelsById);
                break;
            case USER_CHANNELS:
                // List of EPG channels user can access, limited to the known catalogue.
                userChannelIds.clear();
                // IDs not in the catalogue and repeated IDs are dropped, so this response should
                // come after CHANNELS.
                userChannelIds.addAll(filterKnownIds((List<String>) result));
                cacheStore.put("USER_CHANNELS_KEY", userChannelIds);
                // Forgets a last-played channel the user can no longer access.
                if (lastPlayedChannelId != null && !userChannelIds.contains(lastPlayedChannelId)) {
                    setLastPlayedChannelId(null);
                }

                buildCategories();
                // Chains the USER_ALL_CHANNELS request after every user-list update; it sends
                // nothing when logged out.
                refreshUserAllChannels();
                break;
            case USER_ALL_CHANNELS:
                allChannelIds.clear();
                allChannelIds.addAll(filterKnownIds((List<String>) result));
                break;
            case FAV_CHANNELS:
                favoriteIds.clear();
                // Favorites and user mini EPG IDs are kept only if they are in userChannelIds, so
                // they depend on USER_CHANNELS having been applied first.
                favoriteIds.addAll(filterUserIds((List<String>) result));
                break;
            case FAV_ADD_CHANNELS:
                // Appended as parsed, with no catalogue or duplicate check.
                favoriteIds.addAll((List<String>) result);
                break;
            case USER_MINI_EPG_CHANNELS:
                miniEpgUserIds.clear();
                miniEpgUserIds.addAll(filterUserIds((List<String>) result));
                cacheStore.put("USER_MINI_EPG_CHANNELS_KEY", miniEpgUserIds);
                break;
            case CATALOG_MINI_EPG_CHANNELS:
                miniEpgGuestIds.clear();
                miniEpgGuestIds.addAll(filterKnownIds((List<String>) result));
                cacheStore.put("GUEST_MINI_EPG_CHANNELS_KEY", miniEpgGuestIds);
                break;
            case CHANNELS_SCHEDULE_CONTENT:
                // Save the schedule of the requested date in the database.
                Calendar calendar = (Calendar) extra;
                ProgramDatabase.getInstance().savePrograms((List<Broadcast>) result, calendar);
                break;
            case FAV_REMOVE_CHANNELS:
                // Removes the first occurrence only; an ID appended twice by FAV_ADD_CHANNELS
                // would leave one copy.
                favoriteIds.remove(pendingRemoveChannelId);
                pendingRemoveChannelId = null;
                break;
        }
    }

    @Override protected void restoreState(ApiEndpoint request, ApiError error) {
        switch (request) {
            case FAV_REMOVE_CHANNELS:
                // On failure the favorite stays in the list and the pending ID is cleared.
                pendingRemoveChannelId = null;
                break;
        }
    }

    //
    // Internal methods
    //

    // Remove any IDs that we don't know about in the catalog.
    private ArrayList<String> filterKnownIds(List<String> programIds) {
        ArrayList<String> result = new ArrayList<>();
        for (String id : programIds) {
            // Keeps the first occurrence of each ID in response order: [c1, x, c1, c2] with x
            // unknown gives [c1, c2].
            if (channelsById.containsKey(id) && !result.contains(id)) {
                result.add(id);
            }
        }
        return result;
    }

    // Similar to above, remove all IDs that are not among the user's channels.
    private ArrayList<String> filterUserIds(List<String> programIds) {
        ArrayList<String> result = new ArrayList<>();
        for (String id : programIds) {
            // Same order and duplicate rule as filterKnownIds, but checked against userChannelIds;
            // the list lookup scans, so the cost grows with both list lengths.
            if (userChannelIds.contains(id) && !result.contains(id)) {
                result.add(id);
            }
        }
        return result;
    }

    // Return time difference between UTC and the devices timezone (in hours).
    private int getTimezoneOffsetHours() {
        // The result fills the {gmtOffset} placeholder in loadSchedule.
        TimeZone timezone = TimeZone.getDefault();
        int offset = timezone.getOffset(System.currentTimeMillis());
        // Uses the current offset, daylight saving included; the conversion truncates.
        // For example, +5:30 (19,800,000 ms) gives 5.
        return (int) TimeUnit.HOURS.convert(offset, TimeUnit.MILLISECONDS);
    }
}
