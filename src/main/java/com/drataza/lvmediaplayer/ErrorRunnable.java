/*
 * Posted to the main thread by WidevineDrmManager.notifyError, it hands the stored exception to
 * the manager's event listener as a session error.
 */
package com.drataza.lvmediaplayer;

final class ErrorRunnable implements Runnable {
    final WidevineDrmManager manager;
    final Exception error;

    ErrorRunnable(WidevineDrmManager manager, Exception error) {
        super();
        this.manager = manager;
        this.error = error;
    }

    @Override
    public final void run() {
        this.manager.eventListener.onDrmSessionManagerError(this.error);
    }
}
