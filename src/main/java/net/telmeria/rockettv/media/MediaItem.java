/*
 * Models a catalog item with text, artwork, actions, tags and categories, and derives three
 * results from them: whether it is playable, whether it is available, and a cached display label.
 * isPlayable and isAvailable read only the Image objects inside MediaImages; subclasses override
 * isPlayable and fill cachedLabel in their own way.
 */
package net.telmeria.rockettv.media;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

import net.telmeria.rockettv.model.LocalizedText;
import net.telmeria.rockettv.model.Picture;
import net.telmeria.rockettv.model.Rating;
import net.telmeria.rockettv.util.Localization;

public class MediaItem implements Serializable {

    private String title;
    private String subtitle;

    private LocalizedText poster;
    private LocalizedText thumbnail;
    private int number;
    private Rating genre;
    private Picture primaryAction;
    private Picture secondaryAction;
    private MediaImages images;
    private List<String> tags;
    private List<String> categories;

    // Fields used for caching
    protected String cachedLabel;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setPoster(LocalizedText poster) {
        this.poster = poster;
    }

    public LocalizedText getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(LocalizedText thumbnail) {
        this.thumbnail = thumbnail;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public Rating getGenre() {
        return genre;
    }

    public void setGenre(Rating genre) {
        this.genre = genre;
    }

    public Picture getPrimaryAction() {
        return primaryAction;
    }

    public void setPrimaryAction(Picture primaryAction) {
        this.primaryAction = primaryAction;
    }

    public Picture getSecondaryAction() {
        return secondaryAction;
    }

    public void setSecondaryAction(Picture secondaryAction) {
        this.secondaryAction = secondaryAction;
    }

    public MediaImages getImages() {
        return images;
    }

    public void setImages(MediaImages images) {
        this.images = images;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public List<String> getCategories() {
        return categories;
    }

    public void setCategories(List<String> categories) {
        this.categories = categories;
    }

    public boolean isPlayable() {
        // Needs both the large and the small Image, each with a URL; a null images holder or a
        // missing image gives false rather than an exception.
        return getImages() != null && getImages().getLargeImage() != null &&
            getImages().getLargeImage().hasImageUrl() &&
            getImages().getSmallImage() != null &&
            getImages().getSmallImage().hasImageUrl();
    }

    public boolean isAvailable() {
        // A weaker test than isPlayable, since only the small Image must carry a URL.
        return getImages() != null && getImages().getSmallImage() != null &&
            getImages().getSmallImage().hasImageUrl();
    }

    public Picture getDefaultAction() {
        // Always returns the secondary action; the primary one is never returned here.
        return getSecondaryAction();
    }

    public LocalizedText getPoster() {
        return poster;
    }

    public String getDisplayText() {
        // Built once and then reused; the setters do not clear it, so a later setNumber or
        // setGenre keeps the old label. An empty result, such as number 0 with no genre, is
        // rebuilt on every call.
        if (TextUtils.isEmpty(cachedLabel)) {
            StringBuilder labelBuilder = new StringBuilder();
            // Number 5 with a genre whose toString is Drama gives "5 | Drama", with digits
            // formatted in Localization's current locale; zero or negative numbers drop the prefix
            // and leave only the genre.
            if (getNumber() > 0)
                labelBuilder.append(Localization.formatNumber(getNumber())).append(" | ");
            if (getGenre() != null)
                labelBuilder.append(getGenre().toString());
            cachedLabel = labelBuilder.toString();
        }
        return cachedLabel;
    }
    
}
