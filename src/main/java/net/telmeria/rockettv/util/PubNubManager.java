/*
 * Publishes JSON commands to the logged-in user's channel and long-polls that channel on a daemon
 * thread, turning each event into a GlobalEvents call. Both paths rebuild the channel from the
 * config given to init and from the session, and both need the origin system property. Without a
 * channel or an origin, send reports an error and subscribe stays disconnected. The listener
 * field, guarded by the object's monitor, names the one thread whose failure may clear connected,
 * so a thread that a new subscribe replaced cannot mark the new subscription down. Send results
 * always reach their callback on the main looper.
 */
package net.telmeria.rockettv.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import net.telmeria.http.model.ApiError;
import net.telmeria.rockettv.media.MediaItem;
import net.telmeria.rockettv.model.Broadcast;
import net.telmeria.rockettv.model2.Genre;
import net.telmeria.rockettv.model2.Menu2;
import net.telmeria.rockettv.session.SessionManager;
import net.telmeria.rockettv.view.base.GlobalEvents;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Second-screen messaging: sends "play on TV" commands to the user's TV box and listens on the
 * user's channel for account events, which go out as global events. The service, its keys and
 * channels come from the config's pubnub section; the service's address is the system property
 * rockettv.pubnub (without it the service is unreachable and every send reports a network error).
 */
public class PubNubManager {

    /**
     * Called once per send, on the main thread, through report.
     */
    public interface ErrorCallback {
        /** A null error means the command was delivered. */
        void onError(ApiError error);
    }

    private static PubNubManager instance;

    /**
     * One client serves both the blocking polls and the async publishes. The 30 s read timeout
     * bounds how long a poll may wait; when it runs out, the poll fails with an IOException and
     * the listener ends.
     */
    private final OkHttpClient client = new OkHttpClient.Builder().readTimeout(30, TimeUnit.SECONDS).build();
    /**
     * Lets report move callbacks from OkHttp's worker threads onto the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Menu2 config;
    private Thread listener;
    /**
     * It is volatile because the listener thread clears it while the UI thread reads it. True
     * means a listener was started, not that a poll has succeeded yet.
     */
    private volatile boolean connected;

    public static PubNubManager getInstance() {
        if (instance == null) {
            instance = new PubNubManager();
        }
        return instance;
    }

