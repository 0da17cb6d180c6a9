/*
 * Holds playback progress for one item: completed and watched flags plus position and duration as
 * longs defaulting to 0.
 */
package net.telmeria.rockettv.model;

import java.io.Serializable;

public class Bookmark implements Serializable {

    private boolean completed;
    private long position;
    private long duration;
    private boolean watched;

    /**
     * Named getCompleted, not isCompleted, so callers must use this exact name.
     */
    public boolean getCompleted() {
        return this.completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setWatched(boolean watched) {
        this.watched = watched;
    }
}
