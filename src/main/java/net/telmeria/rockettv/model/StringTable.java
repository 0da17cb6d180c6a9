/*
 * Maps names to strings under a table name; the constructor starts an empty map so lookup works
 * before setEntries.
 */
package net.telmeria.rockettv.model;

import java.io.Serializable;
import java.util.HashMap;

public class StringTable implements Serializable {

    private String tableName;

    private HashMap<String, String> entries;

    public StringTable(String tableName) {
        this.tableName = tableName;
        this.entries = new HashMap<>();
    }

    /**
     * Replaces the map with the caller's own instance, so the caller's later edits show through
     * lookup.
     */
    public void setEntries(HashMap<String, String> entries) {
        this.entries = entries;
    }

    public String getTableName() {
        return tableName;
    }

    /**
     * Returns null for an unknown name, and throws NullPointerException if setEntries was given
     * null.
     */
    public String lookup(String name) {
        return this.entries.get(name);
    }
}
