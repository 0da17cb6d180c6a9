/*
 * Models a see-all target as a Serializable pair of strings, both null until set.
 */
package net.telmeria.rockettv.model2;

import java.io.Serializable;

/**
 * A see-all target: the menu path (label) and the filter to select there (url).
 */
public class Link implements Serializable {

    private String label;
    private String url;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
