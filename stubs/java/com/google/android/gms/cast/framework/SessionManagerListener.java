// Stand-in for the Google Cast SDK class of the same name (no registry serves it here); only the
// members the player SDK calls. Nothing in the app sets a cast context, so no session ever exists.
package com.google.android.gms.cast.framework;

/**
 * Not generic, unlike the SDK's SessionManagerListener<T extends Session>.
 */
public interface SessionManagerListener {
    void onSessionEnded(Session session, int error);

    void onSessionEnding(Session session);

    void onSessionResumeFailed(Session session, int error);

    void onSessionResumed(Session session, boolean wasSuspended);

    void onSessionResuming(Session session, String sessionId);

    void onSessionStartFailed(Session session, int error);

    void onSessionStarted(Session session, String sessionId);

    void onSessionStarting(Session session);

    void onSessionSuspended(Session session, int reason);
}
