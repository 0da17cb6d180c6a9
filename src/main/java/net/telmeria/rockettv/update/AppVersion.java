/*
 * Parses a dotted version name into an array of ints and compares two versions part by part. Each
 * part keeps only its leading digits, so text after them is dropped. A null or blank name gives no
 * parts at all, and that compares equal to "0".
 */
package net.telmeria.rockettv.update;

import java.io.Serializable;

/**
 * A dotted version name such as "1.0.9", compared part by part as numbers.
 */
public class AppVersion implements Serializable {

    /**
     * Final and filled only by the constructor, so a version never changes after it is built.
     */
    private final int[] parts;

    public AppVersion(String name) {
        // The name is trimmed before splitting on literal dots; blank or null input gives an empty
        // array, not [0].
        String[] texts = name == null || name.trim().isEmpty() ? new String[0] : name.trim().split("\\.");
        parts = new int[texts.length];
        for (int i = 0; i < texts.length; i++) {
            parts[i] = leadingNumber(texts[i]);
        }
    }

    /**
     * Negative when this version is older than the other, 0 when they are equal (missing parts
     * count as 0), positive when it is newer.
     */
    public int compareWith(AppVersion other) {
        // Walks the longer of the two part arrays and treats the missing parts of the shorter one
        // as 0. So "1.2" equals "1.2.0", and "1.0.9" against "1.0.10" compares 9 with 10 and
        // returns a negative value. A null other throws.
        int length = Math.max(parts.length, other.parts.length);
        for (int i = 0; i < length; i++) {
            int mine = i < parts.length ? parts[i] : 0;
            int theirs = i < other.parts.length ? other.parts[i] : 0;
            if (mine != theirs) {
                return Integer.compare(mine, theirs);
            }
        }
        return 0;
    }

    /**
     * Reads digits until the first non-digit. For example, "10beta" gives 10, and "rc1" or ""
     * gives 0.
     */
    private static int leadingNumber(String text) {
        int value = 0;
        for (int i = 0; i < text.length() && Character.isDigit(text.charAt(i)); i++) {
            value = value * 10 + (text.charAt(i) - '0');
        }
        return value;
    }
}
