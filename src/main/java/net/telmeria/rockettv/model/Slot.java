/*
 * Holds a priced entry with name, code, localized start and end text, a currency string and
 * creation and update timestamps; it is a plain bean with no logic and, unlike Asset, not
 * Serializable.
 */
package net.telmeria.rockettv.model;

public class Slot {

    private String name;
    private String code;
    private LocalizedText start;
    private LocalizedText end;
    /**
     * Stored as a double, so amounts are binary floating point; currency is a separate free string
     * with no pairing check.
     */
    private double price;
    private String currency;
    /**
     * Long values with default 0; no unit or clock is applied here.
     */
    private long createdAt;
    private long updatedAt;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public LocalizedText getStart() {
        return start;
    }

    public void setStart(LocalizedText start) {
        this.start = start;
    }

    public void setEnd(LocalizedText end) {
        this.end = end;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }
}
