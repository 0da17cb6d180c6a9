package net.telmeria.rockettv.util;

import java.util.List;

import net.telmeria.rockettv.model.EpgEntry;
import net.telmeria.rockettv.model.ScheduleSlot;

/**
 * Helpers over schedule entries.
 */
public class ProgramUtils {

    /**
     * Milliseconds until the entry ends; negative once it has ended.
     */
    public static long getRemainingTime(EpgEntry entry) {
        return entry.getMediaEndTime() - System.currentTimeMillis();
    }

    /**
     * Gives each entry its channel (getTitle(), through which the lists show the channel's name
     * and logo): the station of its first airing.
     */
    public static void assignChannelImages(List<EpgEntry> entries) {
        for (EpgEntry entry : entries) {
            List<ScheduleSlot> airings = entry.getSegments();
            if (!AppUtils.isCollectionEmpty(airings)) {
                entry.setSubtitle(airings.get(0).getUrl());
            }
        }
    }
}
