/*
 * Base for queued loads: execute stores the callback before calling onExecute, so subclasses can
 * report through it.
 */
package net.telmeria.rockettv.util.loader;

import android.content.Intent;

public abstract class AsyncRequest {

    protected Callback callback;

    public final void execute(Callback callback) {
        this.callback = callback;

        onExecute();
    }

    protected abstract void onExecute();

    public interface Callback {
        void onResult(Intent intent, boolean interrupt);
    }
}
