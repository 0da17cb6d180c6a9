/*
 * Holds a success flag, a URL and an error string. Nothing ties them together, so callers should
 * check isSuccess before reading either string.
 */
package net.telmeria.rockettv.model;

import java.io.Serializable;

/**
 * The tuning reply: the stream URL when it succeeded, else the error code (exception).
 */
public class PlaybackResponse implements Serializable {

    /**
     * Defaults to false, so an instance that was never filled in reads as a failure.
     */
    private boolean success;
    private String url;
    private String exception;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getException() {
        return exception;
    }

    public void setException(String exception) {
        this.exception = exception;
    }
}
