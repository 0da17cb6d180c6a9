/*
 * Holds two strings, a title and a subtitle, as a serializable bean with no checks; either may be
 * null.
 */
package net.telmeria.rockettv.model;

import java.io.Serializable;

public class Titled implements Serializable {

    private String title;
    private String subtitle;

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
}
