/*
 * Holds three plain values for a bookmark: two strings and an int.
 */
package net.telmeria.rockettv.model;

import java.io.Serializable;

/**
 * A playback bookmark: the asset id (url), the position in seconds (bitrate) and the
 * program availability id (type).
 */
public class StreamSource implements Serializable {

    private String url;
    /**
     * Held as an int, so the position is stored and read as whole numbers only.
     */
    private int bitrate;
    private String type;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
