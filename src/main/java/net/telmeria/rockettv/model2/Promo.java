/*
 * Models one tenant as a Serializable bean. The name and description are LocalizedText values, and
 * message holds the guid used to find the tenant's app configuration. secondaryImage can be
 * written but not read back. dismissed defaults to false, so a tenant is not the default one
 * unless this flag is set.
 */
package net.telmeria.rockettv.model2;

import java.io.Serializable;
import net.telmeria.rockettv.model.LocalizedText;

/**
 * A tenant: its id (title), name (primaryImage), description (secondaryImage), whether it is the
 * default (dismissed) and the guid of its app configuration (message).
 */
public class Promo implements Serializable {

    private String title;
    private LocalizedText primaryImage;
    private LocalizedText secondaryImage;
    private boolean dismissed;
    /**
     * Stays null until set, so code that fetches a configuration by this guid must check it first.
     */
    private String message;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public LocalizedText getPrimaryImage() {
        return primaryImage;
    }

    public void setPrimaryImage(LocalizedText primaryImage) {
        this.primaryImage = primaryImage;
    }

    public void setSecondaryImage(LocalizedText secondaryImage) {
        this.secondaryImage = secondaryImage;
    }

    public boolean getDismissed() {
        return dismissed;
    }

    public void setDismissed(boolean dismissed) {
        this.dismissed = dismissed;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
