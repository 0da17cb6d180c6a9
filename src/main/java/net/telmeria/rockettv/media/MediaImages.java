/*
 * Holds an item's small and large image URLs as strings, alongside small and large Image objects;
 * each is set separately, and the playability checks in MediaItem read the Image objects while
 * SeriesItem reads the small URL string.
 */
package net.telmeria.rockettv.media;

import java.io.Serializable;

import net.telmeria.rockettv.model.Image;

public class MediaImages implements Serializable {

    private String smallUrl;
    private String largeUrl;
    private Image smallImage;
    private Image largeImage;

    public String getSmallUrl() {
        return smallUrl;
    }

    public void setSmallUrl(String smallUrl) {
        this.smallUrl = smallUrl;
    }

    /**
     * The media guid, which keys the item's bookmark.
     */
    public String getUrl() {
        // Returns whatever setLargeUrl stored, or null until it is called.
        return largeUrl;
    }

    public void setLargeUrl(String largeUrl) {
        this.largeUrl = largeUrl;
    }

    public Image getSmallImage() {
        return smallImage;
    }

    public void setSmallImage(Image smallImage) {
        this.smallImage = smallImage;
    }

    public Image getLargeImage() {
        return largeImage;
    }

    public void setLargeImage(Image largeImage) {
        this.largeImage = largeImage;
    }

}
