/*
 * Groups static helpers that many parts of the app use: null-safe collection checks, build flags,
 * HTML-to-text for each Android version, ids and hashes, device facts and the start of the local
 * day. The helpers keep no state of their own, although some read process-wide state. getAndroidId
 * needs the application context to exist, and addRequestParams asks the session singleton whether
 * a user is logged in.
 */
package net.telmeria.rockettv.util;

import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Collection;
import java.util.UUID;

import net.telmeria.http.model.NetworkRequest;
import net.telmeria.rockettv.RocketTVApplication;
import net.telmeria.rockettv.session.RequestFactory;
import net.telmeria.rockettv.session.SessionManager;
import net.telmeria.rockettv.view.UiUtils;

/**
 * Small static helpers shared by the app.
 */
public class AppUtils {

    /** This build is not the production build (it keeps the test account codes). */
    private static final boolean PRODUCTION_BUILD = false;

    public static boolean isCollectionEmpty(Collection<?> collection) {
        // Null and empty count the same, so callers need no separate null check.
        return collection == null || collection.isEmpty();
    }

    public static boolean isProductionBuild() {
        return PRODUCTION_BUILD;
    }

    /** This build plays through the bundled player SDK (PlayerFactory). */
    public static boolean isSquadeoBuild() {
        return true;
    }

    /** Styled text from an HTML fragment. */
    public static Spanned fromHtml(String html) {
        // API 24 and later use the flags overload in legacy mode, and older versions use the
        // single-argument form.
        return Build.VERSION.SDK_INT >= 24 ? Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(html);
    }

    public static String generateUuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * The MD5 digest of the UTF-8 text, as 32 lower-case hex digits.
     */
    public static String md5(String text) {
        try {
            // Hashes the UTF-8 bytes, so the same text gives the same digest on every device. A
            // null text throws.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // The %02x pattern prints each byte, negatives included, as exactly two hex
                // digits, so the result is always 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this path is treated as impossible and is
            // not passed back to callers.
            throw new IllegalStateException(e);
        }
    }

    /** The device's Settings.Secure.ANDROID_ID. */
    public static String getAndroidId() {
        // Reads through the application context, so this must not run before the application has
        // stored that context.
        return Settings.Secure.getString(RocketTVApplication.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The common parameters of a tuning request: the session token, when a user is logged in. */
    public static void addRequestParams(NetworkRequest request) {
        // Adds the token only when a user is logged in, so anonymous requests leave without it.
        if (SessionManager.getInstance().isLoggedIn()) {
            RequestFactory.addToken(request);
        }
    }

    /**
     * The maker and the model, e.g. "Acme Box 2"; the model alone when it already names the maker.
     */
    public static String getDeviceName() {
        String maker = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Compares case-insensitively. Maker "Acme" with model "acme Box 2" returns the model
        // alone, and model "Box 2" returns "Acme Box 2".
        return model.toLowerCase().startsWith(maker.toLowerCase()) ? model : maker + " " + model;
    }

    /** Today's midnight, local time, in epoch milliseconds. */
    public static long getStartOfDayMillis() {
        Calendar calendar = Calendar.getInstance();
        // Clears the time-of-day fields on the current local time, so the result moves with the
        // device's time zone.
        UiUtils.truncateToDayStart(calendar);
        return calendar.getTimeInMillis();
    }
}
