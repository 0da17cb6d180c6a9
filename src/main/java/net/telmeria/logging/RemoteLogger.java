/*
 * LogSink that posts log lines over HTTP. One shared instance holds the endpoint and headers.
 * flush joins the entries with "$" into a single POST body, queues it on the dispatcher from
 * HttpClientFactory, and turns the dispatcher's success or failure into onFlushed(true) or
 * onFlushed(false). The endpoint is read when flush runs, so setEndpoint must come first.
 */
package net.telmeria.logging;

import java.util.HashMap;
import java.util.List;

import net.telmeria.http.client.HttpClientFactory;
import net.telmeria.http.client.HttpDispatcher;
import net.telmeria.http.model.ApiError;
import net.telmeria.http.model.HttpCallback;
import net.telmeria.http.model.NetworkRequest;
import net.telmeria.http.model.NetworkResponse;
import net.telmeria.http.model.RequestTag;

public class RemoteLogger implements LogSink {

	private static RemoteLogger instance;

	private HashMap<String, String> headers;
	private String endpoint;

	private RemoteLogger() {
		this.headers = new HashMap<>();
	}

	public static RemoteLogger getInstance() {

		// The instance is created on the first call, and later calls return that same object.
		if (instance == null) {
			instance = new RemoteLogger();
		}
		return instance;
	}

	@Override
	public void flush(List<String> entries, final FlushCallback callback) {

		// The tag FLUSH_LOGS comes back as requestKind in the dispatcher callbacks.
		NetworkRequest flushRequest = new NetworkRequest(RemoteLogAction.FLUSH_LOGS);
		flushRequest.setMethod(NetworkRequest.HttpMethod.POST);
		flushRequest.setUrl(this.endpoint);
		// The headers are copied, so a later putHeader doesn't change a request already queued.
		flushRequest.addHeaders(this.headers);
		// String.getBytes() with no argument encodes in the platform's default charset.
		flushRequest.setBody(joinEntries(entries).getBytes());

		HttpDispatcher dispatcher = HttpClientFactory.getDispatcher();
		dispatcher.enqueue(flushRequest, new HttpCallback() {

			@Override
			public void onSuccess(RequestTag requestKind, NetworkResponse response) {

				// Any response the dispatcher passes to onSuccess counts as success; the status
				// code is not checked here.
				callback.onFlushed(true);
			}

			@Override
			public void onFailure(RequestTag requestKind, ApiError error) {

				callback.onFlushed(false);
			}
		});
	}

	@Override
	public void putHeader(String key, String value) {

		this.headers.put(key, value);
	}

	@Override
	public void setEndpoint(String endpoint) {

		this.endpoint = endpoint;
	}

	/**
	 * Entries are appended as they are, each followed by "$". For example, ["a","b"] gives "a$b",
	 * and an empty list gives "".
	 */
	private String joinEntries(List<String> entries) {

		StringBuilder builder = new StringBuilder();
		for (String entry : entries) {

			builder.append(entry);
			builder.append("$");
		}
		// drop the trailing separator, if any
		if (builder.length() > 0) {
			builder.deleteCharAt(builder.length() - 1);
		}
		return builder.toString();
	}

	/**
	 * Private tag type, so requests carrying it can only come from this class.
	 */
	private enum RemoteLogAction implements RequestTag {

		FLUSH_LOGS;
	}
}
