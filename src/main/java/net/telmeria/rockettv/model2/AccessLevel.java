/*
 * Names access levels as an enum and parses server text into one.
 */
package net.telmeria.rockettv.model2;

/**
 * Who may see a menu item or home section: SECURE ones are for signed-in users.
 */
public enum AccessLevel {
    SECURE;

    /**
     * The value named by the text (case ignored), or null.
     */
    public static AccessLevel fromValue(String value) {
        // A null or unknown text returns null. For example, "secure" and "SECURE" both give
        // SECURE.
        for (AccessLevel item : values()) {
            if (item.name().equalsIgnoreCase(value)) {
                return item;
            }
        }
        return null;
    }
}
