/*
 * Keeps the configured API servers in insertion order, plus a map of integer values by key, and
 * answers lookups over the servers.
 */
package net.telmeria.rockettv.model2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The API servers of the configuration, and the HTTP cache ages by key.
 */
public class LookupTable implements Serializable {

    /**
     * Both collections start empty rather than null, so the lookups below are safe to call before
     * anything is added.
     */
    private List<ServerConfig> configs = new ArrayList<>();
    private HashMap<String, Integer> values = new HashMap<>();

    public void addConfig(ServerConfig config) {
        configs.add(config);
    }

    public void putValue(String key, int value) {
        // A repeated key replaces the earlier value.
        values.put(key, value);
    }

    /**
     * The first server of the type, or null when none is configured.
     */
    public ServerConfig getServerConfig(ServerConfig.ApiType type) {
        // Scans in insertion order and returns on the first match, so a later server of the same
        // type is never returned.
        for (ServerConfig config : configs) {
            if (config.getApiType() == type) {
                return config;
            }
        }
        return null;
    }

    /**
     * The full URL of the first server that has a path under the key, or "" when none has.
     */
    public String resolvePath(String key) {
        // hasPath checks containsKey, so a server whose key maps to null still wins here, and
        // resolveUrl then gives its base URL alone. For example, base "X" with path "/v1/live"
        // gives "X/v1/live".
        for (ServerConfig config : configs) {
            if (config.hasPath(key)) {
                return config.resolveUrl(key);
            }
        }
        return "";
    }
}
