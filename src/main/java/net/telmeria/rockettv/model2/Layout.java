/*
 * Holds the two screen lists as a Serializable bean. The setters and getters use different names
 * for the same fields: getHomeSections returns the programs list and getMenuItems returns the
 * shows list, the very references that were set, or null if nothing was set.
 */
package net.telmeria.rockettv.model2;

import java.io.Serializable;
import java.util.List;

/**
 * The screens of the configuration: the home sections (programs) and the main menu (shows).
 */
public class Layout implements Serializable {

    private List<Program> programs;
    private List<Show> shows;

    public void setPrograms(List<Program> programs) {
        this.programs = programs;
    }

    public void setShows(List<Show> shows) {
        this.shows = shows;
    }

    public List<Program> getHomeSections() {
        return programs;
    }

    public List<Show> getMenuItems() {
        return shows;
    }
}
