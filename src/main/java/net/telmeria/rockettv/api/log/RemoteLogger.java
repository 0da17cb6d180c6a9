/*
 * Queues log lines in a SQLite-backed store and sends them in batches on a daemon timer. The
 * static store and config fields are written under the class lock by init and fillCommonFields.
 * The recording methods and the timer thread copy them into locals once and then use those copies.
 * init must run before anything is stored: until then, record drops every line. Each new config
 * cancels the old timer and, unless the config is idle or its period is not positive, starts a new
 * one that calls flush.
 */
package net.telmeria.rockettv.api.log;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.telmeria.http.model.ApiError;
import net.telmeria.http.model.NetworkRequest;
import net.telmeria.http.model.NetworkResponse;
import net.telmeria.logging.LogSink;
import net.telmeria.logging.LoggerConfig;
import net.telmeria.logstore.LogRecordStore;
import net.telmeria.logstore.sqlite.SqliteLogRecordStore;
import net.telmeria.rockettv.session.ConfigManager;
import net.telmeria.rockettv.session.SessionManager;
import net.telmeria.rockettv.util.AppUtils;

/**
 * The app's remote log. Lines are queued in the log store and, every flush interval of the
 * config, a batch of them goes to the config's server through the logging sink; a batch leaves
 * the store once the server took it. The config's flags: sending = API logs, flushing = the lines
 * are also written to the console. An idle config (neither flag) records nothing.
 */
public class RemoteLogger {

    private static final String TAG = "RocketTV_RemoteLog";

    /**
     * Shared between caller threads and the timer thread. Writers hold the class lock; readers do
     * not.
     */
    private static LogRecordStore store;
    private static LoggerConfig config;
    private static Timer flushTimer;

    public static synchronized void init(Context context, LoggerConfig loggerConfig) {
        store = new SqliteLogRecordStore(context);
        fillCommonFields(loggerConfig);
    }

    /**
     * Takes a new config: the server, the headers that name the device, the user and the tenant,
     * and the flush period.
     */
    public static synchronized void fillCommonFields(LoggerConfig loggerConfig) {
        config = loggerConfig;
        // Cancelling before the null check means a null config stops flushing entirely and leaves
        // no timer running.
        if (flushTimer != null) {
            flushTimer.cancel();
            flushTimer = null;
        }
        if (config == null) {
            return;
        }
        LogSink sink = net.telmeria.logging.RemoteLogger.getInstance();
        sink.setEndpoint(config.getEndpoint());
        // String.valueOf turns a null id into the text "null" rather than throwing.
        sink.putHeader("device", String.valueOf(AppUtils.getAndroidId()));
        updateIdentifier();
        // The retry delay is in seconds. For example, 30 gives a first flush after 30,000 ms and
        // then one every 30,000 ms. A delay of 0 or less starts no timer, and lines stay in the
        // store.
        long period = config.getRetryDelay() * 1000L;
        if (period > 0 && !config.isIdle()) {
            flushTimer = new Timer("RemoteLogger", true);
            flushTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    flush();
                }
            }, period, period);
        }
    }

    /**
     * The headers that name the user (the signed-in user's name, or "guest") and the tenant.
     */
    public static void updateIdentifier() {
        SessionManager session = SessionManager.getInstance();
        // When signed in, the value sent is the profile's token.
        String user = session.isLoggedIn() ? session.getUserProfile().getToken() : "guest";
        LogSink sink = net.telmeria.logging.RemoteLogger.getInstance();
        sink.putHeader("user", user);
        sink.putHeader("tenant", String.valueOf(ConfigManager.getInstance().getTenantId()));
    }

    public static void logNetworkRequest(NetworkRequest request, NetworkResponse response, ApiError error) {
        LoggerConfig current = config;
        // API lines are recorded only when the config's sending flag is set. Player errors skip
        // this check.
        if (current == null || !current.isSending()) {
            return;
        }
        // Builds lines such as "API <kind> GET <url> status=401" or "API <kind> POST <url>
        // error=NETWORK_ERROR_CODE <message>". Either suffix is left out when its argument is
        // null.
        StringBuilder line = new StringBuilder("API ").append(request.getKind())
                .append(' ').append(request.getMethod()).append(' ').append(request.getUrl());
        if (response != null) {
            line.append(" status=").append(response.getStatusCode());
        }
        if (error != null) {
            line.append(" error=").append(error.getCode()).append(' ').append(error.getMessage());
        }
        record(line.toString());
    }

    public static void logPlayerError(String message) {
        record("PLAYER " + message);
    }

    private static void record(String line) {
        LoggerConfig current = config;
        // The same config is used for the idle check and the flushing check, so a config swap in
        // between cannot mix the two.
        if (store == null || current == null || current.isIdle()) {
            return;
        }
        // The wall-clock time in milliseconds becomes the row's time stamp, which flush later uses
        // as the cut-off for deleting sent lines.
        store.addRecord(System.currentTimeMillis(), line);
        if (current.isFlushing()) {
            Logger.logInfo(TAG, line);
        }
    }

    /**
     * Sends the oldest batch; once the server took it, those lines leave the store.
     */
    static void flush() {
        final LogRecordStore current = store;
        LoggerConfig currentConfig = config;
        if (current == null || currentConfig == null || current.isEmpty()) {
            return;
        }
        List<String> lines = new ArrayList<>();
        // Fills the list with up to batch-size lines and returns the time stamp of the last one
        // read.
        final long lastTimeStamp = current.readRecords(lines, currentConfig.getBatchSize());
        net.telmeria.logging.RemoteLogger.getInstance().flush(lines, new LogSink.FlushCallback() {
            @Override
            public void onFlushed(boolean success) {
                if (success) {
                    current.deleteBefore(lastTimeStamp);
                }
            }
        });
    }
}
