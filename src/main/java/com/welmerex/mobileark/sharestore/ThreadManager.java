package com.welmerex.mobileark.sharestore;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shared threads of the app: the main-thread handler, one "sub" thread that runs its tasks one
 * after another (database and bookkeeping work), and a pool of network threads. The sub thread has
 * a Looper, as the tasks it runs (the IM start of the main screen among them) create Handlers.
 */
public final class ThreadManager {
	private static Handler subHandler;
	private static final ExecutorService NETWORK_THREADS = Executors.newCachedThreadPool(factory("ark-network"));
	private static Handler mainHandler;

	private ThreadManager() {
	}

	public static synchronized Handler getMainHandler() {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		return mainHandler;
	}

	/** Runs the task on the sub thread, after the tasks handed to it before. */
	public static synchronized void executeOnSubThread(Runnable task) {
		// a Looper that was quit takes no more tasks: a new sub thread takes over
		if (subHandler == null || !subHandler.post(task)) {
			HandlerThread thread = new HandlerThread("ark-sub");
			thread.setDaemon(true);
			thread.start();
			subHandler = new Handler(thread.getLooper());
			subHandler.post(task);
		}
	}

	/** Runs the task on a network thread at once. */
	public static void executeOnNetWorkThread(Runnable task) {
		NETWORK_THREADS.execute(task);
	}

	private static ThreadFactory factory(final String name) {
		final AtomicInteger count = new AtomicInteger();
		return new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread thread = new Thread(r, name + "-" + count.incrementAndGet());
				thread.setDaemon(true);
				return thread;
			}
		};
	}
}
