// Stand-in for the Google Cast SDK class of the same name (no registry serves it here); only the
// members the player SDK calls. Nothing in the app sets a cast context, so no session ever exists.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class CastSession extends Session {
    private final RemoteMediaClient remoteMediaClient = new RemoteMediaClient();
    private final Map<String, Cast.MessageReceivedCallback> callbacks = new HashMap<>();

    public RemoteMediaClient getRemoteMediaClient() {
        return remoteMediaClient;
    }

    /**
     * Drops the message and returns nothing; the Cast SDK sends it and returns a PendingResult.
     */
    public void sendMessage(String namespace, String message) {
    }

    public void setMessageReceivedCallbacks(String namespace, Cast.MessageReceivedCallback callback) throws IOException {
        callbacks.put(namespace, callback);
    }
}
