/*
 * Calls the player's SqNfMPGDFGDHDZARDDEOUA12303a and then the static markGlSurfaceFailed; an
 * exception from the first skips the second and is swallowed.
 */
package com.drataza.lvmediaplayer;

import com.drataza.LVSurfaceViewOpenGL;

/**
 * Listener invoked by the surface view when its GL renderer is deleted.
 */
final class RendererDeletedListener implements LVSurfaceViewOpenGL.RendererDeletedListener {

    final LVMediaPlayer player;

    RendererDeletedListener(LVMediaPlayer player) {
        this.player = player;
    }

    @Override
    public final void onRendererDeleted() {
        try {
            player.SqNfMPGDFGDHDZARDDEOUA12303a();
            LVMediaPlayer.markGlSurfaceFailed();
        } catch (Exception ignored) {
        }
    }
}
