/*
 * Holds one filter choice as label, value and position; toString returns the value, not the label,
 * so anything that renders options as strings shows the value.
 */
package net.telmeria.rockettv.filter;

public class FilterOption {

    private int position;
    private String label;
    private String value;

    public void setPosition(int position) {
        this.position = position;
    }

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

    @Override
    public String toString() {
        return getValue();
    }
}
