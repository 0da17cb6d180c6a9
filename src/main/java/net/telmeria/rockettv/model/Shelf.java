/*
 * Holds one credit as a serializable bean: an id, a localized name, a picture, a credit type and a
 * position. The position is exposed only through getOrder, so OrderComparator can sort credits.
 */
package net.telmeria.rockettv.model;

import java.io.Serializable;

/**
 * A cast or crew member: person id (title), name (heading), photo (image), credit type (link)
 * and credit order (position).
 */
public class Shelf implements Serializable, OrderComparator.Ordered {

    private String title;
    private LocalizedText heading;
    private Picture image;
    private String link;
    /**
     * There is no getPosition. getOrder returns this value, so OrderComparator puts position 1
     * before position 2. Unset positions are all 0 and sort first.
     */
    private int position;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public LocalizedText getHeading() {
        return heading;
    }

    public void setHeading(LocalizedText heading) {
        this.heading = heading;
    }

    public Picture getImage() {
        return image;
    }

    public void setImage(Picture image) {
        this.image = image;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public int getOrder() {
        return position;
    }
}
