/*
 * Holds one watchlist entry and exposes it through the Programme interface. Timing and status come
 * from the single airing in media. getSchedule prefers the full mediaList and falls back to that
 * airing. getId is derived from url. The nested enums parse server strings into delivery and media
 * kinds, and the four comparators give the orderings a list can be sorted in: newest added, title,
 * rental expiry and oldest last airing.
 */
package net.telmeria.rockettv.model;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * A watchlist entry: the watchlist id (url), the guid (category), the channel id of a linear item
 * (title), its episode count (sortOrder), the last airing (endTime, media) and the time it was
 * added (startTime). A VOD entry carries its rental state in the bookmark.
 */
public class ContentItem implements Programme {

    /**
     * The url is also the source of getId, so changing it changes the item's list id.
     */
    private String url;
    private String category;
    private String title;
    private int sortOrder;
    private int year;
    private int rank;
    private int episodeNumber;
    private int seasonNumber;
    /**
     * Nothing in this class reads startTime except ReverseStartTimeComparator, so it only affects
     * that ordering.
     */
    private long startTime;
    /**
     * SortKeyComparator sorts by endTime. An unset value of 0 sorts ahead of every real time.
     */
    private long endTime;
    private DeliveryType delivery;
    private MediaType mediaType;
    private LocalizedText name;
    private LocalizedText description;
    private Rating rating;
    private Picture poster;
    private Picture thumbnail;
    /**
     * The single airing drives getMediaStartTime, getMediaEndTime and getStatus. It is also the
     * fallback for getSchedule.
     */
    private ScheduleSlot media;
    /**
     * When this list is non-null it replaces media entirely in getSchedule, even if it is empty.
     */
    private ArrayList<ScheduleSlot> mediaList;
    private Bookmark bookmark;

