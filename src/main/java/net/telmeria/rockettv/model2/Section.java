/*
 * Models one menu item's screen configuration as a Serializable bean. It holds a path string and
 * two ArrayLists, one of filters and one of sort options, both stored by reference and null until
 * set.
 */
package net.telmeria.rockettv.model2;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The screen config of a menu item: its path (title), filters (items) and sort options (banners).
 */
public class Section implements Serializable {

    private String title;
    /**
     * May be null when no filters were set. Callers that order the list can sort by
     * ContentItem.getOrder.
     */
    private ArrayList<ContentItem> items;
    /**
     * May be null when no sort options were set. At most one is meant to be marked visible as the
     * default.
     */
    private ArrayList<Banner> banners;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<ContentItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<ContentItem> items) {
        this.items = items;
    }

    public ArrayList<Banner> getBanners() {
        return banners;
    }

    public void setBanners(ArrayList<Banner> banners) {
        this.banners = banners;
    }
}
