/*
 * Adds a plain string key and value pair to whatever Titled provides; both fields start null and
 * are stored as given.
 */
package net.telmeria.rockettv.model;

public class KeyValueEntry extends Titled {

    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
