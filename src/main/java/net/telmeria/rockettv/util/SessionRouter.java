/*
 * Tells callers whether a refreshed session sent the user somewhere else; it never does, so every
 * caller stays in its flow.
 */
package net.telmeria.rockettv.util;

/**
 * Where the app goes once a session has been refreshed.
 */
public class SessionRouter {

    /**
     * Returns true when it routed the user away from the current flow. A refreshed session
     * carries on where it was, so nothing routes away here and the caller goes on.
     */
    public static boolean openSession() {
        return false;
    }
}
