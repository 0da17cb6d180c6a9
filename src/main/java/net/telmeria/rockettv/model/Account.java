/*
 * Carries a signed-in user's session data and profile fields as a Serializable bean, plus a status
 * enum. isValid is the only check here: it needs both token and deviceId present, and no other
 * field takes part.
 */
package net.telmeria.rockettv.model;

import android.text.TextUtils;

import java.io.Serializable;

public class Account implements Serializable {

    /**
     * Session credential; together with deviceId it alone decides isValid.
     */
    private String token;
    private String deviceId;
    private String email;
    private String phone;
    private String region;
    private String countryCode;
    /**
     * Plain long with default 0 when never set; nothing here compares it to the clock, so isValid
     * ignores it.
     */
    private long expiresAt;
    private boolean verified;
    private AccountStatus status;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public long getExpiresAt() {
        return expiresAt;
    }

    public void setExpiresAt(long expiresAt) {
        this.expiresAt = expiresAt;
    }

    public boolean isVerified() {
        return verified;
    }

    public String getCountryCode() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    /**
     * TextUtils.isEmpty is true for null or length zero, so an empty token paired with a real
     * device id still fails.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(token) && !TextUtils.isEmpty(deviceId);
    }

    public AccountStatus getStatus() {
        return status;
    }

    public void setStatus(AccountStatus status) {
        this.status = status;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getCountryCodeValue() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    /**
     * Each constant carries a fixed code string that getCode returns.
     */
    public enum AccountStatus {
        ACTIVE("0"),
        WARN("9998"),
        SUSPEND("9997"),
        INACTIVE("9999");
        private String code;


        AccountStatus(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }

        public String getLowerCaseName() {
            return super.toString().toLowerCase();
        }

        /**
         * Matches by constant name, not by code: "warn" gives WARN, but "9998" throws
         * IllegalArgumentException, and a null argument throws NullPointerException from
         * toUpperCase.
         */
        public static AccountStatus parse(String str) {
            return AccountStatus.valueOf(str.toUpperCase());
        }

    }
}
