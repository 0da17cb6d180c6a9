/*
 * Groups static helpers over schedule entries: time left, channel assignment and two checks
 * against catch-up windows. Both window checks find the channel through the ChannelCache
 * singleton, keyed by the broadcast's getTitle(), and report true when the channel is unknown. All
 * the time math uses the device clock in epoch milliseconds.
 */
package net.telmeria.rockettv.util;

import java.util.List;

import net.telmeria.rockettv.model.Broadcast;
import net.telmeria.rockettv.model.EpgEntry;
import net.telmeria.rockettv.model.ProgramDetails;
import net.telmeria.rockettv.model.ScheduleSlot;
import net.telmeria.rockettv.session.ChannelCache;

/**
 * Helpers over schedule entries.
 */
public class ProgramUtils {

    /**
     * Milliseconds until the entry ends; negative once it has ended.
     */
    public static long getRemainingTime(EpgEntry entry) {
        // For example, an end 120000 ms from now gives 120000, and an entry that ended a minute
        // ago gives -60000.
        return entry.getMediaEndTime() - System.currentTimeMillis();
    }

    /**
     * Gives each entry its channel (getTitle(), through which the lists show the channel's name
     * and logo): the station of its first airing.
     */
    public static void assignChannelImages(List<EpgEntry> entries) {
        // The list must not be null. Entries with no segments are left as they are.
        for (EpgEntry entry : entries) {
            List<ScheduleSlot> airings = entry.getSegments();
            if (!AppUtils.isCollectionEmpty(airings)) {
                // Only the first segment counts, and its getUrl() value is written into the
                // entry's subtitle.
                entry.setSubtitle(airings.get(0).getUrl());
            }
        }
    }

    /**
     * True when a past program has left its channel's catch-up window (the channel's rewind
     * buffer, in minutes, counted back from now), or its channel is unknown.
     */
    public static boolean isExpired(Broadcast broadcast) {
        ProgramDetails channel = ChannelCache.getInstance().getChannelById(broadcast.getTitle());
        if (channel == null) {
            // An unknown channel counts as expired, so such programs are treated as not playable.
            return true;
        }
        // Minutes times 60000L does long math, so large buffers do not overflow int. A 90-minute
        // buffer puts the window start 5400000 ms before now.
        long windowStart = System.currentTimeMillis() - channel.getDurationMinutes() * 60000L;
        // Compares the program's end with the window start, so a program that ended before the
        // window opened is expired.
        return broadcast.getMediaEndTime() < windowStart;
    }

    /**
     * True when a program can no longer be started over: its start lies further back than its
     * channel's start-over buffer (minutes), or its channel is unknown.
     */
    public static boolean isOutsideCatchUpWindow(Broadcast broadcast) {
        ProgramDetails channel = ChannelCache.getInstance().getChannelById(broadcast.getTitle());
        if (channel == null) {
            return true;
        }
        // getRating() is the buffer in minutes. It is multiplied before the cast to long, so a
        // fractional value of 1.5 gives 90000 ms, not 60000.
        long windowStart = System.currentTimeMillis() - (long) (channel.getRating() * 60000L);
        // Uses the start time, unlike isExpired, because starting over needs the program's
        // beginning to still lie inside the buffer.
        return broadcast.getMediaStartTime() < windowStart;
    }
}
