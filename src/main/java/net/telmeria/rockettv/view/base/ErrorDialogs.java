/*
 * Turns the two session-ending cases into global events and builds no dialog here. An error code
 * goes out as a user-blocked event carrying that code, and an expired session goes out as a
 * sendMsisdnChanged event.
 */
package net.telmeria.rockettv.view.base;

/**
 * Errors that end the session wherever the user is: they go out as global events, which the
 * screen on display turns into its dialog.
 */
public class ErrorDialogs {

    /**
     * A fatal error code: the user is logged out and shown the error.
     */
    public static void showError(String errorCode) {
        GlobalEvents.sendUserBlocked(errorCode);
    }

    /**
     * The session has expired: the user signs in again.
     */
    public static void showSessionExpired() {
        GlobalEvents.sendMsisdnChanged();
    }
}
