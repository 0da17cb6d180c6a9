/*
 * Holds one schedule entry: setters fill it, and the Programme getters expose it, with the channel
 * id returned as getTitle() and the airing times as the media start and end. The airing's status
 * and duration are worked out from the stored times on each call, and the status also depends on
 * the current clock. The flag set by the one-argument constructor or setDummy is what
 * isCatchupEnabled reports. Some Programme methods return fixed values because an entry has no
 * segments.
 */
package net.telmeria.rockettv.model;

import java.util.List;

/**
 * One listing of a channel's schedule: the listing id (id), the program availability id (url),
 * the channel id (title) and the airing times in ms. A placeholder built with the dummy flag fills
 * a gap in the guide and cannot be played back.
 */
public class Broadcast implements Programme {

    private String id;
    private String url;
    private String title;
    private LocalizedText name;
    private LocalizedText description;
    private Rating rating;
    private long startTime;
    private long endTime;
    private Picture posterImage;
    private boolean dummy;

    /**
     * Times stay 0, the flag stays false, and every reference field stays null until its setter is
     * called.
     */
    public Broadcast() {
    }

    public Broadcast(boolean dummy) {
        this.dummy = dummy;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    @Override
    public long getMediaStartTime() {
        return startTime;
    }

    @Override
    public long getMediaEndTime() {
        return endTime;
    }

    /**
     * The length of the airing in seconds.
     */
    public long getDuration() {
        // Integer division drops the remainder. For example, 90,500 ms gives 90 s. The result is
        // negative when the end is before the start.
        return (endTime - startTime) / 1000;
    }

    @Override
    public Status getStatus() {
        // Recomputed on every call, so the same object moves from FUTURE to LIVE to PREVIOUS as
        // time passes.
        return Status.at(startTime, endTime);
    }

    @Override
    public boolean hasPoster() {
        return posterImage != null;
    }

    @Override
    public Picture getPosterImage() {
        return posterImage;
    }

    public void setPosterImage(Picture posterImage) {
        this.posterImage = posterImage;
    }

    /**
     * True for the placeholders that fill gaps in the guide.
     */
    public boolean isCatchupEnabled() {
        return dummy;
    }

    public void setDummy(boolean dummy) {
        this.dummy = dummy;
    }

    /**
     * A listing has one airing and no segments.
     */
    @Override
    public List getSchedule() {
        // Callers must handle a null schedule.
        return null;
    }

    @Override
    public int getSortOrder() {
        // Every entry returns 0, so no entry sorts ahead of another by this key.
        return 0;
    }

    public enum Status {
        FUTURE,
        LIVE,
        PREVIOUS;

        /**
         * Where now lies against the airing from start to end (ms).
         */
        public static Status at(long start, long end) {
            // The start is inclusive and the end exclusive. For an airing from 10:00 to 11:00,
            // 09:59 gives FUTURE, exactly 10:00 gives LIVE, and exactly 11:00 gives PREVIOUS.
            long now = System.currentTimeMillis();
            if (now < start) {
                return FUTURE;
            }
            return now < end ? LIVE : PREVIOUS;
        }
    }
}
