/*
 * Queued request that has ChannelCache load the channel list. On success it passes the queue an
 * intent carrying the response and the error under the same extra keys the schedule request uses.
 */
package net.telmeria.rockettv.util.loader;

import android.content.Intent;

import java.io.Serializable;

import net.telmeria.http.model.ApiError;
import net.telmeria.rockettv.api.ResponseListener;
import net.telmeria.rockettv.session.ChannelCache;
import net.telmeria.rockettv.model.ApiEndpoint;

public class LoadChannelsRequest extends AsyncRequest implements ResponseListener {

    @Override
    protected void onExecute() {
        ChannelCache.getInstance().loadChannels(this);
    }

    @Override
    public void onSuccess(ApiEndpoint endpoint, Object response, ApiError error) {
        final Intent intent = new Intent("INTENT_FILTER_LOAD_CHANNELS");
        // The response must be null or Serializable, or ClassCastException is thrown before the
        // callback runs.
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
