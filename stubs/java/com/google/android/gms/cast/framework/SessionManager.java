// Stand-in for the Google Cast SDK class of the same name (no registry serves it here); only the
// members the player SDK calls. Nothing in the app sets a cast context, so no session ever exists.
package com.google.android.gms.cast.framework;

import java.util.concurrent.CopyOnWriteArraySet;

public class SessionManager {
    private final CopyOnWriteArraySet<SessionManagerListener> listeners = new CopyOnWriteArraySet<>();
    /**
     * Never assigned, so this is always null, and no listener is ever called.
     */
    private CastSession currentSession;

    public void addSessionManagerListener(SessionManagerListener listener) {
        listeners.add(listener);
    }

    public void removeSessionManagerListener(SessionManagerListener listener) {
        listeners.remove(listener);
    }

    public CastSession getCurrentCastSession() {
        return currentSession;
    }
}
