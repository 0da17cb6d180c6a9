/*
 * Holds where a screen loads its items as three settable values: a server type, a resource key and
 * a map of extra query parameters.
 */
package net.telmeria.rockettv.model2;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Where a screen loads its items: the server type, the resource key (name) and the query
 * parameters to add (headers).
 */
public class ApiSource implements Serializable {

    private ServerConfig.ApiType type;
    private String name;
    /**
     * Stored as given with no copy, so the map may be null and later changes by the caller show
     * here.
     */
    private HashMap<String, String> headers;

    public ServerConfig.ApiType getType() {
        return type;
    }

    public void setType(ServerConfig.ApiType type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
    }
}
