// Stand-in for the Google Cast SDK class of the same name (no registry serves it here); only the
// members the player SDK calls. Nothing in the app sets a cast context, so no session ever exists.
package com.google.android.gms.cast.framework;

public class Session {
    /**
     * Never set, so isConnected always gives false.
     */
    private boolean connected;

    public boolean isConnected() {
        return connected;
    }
}
