/*
 * Holds an image's URL, alt text and pixel size as a serializable bean.
 */
package net.telmeria.rockettv.model;

import java.io.Serializable;

/**
 * An image reference: its URL, pixel size and an id-like alt text.
 */
public class Picture implements Serializable {

    private String altText;
    /**
     * Width and height default to 0 when not set, so a size of 0 means unknown rather than an
     * empty image.
     */
    private int width;
    private int height;
    private String url;

    public void setAltText(String altText) {
        this.altText = altText;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
