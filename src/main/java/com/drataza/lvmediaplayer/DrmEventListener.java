/*
 * Forwards DRM callbacks to the owning LicenseThread's player, reaching its eventHandler,
 * drmSession and mediaCrypto fields directly; other event types are ignored.
 */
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
            // The rights-acquisition-end notice is queued before the crypto is fetched, and
            // mediaCrypto is stored on the player before applyMediaCrypto receives it.
            Message message = owner.player.eventHandler.obtainMessage(200, LVMediaPlayer.MEDIA_INFO_DRM, LVMediaPlayer.MEDIA_INFO_DRM_RIGHTS_ACQUISITION_END, null);
            owner.player.eventHandler.sendMessage(message);
            owner.player.mediaCrypto = owner.player.drmSession.getMediaCrypto();
            owner.player.applyMediaCrypto(owner.player.mediaCrypto);
        } else if (2 == drmEventType) {
            owner.player.SqNfMPGDFGDHDZARDDEOUA12303c(LVMediaPlayer.MEDIA_ERROR_DRM_FAIL);
        }
    }
}
