/*
 * Turns a NetworkRequest into an OkHttp request, runs it asynchronously, and passes the whole
 * reply body as bytes to an HttpCallback keyed by the request's kind. One shared instance holds
 * the OkHttp client. enableCache replaces that client with one that has a disk cache and a logging
 * interceptor, so only requests enqueued after that call use it. The config host can be redirected
 * through a system property, which is read again for every request.
 */
package net.telmeria.http.client;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import net.telmeria.http.model.ApiError;
import net.telmeria.http.model.HttpCallback;
import net.telmeria.http.model.NetworkRequest;
import net.telmeria.http.model.NetworkResponse;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * The OkHttp dispatcher. Every HTTP reply, whatever its status, goes to onSuccess; the callers
 * tell success from error themselves. An IOException goes to onFailure with NETWORK_ERROR_CODE,
 * any other failure with UNKNOWN_ERROR_CODE. Callbacks run on OkHttp's threads.
 */
public class DefaultHttpDispatcher implements HttpDispatcher {

	/** The origin of the fixed config URLs; the system property BACKEND_PROPERTY replaces it. */
	private static final String CONFIG_ORIGIN = "https://ott-config.example";
	/**
	 * Read in buildRequest on every request, so setting it takes effect from the next enqueue
	 * onwards.
	 */
	private static final String BACKEND_PROPERTY = "rockettv.backend";
	private static final long CACHE_SIZE = 10 * 1024 * 1024;

	private static DefaultHttpDispatcher instance;

	private OkHttpClient client = new OkHttpClient();

	public static synchronized DefaultHttpDispatcher getInstance() {
		if (instance == null) {
			instance = new DefaultHttpDispatcher();
		}
		return instance;
	}

	@Override
	public void enableCache(File cacheLocation, NetworkLogSink logSink) {
		HttpLoggingInterceptor logging = new HttpLoggingInterceptor(logSink);
		logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
		client = client.newBuilder()
				.cache(new Cache(cacheLocation, CACHE_SIZE))
				.addInterceptor(logging)
				.build();
	}

	@Override
	public void enqueue(final NetworkRequest request, final HttpCallback callback) {
		Request httpRequest;
		try {
			httpRequest = buildRequest(request);
		} catch (RuntimeException e) {
			callback.onFailure(request.getKind(), error("UNKNOWN_ERROR_CODE", e));
			return;
		}
		client.newCall(httpRequest).enqueue(new Callback() {

			@Override
			public void onResponse(Call call, Response response) {
				NetworkResponse networkResponse = new NetworkResponse();
				// Try-with-resources closes the body and releases the connection even when reading
				// fails. The status and message are set on the response object before the read, so
				// a failed read is reported only through onFailure.
				try (ResponseBody body = response.body()) {
					networkResponse.setStatusCode(response.code());
					networkResponse.setMessage(response.message());
					// bytes() reads the whole body into memory. A missing body becomes an empty
					// array, so callers never get a null body.
					networkResponse.setBody(body != null ? body.bytes() : new byte[0]);
				} catch (IOException e) {
					onFailure(call, e);
					return;
				}
				// Runs after the body is closed, so the callback works only on the copied bytes.
				callback.onSuccess(request.getKind(), networkResponse);
			}

			@Override
			public void onFailure(Call call, IOException e) {
				callback.onFailure(request.getKind(), error("NETWORK_ERROR_CODE", e));
			}
		});
	}

	/**
	 * The request's parameters go into the query (GET requests such as AUTH carry theirs there
	 * too); a bodiless POST/PUT sends an empty body.
	 */
	private Request buildRequest(NetworkRequest request) {
		String url = request.getUrl();
		String backend = System.getProperty(BACKEND_PROPERTY);
		// Only URLs that begin with CONFIG_ORIGIN are rewritten, with the origin swapped and the
		// rest kept. For example, CONFIG_ORIGIN + "/app/config" becomes backend + "/app/config".
		if (backend != null && url.startsWith(CONFIG_ORIGIN)) {
			url = backend + url.substring(CONFIG_ORIGIN.length());
		}
		HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
		// Parameters are added to the query for every method, including POST and PUT, alongside
		// any body.
		for (Map.Entry<String, String> param : request.getParameters().entrySet()) {
			urlBuilder.addQueryParameter(param.getKey(), param.getValue());
		}
		Request.Builder builder = new Request.Builder().url(urlBuilder.build());
		for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
			builder.addHeader(header.getKey(), header.getValue());
		}
		if (!request.isCacheEnabled()) {
			// Without this, the cache installed by enableCache could answer from disk.
			// FORCE_NETWORK always goes to the server.
			builder.cacheControl(CacheControl.FORCE_NETWORK);
		}
		byte[] body = request.getBody();
		RequestBody requestBody = body == null ? null : RequestBody.create(body, mediaType(body));
		switch (request.getMethod()) {
			case POST:
				// OkHttp rejects a POST or PUT without a body, so a missing body is replaced by an
				// empty one with no media type.
				builder.post(requestBody != null ? requestBody : RequestBody.create(new byte[0], null));
				break;
			case PUT:
				builder.put(requestBody != null ? requestBody : RequestBody.create(new byte[0], null));
				break;
			case DELETE:
				// DELETE accepts a null body, so a bodiless DELETE is sent without one.
				builder.delete(requestBody);
				break;
			default:
				// Any other method is sent as GET, and any body is dropped.
				builder.get();
		}
		return builder.build();
	}

	private static MediaType mediaType(byte[] body) {
		// Decodes the body with the platform default charset and looks only at the first non-blank
		// character. For example, " [1,2]" becomes application/json, and "a=1" becomes text/plain.
		String text = new String(body).trim();
		boolean json = text.startsWith("{") || text.startsWith("[");
		return MediaType.get(json ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
	}

	private static ApiError error(String code, Exception cause) {
		// The message is the cause's message, which can be null. The cause is kept for callers
		// that need the exception type.
		ApiError error = new ApiError(cause.getMessage());
		error.setCode(code);
		error.setCause(cause);
		return error;
	}
}
