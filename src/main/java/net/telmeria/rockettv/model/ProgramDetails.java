/*
 * Holds one channel's data as a serializable bean. Several fields are read under names unrelated
 * to their meaning: year is the channel number, the three strings director, cast and country are
 * tuning URLs, durationMinutes and rating are buffers, and the lists are categories, disabled
 * devices, logos and subscriptions. AudioTrack holds one carrying subscription. YearComparator
 * sorts channels by number.
 */
package net.telmeria.rockettv.model;

import java.io.Serializable;
import java.util.Comparator;
import java.util.List;

/**
 * A channel: id, guid (slug), name (synopsis), channel number (year), station URL (genre), the
 * live, catch-up and start-over tuning URLs (director, cast, country), categories (tags), rewind
 * buffer (durationMinutes), start-over buffer (rating), disabled devices (languages), logos
 * (images) and the subscriptions that carry it (audioTracks).
 */
public class ProgramDetails implements Serializable {

    private String id;
    private String slug;
    private String synopsis;
    /**
     * This is the key YearComparator sorts by. An unset channel defaults to 0 and sorts first.
     */
    private int year;
    private String genre;
    private String director;
    private String cast;
    private String country;
    /**
     * None of the list fields are initialised, so each getter returns null until its setter runs.
     * Setters keep the caller's list itself rather than a copy.
     */
    private List<String> tags;
    /**
     * The rewind buffer is an int while the start-over buffer in rating is a double, so the two
     * are stored with different precision.
     */
    private int durationMinutes;
    private double rating;
    private List<String> languages;
    private List<Picture> images;
    private List<AudioTrack> audioTracks;
    /**
     * Defaults to false, so a channel is treated as not free unless explicitly set.
     */
    private boolean free;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public String getSynopsis() {
        return synopsis;
    }

    public void setSynopsis(String synopsis) {
        this.synopsis = synopsis;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getDirector() {
        return director;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    public String getCast() {
        return cast;
    }

    public void setCast(String cast) {
        this.cast = cast;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public int getDurationMinutes() {
        return durationMinutes;
    }

    public void setDurationMinutes(int durationMinutes) {
        this.durationMinutes = durationMinutes;
    }

    /** The channel's start-over buffer, in minutes. */
    public double getRating() {
        return rating;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public List<String> getLanguages() {
        return languages;
    }

    public void setLanguages(List<String> languages) {
        this.languages = languages;
    }

    public List<Picture> getImages() {
        return images;
    }

    public void setImages(List<Picture> images) {
        this.images = images;
    }

    public List<AudioTrack> getAudioTracks() {
        return audioTracks;
    }

    public void setAudioTracks(List<AudioTrack> audioTracks) {
        this.audioTracks = audioTracks;
    }

    public boolean isFree() {
        return free;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    /**
     * A subscription that carries the channel: its id (language) and whether it is a base
     * subscription (enabled).
     */
    public static class AudioTrack implements Serializable {

        /**
         * Only set here, there is no getter. enabled defaults to false, so a track counts as a
         * base subscription only when set.
         */
        private String language;
        private boolean enabled;

        public void setLanguage(String language) {
            this.language = language;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }

    /**
     * Orders channels by channel number (year), lowest first.
     */
    public static class YearComparator implements Comparator<ProgramDetails> {
        @Override
        public int compare(ProgramDetails first, ProgramDetails second) {
            // Integer.compare sorts channel 5 before channel 12 without overflow. Equal numbers
            // keep their input order under a stable sort.
            return Integer.compare(first.getYear(), second.getYear());
        }
    }
}
