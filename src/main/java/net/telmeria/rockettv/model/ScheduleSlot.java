/*
 * Holds one airing's id, channel and start and end times. Its status is derived from those times
 * each time it is asked for.
 */
package net.telmeria.rockettv.model;

import java.io.Serializable;
import java.util.Comparator;

/**
 * One airing of a program: its id (name), the channel it airs on (url) and its times in ms.
 */
public class ScheduleSlot implements Serializable {

    private String name;
    private String url;
    private long startTime;
    private long endTime;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getStartTime() {
        return startTime;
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

    public Broadcast.Status getStatus() {
        // The status is recomputed from the stored times on every call, not cached, so the same
        // slot can report a different status as time passes.
        return Broadcast.Status.at(startTime, endTime);
    }

    /**
     * Earliest airing first.
     */
    public static class StartTimeComparator implements Comparator<ScheduleSlot> {
        @Override
        public int compare(ScheduleSlot first, ScheduleSlot second) {
            // Ascending start time without overflow. Slots starting at the same moment compare
            // equal and keep their input order under a stable sort.
            return Long.compare(first.getStartTime(), second.getStartTime());
        }
    }
}
