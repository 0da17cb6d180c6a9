package net.telmeria.rockettv.media;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * Series items count as playable from the small URL string alone, not from the image models the
 * parent checks.
 */
public class SeriesItem extends MediaItem implements Serializable {

    /**
     * Validates this item by making sure it has images with a small image URL.
     *
     * @return true if a small image URL is set; false otherwise.
     */
    @Override
    public boolean isPlayable() {
        return getImages() != null && !TextUtils.isEmpty(getImages().getSmallUrl());
    }
}
