/*
 * Posted to the main thread after a key response is accepted, it tells the manager's event
 * listener that keys have loaded.
 */
package com.drataza.lvmediaplayer;

final class KeysLoadedRunnable implements Runnable {
    final WidevineDrmManager manager;

    KeysLoadedRunnable(WidevineDrmManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    public final void run() {
        this.manager.eventListener.onDrmKeysLoaded();
    }
}
