/*
 * Lists the ratings in a fixed order. Each constant's ordinal is its age code and its label is its
 * display and lookup text, so reordering the constants changes every age code.
 */
package net.telmeria.rockettv.model;

/**
 * Content ratings from the most to the least permissive audience. The ordinal is the age code, so
 * the parental control compares ratings by it and shows one tick per value.
 */
public enum Rating {

    RATING_F("F"),
    RATING_PG("PG"),
    RATING_15("15"),
    RATING_18("18"),
    RATING_R18("R18");

    private final String label;

    Rating(String label) {
        this.label = label;
    }

    /**
     * The rating whose label is the keyword (case ignored), or null for an unknown keyword.
     */
    public static Rating findByKeyword(String keyword) {
        // Compares against labels, not constant names. "pg" finds RATING_PG, but "RATING_PG" and
        // null both return null.
        for (Rating rating : values()) {
            if (rating.label.equalsIgnoreCase(keyword)) {
                return rating;
            }
        }
        return null;
    }

    public int getAgeCode() {
        // Follows declaration order: F is 0, PG 1, 15 2, 18 3 and R18 4.
        return ordinal();
    }

    @Override
    public String toString() {
        // Returns the label, so findByKeyword(rating.toString()) always gives back the same
        // constant.
        return label;
    }
}
