// Stand-in for a class of the Youbora analytics library that no registry serves: one HTTP call to
// host + service + "?" + the parameters. send() runs it on the library's single request thread, so
// calls reach the server in the order they were sent, and hands the outcome to the listeners on
// the main thread, where the rest of the library runs.
package com.npaw.youbora.youboralib.com;

import android.os.Handler;
import android.os.Looper;

import com.npaw.youbora.youboralib.utils.YBLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class Request {

    public interface OnSuccessListener {
        void onSuccess(String response, HttpURLConnection connection);
    }

    public interface OnFailureListener {
        void onFailure(HttpURLConnection connection);
    }

    private static final int TIMEOUT_MS = 5000;
    private static final ExecutorService SENDER = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "youbora-request");
        thread.setDaemon(true);
        return thread;
    });

    private String host;
    private final String service;
    private final Map<String, Object> params;
    private final Map<String, Object> options;
    private OnSuccessListener successListener;
    private OnFailureListener failureListener;

    public Request(String host, String service, Map<String, Object> params) {
        this(host, service, params, null);
    }

    /** options: "method" (GET when absent) and "requestHeaders" (a Map of header names to values). */
    public Request(String host, String service, Map<String, Object> params, Map<String, Object> options) {
        this.host = host;
        this.service = service;
        this.params = params != null ? params : new HashMap<String, Object>();
        this.options = options != null ? options : new HashMap<String, Object>();
    }

    public String getHost() { return host; }

    public void setHost(String host) { this.host = host; }

    public Map<String, Object> getParameters() { return params; }

    public void setParam(String key, Object value) { params.put(key, value); }

    public Request setSuccessListener(OnSuccessListener listener) {
        this.successListener = listener;
        return this;
    }

    public Request setFailureListener(OnFailureListener listener) {
        this.failureListener = listener;
        return this;
    }

    public void send() {
        final String url = getUrl();
        SENDER.execute(() -> run(url));
    }

    /** The parameters without a value are left out; a map or a list goes as its JSON text. */
    String getUrl() {
        StringBuilder url = new StringBuilder(host != null ? host : "");
        if (service != null) {
            url.append(service);
        }
        char separator = url.indexOf("?") < 0 ? '?' : '&';
        for (Map.Entry<String, Object> param : params.entrySet()) {
            Object value = param.getValue();
            if (value == null) {
                continue;
            }
            if (value instanceof Map) {
                value = new JSONObject((Map<?, ?>) value);
            } else if (value instanceof Collection) {
                value = new JSONArray((Collection<?>) value);
            }
            try {
                url.append(separator).append(URLEncoder.encode(param.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(value.toString(), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
            separator = '&';
        }
        return url.toString();
    }

    private void run(String url) {
        HttpURLConnection connection = null;
        boolean success = false;
        String body = "";
        try {
            YBLog.requestLog("Request: " + url);
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod(options.containsKey("method") ? (String) options.get("method") : "GET");
            Object headers = options.get("requestHeaders");
            if (headers instanceof Map) {
                for (Map.Entry<?, ?> header : ((Map<?, ?>) headers).entrySet()) {
                    connection.setRequestProperty(header.getKey().toString(), String.valueOf(header.getValue()));
                }
            }
            int status = connection.getResponseCode();
            success = status >= 200 && status < 300;
            if (success) {
                body = read(connection.getInputStream());
            }
        } catch (Exception e) {
            YBLog.requestLog("Request failed: " + url + " " + e);
        }
        final HttpURLConnection done = connection;
        final String response = body;
        final boolean ok = success;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (ok && successListener != null) {
                successListener.onSuccess(response, done);
            } else if (!ok && failureListener != null) {
                failureListener.onFailure(done);
            }
        });
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
