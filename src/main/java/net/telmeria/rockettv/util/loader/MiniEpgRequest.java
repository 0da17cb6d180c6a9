/*
 * Queued request that has ChannelCache load the mini EPG channels. On success it passes the queue
 * a bare INTENT_ACTION_MINI_EPG_COMPLETED intent, so the queue broadcasts it and continues.
 */
package net.telmeria.rockettv.util.loader;

import android.content.Intent;

import net.telmeria.http.model.ApiError;
import net.telmeria.rockettv.api.ResponseListener;
import net.telmeria.rockettv.session.ChannelCache;
import net.telmeria.rockettv.model.ApiEndpoint;

public class MiniEpgRequest extends AsyncRequest implements ResponseListener {

    @Override
    protected void onExecute() {
        ChannelCache.getInstance().loadMiniEpgChannels(this);
    }

    @Override
    public void onSuccess(ApiEndpoint endpoint, Object response, ApiError error) {
        // No extras are added; the loaded data does not travel with the intent.
        final Intent intent = new Intent("INTENT_ACTION_MINI_EPG_COMPLETED");

        if (callback != null) {
            callback.onResult(intent, false);
        }
    }

    @Override
    public void onFailure(ApiEndpoint endpoint) {

    }
}
