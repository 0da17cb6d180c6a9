/*
 * Models the messaging service as a mutable bean that is not Serializable. Its channel list starts
 * empty and grows through addGenre, in the order channels are added. The boolean flags default to
 * false, so the service counts as off until it is set.
 */
package net.telmeria.rockettv.model2;

import java.util.ArrayList;
import java.util.List;

/**
 * The messaging service: whether it is on (visible), uses SSL (enabled), its publish key (title),
 * subscribe key (url) and channels (genres).
 */
public class Menu2 {

    private boolean visible;
    private boolean enabled;
    private String title;
    private String url;

    public boolean getVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Starts as an empty list rather than null, so getGenres never returns null.
     */
    private List<Genre> genres = new ArrayList<>();

    public void addGenre(Genre genre) {
        genres.add(genre);
    }

    public List<Genre> getGenres() {
        // Returns the live list rather than a copy, so callers that change it change this object.
        return genres;
    }
}
