/*
 * Callback pair for API calls: onSuccess receives the endpoint, a data object and an ApiError.
 */
package net.telmeria.rockettv.api;

import net.telmeria.http.model.ApiError;
import net.telmeria.rockettv.model.ApiEndpoint;

public interface ResponseListener {
    void onSuccess(ApiEndpoint endPoint, Object data, ApiError apiError);
    void onFailure(ApiEndpoint apiENdPoint);
}
