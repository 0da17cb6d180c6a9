/*
 * Tests DefaultHttpDispatcher against two local setups. One is an HttpServer that answers every
 * request with a 401 status and echoes the request's path and query. The other is a port where
 * nothing listens. Each test enqueues a NetworkRequest whose callback completes a future with
 * whichever of the response or the ApiError arrives, then waits up to 10 s for it. The cast on the
 * result shows which of the two callbacks ran.
 */
package net.telmeria.http.client;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import net.telmeria.http.model.ApiError;
import net.telmeria.http.model.HttpCallback;
import net.telmeria.http.model.NetworkRequest;
import net.telmeria.http.model.NetworkResponse;
import net.telmeria.http.model.RequestTag;

import org.junit.Test;

public class DefaultHttpDispatcherTest {

    /**
     * The single tag the requests carry and the callback receives back.
     */
    private enum Kind implements RequestTag { AUTH }

    /**
     * JUnit builds a new instance for each test, so every test gets a future of its own.
     */
    private final CompletableFuture<Object> outcome = new CompletableFuture<>();
    private final HttpCallback callback = new HttpCallback() {
        @Override
        public void onSuccess(RequestTag kind, NetworkResponse response) {
            outcome.complete(response);
        }

        @Override
        public void onFailure(RequestTag kind, ApiError error) {
            outcome.complete(error);
        }
    };

    @Test
    public void paramsGoToQueryOfTheBackendAndErrorRepliesReachOnSuccess() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestURI().toString().getBytes();
            // A 401 is sent so the test shows that an error status still arrives as a response.
            exchange.sendResponseHeaders(401, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            // The rockettv.backend property points requests at this server. The echo below keeps
            // the request URL's /users/auth path and apikey query even though its host is not this
            // server.
            System.setProperty("rockettv.backend", "http://127.0.0.1:" + server.getAddress().getPort());
            NetworkRequest request = new NetworkRequest(Kind.AUTH);
            request.setUrl("https://ott-config.example/users/auth?apikey=K");
            request.putParameter("userName", "ann");
            DefaultHttpDispatcher.getInstance().enqueue(request, callback);

            NetworkResponse response = (NetworkResponse) outcome.get(10, TimeUnit.SECONDS);
            assertEquals(401, response.getStatusCode());
            // The parameter is added after the existing query, joined with &.
            assertEquals("/users/auth?apikey=K&userName=ann", new String(response.getBody()));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void unreachableServerIsANetworkError() throws Exception {
        int port;
        // Opening and then closing a socket on port 0 yields a port with nothing listening on it,
        // so the connection is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        NetworkRequest request = new NetworkRequest(Kind.AUTH);
        request.setMethod(NetworkRequest.HttpMethod.POST);
        request.setUrl("http://127.0.0.1:" + port + "/x");
        DefaultHttpDispatcher.getInstance().enqueue(request, callback);

        ApiError error = (ApiError) outcome.get(10, TimeUnit.SECONDS);
        // A refused connection arrives at onFailure with the NETWORK_ERROR_CODE code instead of as
        // a response.
        assertEquals("NETWORK_ERROR_CODE", error.getCode());
    }
}
