/*
 * Static logger that prints messages to Android's Log under one tag, with six levels from 0
 * (silent) to 5 (HTTP requests). A global threshold, which starts at warning, filters the
 * messages. Each message is also handed to an optional YouboraLogger, and the String-based methods
 * do that whatever the threshold is.
 */
package com.npaw.youbora.youboralib.utils;

import android.util.Log;

/**
 * Report logs.
 */
public class YBLog {

    private static final String TAG = "Youbora";

    public static final int YBLogLevelSilent = 0;
    public static final int YBLogLevelError = 1;
    public static final int YBLogLevelWarning = 2;
    public static final int YBLogLevelLifeCycle = 3;
    public static final int YBLogLevelDebug = 4;
    public static final int YBLogLevelHTTPRequests = 5;

    private static int sLogLevel = YBLogLevelWarning;
    private static YouboraLogger sYouboraLogger = null;

    /**
     * The external logger receives the message before the threshold check, so it sees messages
     * that logcat drops. A message prints when sLogLevel >= logLevel. With threshold 2, error (1)
     * and warning (2) print, and lifecycle (3) does not. A logLevel of 0 or above 5 matches no
     * case, so it prints nothing to logcat.
     */
    public static void reportLogMessage(int logLevel, String message) {
        if (sYouboraLogger != null) {
            sYouboraLogger.logYouboraMessage(message, logLevel);
        }
        if (sLogLevel >= logLevel) {
            switch (logLevel) {
                case YBLogLevelError:
                    Log.e(TAG, message);
                    break;
                case YBLogLevelWarning:
                    Log.w(TAG, message);
                    break;
                case YBLogLevelLifeCycle:
                    Log.i(TAG, message);
                    break;
                case YBLogLevelDebug:
                    Log.d(TAG, message);
                    break;
                case YBLogLevelHTTPRequests:
                    Log.v(TAG, message);
                    break;
            }
        }
    }

    public static void error(String message) {
        reportLogMessage(YBLogLevelError, message);
    }

    /**
     * Unlike error(String), the whole call is gated on the threshold. At level 0, the external
     * logger gets nothing and no stack trace reaches stderr.
     */
    public static void error(Exception e) {
        if (sLogLevel >= YBLogLevelError) {
            reportLogMessage(YBLogLevelError, e.toString());
            e.printStackTrace();
        }
    }

    public static void warn(String message) {
        reportLogMessage(YBLogLevelWarning, message);
    }

    public static void notice(String message) {
        reportLogMessage(YBLogLevelLifeCycle, message);
    }

    public static void debug(String message) {
        reportLogMessage(YBLogLevelDebug, message);
    }

    public static void requestLog(String message) {
        reportLogMessage(YBLogLevelHTTPRequests, message);
    }

    public static int debugLevel() {
        return sLogLevel;
    }

    /**
     * No range check is made. Any value of 5 or more enables every level, and 0 or below silences
     * logcat.
     */
    public static void setDebugLevel(int level) {
        sLogLevel = level;
    }

    /**
     * A null argument is ignored, so a logger that is already set cannot be cleared through this
     * method.
     */
    public static void setLogger(YouboraLogger logger) {
        if (logger != null) {
            sYouboraLogger = logger;
        }
    }

    public interface YouboraLogger {

        void logYouboraMessage(String message, int level);
    }
}
