/*
 * Describes a catalogue item as a Serializable bean: identity, validity dates, rating, language,
 * active flag, classification lists and two images. It plugs into OrderComparator through the
 * Ordered interface, where getOrder hands back priority, so any list ordered by that comparator is
 * ranked by this field.
 */
package net.telmeria.rockettv.model;

import java.io.Serializable;
import java.util.List;

public class Asset implements Serializable, OrderComparator.Ordered {

    private String name;
    private String code;
    private LocalizedText startDate;
    private LocalizedText endDate;
    /**
     * Double with default 0.0; the setter enforces no range.
     */
    private double rating;
    private String language;
    private boolean active;
    /**
     * Setters store the given list itself and getters return it, so changes by either holder show
     * through; both lists may be null.
     */
    private List<String> genres;
    private List<String> tags;
    /**
     * Defaults to 0, so items never given a priority tie with each other when ordered.
     */
    private int priority;
    private Picture thumbnail;
    private Picture poster;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public LocalizedText getStartDate() {
        return startDate;
    }

    public void setStartDate(LocalizedText startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(LocalizedText endDate) {
        this.endDate = endDate;
    }

    public LocalizedText getEndDate() {
        return this.endDate;
    }

    public double getRating() {
        return rating;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public List<String> getGenres() {
        return genres;
    }

    public void setGenres(List<String> genres) {
        this.genres = genres;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public Picture getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Picture thumbnail) {
        this.thumbnail = thumbnail;
    }

    public Picture getPoster() {
        return poster;
    }

    public void setPoster(Picture poster) {
        this.poster = poster;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    /**
     * Delegates to getPriority rather than reading the field, so a subclass overriding getPriority
     * also changes the order.
     */
    @Override
    public int getOrder() {
        return getPriority();
    }

}
