/*
 * Stand-in for the second-screen messaging service and the TV boxes it commands, which can't be had
 * here: a small HTTP server on loopback. POST /publish/{publishKey}/{channel} hands a JSON message to
 * the TV box attached to that channel (404 PLAY_ON_TV_NO_DEVICE when none is) and queues it for the
 * channel's listeners; GET /subscribe/{subscribeKey}/{channel}?since=N answers the messages after N,
 * waiting up to 20 s for one, and without since answers at once with the channel's position and no
 * messages. A TV box is attached with attachBox and keeps the commands it got.
 *
 * Start: mvn -q test-compile exec:java -Dexec.mainClass=stubs.pubnub.MessagingServer -Dexec.args="8081 rockettv-devices.1001"
 * (the port, then the channels that get a TV box). The app reaches it through the system property
 * rockettv.pubnub (its base URL).
 */
package stubs.pubnub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessagingServer {

    static final String PUBLISH_KEY = "pub-rockettv";
    static final String SUBSCRIBE_KEY = "sub-rockettv";

    private final HttpServer server;
    private final Map<String, List<String>> messages = new HashMap<>();
    private final Map<String, TvBox> boxes = new HashMap<>();
    private final Map<String, Integer> waiting = new HashMap<>();

    /** A TV box listening on one channel: the commands it was sent, oldest first. */
    public static class TvBox {
        private final List<JSONObject> commands = new ArrayList<>();

        public synchronized List<JSONObject> commands() {
            return new ArrayList<>(commands);
        }

        synchronized void receive(JSONObject command) {
            commands.add(command);
            System.out.println("TV box played: " + command);
        }
    }

    private MessagingServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/publish/", this::publish);
        server.createContext("/subscribe/", this::subscribe);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public static MessagingServer start(int port) throws IOException {
        return new MessagingServer(port);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized TvBox attachBox(String channel) {
        TvBox box = new TvBox();
        boxes.put(channel, box);
        return box;
    }

    /** How many listeners' polls are waiting on the channel for a message. */
    public synchronized int listening(String channel) {
        return waiting.getOrDefault(channel, 0);
    }

    /** Queues an event for the channel's listeners, as the operator's side sends it. */
    public synchronized void sendEvent(String channel, String json) {
        messages.computeIfAbsent(channel, c -> new ArrayList<>()).add(json);
        notifyAll();
    }

    private void publish(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        // The path carries only the publish key and the channel, whereas a PubNub publish URL also
        // holds the subscribe key, a signature and a callback name.
        if (path.length != 4 || !PUBLISH_KEY.equals(path[2])) {
            reply(exchange, 403, error("INVALID_KEY", "Unknown publish key"));
            return;
        }
        TvBox box;
        synchronized (this) {
            box = boxes.get(path[3]);
        }
        // Any channel without an attached box gets 404 here, whereas PubNub itself accepts a
        // publish whether or not anyone is subscribed to the channel.
        if (box == null) {
            reply(exchange, 404, error("PLAY_ON_TV_NO_DEVICE", "No TV box on this channel"));
            return;
        }
        try {
            box.receive(new JSONObject(body));
        } catch (JSONException e) {
            reply(exchange, 400, error("INVALID_MESSAGE", e.getMessage()));
            return;
        }
        sendEvent(path[3], body);
        reply(exchange, 200, "{\"ok\":true}");
    }

    private void subscribe(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        String query = exchange.getRequestURI().getQuery();
        if (path.length != 4 || !SUBSCRIBE_KEY.equals(path[2])) {
            reply(exchange, 403, error("INVALID_KEY", "Unknown subscribe key"));
            return;
        }
        JSONArray fresh = new JSONArray();
        int next;
        synchronized (this) {
            List<String> queue = messages.computeIfAbsent(path[3], c -> new ArrayList<>());
            boolean fromNow = query == null || !query.startsWith("since=");
            // since is a position in the channel's list, not a PubNub timetoken: with three
            // messages queued, since=1 answers the second and third and gives next 3, and since=3
            // waits for a fourth.
            int since = fromNow ? queue.size() : Integer.parseInt(query.substring(6));
            long end = fromNow ? 0 : System.currentTimeMillis() + 20000;
            waiting.merge(path[3], 1, Integer::sum);
            while (queue.size() <= since && System.currentTimeMillis() < end) {
                try {
                    wait(end - System.currentTimeMillis());
                } catch (InterruptedException e) {
                    break;
                }
            }
            waiting.merge(path[3], -1, Integer::sum);
            for (int i = since; i < queue.size(); i++) {
                try {
                    fresh.put(new JSONObject(queue.get(i)));
                } catch (JSONException ignored) {
                    // a message that isn't an object is not passed on
                }
            }
            next = Math.max(since, queue.size());
        }
        reply(exchange, 200, "{\"next\":" + next + ",\"messages\":" + fresh + "}");
    }

    private static String error(String code, String message) {
        return "{\"error\":{\"code\":" + JSONObject.quote(code) + ",\"message\":" + JSONObject.quote(message) + "}}";
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        MessagingServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        for (int i = 1; i < args.length; i++) {
            server.attachBox(args[i]);
        }
        System.out.println("Messaging stand-in at " + server.url());
    }
}
