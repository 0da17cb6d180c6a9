/*
 * Runs AsyncRequests one at a time in insertion order. start executes the head of the queue. Each
 * onResult broadcasts the request's intent locally and then executes the next request, so a
 * request starts only after the previous one has reported back. The queue itself is the callback
 * handed to every request.
 */
package net.telmeria.rockettv.util.loader;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.LinkedList;
import java.util.Queue;

public class RequestQueue implements AsyncRequest.Callback {

    private Context context;

    private Queue<AsyncRequest> queue;

    private boolean paused;

    public RequestQueue(Context context) {
        this.context = context;
        this.queue = new LinkedList<>();
    }

    public void enqueue(AsyncRequest request) {
        queue.add(request);
    }

    public void start() {
        processNext();
    }

    private void processNext() {
        // pause does not stop a request that is already running; it only blocks the dispatch that
        // would follow its result.
        if (!paused) {
            queue.poll().execute(this);
        }
    }

    @Override
    public void onResult(Intent intent, boolean interrupt) {
        if (intent != null) {
            // A null intent, as the schedule request sends for other days, skips the broadcast but
            // still lets the queue advance.
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

        // A result with interrupt true is still broadcast but ends the chain.
        if (!interrupt) {
            if (!queue.isEmpty()) {
                processNext();
            }
        }
    }

    public void pause() {
        this.paused = true;
    }
}
