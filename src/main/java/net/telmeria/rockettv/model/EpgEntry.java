/*
 * Adapts a schedule record to the Programme interface so listings can show it beside other
 * programmes. Most Programme getters read back a stored field, while the media start and end times
 * come from the first ScheduleSlot in segments and the sort order falls back to the segment count.
 * Three nested comparators order entries: by remaining time from ProgramUtils, by the localized
 * text of getName, and by first-segment start time, newest first.
 */
package net.telmeria.rockettv.model;

import android.text.TextUtils;

import net.telmeria.rockettv.util.AppUtils;
import net.telmeria.rockettv.util.Localization;
import net.telmeria.rockettv.util.ProgramUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class EpgEntry implements Programme {

    private String title;
    private LocalizedText start;
    private LocalizedText end;
    private Picture media;
    /**
     * An explicit count; zero means unset and lets getSortOrder use the number of segments
     * instead.
     */
    private int count;
    private Rating channel;
    private ArrayList<ScheduleSlot> segments;
    private String subtitle;


    @Override
    public List getSchedule() {
        return getSegments();
    }

    @Override
    public String getUrl() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public LocalizedText getName() {
        return start;
    }

    public void setStart(LocalizedText start) {
        this.start = start;
    }

    @Override
    public LocalizedText getDescription() {
        return end;
    }

    public void setEnd(LocalizedText end) {
        this.end = end;
    }

    public Picture getMedia() {
        return media;
    }

    public void setMedia(Picture media) {
        this.media = media;
    }

    @Override
    public int getSortOrder() {
        // For example, count 0 with three segments gives 3, while count 5 gives 5 whatever the
        // segments hold.
        return (count == 0 && !AppUtils.isCollectionEmpty(segments)) ? segments.size() : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public Rating getRating() {
        return channel;
    }

    @Override
    public long getMediaStartTime() {
        // Reads only segments.get(0), so later slots never affect the result; null or empty
        // segments give 0.
        return segments != null && !segments.isEmpty() ? segments.get(0).getStartTime() : 0;
    }

    @Override
    public long getMediaEndTime() {
        return segments != null && !segments.isEmpty() ? segments.get(0).getEndTime() : 0;
    }

    @Override
    public Broadcast.Status getStatus() {
        // Fixed value: every entry reports PREVIOUS regardless of its times.
        return Broadcast.Status.PREVIOUS;
    }

    public void setChannel(Rating channel) {
        this.channel = channel;
    }

    public ArrayList<ScheduleSlot> getSegments() {
        return segments;
    }

    public void setSegments(ArrayList<ScheduleSlot> segments) {
        this.segments = segments;
    }

    @Override
    public boolean hasPoster() {
        // A Picture with a null or empty URL counts as no poster, though getPosterImage still
        // returns it.
        return media != null && !TextUtils.isEmpty(media.getUrl());
    }

    @Override
    public Picture getPosterImage() {
        return media;
    }

    @Override
    public String getTitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * Compares two {@code EpgEntry} objects by their remaining time.
     */
    public static class StartTimeComparator implements Comparator {

        @Override
        public int compare(Object object1, Object object2) {

            // Raw Comparator, so a non-EpgEntry argument fails here with ClassCastException.
            return compareTimes((EpgEntry) object1, (EpgEntry) object2);

        }

        public int compareTimes(EpgEntry program1, EpgEntry program2) {

            return Long.compare(ProgramUtils.getRemainingTime(program1), ProgramUtils.getRemainingTime(program2));

        }

    }

    /**
     * Compares two {@code EpgEntry} objects by their localized names.
     */
    public static class StartLabelComparator implements Comparator {

        @Override
        public int compare(Object object1, Object object2) {

            return compareLabels((EpgEntry) object1, (EpgEntry) object2);

        }


        public int compareLabels(EpgEntry program1, EpgEntry program2) {

            // Uses String.compareTo, so the ordering is case-sensitive and by UTF-16 code units,
            // not by locale collation.
            return Localization.getInstance().localize(program1.getName())
                    .compareTo(Localization.getInstance().localize(program2.getName()));

        }

    }

    public static class LatestFirstComparator implements Comparator {

        @Override
        public int compare(Object object1, Object object2) {

            return compareTimes((EpgEntry) object1, (EpgEntry) object2);
        }

        public int compareTimes(EpgEntry program1, EpgEntry program2) {
            // Arguments are swapped to sort descending: for starts 200 and 100, compare(200, 100)
            // is negative, placing 200 first; entries without segments report 0 and sort after
            // positive start times.
            return Long.compare(program2.getMediaStartTime(), program1.getMediaStartTime());
        }
    }
}
