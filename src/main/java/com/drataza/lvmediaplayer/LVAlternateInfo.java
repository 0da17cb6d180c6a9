/*
 * Holds the bitrate of one alternate. The value is fixed when the object is built and is only read
 * afterwards.
 */
package com.drataza.lvmediaplayer;

/**
 * One alternate (quality level) of an HTTP stream, filled by the native core.
 */
public class LVAlternateInfo {
    private int bitrate;

    public LVAlternateInfo(int bitrate) {
        this.bitrate = bitrate;
    }

    public int getBitrate() {
        return bitrate;
    }
}
