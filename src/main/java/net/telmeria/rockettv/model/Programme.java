/*
 * Defines the read-only view that guide, rewind and watchlist entries share, so screens can show
 * any of them the same way. ContentItem is one implementation.
 */
package net.telmeria.rockettv.model;

import java.io.Serializable;
import java.util.List;

/**
 * A program as the guide and the watchlist show it: a listing, a rewind entry or a watchlist item.
 * getTitle gives the channel id and getUrl the program id.
 */
public interface Programme extends Serializable {

    /**
     * Returns a raw List, so the element type is not checked at compile time. ContentItem fills it
     * with ScheduleSlot objects.
     */
    List getSchedule();

    String getUrl();

    LocalizedText getName();

    LocalizedText getDescription();

    int getSortOrder();

    Rating getRating();

    long getMediaStartTime();

    long getMediaEndTime();

    Broadcast.Status getStatus();

    boolean hasPoster();

    Picture getPosterImage();

    String getTitle();
}
