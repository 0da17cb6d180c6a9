/*
 * Base data holder for NetworkRequest and NetworkResponse. It holds a string parameter map, a raw
 * byte body and the creation time in epoch milliseconds, taken at construction.
 */
package net.telmeria.http.model;

import java.util.HashMap;
import java.util.Map;

public class BinaryRequest {

	private Map<String, String> parameters;
	private byte []	body;
	private long createdAt;

	public BinaryRequest() {
		this.parameters = new HashMap<>();
		this.createdAt = System.currentTimeMillis();
	}

	public Map<String, String> getParameters() {
		return parameters;
	}

	/**
	 * Replaces the map itself, so later putParameter calls write into the caller's map, and
	 * passing null makes putParameter throw a NullPointerException.
	 */
	public void setParameters(Map<String, String> parameters) {
		this.parameters = parameters;
	}

	public void putParameter(String key, String val) {
		this.parameters.put(key, val);
	}

	public byte [] getBody() {
		return this.body;
	}

	/**
	 * The array is stored as given, so later changes the caller makes to it show up in the body.
	 */
	public void setBody(byte [] body) {
		this.body = body;
	}

	public long getCreatedAt() {
		return this.createdAt;
	}
}
