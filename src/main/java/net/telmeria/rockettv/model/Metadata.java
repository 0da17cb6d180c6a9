/*
 * Describes a named, typed item with a source and timestamp, plus an open map of extra attributes;
 * unlike most beans here it is not Serializable.
 */
package net.telmeria.rockettv.model;

import java.util.HashMap;

public class Metadata {

    private String name;
    private String type;
    private String source;
    private long timestamp;
    /**
     * Created up front, so putAttribute works on a fresh object; getAttributes returns this same
     * map, so callers' edits change it directly.
     */
    private HashMap<String, Object> attributes = new HashMap<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void putAttribute(String key, Object value) {
        // A repeated key replaces the earlier value, and HashMap accepts null keys and values.
        this.attributes.put(key, value);
    }

    public HashMap<String, Object> getAttributes() {
        return attributes;
    }
}
