package net.telmeria.rockettv.media;

import android.text.TextUtils;

import net.telmeria.rockettv.R;
import net.telmeria.rockettv.util.Localization;

/**
 * Represents a video episode item containing season and episode number.
 */
public class EpisodeItem extends SeriesItem {

    private int seasonNumber;
    private int episodeNumber;
    private String episodeTitle;

    public void setSeasonNumber(int seasonNumber) {
        this.seasonNumber = seasonNumber;
    }

    public int getEpisodeNumber() {
        return episodeNumber;
    }

    public void setEpisodeNumber(int episodeNumber) {
        this.episodeNumber = episodeNumber;
    }

    public String getEpisodeTitle() {
        return episodeTitle;
    }

    public void setEpisodeTitle(String episodeTitle) {
        this.episodeTitle = episodeTitle;
    }

    /**
     * Validates this item by making sure it has a large image with an image URL.
     *
     * @return true if the large image has an image URL; false otherwise.
     */
    @Override
    public boolean isPlayable() {
        return getImages() != null && getImages().getLargeImage() != null &&
            getImages().getLargeImage().hasImageUrl();
    }

    /**
     * Overrides the parent label with season and episode prefixes, sharing the inherited
     * cachedLabel. An empty label is rebuilt on the next call.
     */
    @Override
    public String getDisplayText() {
        if (TextUtils.isEmpty(cachedLabel)) {
            StringBuilder labelBuilder = new StringBuilder();
            Localization textManager = Localization.getInstance();
            // Season and episode numbers are formatted even when they are 0. For example, season
            // 2, episode 5 gives "<season prefix>2 <episode prefix>5".
            labelBuilder.append(textManager.getString(R.string.tvseries_season_number_prefix))
                    .append(Localization.formatNumber(seasonNumber))
                    .append(" ")
                    .append(textManager.getString(R.string.tvseries_episode_number_prefix))
                    .append(Localization.formatNumber(episodeNumber));
            cachedLabel = labelBuilder.toString();
        }
        return cachedLabel;
    }
}
