/*
 * Destination for batches of log lines: set the endpoint and headers first, then flush a list and
 * learn the outcome through FlushCallback.
 */
package net.telmeria.logging;

import java.util.List;

public interface LogSink {

	void setEndpoint(String endpoint);

	void putHeader(String key, String value);

	void flush(List<String> entries, FlushCallback callback);

	interface FlushCallback {

		void onFlushed(boolean success);
	}

}