    public void init(Menu2 config) {
        // Only stores the config. send and every poll read it directly, but a running listener
        // keeps the channel that was fixed when subscribe started it.
        this.config = config;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * (Re)starts listening on the current user's channel; a guest, an inactive service or a missing
     * address leaves it disconnected.
     */
    public synchronized void subscribe() {
        // An interrupt only asks the old thread to stop at its next loop check. Clearing the field
        // here means disconnect ignores that thread from now on.
        if (listener != null) {
            listener.interrupt();
            listener = null;
        }
        connected = false;
        final String channel = getUserChannel();
        if (channel == null || getOrigin() == null) {
            return;
        }
        // It is set before the thread starts, so isConnected is true as soon as this returns.
        // listen clears it through disconnect if a poll fails.
        connected = true;
        listener = new Thread(new Runnable() {
            @Override
            public void run() {
                listen(channel);
            }
        }, "PubNubListener");
        // A daemon thread does not keep the process's JVM alive at exit.
        listener.setDaemon(true);
        listener.start();
    }

    public void sendPlayVod(MediaItem item, long position, ErrorCallback callback) {
        // putOpt leaves out null values, so a null title sends no id key at all.
        send(command("PLAY_VOD").putOpt("id", item.getTitle()).putOpt("position", position), callback);
    }

    public void sendPlayTrailer(MediaItem item, long position, ErrorCallback callback) {
        send(command("PLAY_TRAILER").putOpt("id", item.getTitle()).putOpt("position", position), callback);
    }

    public void sendPlayLiveChannel(String channelId, ErrorCallback callback) {
        send(command("PLAY_LIVE").putOpt("channel", channelId), callback);
    }

    public void sendProgramRewind(Broadcast program, long position, ErrorCallback callback) {
        send(command("PLAY_REWIND").putOpt("channel", program.getTitle()).putOpt("program", program.getId())
                .putOpt("position", position), callback);
    }

    private Command command(String action) {
        return new Command(action);
    }

    private void send(Command command, final ErrorCallback callback) {
        String channel = getUserChannel();
        String origin = getOrigin();
        if (channel == null || origin == null) {
            report(callback, error("NETWORK_ERROR_CODE", "The messaging service is not available"));
            return;
        }
        // The publish path is origin/publish/<config title>/<channel>, and the body is the command
        // JSON, for example {"action":"PLAY_LIVE","channel":"5"}.
        Request request = new Request.Builder()
                .url(origin + "/publish/" + config.getTitle() + "/" + channel)
                .post(RequestBody.create(command.json.toString(), MediaType.get("application/json")))
                .build();
        // enqueue runs the call on OkHttp's dispatcher threads, so both outcomes go through report
        // to reach the main thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                report(callback, error("NETWORK_ERROR_CODE", e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before the status is checked because an error reply carries its
                // code inside the body.
                String body = response.body() != null ? response.body().string() : "";
                ApiError error = null;
                if (!response.isSuccessful()) {
                    // A 403 reply of {"error":{"code":"E1","message":"m"}} gives code E1 and
                    // message m. A reply without that object, or one that is not JSON at all
                    // (parse then yields an empty object), gives code "403" with the raw body as
                    // the message.
                    JSONObject reply = parse(body).optJSONObject("error");
                    error = reply != null ? error(reply.optString("code"), reply.optString("message"))
                            : error(String.valueOf(response.code()), body);
                }
                // This is also reached on success, with a null error, which the callback takes as
                // delivered.
                report(callback, error);
            }
        });
    }

    /**
     * Long-polls the channel and hands each event on as a global event, until subscribe or an
     * interrupt ends it. The first poll only takes the channel's current position, so what was
     * published before the subscription is not heard.
     */
    private void listen(String channel) {
        // -1 marks that no position is known yet, so the first request carries no since parameter.
        // Each reply's next value replaces it; a reply without next keeps the old value and
        // repeats the same request.
        long since = -1;
        while (!Thread.currentThread().isInterrupted()) {
            Request request = new Request.Builder()
                    .url(getOrigin() + "/subscribe/" + config.getUrl() + "/" + channel + (since < 0 ? "" : "?since=" + since))
                    .build();
            // try-with-resources closes each response, which returns its connection to the
            // client's pool.
            try (Response response = client.newCall(request).execute()) {
                // Any failed status or missing body ends the thread with no retry. disconnect
                // marks the service down only if this thread is still the current listener.
                if (!response.isSuccessful() || response.body() == null) {
                    disconnect();
                    return;
                }
                JSONObject reply = parse(response.body().string());
                since = reply.optLong("next", since);
                JSONArray messages = reply.optJSONArray("messages");
                // optJSONArray and optJSONObject return null for a missing array or a non-object
                // entry; the loop condition and dispatch both skip those.
                for (int i = 0; messages != null && i < messages.length(); i++) {
                    dispatch(messages.optJSONObject(i));
                }
            } catch (IOException e) {
                disconnect();
                return;
            }
        }
    }

    /** A listener that subscribe has replaced ends without touching the current one's state. */
    private synchronized void disconnect() {
        // This is synchronized with subscribe, so the check and the write see the listener field
        // as subscribe last left it.
        if (listener == Thread.currentThread()) {
            connected = false;
        }
    }

    private void dispatch(JSONObject message) {
        if (message == null) {
            return;
        }
        // Events other than these three are ignored, and a message without an event name matches
        // no case.
        switch (message.optString("event")) {
            case "USER_BLOCKED":
                GlobalEvents.sendUserBlocked(message.optString("code"));
                break;
            case "STOP_PLAYING":
                GlobalEvents.sendStopPlaying();
                break;
            case "MSISDN_CHANGED":
                GlobalEvents.sendMsisdnChanged();
                break;
        }
    }

    /**
     * The first active channel of the config, for the logged-in user; null for a guest or when the
     * service is off.
     */
    private String getUserChannel() {
        // isLoggedOut covers the guest case, and getVisible switches the whole service off.
        if (config == null || !config.getVisible() || SessionManager.getInstance().isLoggedOut()) {
            return null;
        }
        String user = SessionManager.getInstance().getUserProfile().getToken();
        for (Genre channel : config.getGenres()) {
            // The token check sits inside the loop, so an empty token returns null whatever
            // channels are listed. With a first selected genre named tv and the token abc, the
            // channel is tv.abc.
            if (channel.getSelected() && !TextUtils.isEmpty(user)) {
                return channel.getName() + "." + user;
            }
        }
        return null;
    }

    private String getOrigin() {
        // The property is read on every call, so setting or clearing it takes effect on the next
        // send or poll.
        return System.getProperty("rockettv.pubnub");
    }

    private void report(final ErrorCallback callback, final ApiError error) {
        // With no callback the result is dropped, whether it is a success or a failure.
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(error);
            }
        });
    }

    private static ApiError error(String code, String message) {
        ApiError error = new ApiError(message);
        error.setCode(code);
        return error;
    }

    /**
     * Any body that is not a JSON object, including an empty one, yields an empty object, so
     * callers only ever see missing keys.
     */
    private static JSONObject parse(String body) {
        try {
            return new JSONObject(body);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private static final class Command {
        final JSONObject json = new JSONObject();

        Command(String action) {
            putOpt("action", action);
        }

        Command putOpt(String key, Object value) {
            try {
                json.putOpt(key, value);
            } catch (JSONException e) {
                // Rethrows as an unchecked exception so that calls can be chained without try
                // blocks.
                throw new IllegalArgumentException(e);
            }
            return this;
        }
    }
}
