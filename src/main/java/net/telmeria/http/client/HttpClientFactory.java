/*
 * Returns DefaultHttpDispatcher.getInstance() to callers behind the HttpDispatcher interface.
 */
package net.telmeria.http.client;

public class HttpClientFactory {

	public static HttpDispatcher getDispatcher() {
		return DefaultHttpDispatcher.getInstance();
	}
}
