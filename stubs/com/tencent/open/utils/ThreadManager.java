// Stand-in for com.tencent.open.utils.ThreadManager of the Tencent QQ open SDK (not served by any
// registry): the main-thread handler, one serial "sub" thread, and a pool of network threads.
package com.tencent.open.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class ThreadManager {
    private static final ExecutorService SUB = Executors.newSingleThreadExecutor(daemon("SDK_SUB"));
    private static final ExecutorService NETWORK = Executors.newCachedThreadPool(daemon("SDK_NETWORK"));

    private ThreadManager() {
    }

    public static Handler getMainHandler() {
        return new Handler(Looper.getMainLooper());
    }

    /** Runs the tasks one after another on the sub thread. */
    public static void executeOnSubThread(Runnable task) {
        SUB.execute(task);
    }

    /** Runs the task on a network thread at once. */
    public static void executeOnNetWorkThread(Runnable task) {
        NETWORK.execute(task);
    }

    private static ThreadFactory daemon(final String name) {
        return new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, name);
                t.setDaemon(true);
                return t;
            }
        };
    }
}
