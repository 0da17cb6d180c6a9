/*
 * Serializable error value handed to HttpCallback.onFailure, carrying a message, code, detail,
 * creation time and cause.
 */
package net.telmeria.http.model;

import java.io.Serializable;

public class ApiError implements Serializable {

	private String message;
	private String code;
	private String detail;
	private long timestamp;
	private Throwable cause;


	public ApiError() {
		this.timestamp = System.currentTimeMillis();
	}

	/**
	 * This constructor does not chain to the no-argument one, so getTimestamp returns 0 for errors
	 * built this way.
	 */
	public ApiError(String message) {
		this.message = message;
	}

	public void setCause(Throwable cause) {
		this.cause = cause;
	}

	public String getMessage() {
		return this.message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public long getTimestamp() {
		return this.timestamp;
	}
}
