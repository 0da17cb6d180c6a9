/*
 * Receives the outcome of a queued request, tagged with its RequestTag: either a NetworkResponse
 * or an ApiError.
 */
package net.telmeria.http.model;

public interface HttpCallback {

	void onSuccess(RequestTag requestKind, NetworkResponse response);

	void onFailure(RequestTag requestKind, ApiError error);
}
