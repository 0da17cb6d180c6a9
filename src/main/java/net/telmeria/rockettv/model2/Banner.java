/*
 * Models one sort option of a screen as a Serializable bean. It takes part in OrderComparator
 * ordering through getOrder, which returns position. Some fields, such as subtitle and position,
 * have setters but no plain getter, so code can read position only through getOrder.
 */
package net.telmeria.rockettv.model2;

import java.io.Serializable;
import net.telmeria.rockettv.model.OrderComparator;
import java.util.HashMap;

/**
 * A sort option of a screen: its id (imageUrl), title and image keys (title, subtitle), whether it
 * is the default (visible), order (position) and the query parameters it adds (extras).
 */
public class Banner implements Serializable, OrderComparator.Ordered {

    private String imageUrl;
    private String title;
    private String subtitle;
    private boolean visible;
    private int position;
    /**
     * The extra query parameters, by name. The map is stored by reference, and it is null unless
     * setExtras runs.
     */
    private HashMap<String, String> extras;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public boolean getVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public HashMap<String, String> getExtras() {
        return extras;
    }

    public void setExtras(HashMap<String, String> extras) {
        this.extras = extras;
    }

    @Override
    public int getOrder() {
        return position;
    }
}
