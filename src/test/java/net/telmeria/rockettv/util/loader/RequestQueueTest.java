/*
 * Checks that a request queue runs requests in order and that an interrupt ends the chain early.
 * Each request logs a "run" line and reports an intent named after itself. A receiver logs a "got"
 * line for each broadcast, so one list records both the order of runs and the order of deliveries.
 */
package net.telmeria.rockettv.util.loader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The background sync's queue: results are broadcast in order, and an interrupt stops the chain. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RequestQueueTest {

    /**
     * Shared by the requests and the receiver, so runs and deliveries are interleaved in the order
     * they really happened.
     */
    private final List<String> log = new ArrayList<>();

    /**
     * The interrupt argument is passed unchanged as the second argument of onResult, next to an
     * intent whose action is the request's name.
     */
    private AsyncRequest request(String name, boolean interrupt) {
        return new AsyncRequest() {
            @Override
            protected void onExecute() {
                log.add("run " + name);
                callback.onResult(new Intent(name), interrupt);
            }
        };
    }

    @Test
    public void runsInOrderAndStopsAtAnInterrupt() {
        Context context = RuntimeEnvironment.getApplication();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                log.add("got " + intent.getAction());
            }
        }, filter("a", "b", "c"));
        RequestQueue queue = new RequestQueue(context);
        queue.enqueue(request("a", false));
        queue.enqueue(request("b", true));
        queue.enqueue(request("c", false));
        queue.start();
        // Local broadcasts reach the receiver only when the main looper is idled, which is why
        // both "got" entries follow both "run" entries.
        shadowOf(Looper.getMainLooper()).idle();
        // "c" is missing because "b" reported an interrupt, which stopped the chain with "c" still
        // queued.
        assertEquals(List.of("run a", "run b", "got a", "got b"), log);
        // A second start resumes with "c". Index 4 is the entry right after the four already
        // checked, and the looper is not idled, so c's broadcast is not expected yet.
        queue.start();
        assertEquals("run c", log.get(4));
    }

    private static IntentFilter filter(String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        return filter;
    }
}