    @Override
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * A stable id for lists, from the watchlist id.
     */
    public long getId() {
        // Widens String.hashCode to a long, so distinct urls can still share an id. A null url
        // gives 0.
        return url != null ? url.hashCode() : 0;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getEpisodeNumber() {
        return episodeNumber;
    }

    public void setEpisodeNumber(int episodeNumber) {
        this.episodeNumber = episodeNumber;
    }

    public int getSeasonNumber() {
        return seasonNumber;
    }

    public void setSeasonNumber(int seasonNumber) {
        this.seasonNumber = seasonNumber;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public DeliveryType getDelivery() {
        return delivery;
    }

    public void setDelivery(DeliveryType delivery) {
        this.delivery = delivery;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public void setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public boolean isMovie() {
        return mediaType == MediaType.MOVIE;
    }

    @Override
    public LocalizedText getName() {
        return name;
    }

    public void setName(LocalizedText name) {
        this.name = name;
    }

    @Override
    public LocalizedText getDescription() {
        return description;
    }

    public void setDescription(LocalizedText description) {
        this.description = description;
    }

    @Override
    public Rating getRating() {
        return rating;
    }

    public void setRating(Rating rating) {
        this.rating = rating;
    }

    public Picture getPoster() {
        return poster;
    }

    public void setPoster(Picture poster) {
        this.poster = poster;
    }

    public Picture getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Picture thumbnail) {
        this.thumbnail = thumbnail;
    }

    public ScheduleSlot getMedia() {
        return media;
    }

    public void setMedia(ScheduleSlot media) {
        this.media = media;
    }

    public ArrayList<ScheduleSlot> getMediaList() {
        return mediaList;
    }

    public void setMediaList(ArrayList<ScheduleSlot> mediaList) {
        this.mediaList = mediaList;
    }

    public Bookmark getBookmark() {
        return bookmark;
    }

    public void setBookmark(Bookmark bookmark) {
        this.bookmark = bookmark;
    }

    /**
     * The airings known for the item: the loaded list, else the last airing alone.
     */
    @Override
    public List getSchedule() {
        // Returns the stored list itself rather than a copy, so a caller that changes the result
        // changes this item. An empty list is returned as is and does not fall back to media.
        if (mediaList != null) {
            return mediaList;
        }
        // A new list is built on every call. When both mediaList and media are null, the caller
        // gets an empty list, never null.
        List<ScheduleSlot> schedule = new ArrayList<>();
        if (media != null) {
            schedule.add(media);
        }
        return schedule;
    }

    @Override
    public long getMediaStartTime() {
        // A missing airing gives 0, the same value as a real time of zero, so callers cannot tell
        // the two apart. The same holds for getMediaEndTime.
        return media != null ? media.getStartTime() : 0;
    }

    @Override
    public long getMediaEndTime() {
        return media != null ? media.getEndTime() : 0;
    }

    @Override
    public Broadcast.Status getStatus() {
        // An item with no airing is treated as PREVIOUS rather than null, so status checks never
        // need a null guard.
        return media != null ? media.getStatus() : Broadcast.Status.PREVIOUS;
    }

    @Override
    public boolean hasPoster() {
        // True for any non-null poster, even one whose url is null or empty.
        return poster != null;
    }

    @Override
    public Picture getPosterImage() {
        return poster;
    }

    public enum DeliveryType {
        VOD,
        LINEAR;

        /**
         * The type named by the value (case ignored), or null.
         */
        public static DeliveryType fromValue(String value) {
            // equalsIgnoreCase returns false for a null argument, so a null value falls through to
            // null. For example, "linear" matches LINEAR.
            for (DeliveryType type : values()) {
                if (type.name().equalsIgnoreCase(value)) {
                    return type;
                }
            }
            return null;
        }
    }

    public enum MediaType {
        MOVIE,
        EPISODE;

        /**
         * The type named by the program type (case ignored), or null.
         */
        public static MediaType fromValue(String value) {
            // Same lookup as DeliveryType: "movie" gives MOVIE, while a null or unknown program
            // type gives null, which isMovie then reports as false.
            for (MediaType type : values()) {
                if (type.name().equalsIgnoreCase(value)) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * Most recently added first.
     */
    public static class ReverseStartTimeComparator implements Comparator<ContentItem> {
        @Override
        public int compare(ContentItem first, ContentItem second) {
            // The arguments are swapped to sort in descending order. For example, items added at
            // 100 and 200 come out 200 first. Long.compare avoids the overflow that subtracting
            // two longs could cause.
            return Long.compare(second.startTime, first.startTime);
        }
    }

    /**
     * By English title, case ignored.
     */
    public static class TitleComparator implements Comparator<ContentItem> {
        @Override
        public int compare(ContentItem first, ContentItem second) {
            return englishName(first).compareToIgnoreCase(englishName(second));
        }

        private static String englishName(ContentItem item) {
            // A missing name or missing English text becomes an empty string, so untitled items
            // sort before every titled one instead of throwing.
            String text = item.name != null ? item.name.getEnglishText() : null;
            return text != null ? text : "";
        }
    }

    /**
     * Rentals that expire first come first; items that are not rented come last.
     */
    public static class BookmarkComparator implements Comparator<ContentItem> {
        @Override
        public int compare(ContentItem first, ContentItem second) {
            return Long.compare(expiry(first), expiry(second));
        }

        private static long expiry(ContentItem item) {
            Bookmark bookmark = item.bookmark;
            // Only a completed bookmark supplies its duration as the sort key. Everything else
            // gets Long.MAX_VALUE. For example, completed bookmarks with 3000 and 5000 sort 3000
            // first, and all other items tie at the end.
            return bookmark != null && bookmark.getCompleted() ? bookmark.getDuration() : Long.MAX_VALUE;
        }
    }

    /**
     * Linear items whose last airing is oldest, and so leaves the rewind window first, come first.
     */
    public static class SortKeyComparator implements Comparator<ContentItem> {
        @Override
        public int compare(ContentItem first, ContentItem second) {
            // Ascending endTime, so an airing that ended at 100 comes before one that ended at
            // 200.
            return Long.compare(first.endTime, second.endTime);
        }
    }
}
