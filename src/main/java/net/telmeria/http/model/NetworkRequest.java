/*
 * Request handed to HttpDispatcher. It adds the HTTP method (GET by default), a URL, headers, a
 * RequestTag naming the kind of call, an integer id, an arbitrary payload object and a per-request
 * cache flag to BinaryRequest's body and parameters.
 */
package net.telmeria.http.model;

import java.util.HashMap;
import java.util.Map;

public class NetworkRequest extends BinaryRequest {

	public enum HttpMethod {
		GET,
		PUT,
		POST,
		DELETE
	}

	private Map<String, String> headers;
	private RequestTag kind;
	private int requestId;
	private HttpMethod method;
	private String url;
	private Object payload;
	/**
	 * Starts true and is only ever turned off, by disableCache; no method turns it back on.
	 */
	private boolean cacheEnabled = true;


	/**
	 * The kind is fixed here because no setter exists, and the URL stays null until setUrl is
	 * called.
	 */
	public NetworkRequest(RequestTag kind) {
		headers = new HashMap<String,String>();
		this.kind = kind;
		// -1 marks an id that has not been assigned; resetRequestId restores this value.
		this.requestId = -1;
		this.method = HttpMethod.GET;
	}

	public RequestTag getKind() {
		return this.kind;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String newUrl) {
		this.url = newUrl;
	}

	public HttpMethod getMethod() {
		return method;
	}

	public void setMethod(HttpMethod method) {
		this.method = method;
	}

	/**
	 * Returns the live map, so changes the caller makes alter this request's headers.
	 */
	public Map<String, String> getHeaders() {
		return headers;
	}

	public void addHeader(String key, String value) {
		this.headers.put(key, value);
	}

	/**
	 * Copies the entries with putAll. A key that already exists takes the new value, and later
	 * edits to the source map do not reach this request.
	 */
	public void addHeaders(Map<String, String> headers) {
		this.headers.putAll(headers);
	}

	public int getRequestId() {
		return requestId;
	}

	public void setRequestId(int requestId) {
		this.requestId = requestId;
	}

	public Object getPayload() {
		return payload;
	}

	public void setPayload(Object payload) {
		this.payload = payload;
	}

	/**
	 * Whether the dispatcher may answer this request from its HTTP cache (the default).
	 */
	public boolean isCacheEnabled() {
		return cacheEnabled;
	}

	public void disableCache() {
		this.cacheEnabled = false;
	}

	public void resetRequestId() {
		this.requestId = -1;
	}
}
