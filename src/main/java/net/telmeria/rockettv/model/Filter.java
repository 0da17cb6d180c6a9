/*
 * Holds one serializable category: an index, a count, a label and a list of string ids, each set
 * and read directly.
 */
package net.telmeria.rockettv.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A channel category: its position (index), channel count (total), name (label) and the ids of
 * its channels (choices).
 */
public class Filter implements Serializable {

    private int index;
    private int total;
    private String label;
    /**
     * Starts as an empty list, so getChoices is never null unless setChoices is passed null. The
     * setter stores the caller's list itself, so later changes to that list show here.
     */
    private List<String> choices = new ArrayList<>();

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public List<String> getChoices() {
        return choices;
    }

    public void setChoices(List<String> choices) {
        this.choices = choices;
    }
}
