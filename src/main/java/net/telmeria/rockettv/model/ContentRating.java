/*
 * Pairs a Rating with an on/off flag as one serializable value.
 */
package net.telmeria.rockettv.model;

import java.io.Serializable;

/**
 * The parental control setting: the highest rating allowed, and whether the control is on.
 */
public class ContentRating implements Serializable {

    private Rating rating;
    /**
     * Defaults to false and the rating to null, so a fresh instance has the control off and no
     * limit.
     */
    private boolean familyFriendly;

    public Rating getRating() {
        return rating;
    }

    public void setRating(Rating rating) {
        this.rating = rating;
    }

    public boolean isFamilyFriendly() {
        return familyFriendly;
    }

    public void setFamilyFriendly(boolean familyFriendly) {
        this.familyFriendly = familyFriendly;
    }
}
