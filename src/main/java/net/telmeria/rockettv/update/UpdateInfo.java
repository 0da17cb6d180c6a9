/*
 * Describes the latest app version on offer as a Serializable bean, with an AppVersion to compare
 * against the installed one, an update URL, two flags and a message key. All fields are null or
 * false until set.
 */
package net.telmeria.rockettv.update;

import java.io.Serializable;

/**
 * The latest app version offered by the configuration, where to get it, whether the update is
 * forced, whether the user is told of it (dismissable) and the message string key.
 */
public class UpdateInfo implements Serializable {

    private AppVersion version;
    private String url;
    /**
     * Defaults to false, so an update is optional unless this flag is set.
     */
    private boolean forced;
    /**
     * Defaults to false, meaning the user is not told unless the configuration turns this on.
     */
    private boolean dismissable;
    private String message;

    public AppVersion getVersion() {
        return version;
    }

    public void setVersion(AppVersion version) {
        this.version = version;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean getForced() {
        return forced;
    }

    public void setForced(boolean forced) {
        this.forced = forced;
    }

    public boolean getDismissable() {
        return dismissable;
    }

    public void setDismissable(boolean dismissable) {
        this.dismissable = dismissable;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
