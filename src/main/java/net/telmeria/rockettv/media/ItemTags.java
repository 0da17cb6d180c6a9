/*
 * Groups any number of string values, duplicates included, under one label, and is serializable so
 * it can travel with its item.
 */
package net.telmeria.rockettv.media;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ItemTags implements Serializable {

    private String label;
    private List<String> values;

    public ItemTags() {
        // The list is created here so addValue never meets a null list; getValues hands out this
        // same list, so changes made by callers show in the tag.
        this.values = new ArrayList<>();
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String name) {
        this.label = name;
    }

    public List<String> getValues() {
        return values;
    }

    public void addValue(String value) {
        values.add(value);
    }
}
