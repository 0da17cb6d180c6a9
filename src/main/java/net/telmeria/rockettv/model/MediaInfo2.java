/*
 * Holds the serializable data a promotion points at. Several accessors read a field under a
 * different name: getRatingScore returns the price, getCurrency returns codec, and
 * getSubscriptionId returns streamUrl. The setters keep the field names, so writing a value uses
 * one name and reading it uses another.
 */
package net.telmeria.rockettv.model;

import java.io.Serializable;

/**
 * What a promotion points at: price (ratingScore), currency (codec), year (channelNumber), program
 * availability id (audioLanguage), channel id (subtitleLanguage), start and end times (createdAt,
 * expiresAt), subscription guid (streamUrl) and rating.
 */
public class MediaInfo2 implements Serializable {

    /**
     * Kept as a double, so prices carry binary floating-point rounding. 0.0 means unset as well as
     * free.
     */
    private double ratingScore;
    private String codec;
    private int channelNumber;
    private String audioLanguage;
    private String subtitleLanguage;
    /**
     * Both times are plain longs that default to 0 when the server gave none. Nothing checks that
     * createdAt is before expiresAt.
     */
    private long createdAt;
    private long expiresAt;
    private String streamUrl;
    private Rating rating;

    /**
     * The promotion's price.
     */
    public double getRatingScore() {
        return ratingScore;
    }

    public void setRatingScore(double ratingScore) {
        this.ratingScore = ratingScore;
    }

    /**
     * Reads the field that setCodec writes. A rename or type change must update both methods.
     */
    public String getCurrency() {
        return codec;
    }

    public void setCodec(String codec) {
        this.codec = codec;
    }

    public void setChannelNumber(int channelNumber) {
        this.channelNumber = channelNumber;
    }

    public String getAudioLanguage() {
        return audioLanguage;
    }

    public void setAudioLanguage(String audioLanguage) {
        this.audioLanguage = audioLanguage;
    }

    public String getSubtitleLanguage() {
        return subtitleLanguage;
    }

    public void setSubtitleLanguage(String subtitleLanguage) {
        this.subtitleLanguage = subtitleLanguage;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public long getExpiresAt() {
        return expiresAt;
    }

    public void setExpiresAt(long expiresAt) {
        this.expiresAt = expiresAt;
    }

    /**
     * Reads the field that setStreamUrl writes. Change both together.
     */
    public String getSubscriptionId() {
        return streamUrl;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public void setRating(Rating rating) {
        this.rating = rating;
    }
}
