/*
 * Holds a labelled time span in milliseconds with a numeric score and a URL, on top of the fields
 * Titled provides.
 */
package net.telmeria.rockettv.model;

public class ScoredTimeRange extends Titled {

    private String label;
    private long startMillis;
    /**
     * Set independently of startMillis; nothing here checks that the span is ordered.
     */
    private long endMillis;
    private double score;
    private String url;

    public void setLabel(String label) {
        this.label = label;
    }

    public void setStartMillis(long startMillis) {
        this.startMillis = startMillis;
    }

    public long getEndMillis() {
        return endMillis;
    }

    public void setEndMillis(long endMillis) {
        this.endMillis = endMillis;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
