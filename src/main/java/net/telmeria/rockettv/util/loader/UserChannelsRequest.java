/*
 * Queued request that calls loadUserChannels on ChannelCache. On success it passes the queue an
 * INTENT_ACTION_LOAD_USER_CHANNELS_COMPLETED intent carrying the response and the error.
 */
package net.telmeria.rockettv.util.loader;

import android.content.Intent;

import java.io.Serializable;

import net.telmeria.http.model.ApiError;
import net.telmeria.rockettv.api.ResponseListener;
import net.telmeria.rockettv.session.ChannelCache;
import net.telmeria.rockettv.model.ApiEndpoint;

public class UserChannelsRequest extends AsyncRequest implements ResponseListener {

    @Override
    protected void onExecute() {
        ChannelCache.getInstance().loadUserChannels(this);
    }

    @Override
    public void onSuccess(ApiEndpoint endpoint, Object response, ApiError error) {
        final Intent intent = new Intent("INTENT_ACTION_LOAD_USER_CHANNELS_COMPLETED");
        // The response must be null or Serializable for this cast. The extra keys match
        // LoadChannelsRequest, so receivers can read both results the same way.
        intent.putExtra("INTENT_EXTRA_RESPONSE", (Serializable) response);
        intent.putExtra("INTENT_EXTRA_ERROR", error);

        if (callback != null) {
            callback.onResult(intent, false);
        }
    }

    @Override
    public void onFailure(ApiEndpoint endpoint) {
    }
}
