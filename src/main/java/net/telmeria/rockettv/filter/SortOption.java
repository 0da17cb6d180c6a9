/*
 * Describes one sort choice with a label, value, sort order and limit; of these, only the label,
 * value and sort order can be read back.
 */
package net.telmeria.rockettv.filter;

public class SortOption {

    private int sortOrder;
    private int limit;
    private String label;
    private String value;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    @Override
    public String toString() {
        // Returns the label, unlike FilterOption, which shows its value; returns null while no
        // label is set.
        return getLabel();
    }
}
