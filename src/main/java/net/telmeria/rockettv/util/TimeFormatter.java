package net.telmeria.rockettv.util;

import android.text.TextUtils;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.telmeria.rockettv.RocketTVApplication;

/**
 * The class to format a given time to string according the pre-defined string time format
 */
public class TimeFormatter {

    /**
     * SimpleDateFormat is not thread-safe, so one instance must not be shared across threads.
     */
    private SimpleDateFormat formatter;

    public TimeFormatter(String pattern, Locale locale) {
        pattern = adjustPattern(pattern);
        formatter = new SimpleDateFormat(pattern, locale);
    }

    public final String format(Date date) {
        return formatter.format(date);
    }

    /**
     * If device is configured to present 24 hours or 12 hours
     * The date format will be adjusted accordingly
     *
     * @param pattern pattern to adjust
     * @return adjusted pattern
     */
    private String adjustPattern(String pattern) {

        // Empty or null patterns are passed through unchanged.
        if (!TextUtils.isEmpty(pattern)) {
            if (DateFormat.is24HourFormat(RocketTVApplication.getAppContext())) {
                // In 24-hour mode, h becomes H and every "a" is removed. For example, "h:mm a"
                // becomes "H:mm " with the trailing space kept.
                if (pattern.contains("h") || pattern.contains("a")) {
                    pattern = pattern.replace("h", "H").replace("a", "");
                }
            } else {
                // In 12-hour mode, H becomes h and "a" is appended with no space. For example,
                // "HH:mm" becomes "hh:mma".
                if (pattern.contains("H")) {
                    pattern = pattern.replace("H", "h").concat("a");
                }
            }
        }

        return pattern;
    }
}
