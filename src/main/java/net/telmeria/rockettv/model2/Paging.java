/*
 * Models the DRM server settings as a Serializable bean with two strings and an int port.
 */
package net.telmeria.rockettv.model2;

import java.io.Serializable;

/**
 * The DRM server: host name (nextToken), company name (prevToken) and port (pageNumber).
 */
public class Paging implements Serializable {

    private String nextToken;
    private String prevToken;
    /**
     * The port. It is 0 when never set, and nothing here checks its range.
     */
    private int pageNumber;

    public String getNextToken() {
        return nextToken;
    }

    public void setNextToken(String nextToken) {
        this.nextToken = nextToken;
    }

    public String getPrevToken() {
        return prevToken;
    }

    public void setPrevToken(String prevToken) {
        this.prevToken = prevToken;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }
}
