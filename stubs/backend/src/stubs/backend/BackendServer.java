/*
 * Stand-in for the operator's backend, which can't be had here: a small HTTP server on loopback that
 * answers the app's REST calls (tenant list and config, accounts and sessions, catalogue and EPG,
 * the user's favourites, watchlist and bookmarks, search, tuning, entitlements) from the data files
 * in stubs/backend/data, keeping per-user state in memory while it runs. Every URL in the config it
 * serves is built from its own address. Billing stays unpaid: a user holds no purchase or
 * subscription unless a test calls grant().
 *
 * Start: mvn -q test-compile exec:java -Dexec.mainClass=stubs.backend.BackendServer -Dexec.args=8080
 * The app reaches it through the system property rockettv.backend (its base URL).
 */
package stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer {

    /** How long a session token lives; the app refreshes it 5 minutes before it ends. */
    static final long SESSION_MS = 60 * Catalogue.MINUTE;

    private final HttpServer server;
    private final String url;
    private final Catalogue data;
    /** Each config path (base_url path + api_resources value) as a pattern, by its path key. */
    private final Map<String, Pattern> routes = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, User> users = new HashMap<>();
    private int requestCount;
    /** Prints each request and its status (set when run from main). */
    private boolean verbose;
    /** The remote log's lines, each after the user that sent it. */
    private final List<String> logs = new ArrayList<>();

    private static class Session {
        final String user;
        final long expires;

        Session(String user, long expires) {
            this.user = user;
            this.expires = expires;
        }
    }

    /** What one account changes while the server runs. */
    private static class User {
        final Set<String> favourites = new LinkedHashSet<>();
        /** Watchlist id to {added ms, 1 if linear}. */
        final Map<String, long[]> watchlist = new LinkedHashMap<>();
        final Map<String, JSONObject> bookmarks = new LinkedHashMap<>();
        final Map<String, JSONObject> devices = new LinkedHashMap<>();
        /** Granted product or subscription id to the time of the grant (tests only). */
        final Map<String, Long> grants = new LinkedHashMap<>();
    }

    /** An error reply: the HTTP status and the body {error:{code,requestId,message}}. */
    private static class ApiException extends Exception {
        final int status;
        final String code;

        ApiException(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    private BackendServer(int port) throws IOException, JSONException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        server = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        url = "http://" + loopback.getHostAddress() + ":" + server.getAddress().getPort();
        data = new Catalogue(url, loopback.getHostAddress(), server.getAddress().getPort());
        for (JSONObject api : Catalogue.objects(data.config.getJSONObject("configuration").getJSONArray("api"))) {
            String basePath = URI.create(api.getString("base_url")).getPath();
            JSONObject resources = api.getJSONObject("api_resources");
            for (String key : iterable(resources)) {
                String regex = (basePath + resources.getString(key)).replaceAll("\\{(\\w+)\\}", "(?<$1>[^/]+)");
                routes.put(key, Pattern.compile(regex));
            }
        }
        server.createContext("/", this::handle);
    }

    /** Starts the server on loopback; port 0 takes any free port. */
    public static BackendServer start(int port) throws IOException, JSONException {
        System.setProperty("java.awt.headless", "true");
        BackendServer backend = new BackendServer(port);
        backend.server.start();
        return backend;
    }

    /** The base URL, e.g. http://127.0.0.1:8080. */
    public String url() {
        return url;
    }

    public void stop() {
        server.stop(0);
    }

    /** For tests only: gives the account a product (TVOD) or a subscription (SVOD), by id or GUID. */
    public synchronized void grant(String userId, String productOrSubscriptionId) throws JSONException {
        if (data.subscription(productOrSubscriptionId) == null && product(productOrSubscriptionId) == null) {
            throw new IllegalArgumentException("no product or subscription " + productOrSubscriptionId);
        }
        user(userId).grants.put(productOrSubscriptionId, System.currentTimeMillis());
    }

    /** The remote log's lines received so far. */
    public synchronized List<String> logs() {
        return new ArrayList<>(logs);
    }

    public static void main(String[] args) throws Exception {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        backend.verbose = true;
        System.out.println("Backend stand-in at " + backend.url() + " (run the app with -Drockettv.backend=" + backend.url() + ")");
        Thread.currentThread().join();
    }

    // ---- HTTP ----

    private synchronized void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getRawPath().replaceAll("/+", "/");
        byte[] body = ex.getRequestBody().readAllBytes();
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] reply;
        try {
            Map<String, String> params = form(ex.getRequestURI().getRawQuery());
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (!text.isEmpty() && !path.equals("/logs") && !text.startsWith("{") && !text.startsWith("[") && text.contains("=")) params.putAll(form(text));
            if (path.equals("/logs")) params.put("user", ex.getRequestHeaders().getFirst("user"));
            if (path.startsWith("/images/") || path.startsWith("/imagizer/")) {
                type = "image/png";
                reply = image(path);
            } else if (path.startsWith("/streams/")) {
                type = path.endsWith(".ts") ? "video/mp2t" : "application/vnd.apple.mpegurl";
                reply = stream(path);
            } else {
                reply = String.valueOf(route(method, path, params, text)).getBytes(StandardCharsets.UTF_8);
            }
        } catch (ApiException e) {
            status = e.status;
            reply = error(e.code, e.getMessage()).getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            status = 500;
            reply = error("500", String.valueOf(e)).getBytes(StandardCharsets.UTF_8);
        }
        if (verbose) System.out.println(method + " " + ex.getRequestURI() + " -> " + status);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply);
        }
    }

    private String error(String code, String message) {
        try {
            return new JSONObject().put("error", new JSONObject().put("code", code)
                    .put("requestId", "req-" + (++requestCount)).put("message", message)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private Object route(String method, String path, Map<String, String> params, String body) throws Exception {
        long now = System.currentTimeMillis();
        if (path.equals("/config-api/v1/tenants")) {
            return data.tenants;
        }
        Matcher config = Pattern.compile("/config-api/v2/tenants/configs/([^/]+)/secure").matcher(path);
        if (config.matches() && method.equals("POST")) {
            for (JSONObject tenant : Catalogue.objects(data.tenants)) {
                String guid = tenant.getJSONObject("appGridConfig").getString("android");
                if (guid.equals(decode(config.group(1))) && !guid.contains("yyyyyyy")) return data.config;
            }
            throw new ApiException(404, "404", "No configuration for tenant " + config.group(1));
        }
        Matcher tuning = Pattern.compile("/tuning/(live|catchup|startover|vod)/([^/]+)").matcher(path);
        if (tuning.matches()) {
            return tune(tuning.group(1), decode(tuning.group(2)), params, now);
        }
        if (path.equals("/logs") && method.equals("POST")) {
            // The remote log: a batch of lines joined by '$', its sender named in the headers.
            for (String line : body.split("\\$")) logs.add(params.get("user") + " " + line);
            return "";
        }
        for (Map.Entry<String, Pattern> route : routes.entrySet()) {
            Matcher m = route.getValue().matcher(path);
            if (m.matches()) {
                return api(route.getKey(), method, m, params, body, now);
            }
        }
        throw new ApiException(404, "404", "No resource at " + path);
    }

    // ---- the REST resources, by the path key the app's config names them with ----

    private Object api(String key, String method, Matcher path, Map<String, String> params, String body, long now) throws Exception {
        switch (key) {
            case "users_auth":
                return login(params, body, now);
            case "users_pin_forget":
                account(decode(path.group("userName")));
                return new JSONObject();
            case "data_promotions":
                return data.promotions;
            case "data_channels":
                return data.channelList();
            case "users_all_miniepg":
                return ids(data.miniEpg);
            case "data_subscriptions":
                return data.subscriptionList();
            case "data_rewind":
            case "search_rewind":
                return data.rewind(params, now);
            case "data_feeds":
                return data.programById(params.get("byId"), now);
            case "movies_related":
            case "series_related":
                return data.related(decode(path.group("movieGUID")));
            case "channel_schedule":
                return data.schedule(decode(path.group("date")), Integer.parseInt(decode(path.group("gmtOffset"))));
            case "movies_all":
                return data.feed(params, "movie");
            case "tv_series":
                return data.feed(params, "series");
            case "tv_episodes":
                return data.feed(params, "episode");
            case "search_all":
                return data.feed(params, "movie", "series");
            case "tv_season":
                return data.seasonsOf(params.get("bySeriesId"));
            case "person":
                return data.persons(params.getOrDefault("byCredits", "").replaceFirst("^byProgramId=", ""), null);
            case "search_person":
                return data.persons(null, params.getOrDefault("byTitlePrefix", ""));
            case "products":
                return products(params.get("byScopeIds"));
            default:
                return userApi(key, method, path, params, body, now);
        }
    }

    /** The endpoints that need the session token; {userName}, where the path has it, must be the token's user. */
    private Object userApi(String key, String method, Matcher path, Map<String, String> params, String body, long now) throws Exception {
        String userName = session(params.get("token"), now);
        if (path.pattern().pattern().contains("<userName>") && !userName.equals(decode(path.group("userName")))) {
            throw new ApiException(403, "9000", "The session belongs to another account");
        }
        User user = user(userName);
        JSONObject json = body.startsWith("{") ? new JSONObject(body) : new JSONObject();
        switch (key) {
            case "users_devices": {
                String device = json.optString("deviceUniqueIdentifier");
                user.devices.putIfAbsent(device, json.put("deviceGuid", UUID.nameUUIDFromBytes((userName + device).getBytes()).toString()));
                return user.devices.get(device);
            }
            case "users_channels":
                return ids(userChannels(user, true));
            case "users_all_channels":
                return ids(userChannels(user, false));
            case "users_miniepg": {
                List<String> list = new ArrayList<>(data.miniEpg);
                list.retainAll(userChannels(user, true));
                return ids(list);
            }
            case "users_favourite_channels":
                return edit(method, user.favourites, json, params, id -> data.channels.containsKey(id));
            case "users_watchlist":
                return watchlist(user, params, now);
            case "users_watchlist_vod":
            case "users_watchlist_linear": {
                boolean linear = key.endsWith("linear");
                Set<String> added = new LinkedHashSet<>();
                Object result = edit(method, added, json, params, id -> (linear ? data.shows : data.programs).containsKey(id));
                if (method.equals("DELETE")) user.watchlist.remove(params.get("id"));
                for (String id : added) user.watchlist.putIfAbsent(id, new long[] {now, linear ? 1 : 0});
                return result;
            }
            case "users_bookmark":
                if (method.equals("POST")) {
                    user.bookmarks.put(json.getString("assetid"), json);
                    return json;
                } else if (method.equals("DELETE")) {
                    user.bookmarks.remove(params.get("id"));
                    return new JSONObject();
                }
                return new JSONArray(user.bookmarks.values());
            case "users_subscriptions":
                return new JSONObject().put("subscriptions", subscriptions(user));
            case "users_tvods":
                return tvods(user);
            case "users_products":
                return new JSONObject().put("entitledTvods", tvods(user)).put("entitledSvods", svods(user));
            default:
                throw new ApiException(404, "404", "No resource " + key);
        }
    }

    private interface Known {
        boolean test(String id) throws JSONException;
    }

    /** A user's id list: GET lists it, POST {ids:[..]} adds the known ids and answers them, DELETE ?id= removes one. */
    private Object edit(String method, Set<String> set, JSONObject body, Map<String, String> params, Known known) throws Exception {
        if (method.equals("DELETE")) {
            set.remove(params.get("id"));
            return new JSONObject();
        }
        if (method.equals("POST")) {
            List<String> added = new ArrayList<>();
            for (Object id : Catalogue.list(body.optJSONArray("ids") == null ? new JSONArray() : body.getJSONArray("ids"))) {
                if (!known.test(String.valueOf(id))) throw new ApiException(404, "404", "Unknown id " + id);
                if (set.add(String.valueOf(id))) added.add(String.valueOf(id));
            }
            return ids(added);
        }
        return ids(set);
    }

    // ---- accounts and sessions ----

    private JSONObject login(Map<String, String> params, String body, long now) throws Exception {
        JSONObject json = body.startsWith("{") ? new JSONObject(body) : new JSONObject();
        String userName = params.getOrDefault("userName", json.optString("userName"));
        String password = params.getOrDefault("password", json.optString("password"));
        JSONObject account = account(userName);
        if (!account.getString("pin").equals(password)) {
            throw new ApiException(401, "9001", "Wrong PIN for account " + userName);
        }
        if (account.getString("userStatus").equalsIgnoreCase("INACTIVE")) {
            throw new ApiException(403, "9999", "Account " + userName + " is inactive");
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, new Session(userName, now + SESSION_MS));
        JSONObject reply = new JSONObject(account.toString()).put("token", token).put("duration", SESSION_MS);
        reply.remove("pin");
        return reply;
    }

    private JSONObject account(String userName) throws ApiException {
        for (JSONObject account : Catalogue.objects(data.accounts)) {
            if (account.optString("userName").equals(userName)) return account;
        }
        throw new ApiException(401, "9000", "Unknown account " + userName);
    }

    /** The user a token belongs to: no token is 9002 (no session), an unknown or ended one 9006 (refresh). */
    private String session(String token, long now) throws ApiException {
        if (token == null || token.isEmpty()) {
            throw new ApiException(401, "9002", "No session token");
        }
        Session session = sessions.get(token);
        if (session == null || session.expires < now) {
            throw new ApiException(401, "9006", "The session token has expired");
        }
        return session.user;
    }

    private User user(String userName) {
        return users.computeIfAbsent(userName, k -> new User());
    }

    // ---- channels, watchlist, entitlements ----

    /** The channels a user may watch on Android (playable: base or granted package) or see in the full list. */
    private List<String> userChannels(User user, boolean playable) throws JSONException {
        List<String> out = new ArrayList<>();
        for (JSONObject channel : data.channels.values()) {
            if (Catalogue.list(channel.getJSONArray("disabledDevices")).contains("Android")) continue;
            boolean entitled = !playable;
            for (JSONObject s : Catalogue.objects(channel.getJSONArray("subscriptions"))) {
                JSONObject sub = data.subscription(s.getString("subscriptionId"));
                entitled |= s.optBoolean("isBaseSubscription") || sub != null && granted(user, sub);
            }
            if (entitled) out.add(channel.getString("channelID"));
        }
        return out;
    }

    private Object watchlist(User user, Map<String, String> params, long now) throws JSONException {
        if (!"true".equals(params.get("detailed"))) {
            return ids(user.watchlist.keySet());
        }
        List<JSONObject> entries = new ArrayList<>();
        for (Map.Entry<String, long[]> item : user.watchlist.entrySet()) {
            JSONObject purchase = null;
            JSONObject program = data.programs.get(item.getKey());
            if (program != null) {
                Long rented = user.grants.get(program.optString("product"));
                boolean svod = false;
                for (Object guid : Catalogue.list(program.getJSONArray("subscriptions"))) svod |= granted(user, data.subscription((String) guid));
                purchase = new JSONObject().put("isRented", rented != null).put("isEntitledBySvod", svod)
                        .put("startTime", rented == null ? 0 : rented).put("expiryTime", rented == null ? 0 : rented + 2 * Catalogue.DAY);
            }
            entries.add(data.watchlistEntry(item.getKey(), item.getValue()[1] == 1, item.getValue()[0], now, purchase));
        }
        return Catalogue.entries(entries);
    }

    /** PRODUCTS: the product that sells a media item, with the packages that include it. */
    private JSONObject products(String scopeId) throws JSONException {
        JSONObject program = data.programByScope(scopeId);
        List<JSONObject> entries = new ArrayList<>();
        if (program != null) {
            entries.add(new JSONObject().put("id", program.getString("product"))
                    .put("pl1$subscriptionGuids", program.getJSONArray("subscriptions")));
        }
        return Catalogue.entries(entries);
    }

    private JSONObject product(String productId) {
        for (JSONObject p : data.programs.values()) {
            if (p.optString("product").equals(productId) && !p.has("season")) return p;
        }
        return null;
    }

    private boolean granted(User user, JSONObject subscription) throws JSONException {
        return subscription != null && (user.grants.containsKey(subscription.getString("subscriptionId"))
                || user.grants.containsKey(subscription.getString("subscriptionGUID")));
    }

    private JSONArray tvods(User user) throws JSONException {
        JSONArray out = new JSONArray();
        for (Map.Entry<String, Long> grant : user.grants.entrySet()) {
            JSONObject program = product(grant.getKey());
            if (program != null) {
                out.put(new JSONObject().put("productId", grant.getKey()).put("title", program.getString("title"))
                        .put("productGUID", "guid-" + grant.getKey()).put("orderDate", grant.getValue())
                        .put("expiryDate", grant.getValue() + 2 * Catalogue.DAY).put("currency", "USD").put("price", 3.99));
            }
        }
        return out;
    }

    private JSONArray svods(User user) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject sub : Catalogue.objects(data.subscriptions)) {
            if (granted(user, sub)) {
                out.put(new JSONObject().put("productId", sub.getString("subscriptionId")).put("title", sub.getString("subscriptionTitle"))
                        .put("subscriptionId", sub.getString("subscriptionId")).put("subscriptionGUID", sub.getString("subscriptionGUID")));
            }
        }
        return out;
    }

    private JSONArray subscriptions(User user) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject sub : Catalogue.objects(data.subscriptions)) {
            if (granted(user, sub)) {
                Long since = user.grants.getOrDefault(sub.getString("subscriptionId"), user.grants.get(sub.getString("subscriptionGUID")));
                JSONObject item = new JSONObject(sub.toString()).put("subscriptionStartDate", since).put("nextRenewalDate", since + 30 * Catalogue.DAY);
                item.remove("isBaseSubscription");
                item.remove("displayOrder");
                item.remove("includedPackages");
                out.put(item);
            }
        }
        return out;
    }

    // ---- tuning and streams ----

    /**
     * TUNING_URL_DETECT: {"success":true,"url":stream} or {"success":false,"exception":code}, 8001 for
     * unknown content and 8002 for a time outside the channel's catch-up or start-over window.
     */
    private JSONObject tune(String kind, String id, Map<String, String> params, long now) throws JSONException {
        JSONObject reply = new JSONObject().put("success", false);
        String stream = null;
        if (kind.equals("vod")) {
            if (data.programs.containsKey(id.replaceFirst("-trailer$", ""))) stream = "/streams/vod/" + id + ".m3u8";
        } else if (data.channels.containsKey(id)) {
            JSONObject rights = data.channels.get(id).getJSONObject("rights");
            long start = seconds(params, "startTimeEp", "start_time"), end = seconds(params, "endTimeEp", "end_time");
            long window = rights.optLong(kind.equals("catchup") ? "rewindBuffer" : "startOverBuffer") * Catalogue.MINUTE;
            boolean inWindow = window > 0 && start >= now - window && start < now;
            if (kind.equals("live")) stream = "/streams/live/" + id + ".m3u8";
            else if (!inWindow) return reply.put("exception", "8002");
            else stream = "/streams/" + kind + "/" + id + "/" + start / 1000 + (end > 0 ? "-" + end / 1000 : "") + ".m3u8";
        }
        return stream == null ? reply.put("exception", "8001") : reply.put("success", true).put("url", url + stream);
    }

    /** A time sent as epoch seconds, or else as milliseconds times 10000; 0 when missing. */
    private static long seconds(Map<String, String> params, String epochKey, String tickKey) {
        if (params.containsKey(epochKey)) return Long.parseLong(params.get(epochKey)) * 1000;
        return params.containsKey(tickKey) ? Long.parseLong(params.get(tickKey)) / 10000 : 0;
    }

    /** An HLS playlist of three 10 s segments (live ones have no end), and the segments as MPEG-TS null packets. */
    private static byte[] stream(String path) {
        if (path.endsWith(".ts")) {
            byte[] packets = new byte[188 * 10];
            for (int i = 0; i < packets.length; i += 188) {
                packets[i] = 0x47;
                packets[i + 1] = 0x1f;
                packets[i + 2] = (byte) 0xff;
                packets[i + 3] = 0x10;
            }
            return packets;
        }
        StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:0\n");
        for (int i = 0; i < 3; i++) playlist.append("#EXTINF:10.0,\nsegment").append(i).append(".ts\n");
        if (!path.startsWith("/streams/live/")) playlist.append("#EXT-X-ENDLIST\n");
        return playlist.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** A placeholder picture: one solid colour from the image's name, at the size the imagizer path asks for. */
    private static byte[] image(String path) throws IOException {
        Matcher size = Pattern.compile("/imagizer/(\\d+)x(\\d+)@").matcher(path);
        int width = 64, height = 36;
        if (size.find() && Integer.parseInt(size.group(1)) > 0) {
            width = Math.min(Integer.parseInt(size.group(1)), 1920);
            height = Integer.parseInt(size.group(2)) > 0 ? Math.min(Integer.parseInt(size.group(2)), 1080) : width * 9 / 16;
        }
        BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Color colour = Color.getHSBColor((path.substring(path.lastIndexOf('/') + 1).hashCode() & 0xff) / 255f, 0.5f, 0.6f);
        for (int x = 0; x < width; x++) for (int y = 0; y < height; y++) picture.setRGB(x, y, colour.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", out);
        return out.toByteArray();
    }

    // ---- helpers ----

    private static JSONObject ids(java.util.Collection<String> ids) throws JSONException {
        return new JSONObject().put("ids", new JSONArray(ids));
    }

    /** Query or form text to a map; a repeated name keeps its last value. */
    private static Map<String, String> form(String text) {
        Map<String, String> params = new LinkedHashMap<>();
        if (text != null) {
            for (String pair : text.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return params;
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    private static Iterable<String> iterable(JSONObject object) {
        return object::keys;
    }
}
