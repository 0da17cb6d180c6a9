/*
 * Pairs a display label with a count; until they are set, the label is null and the count is zero.
 */
package net.telmeria.rockettv.media;

public class Badge {

    private String label;
    private int count;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
