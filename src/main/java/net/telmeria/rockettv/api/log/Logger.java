/*
 * Wraps the android.util.Log levels in static calls and exposes one shared object, so the HTTP
 * logging interceptor can send its lines to the Android log at debug level.
 */
package net.telmeria.rockettv.api.log;

import android.util.Log;

import net.telmeria.http.client.HttpDispatcher;

/**
 * The app's log: static calls that write to the Android log. The single instance is the sink
 * that the HTTP layer's logging interceptor writes to.
 */
public class Logger implements HttpDispatcher.NetworkLogSink {

    private static final String NETWORK_TAG = "RocketTV_Http";
    private static final Logger instance = new Logger();

    public static Logger getInstance() {
        return instance;
    }

    private Logger() {
    }

    @Override
    public void log(String message) {
        logDebug(NETWORK_TAG, message);
    }

    public static void logDebug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void logInfo(String tag, String message) {
        Log.i(tag, message);
    }

    public static void logWarning(String tag, String message) {
        Log.w(tag, message);
    }

    public static void logError(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
