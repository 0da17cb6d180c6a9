// Stand-in for the analytics collector that the Youbora library reports to (no such service can be
// had here): a JDK HTTP server on loopback. It answers the library's FastData call (/data) with
// this server as the host, a view code of its own and a ping time, and records every other call
// (the view events: /start, /join, /ping, /error, /stop, ...) with its parameters, for tests to read.
// Point the library at it with the system property rockettv.youbora = url().
package stubs.collector;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class CollectorServer {

    /** One recorded call: the service path without its slash (e.g. "start") and its parameters. */
    public static class Event {
        public final String name;
        public final Map<String, String> params;

        Event(String name, Map<String, String> params) {
            this.name = name;
            this.params = params;
        }

        @Override
        public String toString() { return name + params; }
    }

    private static final int PING_SECONDS = 5;

    private final HttpServer server;
    private final List<Event> events = new ArrayList<>();
    private final AtomicInteger views = new AtomicInteger();

    private CollectorServer(HttpServer server) {
        this.server = server;
    }

    /** Starts on 127.0.0.1:port (0 = any free port). */
    public static CollectorServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        CollectorServer collector = new CollectorServer(http);
        http.createContext("/", collector::handle);
        http.start();
        return collector;
    }

    public String url() {
        return "http://" + hostAndPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The events recorded so far, in the order they came. */
    public synchronized List<Event> events() {
        return new ArrayList<>(events);
    }

    private String hostAndPort() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String service = exchange.getRequestURI().getPath();
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        String body = "";
        if ("/data".equals(service)) {
            if (params.get("system") == null) {
                reply(exchange, 400, "");
                return;
            }
            // The library strips a 7-character JSONP opening and the closing parenthesis.
            String code = "U" + Integer.toHexString(server.getAddress().getPort()) + "x" + views.incrementAndGet();
            body = "onData({\"q\":{\"h\":\"" + hostAndPort() + "\",\"c\":\"" + code + "\",\"pt\":\""
                    + PING_SECONDS + "\",\"b\":\"0\"}})";
        } else {
            synchronized (this) {
                events.add(new Event(service.substring(1), params));
            }
        }
        reply(exchange, 200, body);
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length > 0 ? bytes.length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parse(String query) throws UnsupportedEncodingException {
        Map<String, String> params = new LinkedHashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    public static void main(String[] args) throws IOException {
        CollectorServer collector = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Collector stand-in at " + collector.url());
    }
}
