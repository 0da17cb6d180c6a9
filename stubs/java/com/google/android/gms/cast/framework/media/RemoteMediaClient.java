// Stand-in for the Google Cast SDK class of the same name (no registry serves it here); only the
// members the player SDK calls. Nothing in the app sets a cast context, so no session ever exists.
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaInfo;

public class RemoteMediaClient {
    /**
     * Only load and seek set it, so the reported position never advances.
     */
    private long position;

    public long getApproximateStreamPosition() {
        return position;
    }

    public void load(MediaInfo mediaInfo, boolean autoplay, long playPosition) {
        position = playPosition;
    }

    public void play() {
    }

    public void pause() {
    }

    public void stop() {
    }

    public void seek(long newPosition) {
        position = newPosition;
    }
}
