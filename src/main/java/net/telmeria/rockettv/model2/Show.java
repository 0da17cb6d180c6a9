package net.telmeria.rockettv.model2;

import java.io.Serializable;
import net.telmeria.rockettv.model.OrderComparator;
import java.util.ArrayList;
import java.util.List;

/**
 * A main menu item: its title string key (imageUrl), icon name (title), whether it is active
 * (subscribed), visibility, order (count), path (code), screen config (section) and sub-items.
 */
public class Show implements Serializable, Cloneable, OrderComparator.Ordered {

    private String imageUrl;
    private String title;
    private boolean subscribed;
    private AccessLevel access;
    private int count;
    private String code;
    private Section section;
    private List<Show> related;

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

    public boolean getSubscribed() {
        return subscribed;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    public AccessLevel getAccess() {
        return access;
    }

    public void setAccess(AccessLevel access) {
        this.access = access;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Section getSection() {
        return section;
    }

    public void setSection(Section section) {
        this.section = section;
    }

    public List<Show> getRelated() {
        return related;
    }

    public void setRelated(List<Show> related) {
        this.related = related;
    }

    @Override
    public int getOrder() {
        return count;
    }

    /**
     * A copy with its own list of the same sub-items, so that filtering the copy leaves this one
     * whole.
     */
    public Show copy() {
        try {
            Show copy = (Show) super.clone();
            if (related != null) {
                copy.related = new ArrayList<>(related);
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
