/*
 * Mutable holder for one stream's metadata, filled by the caller and read by
 * YouboraParams.buildOptions and AbstractPlayerFragment.setupMonitor.
 */
package net.telmeria.rockettv.view.player.analytics;

import net.telmeria.rockettv.model.Rating;
import net.telmeria.rockettv.view.player.AbstractPlayerFragment.PlaybackType;

public class PlaybackInfo {

    /**
     * Passed to YouboraMonitor.setTitle, which may shorten it. The shortened form is the log
     * fallback when the player has no stream URL.
     */
    private String title;
    private String channelName;
    private String contentId;
    private String resource;
    /**
     * Must be set before buildOptions, because switching on a null enum throws. It decides both
     * the channel name and the play type that are sent.
     */
    private PlaybackType playbackType;
    /**
     * Must be non-null for buildOptions, which calls toString on it.
     */
    private Rating parentalRating;
    private String assetId;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public PlaybackType getPlaybackType() {
        return playbackType;
    }

    public void setPlaybackType(PlaybackType playbackType) {
        this.playbackType = playbackType;
    }

    public Rating getParentalRating() {
        return parentalRating;
    }

    public void setParentalRating(Rating parentalRating) {
        this.parentalRating = parentalRating;
    }

    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public String getAssetId() {
        return assetId;
    }

    public void setAssetId(String assetId) {
        this.assetId = assetId;
    }
}
