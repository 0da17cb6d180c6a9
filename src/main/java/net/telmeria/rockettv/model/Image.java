/*
 * Holds an id, a URL and a long that setTimestamp stores and getDuration returns.
 */
package net.telmeria.rockettv.model;

import android.text.TextUtils;
import java.io.Serializable;

/**
 * A video asset: its id, playback URL and duration (kept in the timestamp field).
 */
public class Image implements Serializable {

    private String id;
    private String imageUrl;
    private long timestamp;

    public void setId(String id) {
        this.id = id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * getDuration and setTimestamp address the same field, so a value passed to setTimestamp is
     * what getDuration returns.
     */
    public long getDuration() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean hasImageUrl() {
        // TextUtils.isEmpty is true for both null and zero length, so either gives false. A
        // whitespace-only url still counts as present.
        return !TextUtils.isEmpty(imageUrl);
    }
}
