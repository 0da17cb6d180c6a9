/*
 * Holds the tenant's app settings as a Serializable bean of strings, numbers and two flag maps,
 * each with a plain getter and setter. The int and float fields have no sentinel for "not
 * configured": a value that was never set reads as 0 or 0.0f, the same as a configured zero. The
 * two maps are stored by reference, with no copy made.
 */
package net.telmeria.rockettv.model2;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The app settings of the tenant configuration; ConfigParser documents which key feeds each value.
 * features holds user_status_force_logout and experiments user_status_can_play, by account status.
 */
public class AppSettings implements Serializable {

    private String imageUrlTemplate;
    private String documentViewerUrl;
    private String trialEmail;
    /**
     * Like every int here, this defaults to 0 when never set, so callers that divide by it or loop
     * up to it must handle 0.
     */
    private int pageSize;
    private int timeoutSeconds;
    private int batchSize;
    private int maxItems;
    private int cacheMinutes;
    private int columns;
    private int maxRetries;
    private int trialDays;
    private int previewCount;
    private int refreshInterval;
    /**
     * The only float setting; it defaults to 0.0f when never set.
     */
    private float threshold;
    /**
     * Keyed by account status. A status with no entry gives null rather than false, so unboxing
     * the result straight into a boolean throws a NullPointerException.
     */
    private HashMap<String, Boolean> features;
    /**
     * Same shape as features: a Boolean per account status, and null for a status with no entry.
     */
    private HashMap<String, Boolean> experiments;

    public String getImageUrlTemplate() {
        return imageUrlTemplate;
    }

    public void setImageUrlTemplate(String imageUrlTemplate) {
        this.imageUrlTemplate = imageUrlTemplate;
    }

    public String getDocumentViewerUrl() {
        return documentViewerUrl;
    }

    public void setDocumentViewerUrl(String documentViewerUrl) {
        this.documentViewerUrl = documentViewerUrl;
    }

    public String getTrialEmail() {
        return trialEmail;
    }

    public void setTrialEmail(String trialEmail) {
        this.trialEmail = trialEmail;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getTimeoutSeconds() {
        return timeoutSeconds;
    }

    public void setTimeoutSeconds(int timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
    }

    public int getBatchSize() {
        return batchSize;
    }

    public void setBatchSize(int batchSize) {
        this.batchSize = batchSize;
    }

    public int getMaxItems() {
        return maxItems;
    }

    public void setMaxItems(int maxItems) {
        this.maxItems = maxItems;
    }

    public int getCacheMinutes() {
        return cacheMinutes;
    }

    public void setCacheMinutes(int cacheMinutes) {
        this.cacheMinutes = cacheMinutes;
    }

    public int getColumns() {
        return columns;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    public void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    public int getTrialDays() {
        return trialDays;
    }

    public void setTrialDays(int trialDays) {
        this.trialDays = trialDays;
    }

    public int getPreviewCount() {
        return previewCount;
    }

    public void setPreviewCount(int previewCount) {
        this.previewCount = previewCount;
    }

    public int getRefreshInterval() {
        return refreshInterval;
    }

    public void setRefreshInterval(int refreshInterval) {
        this.refreshInterval = refreshInterval;
    }

    public float getThreshold() {
        return threshold;
    }

    public void setThreshold(float threshold) {
        this.threshold = threshold;
    }

    public HashMap<String, Boolean> getFeatures() {
        return features;
    }

    public void setFeatures(HashMap<String, Boolean> features) {
        // Stores the caller's map itself, so later changes to that map change these settings too.
        this.features = features;
    }

    public HashMap<String, Boolean> getExperiments() {
        return experiments;
    }

    public void setExperiments(HashMap<String, Boolean> experiments) {
        this.experiments = experiments;
    }
}
