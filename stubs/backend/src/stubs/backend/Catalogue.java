/*
 * Stand-in for the operator's backend (see BackendServer): its catalogue. It reads the data files in
 * stubs/backend/data (channels with their shows, movies, series, persons, promotions, subscriptions)
 * and builds each reply in the JSON shape that the app's parsers read. Schedules are computed: each
 * channel plays its lineup of shows in a loop from midnight UTC every day, so any date has listings,
 * and the rewind entries are the ended airings inside a channel's rewind buffer.
 */
package stubs.backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Catalogue {

    static final long MINUTE = 60_000L;
    static final long DAY = 24 * 60 * MINUTE;
    /** Tags shown as "Categories"; every other tag is a "Genre". */
    private static final List<String> CATEGORIES = Arrays.asList("Premier", "Featured");

    final String base;
    final JSONObject config;
    final JSONArray tenants;
    final JSONArray accounts;
    final JSONArray subscriptions;
    final JSONObject promotions;
    final List<String> miniEpg = new ArrayList<>();
    final Map<String, JSONObject> channels = new LinkedHashMap<>();
    final Map<String, JSONObject> shows = new LinkedHashMap<>();
    /** Movies, series and episodes by id; an episode carries "series" and "season" ids and numbers. */
    final Map<String, JSONObject> programs = new LinkedHashMap<>();
    final Map<String, JSONObject> seasons = new LinkedHashMap<>();
    final List<JSONObject> persons = new ArrayList<>();

    Catalogue(String base, String host, int port) throws JSONException {
        this.base = base;
        config = new JSONObject(read("config.json").replace("\"{port}\"", String.valueOf(port)).replace("{host}", host));
        tenants = new JSONArray(read("tenants.json"));
        accounts = new JSONArray(read("accounts.json"));
        subscriptions = new JSONArray(read("subscriptions.json"));
        promotions = new JSONObject(read("promotions.json"));

        JSONObject live = new JSONObject(read("channels.json"));
        for (Object id : list(live.getJSONArray("miniEpg"))) miniEpg.add((String) id);
        for (JSONObject channel : objects(live.getJSONArray("channels"))) channels.put(channel.getString("channelID"), channel);
        for (JSONObject show : objects(live.getJSONArray("shows"))) shows.put(show.getString("id"), show);

        JSONObject vod = new JSONObject(read("vod.json"));
        for (JSONObject movie : objects(vod.getJSONArray("movies"))) programs.put(movie.getString("id"), movie.put("type", "movie"));
        for (JSONObject series : objects(vod.getJSONArray("series"))) {
            programs.put(series.getString("id"), series.put("type", "series"));
            for (JSONObject season : objects(series.getJSONArray("seasons"))) {
                seasons.put(season.getString("id"), season.put("series", series.getString("id")));
                List<JSONObject> episodes = objects(season.getJSONArray("episodes"));
                for (JSONObject episode : episodes) {
                    episode.put("type", "episode").put("number", episodes.indexOf(episode) + 1).put("series", series.getString("id")).put("season", season.getString("id"))
                            .put("seasonNumber", season.getInt("number")).put("guid", "guid-" + episode.getString("id"))
                            .put("year", series.getInt("year")).put("rating", series.getString("rating"))
                            .put("tags", series.getJSONArray("tags")).put("product", series.getString("product"))
                            .put("subscriptions", series.getJSONArray("subscriptions"))
                            .put("description", series.getString("description")).put("description_ar", series.getString("description_ar"));
                    programs.put(episode.getString("id"), episode);
                }
            }
        }
        persons.addAll(objects(vod.getJSONArray("persons")));
    }

    private String read(String name) {
        try (InputStream in = Catalogue.class.getClassLoader().getResourceAsStream("stubs/backend/data/" + name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8.name()).replace("{base}", base);
        } catch (IOException e) {
            throw new IllegalStateException("data file " + name, e);
        }
    }

    // ---- live TV ----

    /** The catalogue channels as CHANNELS sends them (the lineup stays here). */
    JSONObject channelList() throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject channel : channels.values()) {
            JSONObject copy = new JSONObject(channel.toString());
            copy.remove("lineup");
            out.put(copy);
        }
        return new JSONObject().put("channels", out);
    }

    /** One airing of a show on a channel. */
    static class Airing {
        final JSONObject channel, show;
        final long start, end;

        Airing(JSONObject channel, JSONObject show, long start, long end) {
            this.channel = channel;
            this.show = show;
            this.start = start;
            this.end = end;
        }

        String channelId() {
            return channel.optString("channelID");
        }
    }

    /** The airings of a channel that overlap [from, to): its lineup loops from each UTC midnight. */
    List<Airing> airings(JSONObject channel, long from, long to) throws JSONException {
        List<Airing> out = new ArrayList<>();
        JSONArray lineup = channel.getJSONArray("lineup");
        for (long day = Math.floorDiv(from, DAY) * DAY; day < to; day += DAY) {
            long start = day;
            for (int i = 0; start < day + DAY; i++) {
                JSONObject show = shows.get(lineup.getString(i % lineup.length()));
                long end = Math.min(start + show.getLong("minutes") * MINUTE, day + DAY);
                if (end > from && start < to) out.add(new Airing(channel, show, start, end));
                start = end;
            }
        }
        return out;
    }

    /** CHANNELS_SCHEDULE_CONTENT: every channel's listings for a local day (yyyy-MM-dd at UTC+offset hours). */
    JSONArray schedule(String date, int gmtOffset) throws JSONException {
        long from = LocalDate.parse(date).atStartOfDay(ZoneOffset.ofHours(gmtOffset)).toInstant().toEpochMilli();
        JSONArray out = new JSONArray();
        for (JSONObject channel : channels.values()) {
            JSONArray listings = new JSONArray();
            for (Airing a : airings(channel, from, from + DAY)) {
                listings.put(localized(new JSONObject(), a.show, "title", "localizedTitle", "description", "localizedDescription")
                        .put("listingId", a.channelId() + "-" + a.start).put("paId", a.show.getString("id"))
                        .put("ratings", ratings(a.show)).put("startTime", a.start).put("endTime", a.end)
                        .put("images", new JSONArray().put(new JSONObject().put("width", 320).put("height", 180)
                                .put("imageUrl", image(a.show.getString("id"))))));
            }
            out.put(new JSONObject().put("channelId", channel.getString("channelID")).put("listings", listings));
        }
        return out;
    }

    /** The ended airings of a show inside its channel's rewind buffer (minutes), latest first. */
    List<Airing> rewindAirings(String showId, long now) throws JSONException {
        List<Airing> out = new ArrayList<>();
        for (JSONObject channel : channels.values()) {
            long buffer = channel.getJSONObject("rights").getLong("rewindBuffer") * MINUTE;
            for (Airing a : airings(channel, now - buffer, now)) {
                if (a.end <= now && a.start >= now - buffer && (showId == null || showId.equals(a.show.getString("id")))) out.add(a);
            }
        }
        out.sort(Comparator.comparingLong((Airing a) -> a.start).reversed());
        return out;
    }

    /** A show as REWIND, PROGRAM_BY_ID and SEARCH_REWIND send it, with its rewind listings. */
    JSONObject rewindEntry(JSONObject show, List<Airing> airings) throws JSONException {
        JSONArray listings = new JSONArray();
        for (Airing a : airings) {
            listings.put(new JSONObject().put("id", a.channelId() + "-" + a.start).put("stationId", a.channelId())
                    .put("startTime", a.start).put("endTime", a.end));
        }
        return localized(new JSONObject().put("id", show.getString("id")), show, "title", "titleLocalized", "description", "descriptionLocalized")
                .put("ratings", ratings(show)).put("count", airings.size()).put("listings", listings)
                .put("images", new JSONArray().put(new JSONObject().put("type", "poster").put("width", 320).put("height", 180)
                        .put("url", image(show.getString("id")))));
    }

    /** Shows with rewindable airings, most recently aired first, filtered by the request. */
    JSONObject rewind(Map<String, String> params, long now) throws JSONException {
        Map<String, List<Airing>> byShow = new LinkedHashMap<>();
        for (Airing a : rewindAirings(null, now)) {
            byShow.computeIfAbsent(a.show.getString("id"), k -> new ArrayList<>()).add(a);
        }
        List<JSONObject> found = new ArrayList<>();
        for (Map.Entry<String, List<Airing>> e : byShow.entrySet()) {
            JSONObject show = shows.get(e.getKey());
            String tag = params.get("byTags");
            if ((tag == null || tag.equalsIgnoreCase(show.getString("category"))) && matches(show, params.get("q"))) {
                found.add(rewindEntry(show, e.getValue()));
            }
        }
        return entries(range(found, params.get("range")));
    }

    /** PROGRAM_BY_ID: one show with its rewind listings (none when it has no ended airing). */
    JSONObject programById(String id, long now) throws JSONException {
        JSONObject show = shows.get(id);
        return entries(show == null ? new ArrayList<>() : List.of(rewindEntry(show, rewindAirings(id, now))));
    }

    // ---- on demand ----

    /** MOVIES_ALL, TV_SERIES, TV_EPISODES and SEARCH_ALL: programs of the given types, filtered by the request. */
    JSONObject feed(Map<String, String> params, String... types) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        String byId = params.get("byId");
        for (JSONObject p : programs.values()) {
            // byId finds any program; otherwise the type and every filter sent must match.
            if (byId != null ? byId.equals(p.getString("id")) : (Arrays.asList(types).contains(p.getString("type"))
                    && has(params.get("byTags"), p.getJSONArray("tags"))
                    && (!params.containsKey("byPersonId") || credited(params.get("byPersonId"), p.getString("id")))
                    && (!params.containsKey("byTvSeasonId") || params.get("byTvSeasonId").equals(p.optString("season")))
                    && matches(p, params.get("q")))) {
                found.add(p);
            }
        }
        String sort = params.getOrDefault("sort", "");
        if (sort.endsWith("title")) found.sort(Comparator.comparing((JSONObject p) -> p.optString("title")));
        if (sort.endsWith("year")) found.sort(Comparator.comparingInt((JSONObject p) -> p.optInt("year")));
        if (sort.endsWith("tvSeasonEpisodeNumber")) found.sort(Comparator.comparingInt((JSONObject p) -> p.optInt("number")));
        if (sort.startsWith("-")) Collections.reverse(found);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject p : range(found, params.get("range"))) out.add(feedEntry(p));
        return entries(out);
    }

    /** A program in the media feed shape that ContentParser.fillProgram reads. */
    JSONObject feedEntry(JSONObject p) throws JSONException {
        String id = p.getString("id");
        JSONArray tags = new JSONArray();
        for (Object tag : list(p.getJSONArray("tags"))) {
            tags.put(new JSONObject().put("scheme", CATEGORIES.contains(tag) ? "Categories" : "Genre").put("title", tag));
        }
        JSONArray content = new JSONArray();
        for (JSONObject video : videos(p)) {
            content.put(new JSONObject().put("id", video.getString("id")).put("duration", video.getLong("duration"))
                    .put("assetTypes", new JSONArray().put(video.getString("trailer")))
                    .put("releases", new JSONArray().put(new JSONObject().put("url", video.getString("url")))));
        }
        JSONObject entry = localized(new JSONObject().put("id", id).put("guid", p.getString("guid")), p,
                "title", "titleLocalized", "description", "descriptionLocalized")
                .put("year", p.getInt("year")).put("ratings", ratings(p)).put("programType", p.getString("type"))
                .put("thumbnails", new JSONObject()
                        .put("portrait-highestResolution", picture(300, 450, image(id + "-portrait")))
                        .put("landscape-highestResolution", picture(640, 360, image(id + "-landscape"))))
                .put("tags", tags)
                .put("media", new JSONArray().put(new JSONObject().put("id", "media-" + id).put("guid", "guid-media-" + id)
                        .put("content", content)));
        if (p.has("season")) {
            entry.put("tvSeasonNumber", p.getInt("seasonNumber")).put("tvSeasonEpisodeNumber", p.getInt("number"))
                    .put("tvSeasonId", p.getString("season"));
        }
        return entry;
    }

    /** The videos a program has: a trailer for all, the full video for movies and episodes. */
    private List<JSONObject> videos(JSONObject p) throws JSONException {
        String id = p.getString("id");
        List<JSONObject> out = new ArrayList<>();
        out.add(new JSONObject().put("trailer", "Trailer").put("id", id + "-trailer").put("duration", 120)
                .put("url", base + "/tuning/vod/" + id + "-trailer"));
        if (!"series".equals(p.getString("type"))) {
            out.add(new JSONObject().put("trailer", "Video").put("id", id + "-video").put("duration", p.getLong("minutes") * 60)
                    .put("url", base + "/tuning/vod/" + id));
        }
        return out;
    }

    /** RELATED_MOVIES / TV_SERIES_RELATED: programs of the same type sharing a tag with the one whose guid is given. */
    JSONObject related(String guid) throws JSONException {
        JSONObject source = null;
        for (JSONObject p : programs.values()) if (p.getString("guid").equals(guid)) source = p;
        List<JSONObject> out = new ArrayList<>();
        if (source != null) {
            for (JSONObject p : programs.values()) {
                if (p != source && p.getString("type").equals(source.getString("type")) && shares(p.getJSONArray("tags"), source.getJSONArray("tags"))) {
                    JSONArray videos = new JSONArray();
                    for (JSONObject video : videos(p)) videos.put(video);
                    out.add(localized(new JSONObject().put("id", p.getString("id")).put("guid", p.getString("guid")), p,
                            "title", "titleLocalized", "description", "descriptionLocalized")
                            .put("programType", p.getString("type")).put("parentalRatings", ratings(p))
                            .putOpt("seasonNumber", p.opt("seasonNumber")).putOpt("episodeNumber", p.opt("number"))
                            .put("publishedDate", LocalDate.of(p.getInt("year"), 1, 1).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli())
                            .put("images", new JSONArray()
                                    .put(picture(300, 450, image(p.getString("id") + "-portrait")).put("type", "poster").put("id", "poster"))
                                    .put(picture(640, 360, image(p.getString("id") + "-landscape")).put("type", "cover").put("id", "cover")))
                            .put("contents", new JSONArray().put(new JSONObject().put("id", "media-" + p.getString("id"))
                                    .put("guid", "guid-media-" + p.getString("id")).put("videos", videos))));
                }
            }
        }
        return entries(out);
    }

    /** TV_SEASON: the seasons of a series in number order. */
    JSONObject seasonsOf(String seriesId) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject season : seasons.values()) {
            if (season.getString("series").equals(seriesId)) {
                out.add(new JSONObject().put("id", season.getString("id")).put("tvSeasonNumber", season.getInt("number")));
            }
        }
        out.sort(Comparator.comparingInt((JSONObject s) -> s.optInt("tvSeasonNumber")));
        return entries(out);
    }

    /**
     * PERSON (byCredits=byProgramId=<id>: the people credited on that program, with that credit) and
     * SEARCH_PERSON (byTitlePrefix: people whose name or a word of it starts with the text).
     */
    JSONObject persons(String programId, String prefix) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject person : persons) {
            String name = person.getString("title").toLowerCase(Locale.ROOT);
            if (prefix != null && !(name.startsWith(prefix.toLowerCase(Locale.ROOT)) || name.contains(" " + prefix.toLowerCase(Locale.ROOT)))) continue;
            JSONArray credits = new JSONArray();
            for (JSONObject credit : objects(person.getJSONArray("credits"))) {
                if (programId == null || programId.equals(credit.getString("program"))) {
                    credits.put(new JSONObject().put("creditType", credit.getString("creditType")).put("order", credit.getInt("order")));
                }
            }
            if (credits.length() > 0) {
                out.add(localized(new JSONObject().put("id", person.getString("id")), person, "title", "titleLocalized", null, null)
                        .put("thumbnails", new JSONObject().put("smallThumb", picture(120, 120, image(person.getString("id")))))
                        .put("credits", credits));
            }
        }
        return entries(out);
    }

    private boolean credited(String personId, String programId) throws JSONException {
        for (JSONObject person : persons) {
            if (person.getString("id").equals(personId)) {
                for (JSONObject credit : objects(person.getJSONArray("credits"))) {
                    if (credit.getString("program").equals(programId)) return true;
                }
            }
        }
        return false;
    }

    /** The movie, series or episode whose own id, media id or media guid is given. */
    JSONObject programByScope(String scopeId) {
        for (JSONObject p : programs.values()) {
            String id = p.optString("id");
            if (id.equals(scopeId) || ("media-" + id).equals(scopeId) || ("guid-media-" + id).equals(scopeId)) return p;
        }
        return null;
    }

    /** A watchlist item as WATCHLIST_LOAD_ALL sends it: a show (LINEAR, with its last rewind airing) or a program (VOD). */
    JSONObject watchlistEntry(String id, boolean linear, long added, long now, JSONObject purchase) throws JSONException {
        JSONObject item = linear ? shows.get(id) : programs.get(id);
        JSONObject entry = localized(new JSONObject().put("id", id).put("guid", item.optString("guid", "guid-" + id)), item,
                "title", "titleLocalized", "description", "descriptionLocalized")
                .put("category", linear ? "LINEAR" : "VOD").put("programType", linear ? "episode" : item.getString("type"))
                .put("year", item.optInt("year")).put("duration", item.optInt("minutes")).put("parentalRatings", ratings(item))
                .put("episodeNumber", item.optInt("number")).put("seasonNumber", item.optInt("seasonNumber"))
                .put("watchlistAddedTime", added)
                .put("images", new JSONArray()
                        .put(picture(640, 360, image(id + (linear ? "" : "-landscape"))).put("type", "cover").put("id", "cover"))
                        .put(picture(300, 450, image(id + (linear ? "" : "-portrait"))).put("type", "poster").put("id", "poster")));
        if (linear) {
            List<Airing> airings = rewindAirings(id, now);
            entry.put("count", airings.size());
            if (!airings.isEmpty()) {
                Airing last = airings.get(0);
                entry.put("channelId", last.channelId()).put("lastAiredTime", last.end)
                        .put("lastAirListing", new JSONObject().put("id", last.channelId() + "-" + last.start)
                                .put("stationId", last.channelId()).put("startTime", last.start).put("endTime", last.end));
            }
        } else {
            entry.put("purchaseStatus", purchase);
        }
        return entry;
    }

    // ---- subscriptions ----

    /** SUBSCRIPTIONS_ALL: the packages with the channels each one carries and their images. */
    JSONArray subscriptionList() throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject sub : objects(subscriptions)) {
            JSONArray ids = new JSONArray();
            for (JSONObject channel : channels.values()) {
                if (carries(channel, sub.getString("subscriptionId"))) ids.put(channel.getString("channelID"));
            }
            JSONArray images = new JSONArray();
            for (String kind : new String[] {"iphone_sub_pkg_big_bg", "iphone_sub_pkg_small_bg", "ipad_sub_pkg_big_bg", "ipad_sub_pkg_small_bg"}) {
                images.put(new JSONObject().put("id", kind).put("url", image(sub.getString("subscriptionId") + "-" + kind)));
            }
            out.put(new JSONObject(sub.toString()).put("channelIds", new JSONObject().put("ids", ids)).put("subscriptionImages", images));
        }
        return out;
    }

    boolean carries(JSONObject channel, String subscriptionId) throws JSONException {
        for (JSONObject s : objects(channel.getJSONArray("subscriptions"))) {
            if (s.getString("subscriptionId").equals(subscriptionId)) return true;
        }
        return false;
    }

    /** The package whose id or GUID is given, or null. */
    JSONObject subscription(String idOrGuid) throws JSONException {
        for (JSONObject sub : objects(subscriptions)) {
            if (sub.getString("subscriptionId").equals(idOrGuid) || sub.getString("subscriptionGUID").equals(idOrGuid)) return sub;
        }
        return null;
    }

    // ---- helpers ----

    String image(String name) {
        return base + "/images/" + name + ".png";
    }

    static JSONObject picture(int width, int height, String url) throws JSONException {
        return new JSONObject().put("width", width).put("height", height).put("url", url);
    }

    static JSONArray ratings(JSONObject item) throws JSONException {
        return new JSONArray().put(new JSONObject().put("rating", item.getString("rating")));
    }

    /** Copies title (and description) with their Arabic text into the keys the parser reads. */
    static JSONObject localized(JSONObject out, JSONObject item, String title, String titleMap, String desc, String descMap) throws JSONException {
        out.put(title, item.getString("title")).put(titleMap, new JSONObject().put("ar", item.getString("title_ar")));
        if (desc != null) {
            out.put(desc, item.optString("description")).put(descMap, new JSONObject().put("ar", item.optString("description_ar")));
        }
        return out;
    }

    static JSONObject entries(List<JSONObject> items) throws JSONException {
        return new JSONObject().put("entries", new JSONArray(items));
    }

    /** A search query "title:*text*" (or plain text) against the English and Arabic titles. */
    static boolean matches(JSONObject item, String q) {
        if (q == null) return true;
        String text = q.replaceFirst("^title:", "").replace("*", "").toLowerCase(Locale.ROOT);
        return item.optString("title").toLowerCase(Locale.ROOT).contains(text) || item.optString("title_ar").contains(text);
    }

    /** "a-b", 1-based and inclusive; no range gives everything. */
    static List<JSONObject> range(List<JSONObject> items, String range) {
        if (range == null || !range.matches("\\d+-\\d+")) return items;
        String[] ab = range.split("-");
        int from = Math.max(Integer.parseInt(ab[0]) - 1, 0), to = Math.min(Integer.parseInt(ab[1]), items.size());
        return from >= to ? new ArrayList<>() : items.subList(from, to);
    }

    private static boolean has(String tag, JSONArray tags) {
        return tag == null || list(tags).stream().anyMatch(t -> tag.equalsIgnoreCase((String) t));
    }

    private static boolean shares(JSONArray a, JSONArray b) {
        return list(a).stream().anyMatch(t -> list(b).contains(t));
    }

    static List<Object> list(JSONArray array) {
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) out.add(array.opt(i));
        return out;
    }

    static List<JSONObject> objects(JSONArray array) {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) out.add(array.optJSONObject(i));
        return out;
    }
}
