/*
 * Queued request that calls loadUserSubscriptions on the object returned by
 * SubscriptionsRepository.isSessionExpired(). On success it passes the queue an
 * INTENT_ACTION_SUBSCRIPTIONS_COMPLETED intent with no extras.
 */
package net.telmeria.rockettv.util.loader;

import android.content.Intent;

import net.telmeria.http.model.ApiError;
import net.telmeria.rockettv.api.ResponseListener;
import net.telmeria.rockettv.session.SubscriptionsRepository;
import net.telmeria.rockettv.model.ApiEndpoint;

public class SubscriptionsUpdateRequest extends AsyncRequest implements ResponseListener {

    @Override
    protected void onExecute() {
        SubscriptionsRepository.isSessionExpired().loadUserSubscriptions(this);
    }

    @Override
    public void onSuccess(ApiEndpoint endpoint, Object response, ApiError error) {
        // Shares its action with SubscriptionsRequest; the intent carries neither the response nor
        // the error.
        final Intent intent = new Intent("INTENT_ACTION_SUBSCRIPTIONS_COMPLETED");

        if (callback != null) {
            callback.onResult(intent, false);
        }
    }

    @Override
    public void onFailure(ApiEndpoint endpoint) {

    }

}
