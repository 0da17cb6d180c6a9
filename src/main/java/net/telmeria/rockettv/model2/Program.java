/*
 * Models one home section as a Serializable bean, ordered through OrderComparator by duration. It
 * also carries an AccessLevel for visibility, an ApiSource for where its data comes from and an
 * optional see-all Link. thumbnailUrl has a setter but no getter. The object fields are null until
 * set, so a section without a see-all target has a null link.
 */
package net.telmeria.rockettv.model2;

import java.io.Serializable;
import net.telmeria.rockettv.model.OrderComparator;

/**
 * A home section: its type (title), title and see-all string keys (subtitle, summary), promotion
 * id (thumbnailUrl), whether it is enabled (live), visibility, order (duration), data source and
 * see-all target.
 */
public class Program implements Serializable, OrderComparator.Ordered {

    private String title;
    private String subtitle;
    private String summary;
    private String thumbnailUrl;
    /**
     * Defaults to false, so a section is disabled unless the parser sets it.
     */
    private boolean live;
    /**
     * Null when never set; code that switches on this value must handle null.
     */
    private AccessLevel access;
    /**
     * Serves both as a plain property and as the OrderComparator key, so changing it reorders the
     * section.
     */
    private int duration;
    private ApiSource source;
    /**
     * Null when the section has no see-all target.
     */
    private Link link;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public boolean getLive() {
        return live;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public AccessLevel getAccess() {
        return access;
    }

    public void setAccess(AccessLevel access) {
        this.access = access;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public ApiSource getSource() {
        return source;
    }

    public void setSource(ApiSource source) {
        this.source = source;
    }

    public Link getLink() {
        return link;
    }

    public void setLink(Link link) {
        this.link = link;
    }

    @Override
    public int getOrder() {
        return duration;
    }
}
