/*
 * Serializable settings and state flags for a batching logger: whether it is sending or flushing,
 * batch size, retry delay and endpoint. No ranges are enforced, and every field starts at its Java
 * default (false, 0 or null).
 */
package net.telmeria.logging;

import java.io.Serializable;

public class LoggerConfig implements Serializable {

	private boolean sending;
	private boolean flushing;
	private int batchSize;
	private int retryDelay;
	private String endpoint;


	public boolean isSending() {
		return sending;
	}

	public void setSending(boolean sending) {
		this.sending = sending;
	}

	public boolean isFlushing() {
		return flushing;
	}

	public void setFlushing(boolean flushing) {
		this.flushing = flushing;
	}

	public int getBatchSize() {
		return batchSize;
	}

	public void setBatchSize(int batchSize) {
		this.batchSize = batchSize;
	}

	public int getRetryDelay() {
		return retryDelay;
	}

	public void setRetryDelay(int retryDelay) {
		this.retryDelay = retryDelay;
	}

	public String getEndpoint() {
		return endpoint;
	}

	public void setEndpoint(String endpoint) {
		this.endpoint = endpoint;
	}

	/**
	 * True only when both flags are false. With sending=false and flushing=true, for example, the
	 * result is false.
	 */
	public boolean isIdle() {
		return !(this.isSending() || this.isFlushing());
	}
}
