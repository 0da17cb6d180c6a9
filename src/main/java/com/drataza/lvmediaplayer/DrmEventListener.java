package com.drataza.lvmediaplayer;

import android.os.Message;

/**
 * Handles DRM events: on event 1 the media crypto is fetched and applied,
 * on event 2 an error is reported to the player.
 */
final class DrmEventListener implements WidevineDrmManager.DrmEventListener {

    final LVMediaPlayer.LicenseThread owner;

    DrmEventListener(LVMediaPlayer.LicenseThread owner) {
        this.owner = owner;
    }

    @Override
    public final void onDrmEvent(int drmEventType) {
        if (1 == drmEventType) {
            Message message = owner.player.eventHandler.obtainMessage(200, 3000, 3002, null);
            owner.player.eventHandler.sendMessage(message);
            owner.player.mediaCrypto = owner.player.drmSession.getMediaCrypto();
            owner.player.applyMediaCrypto(owner.player.mediaCrypto);
        } else if (2 == drmEventType) {
            owner.player.SqNfMPGDFGDHDZARDDEOUA12303c(3102);
        }
    }
}
