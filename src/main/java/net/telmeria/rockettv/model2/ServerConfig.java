/*
 * Models one API server as a Serializable bean and builds full URLs from its base URL and per-key
 * paths. Its ApiType enum parses type names without regard to case. LookupTable reaches hasPath
 * through package access to choose a server, and then calls resolveUrl.
 */
package net.telmeria.rockettv.model2;

import java.io.Serializable;
import java.util.HashMap;

/**
 * One API server: its type, base URL, whether requests carry the API key (enabled), the key
 * (name) and the resource paths by key.
 */
public class ServerConfig implements Serializable {

    private ApiType apiType;
    private String baseUrl;
    private boolean enabled;
    private String name;
    /**
     * Null until setPaths runs. Both resolveUrl and hasPath treat null as "no paths".
     */
    private HashMap<String, String> paths;

    public ApiType getApiType() {
        return apiType;
    }

    public void setApiType(ApiType apiType) {
        this.apiType = apiType;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPaths(HashMap<String, String> paths) {
        this.paths = paths;
    }

    /**
     * The base URL followed by the path configured under the key; a key with no path gives the
     * base URL alone.
     */
    public String resolveUrl(String key) {
        // A missing key, a key mapped to null and a null map all give no path.
        String path = paths != null ? paths.get(key) : null;
        // Plain concatenation with no separator, so the base URL and path must already fit
        // together. For example, "X" plus "/a" gives "X/a".
        return baseUrl + (path != null ? path : "");
    }

    /**
     * Package-private and based on containsKey, so a key present with a null value still counts as
     * a path.
     */
    boolean hasPath(String key) {
        return paths != null && paths.containsKey(key);
    }

    public enum ApiType {
        POPCORN_API,
        CONTENT_API,
        MPX_FEED;

        /**
         * The value named by the text (case ignored), or null.
         */
        public static ApiType fromValue(String value) {
            // Compares with equalsIgnoreCase, so "content_api" matches CONTENT_API. A null or
            // unknown value falls through to null.
            for (ApiType item : values()) {
                if (item.name().equalsIgnoreCase(value)) {
                    return item;
                }
            }
            return null;
        }
    }
}
