// Stand-in for a class of the Youbora analytics library that no registry serves: the views of one
// plugin. It asks the service for FastData (through the bundled Communication), and sends each
// view's start/join/ping/pause/resume/seek/buffer/stop/error events, which Communication holds back
// until FastData and the ResourceParser are done. Runs on the main thread, like the player's
// callbacks; the events go out on the request thread (Request).
package com.npaw.youbora.youboralib.managers;

import android.os.Handler;
import android.os.Looper;

import com.npaw.youbora.plugins.PluginGeneric;
import com.npaw.youbora.youboralib.com.Communication;
import com.npaw.youbora.youboralib.services.resourceparser.ResourceParser;
import com.npaw.youbora.youboralib.utils.Chrono;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViewManager {

    /**
     * THE setting that points the library at another service: a base URL (e.g. http://127.0.0.1:PORT,
     * the collector stand-in's) that replaces the "service" option and its scheme ("httpSecure").
     */
    public static final String SERVICE_PROPERTY = "rockettv.youbora";

    /** How often, in ms, the playhead is read while the plugin monitors a player. */
    private static long monitoringInterval = 800L;

    public final Communication communication;
    public final PluginGeneric infoManager;
    private final ResourceParser resourceParser;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** True while the plugin monitors a player (not for a report made with none). */
    private boolean monitoring, bufferMonitor, seekMonitor;
    private boolean started, joined, paused, seeking, buffering, ignoringAd;
    private final Chrono joinChrono = new Chrono();
    private final Chrono pauseChrono = new Chrono();
    private final Chrono seekChrono = new Chrono();
    private final Chrono bufferChrono = new Chrono();
    private final Chrono adChrono = new Chrono();
    private final Chrono pingChrono = new Chrono();
    private long adTime;
    private double lastPlayhead = -1;

    private final Runnable ping = new Runnable() {
        @Override
        public void run() {
            Map<String, Object> params = new HashMap<>();
            params.put("pingTime", communication.getPingTime());
            params.put("diffTime", pingChrono.stop());
            params.put("playhead", monitoring ? infoManager.getPlayhead() : null);
            params.put("bitrate", infoManager.getBitrate());
            params.put("throughput", infoManager.getThroughput());
            params.put("rendition", infoManager.getRendition());
            send("/ping", params);
            schedulePing();
        }
    };

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            Double playhead = infoManager.getPlayhead();
            if (playhead != null) {
                checkPlayhead(playhead);
            }
            handler.postDelayed(this, monitoringInterval);
        }
    };

    public static void setMonitoringInterval(long interval) {
        monitoringInterval = interval;
    }

    public ViewManager(PluginGeneric infoManager) {
        this.infoManager = infoManager;
        Map<String, Object> options = infoManager.getOptions();
        String service = System.getProperty(SERVICE_PROPERTY);
        boolean secure = service != null ? service.startsWith("https:") : Boolean.TRUE.equals(options.get("httpSecure"));
        communication = new Communication(service != null ? service : (String) options.get("service"), secure);
        communication.setExtraOperationsListener(new Communication.ExtraOperationsListener() {
            @Override
            public void onExtraOperations(Map<String, Object> params) {
                addParserResults(params);
            }
        });
        resourceParser = new ResourceParser(this);
        if (isEnabled()) {
            Map<String, Object> params = new HashMap<>();
            params.put("system", options.get("accountCode"));
            params.put("pluginVersion", infoManager.getPluginVersion());
            communication.requestData(params);
        }
    }

    // MONITORING

    public void startMonitoring() {
        bufferMonitor = false;
        seekMonitor = false;
        lastPlayhead = -1;
        if (!monitoring) {
            monitoring = true;
            handler.postDelayed(poll, monitoringInterval);
        }
    }

    public void stopMonitoring() {
        monitoring = false;
        handler.removeCallbacks(poll);
    }

    public void enableBufferMonitor() { bufferMonitor = true; }

    public void enableSeekMonitor() { seekMonitor = true; }

    /**
     * While the view plays (joined, no pause, seek or ad), a playhead that stands still means
     * buffering, and one that jumps by more than two reads plus a second means a seek.
     */
    private void checkPlayhead(double playhead) {
        if (joined && !paused && !ignoringAd && lastPlayhead >= 0) {
            double jump = Math.abs(playhead - lastPlayhead);
            if (seekMonitor && !seeking && !buffering && jump > 2 * monitoringInterval / 1000.0 + 1) {
                sendSeeking();
                sendSeeked();
            } else if (bufferMonitor && !seeking) {
                if (jump == 0) {
                    sendBuffering();
                } else {
                    sendBuffered();
                }
            }
        }
        lastPlayhead = playhead;
    }

    // EVENTS

    public void sendStart() {
        if (started || !isEnabled()) {
            return;
        }
        started = true;
        joinChrono.start();
        pingChrono.start();
        adTime = 0;
        communication.nextView(Boolean.TRUE.equals(value("isLive", infoManager.getIsLive())));
        resourceParser.start();
        send("/start", viewParams());
        schedulePing();
    }

    public void sendJoin() {
        if (!started || joined) {
            return;
        }
        joined = true;
        Map<String, Object> params = new HashMap<>();
        params.put("time", joinChrono.getDeltaTime(false) - adTime);
        params.put("duration", value("duration", infoManager.getMediaDuration()));
        send("/join", params);
    }

    public void sendPause() {
        if (!joined || paused) {
            return;
        }
        paused = true;
        pauseChrono.start();
        send("/pause", new HashMap<String, Object>());
    }

    public void sendResume() {
        if (!paused) {
            return;
        }
        paused = false;
        Map<String, Object> params = new HashMap<>();
        params.put("duration", pauseChrono.stop());
        send("/resume", params);
    }

    public void sendSeeking() {
        if (!joined || seeking) {
            return;
        }
        seeking = true;
        seekChrono.start();
    }

    public void sendSeeked() {
        if (!seeking) {
            return;
        }
        seeking = false;
        Map<String, Object> params = new HashMap<>();
        params.put("duration", seekChrono.stop());
        params.put("playhead", infoManager.getPlayhead());
        send("/seek", params);
    }

    public void sendBuffering() {
        if (!joined || buffering || seeking) {
            return;
        }
        buffering = true;
        bufferChrono.start();
    }

    public void sendBuffered() {
        if (!buffering) {
            return;
        }
        buffering = false;
        Map<String, Object> params = new HashMap<>();
        params.put("duration", bufferChrono.stop());
        params.put("playhead", infoManager.getPlayhead());
        send("/buffer", params);
    }

    /** Ad time before the join is left out of the join time. */
    public void sendIgnoringAd() {
        if (!ignoringAd) {
            ignoringAd = true;
            adChrono.start();
        }
    }

    public void sendIgnoredAd() {
        if (ignoringAd) {
            ignoringAd = false;
            long time = adChrono.stop();
            if (!joined) {
                adTime += time;
            }
        }
    }

    /** An error belongs to a view, so one is started first; with "haltOnError" it ends the view. */
    public void sendError(String message, String code) {
        if (!isEnabled()) {
            return;
        }
        sendStart();
        Map<String, Object> params = viewParams();
        params.put("msg", message);
        params.put("errorCode", code);
        send("/error", params);
        if (Boolean.TRUE.equals(infoManager.getOptions().get("haltOnError"))) {
            endView();
        }
    }

    public void sendStop() {
        if (!started) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("diffTime", pingChrono.getDeltaTime(false));
        send("/stop", params);
        endView();
    }

    // INTERNALS

    private void endView() {
        started = joined = paused = seeking = buffering = ignoringAd = false;
        handler.removeCallbacks(ping);
    }

    private void schedulePing() {
        handler.removeCallbacks(ping);
        pingChrono.start();
        handler.postDelayed(ping, communication.getPingTime() * 1000L);
    }

    private boolean isEnabled() {
        return !Boolean.FALSE.equals(infoManager.getOptions().get("enableAnalytics"));
    }

    private void send(String service, Map<String, Object> params) {
        Object disabled = infoManager.getOptions().get("disabledRequests");
        if (disabled instanceof List && ((List<?>) disabled).contains(service.substring(1))) {
            return;
        }
        communication.sendRequest(service, params, null);
    }

    /** A "media" option that the app set wins over what the plugin reads from its player. */
    private Object value(String mediaKey, Object fromPlugin) {
        Object option = options("media").get(mediaKey);
        return option != null ? option : fromPlugin;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> options(String group) {
        Object map = infoManager.getOptions().get(group);
        return map instanceof Map ? (Map<String, Object>) map : new HashMap<String, Object>();
    }

    private Map<String, Object> viewParams() {
        Map<String, Object> options = infoManager.getOptions();
        Map<String, Object> params = new HashMap<>();
        params.put("system", options.get("accountCode"));
        params.put("user", options.get("username"));
        params.put("transactionCode", options.get("transactionCode"));
        params.put("isBalanced", options.get("isBalanced"));
        params.put("isResumed", options.get("isResumed"));
        params.put("resource", value("resource", infoManager.getResource()));
        params.put("title", value("title", infoManager.getTitle()));
        params.put("live", value("isLive", infoManager.getIsLive()));
        params.put("duration", value("duration", infoManager.getMediaDuration()));
        params.put("cdn", options("media").get("cdn"));
        params.put("rendition", infoManager.getRendition());
        params.put("playerVersion", infoManager.getPlayerVersion());
        params.put("pluginVersion", infoManager.getPluginVersion());
        params.put("deviceId", options("device").get("id"));
        params.put("ip", options("network").get("ip"));
        params.put("isp", options("network").get("isp"));
        params.put("properties", options("properties"));
        params.putAll(options("extraParams"));
        return params;
    }

    /** Called as the held-back events go out: the parser's findings join the start and error. */
    private void addParserResults(Map<String, Object> params) {
        if (!params.containsKey("resource")) {
            return;
        }
        String resource = resourceParser.getRealResource();
        if (resource != null && !resource.isEmpty()) {
            params.put("resource", resource);
        }
        if (!resourceParser.getNodeHost().isEmpty()) {
            params.put("nodeHost", resourceParser.getNodeHost());
            params.put("nodeType", resourceParser.getNodeType());
        }
        String cdn = resourceParser.getCDNCode();
        if (Boolean.TRUE.equals(infoManager.getOptions().get("useCDNFromParser")) && cdn != null && !cdn.isEmpty()) {
            params.put("cdn", cdn);
        }
    }
}
