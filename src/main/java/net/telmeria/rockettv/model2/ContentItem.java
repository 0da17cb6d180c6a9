/*
 * Models one filter of a screen as a Serializable bean, ordered through OrderComparator by rank.
 * The locked flag is read only through isGridMode, and imageUrl and rank can be written but not
 * read back, except rank through getOrder. The ApiSource tells where the filter's data comes from
 * and stays null until it is set.
 */
package net.telmeria.rockettv.model2;

import java.io.Serializable;
import net.telmeria.rockettv.model.OrderComparator;

/**
 * A filter of a screen: its id (title), title and image keys (description, imageUrl), whether it is
 * the default (featured), whether it shows big tiles (locked), order (rank) and data source.
 */
public class ContentItem implements Serializable, OrderComparator.Ordered {

    private String title;
    private String description;
    private String imageUrl;
    private boolean featured;
    private boolean locked;
    private int rank;
    private ApiSource source;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public boolean getFeatured() {
        return featured;
    }

    public void setFeatured(boolean featured) {
        this.featured = featured;
    }

    /**
     * Returns the locked field. It is the only reader of that flag, so code that wants big tiles
     * must call this method.
     */
    public boolean isGridMode() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public ApiSource getSource() {
        return source;
    }

    public void setSource(ApiSource source) {
        this.source = source;
    }

    @Override
    public int getOrder() {
        return rank;
    }
}
