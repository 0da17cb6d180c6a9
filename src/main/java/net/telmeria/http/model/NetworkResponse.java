/*
 * Dispatcher result that adds the HTTP status code and message to BinaryRequest's parameters and
 * body. Its createdAt is when this response object was built.
 */
package net.telmeria.http.model;

public class NetworkResponse extends BinaryRequest {

	private int statusCode;
	private String message;

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int status) {
		this.statusCode = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
