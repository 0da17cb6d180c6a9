/*
 * Contract for the HTTP layer. Requests are queued with a callback that receives the outcome, and
 * a cache can be enabled at a file location together with a sink for OkHttp's logging interceptor.
 */
package net.telmeria.http.client;

import java.io.File;

import net.telmeria.http.model.HttpCallback;
import net.telmeria.http.model.NetworkRequest;

import okhttp3.logging.HttpLoggingInterceptor;

public interface HttpDispatcher {

	public void enqueue(NetworkRequest request, HttpCallback callback);

	public void enableCache(File cacheLocation, NetworkLogSink logSink);

	public interface NetworkLogSink extends HttpLoggingInterceptor.Logger {

	}
}
