/*
 * Lazily builds one Handler bound to the main looper, so messages and runnables posted to it from
 * any thread run on the main thread.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * One handler on the main thread, for posting work there from anywhere.
 */
public class HandlerExecutor extends Handler {
    private static HandlerExecutor instance;

    private HandlerExecutor() {
        super(Looper.getMainLooper());
    }

    /**
     * Synchronized so that concurrent first calls still share one instance.
     */
    public static synchronized HandlerExecutor getInstance() {
        if (instance == null) {
            instance = new HandlerExecutor();
        }
        return instance;
    }
}
