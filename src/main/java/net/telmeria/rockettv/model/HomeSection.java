/*
 * Describes one promotion as a serializable bean. Its sort position is reached only through
 * getOrder, which lets OrderComparator sort sections lowest first. SectionType parses the server's
 * type text into one of four targets. HomeScreen lists the screen areas a promotion can belong to
 * as fixed string values. Text, target data and images are held as LocalizedText, MediaInfo2 and
 * Picture objects.
 */
package net.telmeria.rockettv.model;

import java.io.Serializable;
import java.util.List;

/**
 * A promotion: its id (name), order, type, whether it shows the price (expanded) and the text
 * (pinned), the screen areas it belongs to (tags), its text, target and images.
 */
public class HomeSection implements Serializable, OrderComparator.Ordered {

    private String name;
    /**
     * There is no getSortOrder. The value is read only through getOrder, so it controls the order
     * OrderComparator produces.
     */
    private int sortOrder;
    private SectionType type;
    private boolean expanded;
    private boolean pinned;
    /**
     * The list is stored as given and may be null until set. Any later change to the caller's list
     * also shows here.
     */
    private List<String> tags;
    private LocalizedText displayName;
    private MediaInfo2 mediaInfo;
    private List<Picture> images;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public SectionType getType() {
        return type;
    }

    public void setType(SectionType type) {
        this.type = type;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public LocalizedText getDisplayName() {
        return displayName;
    }

    public void setDisplayName(LocalizedText displayName) {
        this.displayName = displayName;
    }

    public MediaInfo2 getMediaInfo() {
        return mediaInfo;
    }

    public void setMediaInfo(MediaInfo2 mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    public List<Picture> getImages() {
        return images;
    }

    public void setImages(List<Picture> images) {
        this.images = images;
    }

    @Override
    public int getOrder() {
        // Integer.compare in OrderComparator puts a section with order 1 before one with order 3,
        // and equal orders keep their input order under a stable sort.
        return sortOrder;
    }

    /**
     * What a promotion opens.
     */
    public enum SectionType {
        VOD,
        CHANNEL,
        REWIND,
        SUBSCRIPTION;

        /**
         * The type named by the value (case ignored), or null.
         */
        public static SectionType fromValue(String value) {
            // A null or unrecognised value returns null, so callers must handle a promotion with
            // no known type.
            for (SectionType type : values()) {
                if (type.name().equalsIgnoreCase(value)) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * The screen areas a promotion can be shown in; the value is the promotion's promoArea tag.
     */
    public enum HomeScreen {
        /**
         * The value string is identical to the constant's name, so getValue and name() agree. Keep
         * them in step if either is renamed.
         */
        HOME_MAIN("HOME_MAIN");

        private final String value;

        HomeScreen(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
