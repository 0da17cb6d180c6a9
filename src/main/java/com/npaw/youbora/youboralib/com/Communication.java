/*
 * Talks to the analytics endpoint: a FastData call to the /data service returns a host, an account
 * code, a ping interval and a balancer value, and other requests wait in a queue until that answer
 * arrives. Requests from sendRequest and sendService go into the requests map under the current
 * view code, and processRequests sends them only once the preloaders list is empty. receiveData
 * stores code and host, moves requests queued under "nocode" to the new view code, and removes the
 * "FastData" preloader, which flushes the queue. The view counter starts at -1 and nextView
 * advances it, so each view code joins prefix, code and counter.
 */
package com.npaw.youbora.youboralib.com;

import android.annotation.TargetApi;
import android.util.Log;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.npaw.youbora.youboralib.utils.YBLog;

import java.net.HttpURLConnection;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class Communication {
    /**
     * Account code from the FastData answer without its first character; null until then, which
     * makes getViewCode return "nocode".
     */
    private String code;
    /**
     * View counter; -1 until the first nextView call, which makes it 0.
     */
    private int view;
    private String host;
    /**
     * Ping interval, 5 by default and replaced by the "pt" value parsed as an int.
     */
    private int pingTime;
    /**
     * Raw "b" string from the FastData answer, stored as received.
     */
    private String balancerEnabled;

    /**
     * MISC VARIABLES
     */
    private final boolean httpSecure;

    /**
     * PRIVATE VARIABLES
     */
    private ExtraOperationsListener extraOperationsListener;
    /**
     * First character of the view code; replaced by nextView and by the first character of "c" in
     * receiveData.
     */
    private char prefix = 'U';

    /**
     * ENDPOINT DATA
     */
    private final List<String> preloaders;
    /**
     * Requests waiting to be sent, keyed by the view code current when each was queued;
     * processRequests empties it after sending.
     */
    private Map<String, Queue<Request>> requests;

    public Communication(String host, boolean secure) {
        this.view = -1;
        this.setHost(host != null ? host : "nqs.nice264.com");
        this.httpSecure = secure;

        this.preloaders = new ArrayList<>();
        // Queued requests are held until this entry is removed, which receiveData does after a
        // valid FastData answer.
        this.preloaders.add("FastData");

        this.pingTime = 5;

        this.requests = new ConcurrentHashMap<>();
    }

    /**
     * Getters and Setters
     */

    public int getPingTime() { return this.pingTime; }

    public String getViewCode() {
        if (this.code == null) {
            return "nocode";
        }
        // Example: prefix 'L', code "abc" and view 0 give "Labc_0".
        return prefix + this.code + "_" + this.view;
    }

    public String nextView (boolean isLive) { return this.nextView(isLive ? 'L' : 'V'); }

    public String nextView (char forcePrefix) {

        // Starting from -1, the first call yields view 0.
        this.view++;

        this.prefix = forcePrefix;

        return this.getViewCode();
    }

    /**
     * REQUEST METHODS
     */

    /**
     * Request data from the "/data" service
     *   Requires a Map with a "system" param.
     */
    public void requestData(Map<String, Object> params) {
        this.requestData(params, null);
    }

    public void requestData(Map<String, Object> params, final Request.OnSuccessListener callback) {
        try {
            if (params == null) {
                params = new HashMap<>();
            }

            params.remove("code");
            // An existing outputformat is kept; otherwise jsonp, which the wrapper stripping in
            // receiveData depends on.
            params.put("outputformat", params.containsKey("outputformat") ? params.get("outputformat") : "jsonp"); // Default JSONP
            params.put("timemark", System.currentTimeMillis());

            // If "system" is absent this throws, the catch logs it and no request is sent.
            Log.i("Request", "NQS /data " + params.get("system").toString());

            // Sent at once with the current host, not through the queue, so pending preloaders
            // don't hold it back.
            Request request = new Request(this.getHost(), "/data", params);

            request.setSuccessListener(new Request.OnSuccessListener() {
                @Override
                public void onSuccess(String response, HttpURLConnection connection) {
                // The response is parsed before the caller's callback runs, so by then code and
                // host may already be updated.
                Communication.this.receiveData(response);
                if (callback != null) callback.onSuccess(response, connection);
                }
            });
            request.send();
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
        }
    }

    public void receiveData(String data) {

        try {
            if (data != null && data.length() != 0) {

                // Drops the first seven characters and the last one of the JSONP text before
                // parsing the remaining JSON.
                JSONObject obj = JSONObjectInstrumentation.init(data.substring(7, data.length() - 1)); // strip the JSONP wrapper

                if (obj.has("q")) {

                    JSONObject q = obj.getJSONObject("q");
                    String h = "";
                    String c = "";
                    String pt = "";
                    String b = "";
                    if (q.has("h")) {
                        h = q.getString("h");
                    }
                    if (q.has("c")) {
                        c = q.getString("c");
                    }
                    if (q.has("pt")) {
                        pt = q.getString("pt");
                    }
                    if (q.has("b")) {
                        b = q.getString("b");
                    }
                    // All four of h, c, pt and b must be non-empty; otherwise nothing changes and
                    // an error is logged.
                    if (h.length() > 0 && c.length() > 0 && pt.length() > 0 && b.length() > 0) {
                        // Example: c = "Uxyz" sets prefix 'U' and code "xyz".
                        this.prefix = c.charAt(0);
                        this.code = c.substring(1);
                        this.setHost(h);
                        // A non-numeric pt throws here after prefix, code and host are already
                        // set; the catch logs it and the FastData preloader stays.
                        this.pingTime = Integer.parseInt(pt);
                        this.balancerEnabled = b;
                        YBLog.notice(String.format("FastData '%s' is ready.", c));

                        // Requests queued before the code was known sit under "nocode"; moving
                        // them to the new view code makes processRequests tag them with it.
                        Queue<Request> r = this.requests.get("nocode");
                        if (r != null && r.size() > 0) {
                            this.requests.put(this.getViewCode(), r);
                            this.requests.remove("nocode");
                        }

                        // If no other preloader remains, this flushes every queued request.
                        this.removePreloader("FastData");
                    } else {
                        YBLog.error("FastData response is wrong.");
                    }

                } else {
                    YBLog.error("FastData response is wrong.");
                }

            } else {
                YBLog.error("FastData empty response");
            }
        } catch (Exception e) {
            YBLog.error(e);
        }

    }

    /**
     * Request anything NOT from /data service
     *  This method is async
     *   In order to continue execution after this call,
     *    use success listener.
     */
    public void sendRequest(String adapter, Map<String, Object> parameters, Request.OnSuccessListener listener) {
        try {

            if (parameters == null) {
                parameters = new HashMap<>();
            }

            // Any caller "code" is dropped; processRequests sets it to the queue's view code.
            parameters.remove("code");

            // Empty host so processRequests fills in the host current at send time, which may be
            // the one FastData returned.
            Request request = new Request("", adapter, parameters);

            request.setSuccessListener(listener);

            this.registerRequest(request);
        } catch (Exception e) {
            Log.e("Communication", e.getMessage());
        }
    }

    /**
     * Ping a service
     *   This method is async.
     *    In order to continue execution after this call,
     *     use success listener.
     */
    public void sendService(String service) {
        this.sendService(service, null, null);
    }

    public void sendService(String service, Map<String, Object> parameters, Request.OnSuccessListener listener) {
        try {

            String host = removeProtocol(service);
            host = addProtocol(host, this.httpSecure);

            Request request = new Request(host, "", parameters);

            request.setSuccessListener(listener);

            this.registerRequest(request);
        } catch (Exception e) {
            Log.e("Communication", e.getMessage());
        }
    }

    /**
     * PRELOADER METHODS
     */
    public boolean hasPreloader(String preloader) { return this.preloaders != null && this.preloaders.contains(preloader); }

    public void addPreloader(String preloader) {
        this.preloaders.add(preloader);
    }

    public void removePreloader(String preloader) {
        try {
            // Only a successful removal triggers processRequests, with extra operations enabled.
            if (this.preloaders.remove(preloader)) {
                this.processRequests(true);
            } else {
                Log.w("Communication", "Trying to remove unexistent preloader: " + preloader);
            }
        } catch (Exception e) {
            Log.e("Communication", e.getMessage());
        }
    }

    /**
     * SETTERS
     */

    public ExtraOperationsListener getExtraOperationsListener() {
        return extraOperationsListener;
    }

    public void setExtraOperationsListener(ExtraOperationsListener extraOperationsListener) {
        this.extraOperationsListener = extraOperationsListener;
    }

    public String getHost() {
        return addProtocol(this.host, this.httpSecure);
    }

    public void setHost(String host) {
        this.host = removeProtocol(host); // Just in case
    }

    /**
     * INTERNAL FUNCTIONS
     */

    public static String removeProtocol(String url) {
        int protocol = url.indexOf("//");
        if (protocol > -1) {
            url = url.substring(protocol + 2);
        }

        return url;
    }

    public static String addProtocol(String url, boolean secure) {
        return secure ? "https://" + url : "http://" + url;
    }

    @TargetApi(9)
    private void registerRequest(Request request) {
        try {
            String code = this.getViewCode();
            if (!this.requests.containsKey(code)) {
                this.requests.put(code, new ArrayDeque<Request>());
            }

            // timemark records when the request was queued, not when it is finally sent.
            request.setParam("timemark", System.currentTimeMillis());

            this.requests.get(code).add(request);

            // Sends right away if no preloader is pending; otherwise the request just waits in its
            // queue.
            this.processRequests(false);
        } catch (Exception e) {
            Log.e("Communication", e.getMessage());
        }
    }

    @TargetApi(9)
    private void processRequests(boolean extraOperations) {
        // While any preloader remains, or nothing is queued, nothing is sent and the queue is
        // kept.
        if (this.preloaders.isEmpty() && !this.requests.isEmpty()) {
            Queue<Request> q;
            for(Map.Entry<String,Queue<Request>> entry : this.requests.entrySet()) {
                q = entry.getValue();
                for(Request r : q) {
                    // Every request carries the view code it was queued under as its "code"
                    // parameter.
                    r.setParam("code", entry.getKey());

                    // host is not given in the request
                    if (r.getHost() == null || r.getHost().isEmpty()) {
                        r.setHost(this.getHost());
                    }

                    if (extraOperations && this.extraOperationsListener != null) {
                        // Receives each request's parameters before send; only flushes started by
                        // removePreloader pass true here.
                        this.extraOperationsListener.onExtraOperations(r.getParameters());
                    }

                    r.send();
                }
            }

            // Clearing after the loop means each queued request is sent once.
            this.requests.clear();
        }
    }

    /**
     * SUB INTERFACES
     */
    public interface ExtraOperationsListener {
        /**
         * Called with a request's parameters just before that request is sent during a flush
         * started by removePreloader.
         */
        void onExtraOperations(Map<String, Object> params);
    }
}
